/*
 * Working replacement for the TTFancyGifDialog library (not served here): what a button calls.
 */
package com.bestsoft32.tt_fancy_gif_dialog_lib;

public interface TTFancyGifDialogListener {

    void OnClick();
}
