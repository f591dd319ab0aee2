/*
 * Shows a non-cancelable prompt with a description, an OK button and a cancel button that can be
 * hidden. Either button dismisses the dialog and calls back a listener. OK passes a caller-chosen
 * type code, and cancel calls onNegativeButtonClick. getInstance puts the settings into the
 * fragment arguments and holds the listener in a field. onCreateView restores them, falls back to
 * the host activity as listener, and builds and styles the view.
 */
package com.dorrevex.universalapp.controller.dialog;

import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dorrevex.universalapp.R;

public class VersionAlertDialog extends DialogFragment implements View.OnClickListener {

    private TextView textViewOk, textViewCancel;
    private VersionAlertDialogActionListener alertDialogActionListener;
    private boolean neutralButton;
    /**
     * Despite its name, it fills the description view; this layout has no separate title view
     * here.
     */
    private String title;
    private String okButtonTitle, cancelButtonTitle;
    private int type;
    private TextView tvDescription;

    /**
     * Null strings are allowed. A null title hides the description, and null button texts keep the
     * layout's text.
     */
    public static VersionAlertDialog getInstance(VersionAlertDialogActionListener alertDialogActionListener, boolean neutralButton, String title, String okButtonTitle, String cancelButtonTitle, int type) {
        VersionAlertDialog customAlertDialog = new VersionAlertDialog();
        customAlertDialog.alertDialogActionListener = alertDialogActionListener;
        // Kept in the arguments, which the system gives back to the dialog it recreates.
        Bundle bundle = new Bundle();
        bundle.putBoolean("neutralButton", neutralButton);
        bundle.putString("title", title);
        bundle.putString("okButtonTitle", okButtonTitle);
        bundle.putString("cancelButtonTitle", cancelButtonTitle);
        bundle.putInt("type", type);
        customAlertDialog.setArguments(bundle);
        return customAlertDialog;
    }

    /**
     * Unlike the plain alert listener, this one is also told about cancel clicks.
     */
    public interface VersionAlertDialogActionListener {
        void onPositiveButtonClick(int type);

        void onNegativeButtonClick();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full width with a height that fits the content. It is set in onStart because the window
        // exists by then.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A dialog the system recreated has only its arguments; the listener is its activity.
        Bundle bundle = getArguments();
        neutralButton = bundle.getBoolean("neutralButton");
        title = bundle.getString("title");
        okButtonTitle = bundle.getString("okButtonTitle");
        cancelButtonTitle = bundle.getString("cancelButtonTitle");
        type = bundle.getInt("type");
        if (alertDialogActionListener == null) {
            // The cast fails with a ClassCastException if the host activity does not implement
            // VersionAlertDialogActionListener.
            alertDialogActionListener = (VersionAlertDialogActionListener) getActivity();
        }

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches no longer close the dialog, so the two buttons are the
        // only way out.
        setCancelable(false);
        View view = inflater
                .inflate(R.layout.version_alert_dialog, container, false);

        // Init view
        textViewOk = view.findViewById(R.id.textViewOk);

        textViewCancel = view.findViewById(R.id.textViewCancel);

        tvDescription = view.findViewById(R.id.tv_description);

        if (okButtonTitle != null) {
            textViewOk.setText(okButtonTitle);
        }
        if (cancelButtonTitle != null) {
            textViewCancel.setText(cancelButtonTitle);
        }

        // Add listeners
        textViewOk.setOnClickListener(this);

        textViewCancel.setOnClickListener(this);

        // With neutralButton true, OK is the only way to close the dialog.
        if (neutralButton) {
            textViewCancel.setVisibility(View.GONE);
        }

        if (title != null) {
            tvDescription.setText(title);
        } else {
            tvDescription.setVisibility(View.GONE);
        }

        //Font Style
        fontStyle();

        return view;
    }

    private void fontStyle() {

        Typeface typeFaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface typeFaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NotoSans-Regular.ttf");

        // The description uses the regular font and both buttons use the bold one.
        tvDescription.setTypeface(typeFaceRegular);
        textViewOk.setTypeface(typeFaceBold);
        textViewCancel.setTypeface(typeFaceBold);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewCancel:
                handleCancel();
                break;
            case R.id.textViewOk:
                handleOk();
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses first so the listener can open another screen or dialog right away.
     */
    private void handleOk() {
        dismiss();
        alertDialogActionListener.onPositiveButtonClick(type);
    }

    /**
     * Both buttons notify the listener, so the host always learns how the prompt was closed.
     */
    private void handleCancel() {
        dismiss();
        alertDialogActionListener.onNegativeButtonClick();
    }
}
