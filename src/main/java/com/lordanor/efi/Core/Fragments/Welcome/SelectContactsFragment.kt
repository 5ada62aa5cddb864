/*
 * Lets the user pick up to six address-book contacts during onboarding and saves their numbers.
 * The view starts as an empty scrolling RelativeLayout. Once it has been measured,
 * CheckPermissions asks for READ_CONTACTS. When that is granted, it builds the counter, search
 * box, list and button at absolute positions computed from the root's size, loads the saved
 * numbers and starts MContacts. MContacts calls Ready, which attaches the adapter and hides the
 * loader turned on in onCreate. Row taps adjust Count, which gates further selections, and the
 * button saves the choice and hands control to the listener.
 */
package com.lordanor.efi.Core.Fragments.Welcome

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.speech.RecognizerIntent
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.lordanor.efi.Core.Adapters.ContactListAdapter
import com.lordanor.efi.Core.App
import com.lordanor.efi.Core.Components.CTA
import com.lordanor.efi.Core.Components.CTextView
import com.lordanor.efi.Core.Components.CustomEditText
import com.lordanor.efi.Core.Utils.SP
import com.lordanor.efi.Core.Utils.Utils
import com.lordanor.efi.Objects.AddressBookContact
import com.lordanor.efi.Objects.MContacts
import com.lordanor.efi.R

class SelectContactsFragment: Fragment(), MContacts.ContactsEvents, ContactListAdapter.ContactRowEvents, CustomEditText.EditTextEvents {
    private lateinit var scrollView: ScrollView
    private lateinit var ContactsController: MContacts
    private lateinit var Root: RelativeLayout
    /**
     * Assigned in newInstance and again in onAttach, not restored from arguments, and used when
     * the button is tapped.
     */
    private lateinit var mListener: CommonEventsInFragment
    /**
     * Root width minus 40dp of side padding; sizes the list, its rows and the button.
     */
    private var gWidth: Float = 0.0f
    lateinit private var RegisteredUsers: ArrayList<String>
    private lateinit var RView: RecyclerView
    private lateinit var CAdapter: ContactListAdapter
    private lateinit var Title: CTextView
    /**
     * Number of selected contacts, seeded from the saved list size and shown as "n/6".
     */
    private var Count: Int = 0
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private val PERMISSIONS = 1011
    private lateinit var Search: CustomEditText

    companion object {
        /**
         * The listener is set directly on the instance; the bundle stays empty.
         */
        fun newInstance(listener: CommonEventsInFragment): SelectContactsFragment {
            val args = Bundle()
            val fragment = SelectContactsFragment()
            fragment.mListener = listener
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loader stays visible until Ready disables it after the contact list is built.
        App.getApplication().EnableLoader()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        scrollView = ScrollView(context)
        scrollView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        scrollView.isFillViewport = true

        Root = RelativeLayout(context)
        Root.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // Build the UI only once the root has been measured
        Root.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // Removing the listener first keeps later layout passes from rerunning
                // CheckPermissions and adding every view a second time.
                Root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                CheckPermissions()
            }
        })

        scrollView.addView(Root)
        return scrollView
    }

    /**
     * Needs Root to be measured, since all positions come from Root.width and Root.height. For
     * example, if Root.width is 1080 and D_T_P(40f) returns 120, gWidth is 960 and the button is
     * 960 / 1.2 = 800 wide.
     */
    fun Init() {
        val padding: Float = 40.0f

        gWidth = (Root.width - Utils.D_T_P(padding)).toFloat()

        val hPadding = Utils.D_T_P(padding / 2)


        Title = CTextView(context, CTextView.TextViewState.BOLD)
        Title.text = "${Count}/6"
        Title.setTextColor(Utils.getColor(context, R.color.color3))
        Title.textSize = 24f
        Title.y = Utils.D_T_P(15f).toFloat()
        Title.gravity = Gravity.CENTER
        // Measuring with unspecified specs yields the text's natural size, so the counter can be
        // right-aligned by its real width.
        Title.measure(0,0)
        Title.layoutParams = RelativeLayout.LayoutParams(Title.measuredWidth, Title.measuredHeight)
        Title.x = ((Root.width - Title.layoutParams.width).toFloat() - hPadding)
        Title.setShadowLayer(1F,2F,2F, Color.BLACK)
        Root.addView(Title)

        val ctaW = (gWidth.toInt()/1.2).toInt()
        val cta = CTA(context, ctaW, Utils.getLocaleStringResource(R.string.text20))

        Search = CustomEditText(context, (Root.width/2), Utils.getLocaleStringResource(R.string.text47))
        Search.x = ((Root.width - Search.layoutParams.width)/2).toFloat()
        Search.y = Utils.D_T_P(10F).toFloat()
        Search.SetSingleLine()
        Search.SetMaxLength(20)
        Search.SetCenterInput()
        Search.SetTextChangeListener(this)
        Root.addView(Search)

        RView = RecyclerView(context)
        // The list takes the root height left after the button, a 20dp gap and the title's height
        // and offset, so the button lands flush at the bottom.
        RView.layoutParams = RelativeLayout.LayoutParams(gWidth.toInt(), Root.height - cta.layoutParams.height - Utils.D_T_P(20f) - Title.layoutParams.height - Title.y.toInt())
        RView.y = Title.y + Title.layoutParams.height + Utils.D_T_P(20f)
        RView.x = (Root.width - RView.layoutParams.width).toFloat() - hPadding
        Root.addView(RView)

        cta.y = RView.y + RView.layoutParams.height
        cta.x = (Root.width - ctaW)/2f
        Root.addView(cta)

        // Makes the root end exactly at the button's bottom edge.
        Root.layoutParams.height = (cta.y + cta.layoutParams.height).toInt()

        cta.setOnClickListener(object: View.OnClickListener{
            override fun onClick(it: View) {
                // Saving runs before GoToNext, so the next step can read the stored numbers.
                SaveContacts()
                mListener.GoToNext()
            }
        })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host is the listener again when the system rebuilds the fragment
        if (context is CommonEventsInFragment) mListener = context
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Called by MContacts once its list is ready; RView and gWidth exist by then because MContacts
     * is only created after Init.
     */
    override fun Ready() {
        PrepareList()
        App.getApplication().DisableLoader()
    }

    private fun PrepareList() {
        // The adapter receives ContactsController.list itself, the same list SaveContacts later
        // reads the added flags from.
        CAdapter = ContactListAdapter(context, ContactsController.list, this, gWidth.toInt())
        var mLayoutManager = LinearLayoutManager(context)
        RView.layoutManager = mLayoutManager
        RView.itemAnimator = DefaultItemAnimator()
        RView.adapter = CAdapter
    }

    /**
     * Always returns true. While READ_CONTACTS is missing it only requests it and builds nothing;
     * the UI is built on a later call after a grant.
     */
    fun CheckPermissions(): Boolean {
        val reading = ActivityCompat.checkSelfPermission(context!!, Manifest.permission.READ_CONTACTS);

        var countMissingPermissions = 0
        val arrPerm = ArrayList<String>()
        when {
            reading != PackageManager.PERMISSION_GRANTED -> {
                arrPerm.add(Manifest.permission.READ_CONTACTS)
                countMissingPermissions++
            }
        }

        if (!arrPerm.isEmpty()) {
            val permissions = arrPerm.toTypedArray()
            requestPermissions(permissions, PERMISSIONS)
        }

        if(countMissingPermissions == 0) {
            Init()
            FixPosition()
            // The saved numbers set the starting count and are handed to MContacts along with this
            // fragment as its event target.
            RegisteredUsers = SP.loadArray()
            Count = RegisteredUsers.size
            UpdateText()
            ContactsController = MContacts(context!!, this, RegisteredUsers)
            ContactsController.Init()
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == PERMISSIONS && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            }
        }
    }

    /**
     * The counted results are not used. A non-empty result for this request code reruns
     * CheckPermissions, which builds the screen, when everything was granted; a denial is not
     * asked again at once, and the loader is hidden.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if(requestCode == PERMISSIONS) {
            if (grantResults.isNotEmpty()){
                var countPermissionsGranted = 0
                for (result in grantResults.indices) {
                    val item = permissions[result]

                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE == item) {
                        if(grantResults[result] == PackageManager.PERMISSION_GRANTED) {
                            countPermissionsGranted++
                        }
                    } else if (Manifest.permission.READ_EXTERNAL_STORAGE == item) {
                        if(grantResults[result] == PackageManager.PERMISSION_GRANTED) {
                            countPermissionsGranted++
                        }
                    }
                }

                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    CheckPermissions()
                } else {
                    App.getApplication().DisableLoader()
                }
            }
        }
    }

    /**
     * The row's added flag already holds the new state, so an add raises Count by one and a
     * removal lowers it by one.
     */
    override fun onClickItem(data: AddressBookContact, view: View?) {
        if(data.GetIsAdded()) {
            Count += 1
        } else {
            Count -= 1
        }

        UpdateText()
    }

    /**
     * The text width changes with the count, so the title is measured again, right-aligned
     * against the root minus 20dp of padding, then placed for the language's direction.
     */
    private fun UpdateText() {
        val padding: Float = 40.0f
        val hPadding = Utils.D_T_P(padding / 2)
        Title.text = "${Count}/6"
        Title.measure(0,0)
        Title.layoutParams = RelativeLayout.LayoutParams(Title.measuredWidth, Title.measuredHeight)
        Title.x = (Root.width - Title.layoutParams.width).toFloat() - hPadding
        FixPosition()
    }

    /**
     * Lets a row be added only while fewer than six are selected: Count 5 gives true, Count 6
     * gives false.
     */
    override fun CanBeAddMoreContact(): Boolean {
        if(Count < 6) {
            return true
        }

        return false
    }

    /**
     * Rebuilds the saved list from the current added flags rather than appending to it, so
     * deselected contacts drop out and entries with an empty number are skipped.
     */
    private fun SaveContacts() {
        RegisteredUsers.clear()
        for (item in ContactsController.list) {
            if (item.GetIsAdded() && "${item.GetNumber()}" != "") {
                RegisteredUsers.add("${item.GetNumber()}")
            }
        }

        SP.saveArray(RegisteredUsers)
        Log.e("save", "asdsa")
    }

    private fun FixPosition() {
        // Adjusts the counter's x after each right-aligned placement, through Utils.getPosition
        // using its width.
        Title.x = Utils.getPosition(Title.x, Title.layoutParams.width)
    }

    /**
     * Filters the full contact list on every change, so deleting characters widens the results
     * again. A name matches if it contains s as typed or its lowercase form contains s: "An"
     * matches "Anna" through the first test, "an" through the second, and an empty s matches
     * everyone.
     */
    override fun TextChanged(s: String) {
        if(CAdapter != null) {
            val arr = ArrayList<AddressBookContact>()
            for (item in ContactsController.list) {
                if(item.GetName().contains(s) || item.GetName().toLowerCase().contains(s)) {
                    arr.add(item)
                }
            }

            CAdapter.UpdateArr(arr)
        }
    }
}
