/*
 * TextView that loads an OpenSans font from the app assets, bold or regular as chosen by
 * TextViewState, and starts with black text.
 */
package com.lordanor.efi.Core.Components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class CTextView extends TextView {


    /**
     * File name under the assets fonts folder for the style last applied.
     */
    String customFont;

    public enum TextViewState {
        REGULAR, BOLD
    }

    public CTextView(Context context) {
        super(context);
        style(context, TextViewState.REGULAR);
        SetColor(Color.BLACK);
    }

    public CTextView(Context context, TextViewState state) {
        super(context);
        style(context, state);
        SetColor(Color.BLACK);
    }

    private void style(Context context, TextViewState state) {

        // Any state other than BOLD, including null, falls back to the regular font.
        if (TextViewState.BOLD == state) {
            customFont = "opensans_bold.ttf";
        } else {
            customFont = "opensans_regular.ttf";
        }

        // Typeface.createFromAsset throws if the font file is not present under fonts/.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + customFont);
        this.setTypeface(tf);
    }

    public void SetColor(int color) {
        this.setTextColor(color);
    }
}
