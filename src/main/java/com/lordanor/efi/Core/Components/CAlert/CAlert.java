/*
 * Shows a white panel with one message and a single button over BaseDialog's overlay; pressing the
 * button calls the optional listener and then always dismisses. onCreate defers Init to the
 * overlay's first layout so its width and height are known. Init lays out the message, then the
 * button below it, and then sizes the panel to fit.
 */
package com.lordanor.efi.Core.Components.CAlert;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordanor.efi.Core.Components.Buttons.CTA2;
import com.lordanor.efi.Core.Utils.Utils;

public class CAlert extends BaseDialog {
    private String Content;
    private RelativeLayout Root;
    private AlertEvent Listener;
    private int RImage = 0;

    public interface AlertEvent {
        void ButtonClicked();
    }

    public CAlert(Activity a, String Content){
        super(a);
        this.Content = Content;
    }

    public CAlert(Activity a, String Content, AlertEvent Listener){
        super(a);
        this.Content = Content;
        this.Listener = Listener;
    }

    public CAlert(Activity a, String Content, AlertEvent Listener, int image){
        super(a);
        this.Content = Content;
        this.Listener = Listener;
        RImage = image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        base.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                base.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Init();
            }
        });
    }

    private void Init(){
        // h is provisional: it centres the panel vertically and is then replaced by the
        // content-based height at the end of Init.
        int h = base.getHeight() / 3;
        int w = Utils.GetWidth() - Utils.D_T_P(20);

        Root = new RelativeLayout(getContext());
        Root.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        base.addView(Root);

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(Utils.D_T_P(5));
        gd.setColor(Color.WHITE);
        Root.setBackground(gd);

        Root.setX((base.getWidth() - Root.getLayoutParams().width) / 2);
        // Y comes from the provisional height: with base 1800 high, h is 600 and Y is 600, and it
        // is not recomputed after the final resize.
        Root.setY((base.getHeight() - Root.getLayoutParams().height) / 2);

        TextView textView = new TextView(getContext());
        textView.setText(Content);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(14);
        textView.setMaxWidth(Root.getLayoutParams().width);
        // measure(0, 0) means UNSPECIFIED, so the text reports its natural size up to setMaxWidth;
        // that size is frozen into layout params and measured again before centring.
        textView.measure(0, 0);
        textView.setLayoutParams(new RelativeLayout.LayoutParams(textView.getMeasuredWidth(), textView.getMeasuredHeight()));
        textView.measure(0, 0);
        textView.setX((Root.getLayoutParams().width - textView.getMeasuredWidth()) / 2);
        textView.setY(Utils.D_T_P(20));
        textView.setGravity(Gravity.CENTER);

        Root.addView(textView);

        // Button width is the panel width over 2.5, truncated to int, so 1000 gives 400; its label
        // is a fixed "OK".
        CTA2 Cta = new CTA2(getContext(), (int)(Root.getLayoutParams().width / 2.5), "OK");
        Cta.setX((Root.getLayoutParams().width - Cta.getLayoutParams().width) / 2);
        Cta.setY(textView.getY() + textView.getLayoutParams().height + Utils.D_T_P(20));
        Cta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Listener != null){
                    Listener.ButtonClicked();
                }

                // Dismiss runs whether or not a listener was set.
                dismiss();
            }
        });
        Root.addView(Cta);

        Root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                doBounceAnimation();
            }
        });

        // A new layout params object sets the final height to the button's bottom plus D_T_P(10),
        // keeping the width.
        Root.setLayoutParams(new RelativeLayout.LayoutParams(Root.getLayoutParams().width, (int)(Cta.getLayoutParams().height + Cta.getY() + Utils.D_T_P(10))));
    }

    private void doBounceAnimation(){
    }

    public void SetListener(AlertEvent listener){
        Listener = listener;
    }
}
