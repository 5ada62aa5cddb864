/*
 * A white, raised header bar that starts above the screen and slides down into place. It shows a
 * centered logo, a divider line and a NavBar built from three localized strings, then changes the
 * NavBar for the given page. Init must run before SetHeaderPage, because the page switch uses
 * _NavBar. InitButtons adds the menu icon, a toggle and its label only once, and only for the MAIN
 * and SELECT_DEVICE pages. Menu taps are passed to the HeaderEvents listener.
 */
package com.lordanor.efi.Core.Components.Header

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lordanor.efi.Core.Components.CTextView
import com.lordanor.efi.Core.Components.Header.NavBar.NavBar
import com.lordanor.efi.Core.Components.Toggle.CToggle
import com.lordanor.efi.Core.Enums.Pages
import com.lordanor.efi.Core.Utils.Utils
import com.lordanor.efi.R

class Header(context: Context, private val rootWidth: Int, private val rootHeight: Int, page: Pages, private val listener: HeaderEvents): RelativeLayout(context) {
    // region Private
    private var IsButtonsAdded = false
    private lateinit var _NavBar: NavBar
    /**
     * Menu, BText and BToggle exist only after InitButtons has run; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var Menu: ImageView
    private lateinit var BText: CTextView
    private lateinit var BToggle: CToggle
    private lateinit var Logo: ImageView
    // endregion

    init {
        /* Inicializo el root */
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, Utils.D_T_P(160f))
        setBackgroundColor(Color.WHITE)
        elevation = 20f

        // Starts one full rootHeight above its resting place, so the animation that follows slides
        // it down to y = 0.
        y = 0f - rootHeight

        // Must come before SetHeaderPage, which calls methods on _NavBar, and _NavBar is only
        // assigned inside Init.
        Init()

        // Animo...
        animate().setDuration(500).y(0f)

        SetHeaderPage(page)
    }

    /**
     * Runs each placed button's x and width through Utils.getPosition, after all three views have
     * their positions.
     */
    private fun FixPosition() {
        Menu.x = Utils.getPosition(Menu.x, Menu.layoutParams.width)
        BToggle.x = Utils.getPosition(BToggle.x, BToggle.layoutParams.width)
        BText.x = Utils.getPosition(BText.x, BText.layoutParams.width)
    }

    // region Public

    public fun SetHeaderPage(type: Pages) {
        // REGISTER, APPROVAL_CONDITION and LANGUAGE pass to SetActive the same strings used as the
        // first, second and third NavBar entries in Init; any other page leaves the header
        // unchanged.
        when (type) {
            Pages.LANGUAGE -> {
                _NavBar.SetActive(Utils.getLocaleStringResource(R.string.text05))
                _NavBar.HideBlueToothImage()
            }
            Pages.MAIN -> {
                _NavBar.InitStyle2(type)
                InitButtons()
                _NavBar.HideBlueToothImage()
            }
            Pages.REGISTER -> {
                _NavBar.SetActive(Utils.getLocaleStringResource(R.string.text03))
            }
            Pages.APPROVAL_CONDITION -> {
                _NavBar.SetActive(Utils.getLocaleStringResource(R.string.text04))
            }
            Pages.SELECT_DEVICE -> {
                _NavBar.InitStyle2(type)
                InitButtons()
            }
            Pages.CHOOSE_CONTACTS -> {
                _NavBar.InitStyle2(type)
                _NavBar.HideBlueToothImage()
            }
            else -> {}
        }
    }

    public fun Init() {
        /*
           +-------------------+
           |                   |
           |   -------------   | <- Logo
           |                   |
           |   -----------     | <- hline
           | Nav bar BlueTooth | <- navbar
           |                   |
           +-------------------+
        */

        val size = rootWidth / 6

        Logo = ImageView(context)
        // The logo height is its width divided by 1.7: with rootWidth 1080, size is 180 and the
        // height is 105.
        Logo.layoutParams = LayoutParams(size, (size / 1.7).toInt())
        Logo.setImageResource(R.drawable.ic_logo)

        // pivotY also serves as the logo's top offset, and the divider's y is worked out from it.
        Logo.pivotY = Utils.D_T_P(20f).toFloat()
        Logo.y = Logo.pivotY
        Logo.x = (rootWidth - size) / 2f
        addView(Logo)

        // Linea divisoria...
        val hline = View(context)
        val width = rootWidth - Utils.D_T_P(40f)
        val height = Utils.D_T_P(2f)
        hline.layoutParams = LayoutParams(width, height)
        hline.setBackgroundColor(Utils.getColor(context, R.color.color8))
        hline.y = Logo.pivotY + Logo.layoutParams.height + Utils.D_T_P(20f)
        // Centering the shortened line leaves equal margins on both sides.
        hline.x = (rootWidth - hline.layoutParams.width) / 2f
        addView(hline)

        // Preparo el menú...
        val arr = ArrayList<String>()
        arr.add(Utils.getLocaleStringResource(R.string.text03))
        arr.add(Utils.getLocaleStringResource(R.string.text04))
        arr.add(Utils.getLocaleStringResource(R.string.text05))

        // Doy estilo al menú...
        _NavBar = NavBar(context, rootWidth, (layoutParams.height - hline.y).toInt(), arr)
        _NavBar.y = hline.y + hline.layoutParams.height
        addView(_NavBar)
    }

    public fun InitButtons() {
        if (!IsButtonsAdded) {
            IsButtonsAdded = true
            val padding = Utils.D_T_P(15f)
            // With rootWidth 1080, the menu icon is a 135 square and the toggle height is 67.
            val size = rootWidth / 8

            Menu = ImageView(context)
            Menu.layoutParams = LayoutParams(size, size)
            Menu.adjustViewBounds = true
            Menu.scaleType = ImageView.ScaleType.FIT_XY
            Menu.setImageResource(R.drawable.menu2)
            addView(Menu)
            // Lines up the icon's bottom with the logo's bottom, then moves it down by
            // Utils.D_T_P(12f).
            Menu.y = (Logo.y + Logo.layoutParams.height) - Menu.layoutParams.height + Utils.D_T_P(12f)
            Menu.x = (rootWidth - padding - Menu.layoutParams.width).toFloat()
            Menu.setColorFilter(Utils.getColor(context, R.color.color11))

            Menu.setOnClickListener {
                listener.MenuClicked()
            }

            // Uso el toggle de bluetooth...
            BToggle = CToggle(context, Utils.D_T_P(40f), size / 2)
            // The toggle's bottom lines up with the logo's bottom.
            BToggle.y = (Logo.y + Logo.layoutParams.height) - BToggle.layoutParams.height
            BToggle.x = padding.toFloat()
            addView(BToggle)

            // Texto junto al toggle...
            BText = CTextView(context, CTextView.TextViewState.REGULAR)
            BText.text = Utils.getLocaleStringResource(R.string.text02)
            BText.setTextColor(Utils.getColor(context, R.color.color11))
            BText.textSize = 18f

            // Mido el texto y lo centro verticalmente respecto al toggle...
            BText.measure(0, 0)
            val w = BText.measuredWidth
            val h = BText.measuredHeight
            BText.layoutParams = LayoutParams(w, h)
            // Integer centering: a toggle 67 tall and text 50 tall give an offset of 8.
            BText.y = BToggle.y + ((BToggle.layoutParams.height - BText.layoutParams.height) / 2)
            BText.x = BToggle.x + BToggle.layoutParams.width + Utils.D_T_P(2f)
            addView(BText)

            FixPosition()
        }
    }

    // Cambia el estado del bluetooth...
    public fun UpdateBluetoothStatus(state: Boolean) {
        // Throws if InitButtons never ran on this header.
        BToggle.ChangeState(state)
    }

    // Actualiza el texto...
    public fun UpdateText(text: String) {
        _NavBar.UpdateText(text)
    }

    interface HeaderEvents {
        fun MenuClicked()
        fun TitleUpdated()
    }
    // endregion
}
