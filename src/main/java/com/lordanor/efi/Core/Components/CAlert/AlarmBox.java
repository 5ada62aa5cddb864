/*
 * Shows a modal panel over BaseDialog's overlay with a title, a message, a countdown label and a
 * numeric input, and runs the listener only when the typed text equals Settings.CODE. The
 * constructors only store the message, listener and image id. onCreate waits for the overlay's
 * first layout, and then Init builds every child and positions it with setX and setY. Callers
 * refresh the countdown through UpdateTimerText, which reuses TimerText and Root, so it works only
 * after Init has run.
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

import com.lordanor.efi.Configuration.Settings;
import com.lordanor.efi.Core.Components.Buttons.CTA2;
import com.lordanor.efi.Core.Components.CTextView;
import com.lordanor.efi.Core.Components.CustomEditText;
import com.lordanor.efi.Core.Utils.Utils;
import com.lordanor.efi.R;

public class AlarmBox extends BaseDialog {
    private String Content;
    private RelativeLayout Root;
    private AlertEvent Listener;
    private int RImage = 0;
    private CTextView TimerText;
    private CustomEditText Input;

    public interface AlertEvent {
        void ButtonClicked();
    }

    public AlarmBox(Activity a){
        super(a);
        // Without a message argument the dialog falls back to a localized string resource.
        this.Content = Utils.getLocaleStringResource(R.string.text41);
    }

    public AlarmBox(Activity a, String Content){
        super(a);
        this.Content = Content;
    }

    public AlarmBox(Activity a, String Content, AlertEvent Listener){
        super(a);
        this.Content = Content;
        this.Listener = Listener;
    }

    public AlarmBox(Activity a, String Content, AlertEvent Listener, int image){
        super(a);
        this.Content = Content;
        this.Listener = Listener;
        RImage = image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init reads base.getWidth() and getHeight(), which are zero until base has been laid out,
        // so building waits for the first global layout; the listener removes itself so Init runs
        // once.
        base.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                base.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Init();
            }
        });
    }

    private void Init(){
        // h is a provisional height, one third of the overlay; the real height is set at the end
        // of Init from the button's bottom edge.
        int h = base.getHeight() / 3;
        int w = Utils.GetWidth() - Utils.D_T_P(20);

        Root = new RelativeLayout(getContext());
        Root.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        base.addView(Root);

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(Utils.D_T_P(5));
        gd.setColor(Color.WHITE);
        Root.setBackground(gd);

        // Centres the panel horizontally: with base 1080 wide and w 1040, X is 20; Y is left unset
        // here.
        Root.setX((base.getWidth() - Root.getLayoutParams().width) / 2);

        CTextView title = new CTextView(getContext(), CTextView.TextViewState.BOLD);
        title.setText(Utils.getLocaleStringResource(R.string.text42));
        title.setTextColor(Color.RED);
        title.setTextSize(24);
        title.setMaxWidth(Root.getLayoutParams().width);
        // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural text size capped
        // by setMaxWidth; that size is frozen into layout params and measured again before the
        // width is used for centring.
        title.measure(0, 0);
        title.setLayoutParams(new RelativeLayout.LayoutParams(title.getMeasuredWidth(), title.getMeasuredHeight()));
        title.measure(0, 0);
        // Centring example: a panel 1000 wide and a title measured 400 wide give X = 300.
        title.setX((Root.getLayoutParams().width - title.getMeasuredWidth()) / 2);
        title.setY(Utils.D_T_P(20));
        title.setGravity(Gravity.CENTER);

        Root.addView(title);

        CTextView textView = new CTextView(getContext(), CTextView.TextViewState.BOLD);
        textView.setText(Content);
        textView.setTextColor(Color.RED);
        textView.setTextSize(18);
        textView.setMaxWidth(Root.getLayoutParams().width);
        textView.measure(0, 0);
        textView.setLayoutParams(new RelativeLayout.LayoutParams(textView.getMeasuredWidth(), textView.getMeasuredHeight()));
        textView.measure(0, 0);
        textView.setX((Root.getLayoutParams().width - textView.getMeasuredWidth()) / 2);
        // Each row is placed below the previous one from its Y plus layout height plus a gap, so
        // the rows must be built in this order.
        textView.setY(title.getY() + title.getLayoutParams().height + Utils.D_T_P(20));
        textView.setGravity(Gravity.CENTER);

        Root.addView(textView);

        TimerText = new CTextView(getContext(), CTextView.TextViewState.BOLD);
        TimerText.setText("30");
        TimerText.setTextColor(Color.RED);
        TimerText.setTextSize(30);
        TimerText.setMaxWidth(Root.getLayoutParams().width);
        TimerText.measure(0, 0);
        TimerText.setLayoutParams(new RelativeLayout.LayoutParams(TimerText.getMeasuredWidth(), TimerText.getMeasuredHeight()));
        TimerText.measure(0, 0);
        TimerText.setX((Root.getLayoutParams().width - TimerText.getMeasuredWidth()) / 2);
        TimerText.setY(textView.getY() + textView.getLayoutParams().height + Utils.D_T_P(20));
        TimerText.setGravity(Gravity.CENTER);

        Root.addView(TimerText);

        // The field is half the panel width and takes at most three characters on a numeric
        // keyboard.
        Input = new CustomEditText(getContext(), w / 2, Utils.getLocaleStringResource(R.string.text44));
        Input.setX((Root.getLayoutParams().width - Input.getLayoutParams().width) / 2);
        Input.setY(TimerText.getY() + TimerText.getLayoutParams().height + Utils.D_T_P(10));
        Input.SetSingleLine();
        Input.SetMaxLength(3);
        Input.SetNumberKeyboard();
        Input.SetCenterInput();

        Root.addView(Input);

        CTA2 Cta = new CTA2(getContext(), (int)(Root.getLayoutParams().width / 2.5), Utils.getLocaleStringResource(R.string.text43));
        Cta.setX((Root.getLayoutParams().width - Cta.getLayoutParams().width) / 2);
        Cta.setY(Input.getY() + Input.getLayoutParams().height + Utils.D_T_P(20));
        Cta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the button does nothing, not even dismiss. A match with
                // Settings.CODE notifies and closes; any other text, including empty, clears the
                // field and calls Validate, leaving the dialog open.
                if(Listener != null){
                    if(Input.InputText.getText().toString().equals(Settings.CODE)){
                        Listener.ButtonClicked();
                        dismiss();
                    }else{
                        Input.InputText.setText("");
                        Input.Validate();
                    }
                }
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

        // Resizes the panel to end D_T_P(10) below the button, e.g. a button at Y 700 with height
        // 120 gives 820 plus D_T_P(10).
        Root.getLayoutParams().height = (int)(Cta.getLayoutParams().height + Cta.getY() + Utils.D_T_P(10));
    }

    private void doBounceAnimation(){
    }

    public void SetListener(AlertEvent listener){
        Listener = listener;
    }

    /**
     * Re-measures the label because new text can change its width, then re-centres X while Y stays
     * where Init put it; TimerText and Root are null until the first layout has run Init.
     */
    public void UpdateTimerText(String text){
        TimerText.setText(text);
        TimerText.setTextColor(Color.RED);
        TimerText.setTextSize(30);
        TimerText.setMaxWidth(Root.getLayoutParams().width);
        TimerText.measure(0, 0);
        TimerText.setLayoutParams(new RelativeLayout.LayoutParams(TimerText.getMeasuredWidth(), TimerText.getMeasuredHeight()));
        TimerText.setX((Root.getLayoutParams().width - TimerText.getMeasuredWidth()) / 2);
        TimerText.setY(TimerText.getY());
        TimerText.setGravity(Gravity.CENTER);
    }
}
