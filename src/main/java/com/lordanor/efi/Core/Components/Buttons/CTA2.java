/*
 * Builds a button of width w and height D_T_P(40): an outer rounded background with an inner
 * rounded layout in color7, inset by padding on every side, holding a bold white label centred by
 * its measured size.
 */
package com.lordanor.efi.Core.Components.Buttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;

import com.lordanor.efi.Core.Components.CTextView;
import com.lordanor.efi.Core.Utils.Utils;
import com.lordanor.efi.R;

public class CTA2 extends RelativeLayout {


    float radius = Utils.D_T_P(5.0F);
    int padding =  Utils.D_T_P(2.0F);
    /**
     * Total shrink of the inner layout; with padding as the offset, it leaves an equal border on
     * all four sides.
     */
    int padding2 = Utils.D_T_P(4.0F);


    public CTA2(Context context, int w, String text) {
        super(context);


        this.setLayoutParams(new RelativeLayout.LayoutParams(w, Utils.D_T_P(40.0F)));

        GradientDrawable back = new GradientDrawable();
        back.setCornerRadius(radius);
        this.setBackground(back);

        RelativeLayout in = new RelativeLayout(getContext());
        in.setLayoutParams(new RelativeLayout.LayoutParams(w - padding2, this.getLayoutParams().height - padding2));
        in.setX(padding);
        in.setY(padding);
        this.addView(in);

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(radius);
        gd.setColor(Utils.getColor(getContext(), R.color.color7));
        in.setBackground(gd);


        CTextView tv = new CTextView(this.getContext(), CTextView.TextViewState.BOLD);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.WHITE);
        // Measuring with 0 specs (unspecified) gives the text's natural size before layout, so it
        // can be centred; for example an inner width of 196 and text width 96 gives x = 50.
        tv.measure(0, 0);
        tv.setX((in.getLayoutParams().width - tv.getMeasuredWidth()) / 2);
        tv.setY((in.getLayoutParams().height - tv.getMeasuredHeight()) / 2);
        in.addView(tv);


    }
}
