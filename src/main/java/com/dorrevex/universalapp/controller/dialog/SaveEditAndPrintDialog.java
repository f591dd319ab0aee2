/*
 * Shows a plain dialog with cancel, print-only and save-and-print buttons, and forwards each click
 * with the dialog itself to a listener. The dialog never dismisses itself, so the listener decides
 * what closes it. onCreate sets the layout, finds the views, registers clicks and then applies the
 * font. That order is needed because the later steps use the views that initializeViews finds.
 */
package com.dorrevex.universalapp.controller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevex.universalapp.R;

public class SaveEditAndPrintDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private Button cancelDialogEditingButton;
    private Button printOnlyEditingButton;
    private Button saveAndPrintEditingButton;
    /**
     * Assigned only by the two-argument constructor; onClick calls it for every button.
     */
    private onSaveAndPrintDialogClickListener onSaveAndPrintDialogClickListener;
    private TextView textViewAlertText;

    public SaveEditAndPrintDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * This is the only constructor that stores the listener, which onClick uses. Every constructor
     * stores the context, which fontStyle uses.
     */
    public SaveEditAndPrintDialog(Context context, onSaveAndPrintDialogClickListener onSaveAndPrintDialogClickListener) {
        super(context);
        this.context = context;
        this.onSaveAndPrintDialogClickListener = onSaveAndPrintDialogClickListener;
    }

    public SaveEditAndPrintDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected SaveEditAndPrintDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_save_and_print);
        initializeViews();
        registerEvents();
        fontStyle();
    }

    private void initializeViews() {
        cancelDialogEditingButton = findViewById(R.id.cancelDialogEditingButton);
        printOnlyEditingButton = findViewById(R.id.printOnlyEditingButton);
        saveAndPrintEditingButton = findViewById(R.id.saveAndPrintEditingButton);
        textViewAlertText = findViewById(R.id.textViewAlertText);
    }

    private void registerEvents() {
        cancelDialogEditingButton.setOnClickListener(this);
        printOnlyEditingButton.setOnClickListener(this);
        saveAndPrintEditingButton.setOnClickListener(this);
    }

    /**
     * Only the alert text gets a custom typeface; the buttons keep the fonts from the layout.
     */
    private void fontStyle() {
        // Set Custom Font
        Typeface typeFaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface typeFaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf");
        textViewAlertText.setTypeface(typeFaceRegular);
    }

    @Override
    public void onClick(View view) {
        // The dialog is passed along so the listener can dismiss it or keep it open.
        switch (view.getId()) {
            case R.id.cancelDialogEditingButton:
                onSaveAndPrintDialogClickListener.onCancelDialogEditingButtonClick(SaveEditAndPrintDialog.this);
                break;
            case R.id.printOnlyEditingButton:
                onSaveAndPrintDialogClickListener.onPrintOnlyEditingButtonClick(SaveEditAndPrintDialog.this);
                break;
            case R.id.saveAndPrintEditingButton:
                onSaveAndPrintDialogClickListener.onSaveAndPrintEditingButtonClick(SaveEditAndPrintDialog.this);
                break;
            default:
                break;
        }
    }

    /**
     * Each method receives the dialog that was clicked, so one listener can serve several dialogs.
     */
    public interface onSaveAndPrintDialogClickListener {
        void onCancelDialogEditingButtonClick(Dialog dialog);

        void onPrintOnlyEditingButtonClick(Dialog dialog);

        void onSaveAndPrintEditingButtonClick(Dialog dialog);
    }
}
