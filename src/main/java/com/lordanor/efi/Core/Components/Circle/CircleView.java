/*
 * Square view of a fixed pixel size, drawn as a circle by its rounded GradientDrawable background,
 * which SetColor fills.
 */
package com.lordanor.efi.Core.Components.Circle;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;

public class CircleView extends RelativeLayout {


    private GradientDrawable gd;

    public CircleView(Context context, int size) {
        super(context);
        setLayoutParams(new LayoutParams(size, size));
        gd = new GradientDrawable();
        // Half the side as corner radius makes the square round; integer division means size 25
        // gives radius 12.
        gd.setCornerRadius(size/2);
        setBackground(gd);
    }

    public void SetColor(int backgroundColor){
        gd.setColor(backgroundColor);
    }

}
