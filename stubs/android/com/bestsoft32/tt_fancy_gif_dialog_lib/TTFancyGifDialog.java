/*
 * Working replacement for the TTFancyGifDialog library (not served here): build() shows a dialog
 * with the title, message, image, button texts and colours given, and a button calls its listener.
 */
package com.bestsoft32.tt_fancy_gif_dialog_lib;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ImageView;

public class TTFancyGifDialog {

    public static class Builder {

        private final Activity activity;
        private String title, message, positiveText, negativeText, positiveBackground, negativeBackground;
        private int gifResource;
        private boolean cancellable;
        private TTFancyGifDialogListener positiveListener, negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String text) {
            positiveText = text;
            return this;
        }

        public Builder setNegativeBtnText(String text) {
            negativeText = text;
            return this;
        }

        public Builder setPositiveBtnBackground(String color) {
            positiveBackground = color;
            return this;
        }

        public Builder setNegativeBtnBackground(String color) {
            negativeBackground = color;
            return this;
        }

        public Builder setGifResource(int resource) {
            gifResource = resource;
            return this;
        }

        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder OnPositiveClicked(TTFancyGifDialogListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder OnNegativeClicked(TTFancyGifDialogListener listener) {
            negativeListener = listener;
            return this;
        }

        public void build() {
            ImageView gif = new ImageView(activity);
            gif.setImageResource(gifResource);
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setView(gif)
                    .setCancelable(cancellable)
                    .create();
            addButton(dialog, AlertDialog.BUTTON_POSITIVE, positiveText, positiveListener);
            addButton(dialog, AlertDialog.BUTTON_NEGATIVE, negativeText, negativeListener);
            dialog.show();
            paint(dialog.getButton(AlertDialog.BUTTON_POSITIVE), positiveBackground);
            paint(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), negativeBackground);
        }

        private void addButton(AlertDialog dialog, int which, String text, final TTFancyGifDialogListener listener) {
            if (text != null) {
                dialog.setButton(which, text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.OnClick();
                        }
                    }
                });
            }
        }

        private void paint(Button button, String color) {
            if (color != null) {
                button.setBackgroundColor(Color.parseColor(color));
                button.setTextColor(Color.WHITE);
            }
        }
    }
}
