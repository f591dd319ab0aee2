/*
 * Subclasses FileProvider unchanged, giving the app its own provider class name.
 */
package com.dorrevex.universalapp.controller.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
