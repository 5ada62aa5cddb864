/*
 * Builds a language picker for the welcome flow entirely in code: a ScrollView wraps a
 * RelativeLayout, and the content is added only after the first global layout pass, because every
 * position depends on Root.width. Init places a title, a CList of four locale strings with text10
 * preselected, and a centred CTA button, then sizes Root so it ends at the button's bottom.
 * Pressing the button stores the list's selection under Settings.LAN_KEY through SP, asks App to
 * update the language, tells the listener when the language changed, and then calls GoToNext.
 * mListener must be set through newInstance or onAttach before the button is pressed.
 */
package com.lordanor.efi.Core.Fragments.Welcome

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.lordanor.efi.Configuration.Settings
import com.lordanor.efi.Core.App
import com.lordanor.efi.Core.Components.CTA
import com.lordanor.efi.Core.Components.CTextView
import com.lordanor.efi.Core.Components.CheckBoxList.CList
import com.lordanor.efi.Core.Utils.SP
import com.lordanor.efi.Core.Utils.Utils
import com.lordanor.efi.R

import java.util.ArrayList

class LanguageFragment : Fragment() {

    private lateinit var Root: RelativeLayout
    private lateinit var scrollView: ScrollView

    private lateinit var Title: CTextView
    private lateinit var list: CList

    private lateinit var mListener: CommonEventsInFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        scrollView = ScrollView(context)
        scrollView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        scrollView.isFillViewport = true

        Root = RelativeLayout(context)
        Root.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        // Build the content once the root has been measured
        Root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed first so Init runs once; later layout passes would
                // otherwise add the same views again.
                Root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                Init()
            }
        })

        scrollView.addView(Root)

        return scrollView
    }

    fun Init() {
        val space = 40.0f
        // Content width is the root width minus Utils.D_T_P(40), and margin is Utils.D_T_P(20), so
        // the list gets one margin on each side.
        val FinalWidth = Root.width.toFloat() - Utils.D_T_P(space)
        val margin = Utils.D_T_P(space / 2)

        /*****************************************TITLE******************************************/
        //TEXT
        Title = CTextView(context, CTextView.TextViewState.BOLD)
        Title.text = Utils.getLocaleStringResource(R.string.text09)
        Title.setTextColor(Utils.getColor(context, R.color.color3))
        Title.setTextSize(24.0f)
        Title.y = Utils.D_T_P(15.0f).toFloat()
        Title.gravity = Gravity.CENTER
        // Both measure specs of 0 are UNSPECIFIED, so measuredWidth and measuredHeight give the
        // text's natural size, which then becomes the layout params.
        Title.measure(0, 0)
        Title.layoutParams = RelativeLayout.LayoutParams(Title.measuredWidth, Title.measuredHeight)
        // This puts the title one margin in from the right edge; FixPosition later passes this x
        // through Utils.getPosition.
        Title.x = (Root.width - Title.layoutParams.width).toFloat() - margin
        Title.setShadowLayer(1.0f, 2.0f, 2.0f, Color.BLACK)
        Root.addView(Title)

        //CLIST
        var titles = ArrayList<String>()
        titles.add(Utils.getLocaleStringResource(R.string.text10))
        titles.add(Utils.getLocaleStringResource(R.string.text11))
        titles.add(Utils.getLocaleStringResource(R.string.text12))
        titles.add(Utils.getLocaleStringResource(R.string.text13))

        list = CList(context!!, FinalWidth.toInt(), titles)
        list.x = margin.toFloat()
        // The list starts directly below the title's measured height.
        list.y = Title.y + Title.measuredHeight
        list.SetActive(Utils.getLocaleStringResource(R.string.text10))
        Root.addView(list)

        //CTA
        val CTAWidth = (FinalWidth.toInt() / 1.2).toInt()
        val LANGBtn = CTA(context, CTAWidth, Utils.getLocaleStringResource(R.string.text20))
        LANGBtn.y = list.y + list.layoutParams.height + Utils.D_T_P(20.0f)
        LANGBtn.x = (Root.width - CTAWidth) / 2.0f
        Root.addView(LANGBtn)

        // Root's height ends at the button's bottom, so the ScrollView can scroll to the button
        // when the content is taller than the screen.
        Root.layoutParams.height = (LANGBtn.y + LANGBtn.layoutParams.height).toInt()

        /**
         * Events
         */
        LANGBtn.setOnClickListener {
            // Saving runs before GoToNext, so the stored value and the App update happen before
            // navigation.
            SaveLanguage()
            mListener.GoToNext()
        }

        FixPosition()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host is the listener again when the system rebuilds the fragment
        if (context is CommonEventsInFragment) mListener = context
    }

    override fun onDetach() {
        super.onDetach()
    }

    private fun SaveLanguage() {
        val CurrentLang = App.getApplication().GetSelectedLanguage()

        val lan = list.GetSelectedLanguage()
        SP.PutString(Settings.LAN_KEY, lan)
        App.getApplication().UpdateLanguage()

        if (lan != CurrentLang){
            //Call to change the header title
            mListener.UpdateHeaderLanguage()
        }
    }

    private fun FixPosition() {
        // The title's x is replaced with whatever Utils.getPosition returns for its current x and
        // width.
        Title.x = Utils.getPosition(Title.x, Title.layoutParams.width)
    }

    companion object {

        fun newInstance(listener: CommonEventsInFragment): LanguageFragment {
            val fragment = LanguageFragment()
            // A fragment recreated by the system gets mListener back in onAttach.
            fragment.mListener = listener
            // The arguments bundle stays empty; the listener is passed as a field, not through
            // arguments.
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
