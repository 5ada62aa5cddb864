/*
 * Shows a confirmation panel with a bold message and two localized buttons over BaseDialog's
 * overlay; each button calls its own callback on the optional listener and then dismisses.
 * onCreate defers Init to the overlay's first layout. Init stacks the message, places both buttons
 * on one row below it, and then sizes the panel to end under that row.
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

import com.lordanor.efi.Core.Components.Buttons.CTA2;
import com.lordanor.efi.Core.Components.CTextView;
import com.lordanor.efi.Core.Utils.Utils;
import com.lordanor.efi.R;

public class CAlert2 extends BaseDialog {
    private String Content;
    private RelativeLayout Root;
    private AlertEvent Listener;
    private int RImage = 0;

    public interface AlertEvent {
        void YesClicked();
        void NoClicked();
    }

    public CAlert2(Activity a, String Content){
        super(a);
        this.Content = Content;
    }

    public CAlert2(Activity a, String Content, AlertEvent Listener){
        super(a);
        this.Content = Content;
        this.Listener = Listener;
    }

    public CAlert2(Activity a, String Content, AlertEvent Listener, int image){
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
        // h is a provisional height that centres the panel vertically before the final height is
        // set from the button row.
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
        Root.setY((base.getHeight() - Root.getLayoutParams().height) / 2);

        CTextView textView = new CTextView(getContext(), CTextView.TextViewState.BOLD);
        textView.setText(Content);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(14);
        textView.setMaxWidth(Root.getLayoutParams().width);
        textView.measure(0, 0);
        textView.setLayoutParams(new RelativeLayout.LayoutParams(textView.getMeasuredWidth(), textView.getMeasuredHeight()));
        // The message is measured unconstrained, frozen to that size and measured again, so
        // getMeasuredWidth can centre it; its layout height then fixes where the button row
        // starts.
        textView.measure(0, 0);
        textView.setX((Root.getLayoutParams().width - textView.getMeasuredWidth()) / 2);
        textView.setY(Utils.D_T_P(20));
        textView.setGravity(Gravity.CENTER);

        Root.addView(textView);

        // Both buttons are the panel width over 2.5, so 1000 gives 400 each; the X given here is
        // replaced once both buttons exist.
        CTA2 yes = new CTA2(getContext(), (int)(Root.getLayoutParams().width / 2.5), Utils.getLocaleStringResource(R.string.text39));
        yes.setX(0);
        yes.setY(textView.getY() + textView.getLayoutParams().height + Utils.D_T_P(20));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Listener != null){
                    Listener.YesClicked();
                }

                // Dismiss follows either callback even when no listener is set.
                dismiss();
            }
        });
        Root.addView(yes);

        CTA2 no = new CTA2(getContext(), (int)(Root.getLayoutParams().width / 2.5), Utils.getLocaleStringResource(R.string.text40));
        // This X is overwritten below by the side-by-side placement.
        no.setX((Root.getLayoutParams().width - no.getLayoutParams().width) / 2 + Utils.D_T_P(10));
        no.setY(textView.getY() + textView.getLayoutParams().height + Utils.D_T_P(20));
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Listener != null){
                    Listener.NoClicked();
                }

                dismiss();
            }
        });
        Root.addView(no);

        // Place both buttons side by side, 10dp apart
        float x = (Root.getLayoutParams().width - yes.getLayoutParams().width - Utils.D_T_P(10) - yes.getLayoutParams().width) / 2;

        // Example: a panel 1000 wide, buttons 400 wide and a gap of 30 pixels give x = (1000 - 400
        // - 30 - 400) / 2 = 85, so no lands at 85 + 400 + 30 = 515. The formula uses yes's width
        // twice, which holds because both buttons are built with the same width.
        yes.setX(x);
        no.setX(yes.getX() + yes.getLayoutParams().width + Utils.D_T_P(10));

        Root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                doBounceAnimation();
            }
        });

        // Both buttons share one Y, so the no button's bottom edge plus D_T_P(10) gives the final
        // panel height.
        Root.setLayoutParams(new RelativeLayout.LayoutParams(Root.getLayoutParams().width, (int)(no.getLayoutParams().height + no.getY() + Utils.D_T_P(10))));
    }

    private void doBounceAnimation(){
    }

    public void SetListener(AlertEvent listener){
        Listener = listener;
    }
}
