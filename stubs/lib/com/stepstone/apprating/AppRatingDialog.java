// Stand-in for com.stepstone.apprating.AppRatingDialog of the app-rating dialog library
// (com.stepstone.apprating:app-rating, not served by a registry here). The Builder takes the calls
// BaseActivity makes; show() opens a plain AlertDialog with the title, description, a star bar and
// the buttons, and reports to the activity, which must be a RatingDialogListener. The colour
// setters are accepted; the plain dialog keeps the platform look.
package com.stepstone.apprating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.List;

public class AppRatingDialog {

    private final Activity activity;
    private final Builder builder;

    private AppRatingDialog(Activity activity, Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    public void show() {
        final RatingDialogListener listener = (RatingDialogListener) activity;
        final RatingBar ratingBar = new RatingBar(activity);
        // Only the size of the note list is used, as the star count; the note texts are never
        // shown, whereas the library shows the note for the chosen rating.
        ratingBar.setNumStars(builder.noteDescriptions != null ? builder.noteDescriptions.size() : 5);
        ratingBar.setStepSize(1);
        ratingBar.setRating(builder.defaultRating);
        // Wrapped so the bar keeps wrap_content width and shows exactly numStars stars
        LinearLayout starRow = new LinearLayout(activity);
        starRow.setGravity(Gravity.CENTER);
        starRow.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(builder.title)
                .setMessage(builder.description)
                .setView(starRow)
                .setPositiveButton(builder.positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // This stub has no comment field, so the comment passed is always an empty
                        // string; in the library it is the text typed into the dialog's comment
                        // box.
                        listener.onPositiveButtonClicked((int) ratingBar.getRating(), "");
                    }
                })
                .setNegativeButton(builder.negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onNegativeButtonClicked();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.windowAnimation != 0) {
            dialog.getWindow().getAttributes().windowAnimations = builder.windowAnimation;
        }
        dialog.show();
    }

    public static class Builder {
        private String title;
        private String description;
        private String positiveButtonText;
        private String negativeButtonText;
        private List<String> noteDescriptions;
        private int defaultRating;
        private int windowAnimation;
        private boolean canceledOnTouchOutside = true;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            positiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            negativeButtonText = text;
            return this;
        }

        public Builder setNoteDescriptions(List<String> noteDescriptions) {
            this.noteDescriptions = noteDescriptions;
            return this;
        }

        public Builder setDefaultRating(int defaultRating) {
            this.defaultRating = defaultRating;
            return this;
        }

        public Builder setWindowAnimation(int animation) {
            windowAnimation = animation;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        /**
         * This setter and the other colour setters below ignore their argument, while the library
         * applies each colour to its dialog.
         */
        public Builder setHintTextColor(int color) {
            return this;
        }

        public Builder setCommentTextColor(int color) {
            return this;
        }

        public Builder setCommentBackgroundColor(int color) {
            return this;
        }

        public Builder setStarColor(int color) {
            return this;
        }

        public Builder setNoteDescriptionTextColor(int color) {
            return this;
        }

        public Builder setTitleTextColor(int color) {
            return this;
        }

        public Builder setDescriptionTextColor(int color) {
            return this;
        }

        public AppRatingDialog create(Activity activity) {
            return new AppRatingDialog(activity, this);
        }
    }
}
