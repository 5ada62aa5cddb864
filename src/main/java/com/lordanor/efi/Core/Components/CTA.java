/*
 * Two constructors build the same rounded call-to-action button: an outer layout larger than the
 * button, an inner rounded layout shifted down by D_T_P(10), and a bold white label centred inside
 * it. The first takes the button height h and uses color1 with 16 sp text; the second fixes the
 * height at D_T_P(60.0F) and uses colorPrimary with 20 sp text. On API 21 and above the inner
 * layout gets an elevation of 5.
 */
package com.lordanor.efi.Core.Components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.RelativeLayout;

import com.lordanor.efi.Core.Utils.Utils;
import com.lordanor.efi.R;

public class CTA extends RelativeLayout {

    /**
     * Inner rounded layout that carries the background color and the label.
     */
    private RelativeLayout btn;

    public CTA(Context context, int w, int h, String text) {
        super(context);

        int shadow = Utils.D_T_P(20);
        GradientDrawable roundDrawable;

        // The button sits at x = 0, so the extra width h lies entirely to its right; the extra
        // D_T_P(20) of height, with the downward shift of D_T_P(10), leaves equal space above and
        // below the button.
        this.setLayoutParams(new RelativeLayout.LayoutParams(w + h, h + shadow));


        roundDrawable = new GradientDrawable();
        roundDrawable.setCornerRadius(Utils.D_T_P(5.0F));
        roundDrawable.setColor(Utils.getColor(getContext(), R.color.color1));


        btn = new RelativeLayout(this.getContext());
        btn.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        btn.setY(Utils.D_T_P(10));
        btn.setBackground(roundDrawable);
        this.addView(btn);


        CTextView tv = new CTextView(this.getContext(), CTextView.TextViewState.BOLD);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.WHITE);
        // Unspecified measure gives the text's natural size so it can be centred before layout; a
        // width of 300 and text width 120 gives x = 90.
        tv.measure(0, 0);
        tv.setX((this.btn.getLayoutParams().width - tv.getMeasuredWidth()) / 2);
        tv.setY((this.btn.getLayoutParams().height - tv.getMeasuredHeight()) / 2);
        this.btn.addView(tv);


        // setElevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btn.setElevation(5);
            btn.setClipToPadding(true);
        }


    }


    /**
     * Same layout as the constructor above, with the height fixed instead of passed in.
     */
    public CTA(Context context, int w, String text) {
        super(context);

        int popH = Utils.D_T_P(60.0F);
        int shadow = Utils.D_T_P(20);
        GradientDrawable roundDrawable;

        this.setLayoutParams(new RelativeLayout.LayoutParams(w + popH, popH + shadow));


        roundDrawable = new GradientDrawable();
        roundDrawable.setCornerRadius(Utils.D_T_P(5.0F));
        roundDrawable.setColor(Utils.getColor(getContext(), R.color.colorPrimary));


        btn = new RelativeLayout(this.getContext());
        btn.setLayoutParams(new RelativeLayout.LayoutParams(w, popH));
        btn.setY(Utils.D_T_P(10));
        btn.setBackground(roundDrawable);
        this.addView(btn);


        CTextView tv = new CTextView(this.getContext(), CTextView.TextViewState.BOLD);
        tv.setText(text);
        tv.setTextSize(20);
        tv.setTextColor(Color.WHITE);
        tv.measure(0, 0);
        tv.setX((this.btn.getLayoutParams().width - tv.getMeasuredWidth()) / 2);
        tv.setY((this.btn.getLayoutParams().height - tv.getMeasuredHeight()) / 2);
        this.btn.addView(tv);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btn.setElevation(5);
            btn.setClipToPadding(true);
        }


    }
}
