package com.dorrevex.universalapp.view.activity;

/**
 * Chooses the print area of the photo (extras "PRINTIMAGE", "SELECTED_IMAGE") before the print
 * preview.
 */
public class SelectPrintAreaActivity extends BaseActivity {
}
