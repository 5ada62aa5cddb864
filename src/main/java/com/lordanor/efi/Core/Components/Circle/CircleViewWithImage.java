/*
 * Adds a centred image, scaled to fit, inside a CircleView.
 */
package com.lordanor.efi.Core.Components.Circle;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CircleViewWithImage extends CircleView {

    private ImageView Image ;

    public CircleViewWithImage(Context context, int size, int imageID) {
        super(context, size);
        Image = new ImageView(context);
        // The image side is the circle size divided by 1.7, truncated: size 100 gives 58.
        int imSize = (int)(size / 1.7);
        Image.setLayoutParams(new LayoutParams(imSize , imSize));
        Image.setImageResource(imageID);
        Image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.addView(Image);
        // Centred by hand from the layout params the CircleView constructor set: (100 - 58) / 2 =
        // 21 on each axis.
        Image.setX( (this.getLayoutParams().width-imSize)/2);
        Image.setY( (this.getLayoutParams().height-imSize)/2);

    }
}
