package com.dorrevex.universalapp.controller.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * Which award a print earns.
 */
public class RewardUtils {

    public static int typeOfAward;
    public static boolean isMosaic4Grid;
    public static boolean isMosaic9Grid;

    public RewardUtils(Context context) {
    }

    public ArrayList<Integer> getRewardIds(int type) {
        return new ArrayList<>();
    }
}
