/*
 * Builds the registration page in code and sends its five fields to the server. onCreateView
 * returns a ScrollView holding an empty RelativeLayout, and once that layout has its first
 * measured size, Init places the title, the fields and the button from its width, stacking each
 * below the last. The button validates every field and, only if all pass, Register sends them with
 * the Firebase token; on a good answer the listener's GoToNext moves the flow on. The listener
 * comes from newInstance, or from onAttach when the host implements CommonEventsInFragment.
 */
package com.lordanor.efi.Core.Fragments.Welcome

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.google.firebase.iid.FirebaseInstanceId
import com.lordanor.efi.Configuration.Settings
import com.lordanor.efi.Core.App
import com.lordanor.efi.Core.Components.CTA
import com.lordanor.efi.Core.Components.CTextView
import com.lordanor.efi.Core.Components.CustomEditText
import com.lordanor.efi.Core.Services.ApiUtils
import com.lordanor.efi.Core.Services.Register.RegisterResponse
import com.lordanor.efi.Core.Utils.SP
import com.lordanor.efi.Core.Utils.Utils
import com.lordanor.efi.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registration page: one field for each user field that APIService.Register takes. The button
 * registers the user once every field is filled, stores the id the server gives and goes on.
 */
class RegisterFragment : Fragment() {

    /**
     * Laid out by hand with x and y; its width is only known after the first layout pass, and Init
     * sets its height to the button's bottom.
     */
    private lateinit var Root: RelativeLayout
    private lateinit var scrollView: ScrollView

    private lateinit var Title: CTextView
    private lateinit var FullName: CustomEditText
    private lateinit var Email: CustomEditText
    private lateinit var Phone: CustomEditText
    private lateinit var Country: CustomEditText
    private lateinit var City: CustomEditText

    /**
     * Set by newInstance or onAttach; it must be set before a registration succeeds, since
     * GoToNext is called on it then.
     */
    private lateinit var mListener: CommonEventsInFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        scrollView = ScrollView(context)
        scrollView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // Fill viewport stretches Root to at least the visible height when the form is shorter
        // than the screen.
        scrollView.isFillViewport = true

        Root = RelativeLayout(context)
        Root.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        // Build the content once the root has been measured
        Root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed before Init so the layout that Init's own views trigger does not call
                // Init again and add a second set of views.
                Root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                Init()
            }
        })

        scrollView.addView(Root)

        return scrollView
    }

    /**
     * Runs once from the layout listener, so Root.width is already measured and everything is
     * sized from it. With space at 40dp, each field is gWidth wide, the root width less 40dp, and
     * starts at margin, 20dp in, leaving 20dp on each side.
     */
    fun Init() {
        val space = 40f
        val gWidth = Root.width - Utils.D_T_P(space)
        val margin = Utils.D_T_P(space / 2)

        Title = CTextView(context, CTextView.TextViewState.BOLD)
        Title.text = Utils.getLocaleStringResource(R.string.text03)
        Title.setTextColor(Utils.getColor(context, R.color.color3))
        Title.textSize = 24f
        Title.y = Utils.D_T_P(15f).toFloat()
        Title.gravity = Gravity.CENTER
        // measure(0, 0) is an unspecified measure, so the measured size is the text's own size,
        // which then becomes the title's layout size.
        Title.measure(0, 0)
        Title.layoutParams = RelativeLayout.LayoutParams(Title.measuredWidth, Title.measuredHeight)
        // Placed against the right edge, margin in from it; FixPosition mirrors this to the left
        // in a left-to-right language.
        Title.x = (Root.width - Title.layoutParams.width - margin).toFloat()
        Title.setShadowLayer(1f, 2f, 2f, Color.BLACK)
        Root.addView(Title)

        // Each field goes 10dp below the one before it.
        var lastY = Title.y + Title.layoutParams.height
        // Local helper that captures lastY: each call puts its field 10dp below lastY, then moves
        // lastY to that field's bottom, so the call order below is the on-screen order.
        fun AddField(hint: Int): CustomEditText {
            val field = CustomEditText(context, gWidth, Utils.getLocaleStringResource(hint))
            field.x = margin.toFloat()
            field.y = lastY + Utils.D_T_P(10f)
            field.SetSingleLine()
            lastY = field.y + field.layoutParams.height
            Root.addView(field)
            return field
        }
        FullName = AddField(R.string.text14)
        Email = AddField(R.string.text15)
        Email.SetEmailField()
        Phone = AddField(R.string.text16)
        Phone.SetKeyboardType(InputType.TYPE_CLASS_PHONE)
        Country = AddField(R.string.text17)
        City = AddField(R.string.text18)

        // The button is the field width divided by 1.2 and centred in Root; with a 1000px field
        // width it is 833px wide.
        val buttonw = (gWidth / 1.2).toInt()
        val button = CTA(context, buttonw, Utils.getLocaleStringResource(R.string.text20))
        button.y = lastY + Utils.D_T_P(20f)
        button.x = (Root.width - buttonw) / 2f
        Root.addView(button)
        // Root ends at the button's bottom edge so the ScrollView can scroll to it.
        Root.layoutParams.height = (button.y + button.layoutParams.height).toInt()

        button.setOnClickListener {
            // Every field is validated, so each empty one turns red, not only the first.
            val fields = arrayOf(FullName, Email, Phone, Country, City)
            // map calls Validate on all five fields before all reads the results; all on its own
            // would stop calling Validate at the first false.
            if (fields.map { it.Validate() }.all { it })
                Register()
        }

        FixPosition()
    }

    private fun Register() {
        // The loader is shown here and hidden in both callbacks, so every answer or failure clears
        // it.
        App.getApplication().EnableLoader()
        // The final 1 is what the server records as IsPermissionGranted, which job4 checks.
        ApiUtils.getAPIService().Register(Email.toString(), FullName.toString(), FirebaseInstanceId.getInstance().token,
                Country.toString(), City.toString(), Phone.toString(), 1).enqueue(object : Callback<RegisterResponse> {
            override fun onResponse(call: Call<RegisterResponse>, response: Response<RegisterResponse>) {
                App.getApplication().DisableLoader()
                val body = response.body()
                // Success needs an HTTP 2xx, a parsed body and Status 1; anything else shows the
                // server's Message, or text19 when there is no body.
                if (response.isSuccessful && body != null && body.Status == 1) {
                    SP.PutString(Settings.UID, body.UserId)
                    mListener.GoToNext()
                } else {
                    App.getApplication().MakeErrorPopup(body?.Message ?: Utils.getLocaleStringResource(R.string.text19))
                }
            }

            // Network errors and answers that cannot be parsed end here, so this path shows text19
            // with no server message.
            override fun onFailure(call: Call<RegisterResponse>, t: Throwable) {
                App.getApplication().DisableLoader()
                App.getApplication().MakeErrorPopup(Utils.getLocaleStringResource(R.string.text19))
            }
        })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host is the listener again when the system rebuilds the fragment
        if (context is CommonEventsInFragment) mListener = context
    }

    /**
     * Title.x was set for right-to-left; getPosition keeps it when RTL, else returns screen width
     * minus x minus title width. With a 1080px screen, a 300px title at x 720 moves to 60. The
     * fields and button have equal margins on both sides, so only the title is moved.
     */
    private fun FixPosition() {
        Title.x = Utils.getPosition(Title.x, Title.layoutParams.width)
    }

    companion object {

        /**
         * The listener is held only in the field, not in the arguments bundle, so it lasts only as
         * long as this instance.
         */
        fun newInstance(listener: CommonEventsInFragment): RegisterFragment {
            val fragment = RegisterFragment()
            fragment.mListener = listener
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
