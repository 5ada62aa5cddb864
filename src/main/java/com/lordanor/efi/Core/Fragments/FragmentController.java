package com.lordanor.efi.Core.Fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.lordanor.efi.Core.Enums.Side;
import com.lordanor.efi.R;

/**
 * Shows one page at a time in the container: each new fragment replaces the shown one, sliding in
 * from the given side, or at once for Side.NONE.
 */
public class FragmentController {
    private AppCompatActivity activity;
    private int containerId;

    public FragmentController(AppCompatActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public void LoadFragment(Fragment fragment, Side side) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (side == Side.LEFT)
            transaction.setCustomAnimations(R.anim.slide_from_left, 0);
        else if (side == Side.RIGHT)
            transaction.setCustomAnimations(R.anim.slide_from_right, 0);
        transaction.replace(containerId, fragment);
        transaction.commit();
    }
}
