/*
 * Draws a bar of title cells, each horizontally centred in an equal share of the width with thin
 * dividers between them, all on a first row (Base). InitStyle2 builds a second row (Base2) below
 * it on its first call, holding one black page title and an animated image, and slides both rows
 * up so the second row takes the first row's place. Later calls to InitStyle2 or UpdateText only
 * change and re-centre that title, so they need InitStyle2 to have run once. SetActive recolours
 * first-row titles by matching their text.
 */
package com.lordanor.efi.Core.Components.Header.NavBar

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lordanor.efi.Core.Components.CTextView
import com.lordanor.efi.Core.Enums.Pages
import com.lordanor.efi.Core.Utils.Utils
import com.lordanor.efi.R
import com.bumptech.glide.Glide

/**
 * Navigation bar with one title cell per entry and a second title row
 */
class NavBar(context: Context, rootWidth: Int, rootHeight: Int, titles: ArrayList<String>): RelativeLayout(context) {

    private val w: Int = rootWidth

    private val h: Int = rootHeight

    /**
     * First-row titles and dividers in the order they were added; SetActive and FixPosition walk
     * this list.
     */
    private val Views: ArrayList<View> = ArrayList()

    /**
     * Stays null until the first InitStyle2 call, which is how that method tells its first call
     * from later ones.
     */
    private var Base2: RelativeLayout? = null

    /**
     * Dividers are this much shorter than the bar and are offset by half of it, so they sit
     * vertically centred.
     */
    private val PaddTop: Int = Utils.D_T_P(30f)

    private var Title: CTextView? = null

    private var BlueToothImage: ImageView? = ImageView(context)

    private val Base: RelativeLayout

    init {
        // Must come before any GetTextView call, because that method reads this height to centre
        // titles vertically.
        layoutParams = LayoutParams(w, h)

        BlueToothImage!!.visibility = GONE

        // The titles list must not be empty, since its size is the divisor. Example: width 900
        // with 3 titles gives cells 300 wide.
        val cellWidth: Int = layoutParams.width / titles.size

        Base = RelativeLayout(getContext())

        Base.layoutParams = LayoutParams(w, h)

        this.addView(Base)

        for(i in 0..titles.size - 1){
            val cellTitle = GetTextView(titles.get(i), cellWidth)

            // Shifts the cell-centred x into cell i. In the 900/3 example, a 100-wide title in
            // cell 2 ends at 100 + 600 = 700.
            cellTitle.x += (i * cellWidth.toFloat())

            Base.addView(cellTitle)

            Views.add(cellTitle)

            // Only cells after the first get a divider on their left edge, so 3 titles give 2
            // dividers, at x 300 and 600.
            if(i <= titles.size - 1 && i >= 1){
                val divider: View = View(context)

                divider.layoutParams = LayoutParams(Utils.D_T_P(2f), h - PaddTop)

                divider.setBackgroundColor(Utils.getColor(context, R.color.color8))

                divider.x = (i * cellWidth.toFloat())

                divider.y = PaddTop / 2f

                Base.addView(divider)

                Views.add(divider)
            }
        }
        FixPosition()
    }

    /**
     * Method for create text view in navigation bar
     */
    fun GetTextView(title: String, cellWidth: Int): CTextView {
        val Title = CTextView(context, CTextView.TextViewState.BOLD)

        Title.text = title

        Title.setTextColor(Utils.getColor(context, R.color.color3))

        Title.setTextSize(16f)

        Title.gravity = Gravity.CENTER

        Title.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        // Measuring with UNSPECIFIED gives the text's natural size, which is then used both to
        // centre it and as its fixed layout size.
        Title.y = (layoutParams.height - Title.measuredHeight) / 2f

        Title.layoutParams = LayoutParams(Title.measuredWidth, Title.measuredHeight)

        Title.x = (cellWidth - Title.layoutParams.width) / 2f

        // Overrides the earlier colour, so every title starts in the inactive grey until SetActive
        // or the caller changes it.
        Title.setTextColor(Color.LTGRAY)

        return Title
    }

    /**
     * Method for set position to active in navigation bar
     */
    fun SetActive(text: String){
        for(item in Views){
            if(item is CTextView){
                // Matches on exact text, so every title with that text turns black and all others
                // go grey.
                if(item.text.toString().equals(text))item.setTextColor(Color.BLACK)else item.setTextColor(Color.LTGRAY)
            }
        }
    }

    /**
     * Method for initialize style2 of navigation bar
     */
    fun InitStyle2(type: Pages){
        var titleText = ""
        when(type){
            Pages.APPROVAL_CONDITION -> {
                titleText = Utils.getLocaleStringResource(R.string.text04)
            }
            Pages.LANGUAGE -> {
                titleText = Utils.getLocaleStringResource(R.string.text05)
            }
            Pages.REGISTER -> {
                titleText = Utils.getLocaleStringResource(R.string.text03)
            }
            Pages.MAIN -> {
                titleText = Utils.getLocaleStringResource(R.string.text30)
                // Only MAIN and SELECT_DEVICE change the image's visibility; other pages leave it
                // as it was.
                BlueToothImage!!.visibility = GONE
            }
            Pages.CHOOSE_CONTACTS -> {
                titleText = Utils.getLocaleStringResource(R.string.text21)
            }
            Pages.SELECT_DEVICE -> {
                titleText = Utils.getLocaleStringResource(R.string.text22)
                if(BlueToothImage != null)
                    BlueToothImage!!.visibility = VISIBLE
            }
            else -> {}
        }
        if(Base2 == null){
            Base2 = RelativeLayout(context)
            Base2!!.layoutParams = LayoutParams(w, h)
            Base2!!.y = Base.y + Base.layoutParams.height
            addView(Base2)

            Title = GetTextView(titleText,  Base2!!.layoutParams.width)

            Title!!.setTextColor(Color.BLACK)

            Base2!!.addView(Title)

            // Runs only on the first call, so switching pages afterwards changes the text without
            // animating again.
            AnimateNavBar()


            val param: LayoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Utils.D_T_P(24f))

            param.addRule(CENTER_HORIZONTAL)

            BlueToothImage!!.layoutParams = param

            // Places the image directly under the second-row title.
            BlueToothImage!!.y = Title!!.y + Title!!.layoutParams.height

            BlueToothImage!!.scaleType = ImageView.ScaleType.FIT_CENTER

            Base2!!.addView(BlueToothImage)

            Glide.with(context)
                    .load(R.mipmap.bt_anim)
                    .into(BlueToothImage!!)
        }else{
            // Keeps the existing height and only re-measures the width so the new text stays
            // centred.
            Title!!.text = titleText
            Title!!.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            Title!!.layoutParams = LayoutParams(Title!!.measuredWidth, Title!!.layoutParams.height)
            Title!!.x = (Base2!!.layoutParams.width - Title!!.layoutParams.width) / 2f
        }
    }

    /**
     * Method for animate navigation bar
     */
    private fun AnimateNavBar(){
        val anim = ValueAnimator.ofInt(0, 100);
        anim.addUpdateListener(object:  ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val value = valueAnimator.getAnimatedValue() as Int

                val percent = value.toFloat() / 100

                val h = Base.layoutParams.height.toFloat()

                // This reduces to -h × percent: at 50% of a 150-high bar Base.y is -75, and at the
                // end it is -150, fully above view.
                Base.y = h - (h * percent + h)

                // Keeps the second row glued to the bottom of the first, so it ends at y 0.
                Base2!!.y = Base.y + Base.layoutParams.height
            }
        })
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Method for update the title text
     */
    fun UpdateText(text: String){
        // Does nothing before InitStyle2 has created the second-row title.
        if(Title != null){
            Title!!.text = text

            Title!!.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            Title!!.layoutParams = LayoutParams(Title!!.measuredWidth, Title!!.layoutParams.height)
            Title!!.x = (Base2!!.layoutParams.width - Title!!.layoutParams.width) / 2f
        }
    }

    /**
     * Method for fix position of components
     */
    private fun FixPosition(){
        for (item in Views) {
            // Moves every title and divider using the bar width, its current x and its own width.
            item.x = Utils.getPosition(layoutParams.width, item.x, item.layoutParams.width)
        }
    }

    /**
     * Method for hide blue tooth image
     */
    fun HideBlueToothImage(){
        if(BlueToothImage != null){
            // INVISIBLE keeps the image's layout space, unlike the GONE used elsewhere.
            BlueToothImage!!.visibility = View.INVISIBLE
        }
    }

}
