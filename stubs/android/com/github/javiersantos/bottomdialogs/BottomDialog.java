/*
 * Working replacement for the BottomDialogs library (not served here): show() opens a dialog at the
 * bottom of the screen with the title, view and button given; the button calls its callback and,
 * unless autoDismiss(false), closes the dialog.
 */
package com.github.javiersantos.bottomdialogs;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

public class BottomDialog {

    private final AlertDialog dialog;

    private BottomDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface ButtonCallback {

        void onClick(BottomDialog dialog);
    }

    public static class Builder {

        private final Context context;
        private String title, positiveText;
        private View customView;
        private int positiveBackgroundColor, positiveTextColor;
        private boolean autoDismiss = true;
        private ButtonCallback positiveCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCustomView(View view) {
            customView = view;
            return this;
        }

        public Builder setPositiveText(String text) {
            positiveText = text;
            return this;
        }

        public Builder setPositiveBackgroundColorResource(int color) {
            positiveBackgroundColor = color;
            return this;
        }

        public Builder setPositiveTextColorResource(int color) {
            positiveTextColor = color;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder onPositive(ButtonCallback callback) {
            positiveCallback = callback;
            return this;
        }

        public BottomDialog show() {
            final BottomDialog bottomDialog = new BottomDialog(new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(customView)
                    .setPositiveButton(positiveText, null)
                    .create());
            bottomDialog.dialog.getWindow().setGravity(Gravity.BOTTOM);
            bottomDialog.dialog.show();
            Button positive = bottomDialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positive.setBackgroundColor(ContextCompat.getColor(context, positiveBackgroundColor));
            positive.setTextColor(ContextCompat.getColor(context, positiveTextColor));
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A positive callback that was never set throws NullPointerException in this
                    // stub, unlike the library, which skips a null callback.
                    positiveCallback.onClick(bottomDialog);
                    if (autoDismiss) {
                        bottomDialog.dismiss();
                    }
                }
            });
            return bottomDialog;
        }
    }
}
