/*
 * Builds an 80dp-tall row of the given width holding a white card, root, that is 70dp tall with
 * 5dp rounded corners. The card's 2dp border colour shows its state: SetActive uses the primary
 * colour, SetInActive uses light gray, and the row starts inactive.
 */
package com.lordanor.efi.Core.Components.Row

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.RelativeLayout

import com.lordanor.efi.Core.Utils.Utils
import com.lordanor.efi.R

open class Base(context: Context, width: Int) : RelativeLayout(context) {
    internal val h = Utils.D_T_P(80.0f)
    internal val w: Int
    internal var padd = Utils.D_T_P(10.0f).toFloat()
    internal var root: RelativeLayout
    internal var rh: Float = 0f
    private var gd: GradientDrawable

    init {

        this.w = width
        this.layoutParams = RelativeLayout.LayoutParams(this.w, this.h)

        root = RelativeLayout(context)
        // Making root 10dp shorter and shifting it down 5dp leaves an even 5dp gap above and below
        // the card.
        root.layoutParams = RelativeLayout.LayoutParams(this.w, this.h - Utils.D_T_P(10.0f))
        root.y = Utils.D_T_P(5.0f).toFloat()
        addView(root)
        // rh holds the card height as a float, e.g. 80dp minus 10dp gives 70dp in pixels.
        rh = root.layoutParams.height.toFloat()

        this.gd = GradientDrawable()
        this.gd.setColor(Color.WHITE)
        this.gd.cornerRadius = Utils.D_T_P(5.0f).toFloat()
        root.background = this.gd

        // This call must come after gd is assigned, because SetInActive sets the stroke on gd.
        Init()
    }


    fun Init() {
        SetInActive()
    }


    fun SetActive() {
        this.gd.setStroke(Utils.D_T_P(2.0f), Utils.getColor(getContext(), R.color.colorPrimary))
    }

    fun SetInActive() {
        this.gd.setStroke(Utils.D_T_P(2.0f), Color.LTGRAY)

    }
}
