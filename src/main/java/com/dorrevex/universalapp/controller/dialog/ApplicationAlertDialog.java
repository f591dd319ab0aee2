/*
 * Shows a confirmation dialog with an optional title, an OK text button and a cancel text button
 * that can be hidden. Clicking OK dismisses the dialog and reports a caller-chosen type code to a
 * listener. Cancel and the back key only dismiss it. getInstance puts the display settings into
 * the fragment arguments and holds the listener in a field. onCreateView reads them back, fills
 * and styles the views, and wires both buttons to onClick. onResume installs the back-key handler.
 */
package com.dorrevex.universalapp.controller.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dorrevex.universalapp.R;

public class ApplicationAlertDialog extends DialogFragment implements View.OnClickListener {

    private TextView textViewOk, textViewCancel, textViewTitle;
    private AlertDialogActionListener alertDialogActionListener;
    /**
     * When true, the cancel view is hidden and OK is the only button.
     */
    private boolean neutralButton;
    private String title;
    private String okButtonTitle, cancelButtonTitle;
    /**
     * Returned unchanged to onPositiveButtonClick, so one listener can tell which of its dialogs
     * was confirmed.
     */
    private int type;

    /**
     * The listener is only kept in a field, so it does not survive recreation. Null title or
     * button strings are allowed and handled in onCreateView.
     */
    public static ApplicationAlertDialog getInstance(AlertDialogActionListener alertDialogActionListener, boolean neutralButton, String title, String okButtonTitle, String cancelButtonTitle, int type) {
        ApplicationAlertDialog customAlertDialog = new ApplicationAlertDialog();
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
     * Only the OK path calls back; cancelling gives the listener no notification.
     */
    public interface AlertDialogActionListener {
        void onPositiveButtonClick(int type);
    }


    @Override
    public void onResume() {
        super.onResume();
        //prevent for hardware back button press
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP closes the dialog once per press rather than on both
                // the down and up events. Returning false leaves the key event unconsumed.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        handleCancel();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart because the dialog window exists by then. It makes the dialog full width
        // with a height that fits its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onPause() {
        super.onPause();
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
        // The cast fails with a ClassCastException if the host activity does not implement
        // AlertDialogActionListener.
        if (alertDialogActionListener == null) {
            alertDialogActionListener = (AlertDialogActionListener) getActivity();
        }

        // Must run before the view is added to the window, because Android rejects requestFeature
        // after the content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater
                .inflate(R.layout.alter_dialog_layout, container, false);

        // Init view
        textViewOk = view.findViewById(R.id.textViewOk);

        textViewCancel = view.findViewById(R.id.textViewCancel);

        textViewTitle = view.findViewById(R.id.textViewTitle);
        // A null title hides the title view entirely rather than leaving an empty line.
        if (title != null) {
            textViewTitle.setText(title);
        } else {
            textViewTitle.setVisibility(View.GONE);
        }
        // A null button text keeps whatever text the layout defines.
        if (okButtonTitle != null) {
            textViewOk.setText(okButtonTitle);
        }
        if (cancelButtonTitle != null) {
            textViewCancel.setText(cancelButtonTitle);
        }

        // Add listeners
        textViewOk.setOnClickListener(this);

        textViewCancel.setOnClickListener(this);

        if (neutralButton) {
            textViewCancel.setVisibility(View.GONE);
        }

        //Font Style
        fontStyle();

        return view;
    }

    private void fontStyle() {

        // Both fonts are loaded from the app assets on every view creation. The bold one is used
        // for the buttons.
        Typeface typeFaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface typeFaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NotoSans-Regular.ttf");

        textViewTitle.setTypeface(typeFaceRegular);
        textViewOk.setTypeface(typeFaceBold);
        textViewCancel.setTypeface(typeFaceBold);
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id; both buttons share this dialog as their listener.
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
     * The dialog is dismissed before the listener runs, so the listener can safely show another
     * dialog.
     */
    private void handleOk() {
        dismiss();
        alertDialogActionListener.onPositiveButtonClick(type);
    }

    private void handleCancel() {
        dismiss();
    }

    public void show(final FragmentManager manager, final String tag) {
    }

}
