/*
 * Shows a large platform progress spinner centred on BaseDialog's overlay. The bar is created in
 * onCreate but added only after the overlay's first layout. Nothing in this class dismisses the
 * dialog, so callers must do it.
 */
package com.lordanor.efi.Core.Components.CAlert;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lordanor.efi.Core.Utils.Utils;

public class CLoader extends BaseDialog {
    private String Content;
    private ProgressBar PBar;

    public CLoader(Activity a, String Content){
        super(a);
        this.Content = Content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);

        base.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                base.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Init();
            }
        });
    }

    private void Init(){
        int size = Utils.D_T_P(80);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        // CENTER_IN_PARENT centres the D_T_P(80) square in base without needing base's measured
        // size.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        PBar.setLayoutParams(params);

        base.addView(PBar);
    }
}
