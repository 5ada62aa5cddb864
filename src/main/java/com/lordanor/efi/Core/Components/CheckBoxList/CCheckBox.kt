/*
 * Draws a white rounded card of fixed height that shows a label with an image to its right. The
 * constructor builds the background, calls Init to create and place the children, then FixPosition
 * to adjust their x values. SetActive and SetInActive restyle the stroke, image and text color,
 * and CList calls them to mark one title selected and the others not; until one of them runs, the
 * image has no resource.
 */
package com.lordanor.efi.Core.Components.CheckBoxList

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.lordanor.efi.Core.Components.CTextView
import com.lordanor.efi.Core.Utils.Utils
import com.lordanor.efi.R

class CCheckBox(context: Context, private val w: Int, private val TitleText: String) : RelativeLayout(context) {

    private val h = Utils.D_T_P(60F)
    /**
     * Kept as a field so SetActive and SetInActive can change the border stroke of the background
     * after construction.
     */
    private lateinit var gd : GradientDrawable

    private lateinit var Image : ImageView
    private lateinit var Title: CTextView

    init {

        layoutParams = LayoutParams(w, h)

        gd = GradientDrawable()
        gd.setColor(Color.WHITE)
        gd.cornerRadius = Utils.D_T_P(5F).toFloat()

        background = gd

        Init()
        // Must run after Init, because it reads the x positions and widths that Init assigns.
        FixPosition()
    }

    /** Inicializa los componentes que se pintarán en pantalla **/
    fun Init() {

        val padd = Utils.D_T_P(10F).toFloat()
        val imageSize = h - Utils.D_T_P(10F)

        Image = ImageView(context)
        Image.layoutParams = LayoutParams(imageSize, imageSize)
        Image.y = (layoutParams.height - imageSize) / 2F
        // Puts the image's right edge padd (10dp) in from the card's right edge.
        Image.x = w - imageSize - padd

        addView(Image)

        Title = CTextView(context, CTextView.TextViewState.REGULAR)
        Title.text = TitleText
        Title.setTextColor(Color.LTGRAY)
        Title.setTextSize(24F)
        Title.gravity = Gravity.CENTER
        // UNSPECIFIED lets the title take the natural size of its text, which then becomes its
        // layout size.
        Title.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )

        val width = Title.measuredWidth
        val height = Title.measuredHeight

        Title.layoutParams = LayoutParams(width, height)
        Title.x = (Image.x - Title.measuredWidth) - padd
        Title.y = (layoutParams.height - Title.measuredHeight) / 2F

        addView(Title)
    }

    /** Pinta el borde y la imagen en color principal, y el texto en negro **/
    fun SetActive() {

        gd.setStroke(Utils.D_T_P(2F), Utils.getColor(context, R.color.colorPrimary))
        Image.setColorFilter(Utils.getColor(context, R.color.colorPrimary))
        Image.setImageResource(R.drawable.v_checed)
        Title.setTextColor(Color.BLACK)
    }

    /** Pinta el borde, el texto y la imagen en color gris **/
    fun SetInActive() {

        gd.setStroke(Utils.D_T_P(2F), Color.LTGRAY)
        Image.setColorFilter(Color.LTGRAY)
        Image.setImageResource(R.drawable.v_unchecked)
        Title.setTextColor(Color.LTGRAY)
    }

    /** Obtiene el titulo del checkbox **/
    fun GetTitle(): String {
        return TitleText
    }

    /** Ajusta la posición horizontal de cada componente, dependiendo del contenedor */
    private fun FixPosition() {

        Image.x = Utils.getPosition(layoutParams.width, Image.x, Image.layoutParams.width)
        Title.x = Utils.getPosition(layoutParams.width, Title.x, Title.layoutParams.width)
    }
}
