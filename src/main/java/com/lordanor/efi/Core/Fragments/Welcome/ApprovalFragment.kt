/*
 * Builds the approval step of the welcome flow in code: a ScrollView wraps a RelativeLayout, and
 * every child is placed by absolute x and y once the root's width is known. onCreateView creates
 * the two containers and defers Init to the first global layout. Init stacks the title, content
 * text, checkbox and button, each y taken from the previous view's y plus its height, then calls
 * FixPosition. The button calls mListener.GoToNext only while the checkbox reports a true state.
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

import com.lordanor.efi.Core.App
import com.lordanor.efi.Core.Components.CTA
import com.lordanor.efi.Core.Components.CTextView
import com.lordanor.efi.Core.Components.CheckBox.CheckboxWithText
import com.lordanor.efi.Core.Utils.Utils
import com.lordanor.efi.R

class ApprovalFragment : Fragment()  {

    /**
     * Root width minus Utils.D_T_P(40f), set in Init and shared by the content text, checkbox and
     * button widths.
     */
    private var gWidth : Float = 0f
    private lateinit var Title: CTextView
    private lateinit var  Content: CTextView
    private lateinit var   CheckBox: CheckboxWithText


    private lateinit var Root : RelativeLayout
    private lateinit var scrollView: ScrollView
    /**
     * Set either by newInstance or by onAttach when the host implements CommonEventsInFragment;
     * the click handler reads it.
     */
    private lateinit var mListener: CommonEventsInFragment


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        scrollView = ScrollView(context)
        scrollView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        Root = RelativeLayout(context)
        Root.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT)
        // Build the content once the root has been measured
        Root.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing the listener first makes Init run once, since each later layout
                    // pass would otherwise add a second set of children.
                    Root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    Init()
                }
            })
        scrollView.addView(Root)

        return scrollView
    }


    /**
     * Needs Root to be laid out already, because every x and the gWidth value are derived from
     * Root.width.
     */
    fun Init(){
        var space = 40f
        gWidth = Root.width.toFloat() -  Utils.D_T_P(space)

        val margin =  Utils.D_T_P(space/2)
        Title = CTextView(context, CTextView.TextViewState.BOLD)
        Title.setText( Utils.getLocaleStringResource(R.string.text06))
        Title.setTextColor( Utils.getColor(context,R.color.color3))
        Title.textSize = 24f
        Title.y =  Utils.D_T_P(15f).toFloat()
        Title.gravity  = Gravity.CENTER
        // Both specs are 0, which is MeasureSpec.UNSPECIFIED, so the title is measured at its
        // natural size and its layout params are fixed to that size.
        Title.measure(0,0)
        Title.layoutParams =  RelativeLayout.LayoutParams(Title.measuredWidth, Title.measuredHeight)
        // Right-aligns the title inside the margin: a 1000 px root, a 300 px title and a 50 px
        // margin give x = 650.
        Title.x = (Root.width - Title.layoutParams.width).toFloat() -margin
        Title.setShadowLayer(1f, 2f, 2f, Color.BLACK);
        Root.addView(Title)


        Content = CTextView(context)
        Content.setText( Utils.getLocaleStringResource(R.string.text27))
        Content.setTextColor( Utils.getColor(context,R.color.color3))
        // Capping maxWidth before measuring makes long text wrap within gWidth instead of growing
        // past the root.
        Content.maxWidth = (gWidth).toInt()
        Content.textSize = 14f
        Content.y = Title.y + Title.measuredHeight +  Utils.D_T_P(10f)
        Content.gravity  = Gravity.RIGHT
        Content.measure(0,0)
        Content.layoutParams =  RelativeLayout.LayoutParams(Content.measuredWidth, Content.measuredHeight)
        Content.x = (Root.width - Content.layoutParams.width).toFloat() -margin
        Root.addView(Content)


        CheckBox = CheckboxWithText(context!!,gWidth.toInt(), Utils.getLocaleStringResource( R.string.text07))
        CheckBox.y = Content.y + Content.layoutParams.height + Utils.D_T_P(30f)
        // Centers the checkbox horizontally using the width the component set in its own layout
        // params.
        CheckBox.x = (Root.width - CheckBox.layoutParams.width)/2f
        Root.addView(CheckBox)


        // The button is gWidth divided by 1.2, so a gWidth of 900 gives 750.
        val buttonw = (gWidth.toInt() / 1.2).toInt()
        val button = CTA(context, buttonw, Utils.getLocaleStringResource(R.string.text20))
        button.y = CheckBox.y + CheckBox.layoutParams.height + Utils.D_T_P(20f)
        button.x = (Root.width - buttonw)/2f
        Root.addView(button )
        // Setting x and y only moves views visually without taking part in measuring, so the root
        // height is set by hand to the button's bottom edge to give the ScrollView something to
        // scroll.
        Root.layoutParams.height = (button.y+button.layoutParams.height).toInt()


            button.setOnClickListener(object : View.OnClickListener{
                override fun onClick(it: View?) {
                    if (CheckBox.GetState())
                        mListener.GoToNext()
                }
            })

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


    companion object {
        fun newInstance(listener: CommonEventsInFragment
        ) =
            ApprovalFragment().apply {
                // The listener is held in a field, not in arguments; onAttach sets it again when
                // the system recreates the fragment.
                mListener = listener
                // The arguments Bundle is left empty.
                arguments = Bundle().apply {

                }
            }
    }

    /**
     * Only the title and content are passed through Utils.getPosition; the checkbox and button
     * keep their centered x. Content stays right-gravity in RTL and switches to left otherwise.
     */
    private fun FixPosition() {
        Title.x =  Utils.getPosition(Title.x, Title.layoutParams.width)
        Content.x =  Utils.getPosition(Content.x, Content.layoutParams.width)
        if (!App.getApplication().GetIsRtl()) {
            Content.gravity = Gravity.LEFT
        }


    }



}
