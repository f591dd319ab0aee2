/*
 * Stores per-printer values and award tallies in a local SQLite database. Each printer update
 * method writes one column through an upsert keyed on the printer address. The award methods add
 * one to a per-award counter, creating the award row on first use.
 */
package com.dorrevex.universalapp.controller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrevex.universalapp.controller.util.RewardUtils;

import java.util.ArrayList;

/**
 * Local record of the connected printers (print count, battery, power-off time, versions) and of
 * the awards.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "printer.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_PRINTER = "printer";
    private static final String TABLE_AWARD = "award";

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every printer value is kept as text, in one row per address.
        db.execSQL("CREATE TABLE " + TABLE_PRINTER + " (address TEXT PRIMARY KEY, print_count TEXT, battery_level TEXT,"
                + " auto_power_off TEXT, firmware TEXT, tmd TEXT)");
        // times: how often the award was earned; print_count: the printer's count when last earned
        db.execSQL("CREATE TABLE " + TABLE_AWARD + " (award_id INTEGER PRIMARY KEY, times INTEGER, print_count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void updatePrintCount(String address, String count) {
        updatePrinter(address, "print_count", count);
    }

    /**
     * Each id is counted separately, so an id listed twice is counted twice.
     */
    public void updateAward(ArrayList<Integer> rewardIds, int printCount) {
        for (int rewardId : rewardIds) {
            addAward(rewardId, printCount);
        }
    }

    public void updateBatteryLevel(String address, String batteryLevel) {
        updatePrinter(address, "battery_level", batteryLevel);
    }

    public void updateAutoPowerOffTime(String address, String time) {
        updatePrinter(address, "auto_power_off", time);
    }

    public void updateFirmwareAndTMD(String address, String firmware, String tmd) {
        updatePrinter(address, "firmware", firmware);
        updatePrinter(address, "tmd", tmd);
    }

    public void updateSwapExtraAward() {
        // A print count of 0 never raises the stored count, since the update keeps the larger
        // value.
        addAward(RewardUtils.AWARD_SWAP_EXTRA, 0);
    }

    public void updateUPAConnectAward() {
        addAward(RewardUtils.AWARD_UPA_CONNECT, 0);
    }

    private void updatePrinter(String address, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        SQLiteDatabase db = getWritableDatabase();
        // The update runs first; a new row is inserted only when no row has this address, so the
        // first value written for a printer leaves its other columns null.
        if (db.update(TABLE_PRINTER, values, "address = ?", new String[]{address}) == 0) {
            values.put("address", address);
            db.insert(TABLE_PRINTER, null, values);
        }
    }

    private void addAward(int awardId, int printCount) {
        SQLiteDatabase db = getWritableDatabase();
        // Two steps: create the row at zero if it is absent, then add one to times and keep the
        // larger print count. Example: award 3 earned at count 40, then at 25, ends with times 2
        // and print_count 40.
        db.execSQL("INSERT OR IGNORE INTO " + TABLE_AWARD + " (award_id, times, print_count) VALUES (?, 0, 0)", new Object[]{awardId});
        db.execSQL("UPDATE " + TABLE_AWARD + " SET times = times + 1, print_count = MAX(print_count, ?) WHERE award_id = ?",
                new Object[]{printCount, awardId});
    }
}
