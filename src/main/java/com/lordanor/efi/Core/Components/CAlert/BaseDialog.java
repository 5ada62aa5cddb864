/*
 * Provides the shared base for the alert dialogs: a full-screen RelativeLayout with the overlay
 * colour, set as the content view and exposed as base, which subclasses fill after calling
 * super.onCreate.
 */
package com.lordanor.efi.Core.Components.CAlert;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.widget.RelativeLayout;

import com.lordanor.efi.Core.Utils.Utils;
import com.lordanor.efi.R;

public class BaseDialog extends AppCompatDialog {
    protected RelativeLayout base;

    public BaseDialog(Activity a){
        super(a, R.style.NewAppThemeTransparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        base = new RelativeLayout(getContext());
        base.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        base.setBackgroundColor(Utils.getColor(getContext(), R.color.overlay));
        // Being clickable, the overlay takes the taps that land outside a subclass's panel.
        base.setClickable(true);

        setContentView(base);
    }

    /**
     * Reads the system-wide display metrics, not this dialog's context.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
