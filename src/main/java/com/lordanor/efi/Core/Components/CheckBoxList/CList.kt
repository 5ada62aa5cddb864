package com.lordanor.efi.Core.Components.CheckBoxList

import android.content.Context
import android.widget.RelativeLayout

import com.lordanor.efi.Core.Utils.Utils

/**
 * Vertical list of CCheckBox items, where only the item last tapped stays active.
 */
class CList(context: Context, width: Int, titles: ArrayList<String>) : RelativeLayout(context) {

    private val w = width
    private val Objects = ArrayList<CCheckBox>()
    private var ActiveTitle = ""

    init {

        // Placeholder height, replaced once every item has been placed.
        layoutParams = LayoutParams(w, 10)

        var lastY = 0F

        for (i in 0..(titles.size - 1)) {

            val title = titles[i]
            val obj = CCheckBox(context, width, title)

            if (i > 0)
                // Each item goes below the previous one with a 10dp gap. For 60dp items this gives
                // y = 10, 80 and 150 dp.
                obj.y = lastY + obj.layoutParams.height + Utils.D_T_P(10F)
            else
                obj.y = Utils.D_T_P(10F).toFloat()

            lastY = obj.y

            Objects.add(obj)

            addView(obj)

            SetListener(obj)
        }

        // An empty titles list fails here because there is no last item.
        val lastObj = Objects[Objects.size - 1]
        val newH = lastObj.layoutParams.height + lastObj.y
        layoutParams = LayoutParams(w, newH.toInt())
    }

    /** Asigna el estado activo de un objeto en la lista de checks, y desactiva los demás */
    fun SetActive(title: String) {

        // If several items share the title, all of them are activated. If no item matches, every
        // item is deactivated and ActiveTitle keeps its previous value.
        for (i in Objects) {

            if (i.GetTitle() == title) {
                i.SetActive()
                ActiveTitle = title
            } else
                i.SetInActive()
        }
    }

    /** Configura los eventos para cada uno de los checks de la lista */
    fun SetListener(view: CCheckBox) {

        view.setOnClickListener {
            SetActive(view.GetTitle())
        }
    }

    /** Obtiene el titulo del idioma seleccionado */
    fun GetSelectedLanguage(): String {
        // Holds its initial value until an item is activated.
        return ActiveTitle
    }
}
