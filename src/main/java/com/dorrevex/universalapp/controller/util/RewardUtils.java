package com.dorrevex.universalapp.controller.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * Which award a print earns. The award ids are the rows SQLiteHelper keeps.
 */
public class RewardUtils {

    public static final int AWARD_PRINT = 1;
    public static final int AWARD_MOSAIC_4 = 2;
    public static final int AWARD_MOSAIC_9 = 3;
    public static final int AWARD_TYPE_2 = 4;
    public static final int AWARD_TYPE_3 = 5;
    public static final int AWARD_SWAP_EXTRA = 6;
    public static final int AWARD_UPA_CONNECT = 7;

    /**
     * Kind of the job being printed: 1 is a mosaic (4 or 9 grid), 2 and 3 have awards of their own,
     * anything else is a plain print.
     */
    public static int typeOfAward;
    public static boolean isMosaic4Grid;
    public static boolean isMosaic9Grid;

    public RewardUtils(Context context) {
    }

    /**
     * Every print earns the print award; a mosaic also earns its grid's award, types 2 and 3 their
     * own.
     */
    public ArrayList<Integer> getRewardIds(int type) {
        ArrayList<Integer> rewardIds = new ArrayList<>();
        rewardIds.add(AWARD_PRINT);
        if (type == 1) {
            rewardIds.add(isMosaic9Grid ? AWARD_MOSAIC_9 : AWARD_MOSAIC_4);
        } else if (type == 2) {
            rewardIds.add(AWARD_TYPE_2);
        } else if (type == 3) {
            rewardIds.add(AWARD_TYPE_3);
        }
        return rewardIds;
    }
}
