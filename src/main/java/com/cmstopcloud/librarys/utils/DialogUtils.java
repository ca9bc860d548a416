/*
 * Builds dialogs on the context held by a DialogUtils instance: a progress spinner, a two-button
 * alert whose clicks go to a listener, a two-option chooser and a static confirm dialog.
 * getInstance makes a new instance on every call, so callers share nothing but the context they
 * pass in. createProgressDialog and createAlertDialog return the dialog for the caller to show and
 * dismiss, while the other two show it themselves.
 */
package com.cmstopcloud.librarys.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.suzhou.release.R;

public class DialogUtils {
    private Context context;

    public interface OnAlertDialogListener {
        void onPositiveClick(Dialog dialog, View view);

        void onNegativeClick(Dialog dialog, View view);
    }

    public interface OnAlertDialogOptionListener {
        void onClickOption(int position);
    }

    private DialogUtils(Context context) {
        this.context = context;
    }

    public static DialogUtils getInstance(Context context) {
        return new DialogUtils(context);
    }

    /**
     * A progress spinner with an optional message.
     */
    public Dialog createProgressDialog(String msg) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp converted to pixels; at density 2.0 this gives 32 px of padding on every side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        // A null msg leaves the spinner alone, while an empty string still adds an empty text
        // view.
        if (msg != null) {
            TextView text = new TextView(context);
            text.setText(msg);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
        }
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * The buttons do not close the dialog themselves; the listener does.
     */
    public Dialog createAlertDialog(String title, String msg, String positiveText, String negativeText,
                                    final OnAlertDialogListener listener) {
        // Null button texts fall back to the library's confirm and cancel strings.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positiveText == null ? context.getString(R.string.lib_sureTitle) : positiveText, null)
                .setNegativeButton(negativeText == null ? context.getString(R.string.lib_cancel) : negativeText, null)
                .create();
        // creating it now makes the buttons, whose clicks then go to the listener only
        dialog.create();
        // getButton returns null before the dialog is created, so these calls must stay after the
        // create call above.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is passed back so the listener can dismiss it; the view is the button
                // that was clicked.
                listener.onPositiveClick(dialog, v);
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegativeClick(dialog, v);
            }
        });
        return dialog;
    }

    /**
     * Two options; with cancelOutside a touch outside closes it without a choice.
     */
    public void showAlertDialogOption(String option0, String option1, boolean cancelOutside,
                                      final OnAlertDialogOptionListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(new String[]{option0, option1}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is 0 for option0 and 1 for option1; tapping an item in an
                        // AlertDialog list also closes the dialog.
                        listener.onClickOption(which);
                    }
                })
                .create();
        // With cancelOutside false, only an item tap or the back key closes the chooser.
        dialog.setCanceledOnTouchOutside(cancelOutside);
        dialog.show();
    }

    /**
     * Static, so it needs no instance; it uses the builder's normal buttons, so either button
     * closes the dialog after its listener runs.
     */
    public static void showIsWifi(Context context, String title, String msg,
                                  DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.lib_sureTitle, positive)
                .setNegativeButton(R.string.lib_cancel, negative)
                .show();
    }
}
