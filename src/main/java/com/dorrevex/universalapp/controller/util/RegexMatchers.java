/*
 * Checks trimmed input against Android's email pattern; null gives false.
 */
package com.dorrevex.universalapp.controller.util;

import android.util.Patterns;

/**
 * Input format checks.
 */
public class RegexMatchers {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
