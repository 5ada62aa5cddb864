/*
 * Pill-shaped switch made of a rounded track and a white CircleView knob. A tap flips State and
 * passes it to ChangeState. ChangeState slides the knob to one end over 250 ms, fades the track
 * between color11 and gray, and calls App's TurnOnBT or TurnOffBT. Outside callers can use
 * ChangeState to the same effect.
 */
package com.lordanor.efi.Core.Components.Toggle;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.lordanor.efi.Core.App;
import com.lordanor.efi.Core.Components.Circle.CircleView;
import com.lordanor.efi.Core.Utils.Utils;
import com.lordanor.efi.R;

/**
 * The knob starts on the right with the enabled colour and State starts true to match, so the first
 * tap disables.
 */
public class CToggle extends RelativeLayout {

    private CircleView circleView;
    private GradientDrawable gd;
    private boolean State = true ;
    /**
     * Knob inset: the knob is Utils.D_T_P(pad) shorter than the track and sits Utils.D_T_P(pad /
     * 2) from its edges.
     */
    private float pad = 2;

    public CToggle(Context context, int width, int height) {
        super(context);
        setLayoutParams(new LayoutParams(width, height));
        gd = new GradientDrawable();
        gd.setColor(Utils.getColor(getContext(), R.color.color11));
        gd.setCornerRadius(height/2);
        this.setBackground(gd);
        circleView = new CircleView(context, height - Utils.D_T_P(pad));
        circleView.SetColor(Color.WHITE);
        circleView.setY(Utils.D_T_P(pad/2));
        // Right-end position, the same formula Enable uses. If Utils.D_T_P(pad) were 4 and
        // Utils.D_T_P(pad / 2) were 2, a 100 by 50 track gives a 46 knob at x = 100 - 2 - 46 = 52.
        circleView.setX(getLayoutParams().width - Utils.D_T_P(pad/2) - circleView.getLayoutParams().width);
        this.addView(circleView);



        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                State = !State;
                ChangeState(State);
            }
        });
    }


    /**
     * The parameter hides the field, hence this.State. Calling with the current value still
     * replays the animation and the TurnOnBT or TurnOffBT call.
     */
    public void ChangeState(boolean State){
        if(State){
            this.State  = true;
            Enable();
        }else {
            this.State = false;
            Disable();
        }
    }

    private void  Enable(){
        circleView.animate().
                x( getLayoutParams().width - Utils.D_T_P(pad/2) -  circleView.getLayoutParams().width).setDuration(250);
        // The fade always starts from gray, whatever colour the track shows at that moment.
        AnimateBackground(Color.GRAY, Utils.getColor(getContext(), R.color.color11));
        App.getApplication().TurnOnBT();
    }

    private void Disable(){
        circleView.animate().x(Utils.D_T_P(pad/2)).setDuration(250);
        AnimateBackground(Utils.getColor(getContext(), R.color.color11), Color.GRAY);
        App.getApplication().TurnOffBT();
    }


    /**
     * ArgbEvaluator blends each colour channel separately. Each frame writes the blended value
     * into gd, the track's background, so no new drawable is created.
     */
    private void AnimateBackground(int colorFrom, int colorTo){
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(250); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                gd.setColor((int)animator.getAnimatedValue());
            }
        });
        colorAnimation.start();
    }

}
