/*
 * Builds a full-screen splash with a stretched background image, a centred logo and title that
 * fade in while rising into place, and a version label in the bottom-left corner. The constructor
 * runs Init, which adds the views in order because the title's position is computed from the
 * logo's, then starts the 500ms entrance animation. One second after construction, the listener's
 * NextPage is called whether or not the animation has ended. Kill fades the whole view out.
 */
package com.lordanor.efi.Core.Components.Splash

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Handler
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lordanor.efi.Activities.MainEvents
import com.lordanor.efi.Core.Components.CTextView
import com.lordanor.efi.Core.Utils.Utils
import com.lordanor.efi.R

class Splash : RelativeLayout {
    private var Below = 0
    private val RWidth: Int
    private lateinit var Logo: ImageView
    private lateinit var Version: TextView
    private lateinit var Title: CTextView
    private var IsAnimateFinished: Boolean = false
    private val Listener: MainEvents
    private lateinit var BigImage: ImageView

    /**
     * Below is the extra 50dp drop that the logo and title start from before they rise into their
     * final positions.
     */
    constructor(context: Context, width: Int, mainEvents: MainEvents) : super(context) {
        this.Below = Utils.D_T_P(50f)
        this.RWidth = width
        Listener=mainEvents
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        Init()

    }

    fun Init() {

        BigImage = ImageView(context)
        BigImage.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        BigImage.scaleType = ImageView.ScaleType.FIT_XY
        BigImage.setImageResource(R.mipmap.splash)

        BigImage.y = BigImage.pivotY
        addView(BigImage)

        // The logo's width is RWidth / 2.7 and its height is that width / 1.7, so an RWidth of
        // 1080 gives a logo of 400 by 235 pixels.
        val logosize = (this.RWidth / 2.7f).toInt()
        Logo = ImageView(context)
        Logo.layoutParams = RelativeLayout.LayoutParams(logosize, (logosize / 1.7).toInt())
        Logo.setImageResource(R.drawable.ic_logo)
        // pivotY holds the logo's resting y of 80dp, and the animation rebuilds Logo.y from it on
        // every frame.
        Logo.pivotY = Utils.D_T_P(80f).toFloat()
        Logo.y = Logo.pivotY + this.Below.toFloat()
        Logo.x = (this.RWidth - logosize) / 2f
        Logo.alpha = 0f
        addView(Logo)

        Title = CTextView(context, CTextView.TextViewState.BOLD)
        Title.text = Utils.getLocaleStringResource(R.string.text01)
        Title.setTextColor(Utils.getColor(context, R.color.color3))
        Title.maxWidth = Utils.GetWidth() - Utils.D_T_P(20f)
        Title.textSize = 24f
        // Logo.y already includes Below, so the title starts 2 × Below, which is 100dp, beneath
        // its resting place.
        Title.y = Logo.y + Logo.layoutParams.height + Utils.D_T_P(5f) + this.Below
        Title.gravity = Gravity.CENTER

        // Measuring with unspecified specs gives the text's natural size, which is used for the
        // layout params and for horizontal centring.
        Title.measure(0, 0)
        val w = Title.measuredWidth
        val h = Title.measuredHeight
        Title.layoutParams = RelativeLayout.LayoutParams(w, h)
        Title.x = (this.RWidth - Title.layoutParams.width) / 2f
        Title.alpha = 0f
        addView(Title)

        AnimateAll()


        Handler().postDelayed(Runnable { Listener.NextPage() }, 1000)

        Version = CTextView(context, CTextView.TextViewState.BOLD)
        // This text stays in place if the package lookup fails.
        Version.text = Utils.getLocaleStringResource(R.string.text01)
        try {
            val pInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val version = pInfo.versionName
            Version.text ="V-"+ version
        } catch (e: PackageManager.NameNotFoundException) {

            e.printStackTrace()
        }

        Version.setTextColor(Color.WHITE)
        Version.maxWidth = Utils.GetWidth() - Utils.D_T_P(20f)
        Version.textSize = 14f
        Version.gravity = Gravity.CENTER

        Version.measure(0, 0)
        val wv = Version.measuredWidth
        val hv = Version.measuredHeight
        val param = RelativeLayout.LayoutParams(wv, hv)
        // The rule pins the label to the bottom edge, and x then insets it 15dp from the left.
        param.addRule(ALIGN_PARENT_BOTTOM)
        Version.layoutParams = param
        Version.x = Utils.D_T_P(15f).toFloat()
        addView(Version)
    }

    private fun AnimateAll() {
        val set = ValueAnimator.ofInt(0, 100)
        set.addUpdateListener { valueAnimator ->
            if (!IsAnimateFinished) {

                val fraction = valueAnimator.animatedValue as Int / 100f
                Logo.alpha = fraction
                Title.alpha = fraction
                // At fraction 0.5 the logo sits 25dp below pivotY, and the title sits 5dp under
                // the logo's bottom plus the same 25dp.
                Logo.y = Logo.pivotY + (this.Below - this.Below * fraction)
                Title.y = (Logo.y
                        + Logo.layoutParams.height
                        + Utils.D_T_P(5f) + (this.Below - this.Below * fraction))
            }
        }
        // Once IsAnimateFinished is true, the update listener stops moving the views.
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                if (!IsAnimateFinished) {
                    IsAnimateFinished = true
                }
            }
        })
        set.duration = 500
        set.start()
    }

    fun Kill() {
        // Only the alpha is animated, down to 0 over 500ms, and the view stays attached.
        this.animate().alpha(0f).duration = 500
    }
}
