// Stand-in for com.stepstone.apprating.listener.RatingDialogListener of the app-rating dialog
// library (com.stepstone.apprating:app-rating, not served by a registry here).
package com.stepstone.apprating.listener;

public interface RatingDialogListener {

    void onPositiveButtonClicked(int rate, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
