package com.dorrevex.universalapp.controller.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Local record of the connected printers (print count, battery, power-off time, versions) and of
 * the awards.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "printer.db";
    private static final int DATABASE_VERSION = 1;

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void updatePrintCount(String address, String count) {
    }

    public void updateAward(ArrayList<Integer> rewardIds, int printCount) {
    }

    public void updateBatteryLevel(String address, String batteryLevel) {
    }

    public void updateAutoPowerOffTime(String address, String time) {
    }

    public void updateFirmwareAndTMD(String address, String firmware, String tmd) {
    }

    public void updateSwapExtraAward() {
    }

    public void updateUPAConnectAward() {
    }
}
