package com.lordanor.efi.Core.Components.CheckBox

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.lordanor.efi.Core.Components.CTextView
import com.lordanor.efi.Core.Utils.Utils
import com.lordanor.efi.R

/**
 * Checkbox with the text to the left of its icon; the final width shrinks to fit both.
 */
class CheckboxWithText(context: Context, private val w: Int, private val TitleText: String) : RelativeLayout(context) {

    /**
     * Fixed row height of 30dp; the icon and text are centered vertically inside it.
     */
    private val h = Utils.D_T_P(30F)
    var padd = Utils.D_T_P(10F).toFloat()
    /**
     * Starts unchecked, matching the initial ic_check_off image.
     */
    private var State : Boolean = false

    private lateinit var Title : CTextView
    private lateinit var Image : ImageView

    init {

        layoutParams = LayoutParams(w, h)

        Init()
    }

    /** Inicializa los componentes que se pintarán en pantalla **/
    fun Init() {

        val imageSize = Utils.D_T_P(24F)

        Image = ImageView(context)

        Image.layoutParams = LayoutParams(imageSize, imageSize)
        Image.setImageResource(R.drawable.ic_check_off)
        // Centers the 24dp icon vertically in the 30dp row, leaving 3dp above and below.
        Image.y = (layoutParams.height - imageSize) / 2F
        Image.x = w.toFloat() - imageSize
        Image.setOnClickListener {

            State = !State

            // Dibuja la imagen del check
            if (State)
                Image.setImageResource(R.drawable.ic_check_on)
            else
                Image.setImageResource(R.drawable.ic_check_off)

            // Cambia el color de la porción de texto y la imagen, dependiendo del estado
            Validate()
        }

        addView(Image)

        Title = CTextView(context)
        Title.text = TitleText
        Title.setTextColor(Color.BLACK)
        Title.setTextSize(14F)

        // Measures the text at its natural size so the row can be sized around it.
        Title.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        Title.maxWidth = width
        val width = Title.measuredWidth
        val height = Title.measuredHeight

        Title.layoutParams = LayoutParams(width, height)
        Title.x = (Image.x - Title.measuredWidth) - padd
        Title.y = (layoutParams.height - Title.measuredHeight) / 2F

        addView(Title)

        // The final width is icon plus text plus two paddings, so it replaces the width passed in.
        val fw = (Image.layoutParams.width + Title.measuredWidth + padd * 2F)
        layoutParams = LayoutParams(fw.toInt(), h)

        // Positions must be recomputed because the container width changed on the line above.
        FixPos()
        FixPosition()
    }

    /** Dibuja al texto y la imagen en sus respectivas coordenadas dentro de la vista */
    private fun FixPos() {

        // Anchors the icon one padding from the right edge, with the text one padding to its left.
        Image.x = layoutParams.width - Image.layoutParams.width - padd
        Title.x = (Image.x - Title.measuredWidth) - padd
    }

    /** Obtiene el estado de la imagen de selección */
    fun GetState(): Boolean {
        // Reading the state also recolors the view, so an unchecked box turns red when queried.
        Validate()
        return State
    }

    /** Muestra en color rojo al texto y la imagen si no tiene la selección, de otra forma los pinta en negro  */
    private fun Validate() {

        if (!State) {

            Image.setColorFilter(Color.RED)
            Title.setTextColor(Color.RED)

        } else {

            Image.setColorFilter(Color.BLACK)
            Title.setTextColor(Color.BLACK)
        }
    }

    /** Ajusta la posición horizontal de cada componente, dependiendo del contenedor */
    private fun FixPosition() {

        Image.x = Utils.getPosition(layoutParams.width, Image.x, Image.layoutParams.width)
        Title.x = Utils.getPosition(layoutParams.width, Title.x, Title.layoutParams.width)
    }
}
