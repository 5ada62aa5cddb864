/*
 * Shows a screen that gets location and storage permissions, makes sure Bluetooth and location are
 * on, then scans for BLE devices and lists them; tapping a row saves that device, hands it to the
 * application and moves on. onCreateView builds only a scroll view and an empty Root; Init creates
 * the real views after the first layout pass and a 200 ms delay, because their sizes come from
 * Root's width and height. CheckPermissions is the single gate, called after that build, after a
 * permission answer, and from BtReady and LocationReady. It starts the scanner only when all three
 * permissions are granted and both Bluetooth and location are on. Scan results come back through
 * UpdateList, which fills the RecyclerView that PrepareList sets up once.
 */
package com.lordanor.efi.Core.Fragments.Welcome

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.speech.RecognizerIntent
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.lordanor.efi.Configuration.Settings
import com.lordanor.efi.Core.Adapters.DevicesListAdapter
import com.lordanor.efi.Core.App
import com.lordanor.efi.Core.Bluetooth.BleScanner
import com.lordanor.efi.Core.BtInteraction
import com.lordanor.efi.Core.Components.CTextView
import com.lordanor.efi.Core.Utils.SP
import com.lordanor.efi.Core.Utils.Utils
import com.lordanor.efi.R

/**
 * One object acts as the scanner's event sink (UpdateList), the list's row click handler
 * (onClickItem) and the receiver of BtReady and LocationReady, so the scan, list and permission
 * flow all meet here.
 */
class SelectDevicesFragment : Fragment(), BleScanner.BleScannerEvents, DevicesListAdapter.DevicesListRowEvents, BtInteraction {


    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores answers
     * carrying any other code.
     */
    private val PERMISSIONS = 1011

    private lateinit var Wait: CTextView
    private lateinit var Title: CTextView


    /**
     * Replaced by each UpdateList call with the list the scanner passes.
     */
    private var items = arrayListOf<BluetoothDevice>()
    /**
     * Null until the first UpdateList; PrepareList uses that null to build the adapter and
     * RecyclerView setup only once.
     */
    private var CAdapter: DevicesListAdapter? = null
    private lateinit var RView: RecyclerView

    private lateinit var bleScanner: BleScanner
    private lateinit var scrollView: ScrollView
    private lateinit var mListener: CommonEventsInFragment
    /**
     * Content width, Root's width minus 40dp, set in Init and given to the adapter as the row
     * width.
     */
    private var gWidth  = 0f
    internal lateinit var Root: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        scrollView = ScrollView(context)
        scrollView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // Fill-viewport stretches Root to the scroll view's height, so Root has a real height when
        // Init reads it.
        scrollView.isFillViewport = true

        Root = RelativeLayout(context)
        Root.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // Build the views once Root has been laid out and knows its size
        Root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first keeps Init from running on every later layout pass,
                // which would add the views again.
                Root.viewTreeObserver.removeOnGlobalLayoutListener(this)

                Handler().postDelayed({
                    // Left before the delay ran out: there is nothing to build into
                    if (!isAdded) return@postDelayed
                    Init()
                    // FixPosition must follow Init because it reads Title, which Init creates.
                    FixPosition()

                    // The check comes after the views exist, since scan results touch Wait and
                    // RView.
                    CheckPermissions()

                }, 200)
            }
        })

        scrollView.addView(Root)

        return scrollView
    }

    fun Init() {

        // Example: Root 1080 px wide and Utils.D_T_P(40f) giving 120 leaves gWidth at 960.
        gWidth = Root.width.toFloat() - Utils.D_T_P(40f)
        // Half of the 40dp side allowance. It is used as the right margin when placing Title and
        // RView.
        val margin = Utils.D_T_P(40f / 2)


        Title = CTextView(context, CTextView.TextViewState.BOLD)
        Title.text = Utils.getLocaleStringResource(R.string.text23)
        Title.setTextColor(Utils.getColor(context, R.color.color3))
        Title.textSize = 24f
        Title.y = Utils.D_T_P(15f).toFloat()
        Title.gravity = Gravity.CENTER
        // Zero measure specs are UNSPECIFIED, so the measured size is the text's natural size,
        // which then becomes the fixed layout size.
        Title.measure(0, 0)
        Title.layoutParams = RelativeLayout.LayoutParams(Title.measuredWidth, Title.measuredHeight)
        // This right-aligns Title, leaving a gap of margin to the right edge.
        Title.x = (Root.width - Title.layoutParams.width).toFloat() - margin
        Title.setShadowLayer(1f, 2f, 2f, Color.BLACK)
        Root.addView(Title)

        Wait = CTextView(context, CTextView.TextViewState.BOLD)
        Wait.text = Utils.getLocaleStringResource(R.string.text52)
        Wait.setTextColor(Utils.getColor(context, R.color.color3))
        Wait.textSize = 24f
        // Wait sits 20dp below Title, at the same y as RView, so it covers the top of the list
        // until devices arrive.
        Wait.y = Title.y + Title.layoutParams.height + Utils.D_T_P(20f)
        Wait.gravity = Gravity.CENTER
        // Caps the measured width at Root's width so long text wraps instead of running past the
        // edge.
        Wait.maxWidth = Root.width
        Wait.measure(0, 0)

        Wait.layoutParams = RelativeLayout.LayoutParams(Wait.measuredWidth, Wait.measuredHeight)
        // Centred horizontally: Root 1080 wide and Wait 400 wide gives x = 340.
        Wait.x = (Root.width - Wait.layoutParams.width).toFloat()/2
        Wait.setShadowLayer(1f, 2f, 2f, Color.BLACK)

        RView = RecyclerView(context)
        // Height is what remains below Title: Root.height minus Title's y, Title's height and the
        // 20dp gap, so the list ends at Root's bottom edge.
        RView.layoutParams = RelativeLayout.LayoutParams(gWidth.toInt(), Root.height-Utils.D_T_P(20f) - Title.layoutParams.height - Title.y.toInt())
        RView.y = Title.y + Title.layoutParams.height + Utils.D_T_P(20f)
        RView.x = (Root.width - RView.layoutParams.width).toFloat() - margin


        Root.addView(RView)
        // Added after RView so Wait draws on top of the list.
        Root.addView(Wait)



        // By the formulas above, RView.y plus its height works out to Root.height, so Root keeps
        // the height it was laid out with.
        Root.layoutParams.height = (RView.y + RView.layoutParams.height).toInt()

        Handler().postDelayed({ }, 300)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host is the listener again when the system rebuilds the fragment
        if (context is CommonEventsInFragment) mListener = context
    }

    override fun onDetach() {
        super.onDetach()
    }

    private fun PrepareList() {

        if (CAdapter == null) {

            CAdapter = DevicesListAdapter(getContext(), items, this, gWidth.toInt())
            var mLayoutManager = LinearLayoutManager(getContext())
            RView.layoutManager = mLayoutManager
            RView.itemAnimator = DefaultItemAnimator()
            RView.adapter = CAdapter
        }
    }

    /**
     * Returns true when all three permissions are already granted, whether or not the scan starts;
     * otherwise the missing ones are requested and false is returned.
     */
    fun CheckPermissions():Boolean{

        // failed counts the same cases that are added to arrPerm.
        var failed = 0
        var arrPerm = ArrayList<String>()
        if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            arrPerm.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            failed++
        }

        if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            arrPerm.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            failed++
        }

        if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            arrPerm.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            failed++
        }


        // The request is asynchronous. The answer arrives in onRequestPermissionsResult, which
        // runs this check again when everything was granted.
        if (!arrPerm.isEmpty()) { requestPermissions(arrPerm.toTypedArray<String>(), PERMISSIONS) }

        var result = false

        if (failed == 0){
            // Bluetooth is asked for first and location only once Bluetooth is on; BtReady and
            // LocationReady re-enter this method, so each round settles one state until the scan
            // can start.
            if (mListener.GetBTState() && mListener.GetLocationStatus()){
                OpenScanner()
            }else{
                if (!mListener.GetBTState()){ mListener.EnableBluetooth()
                }else if (!mListener.GetLocationStatus()){ mListener.EnableLocation() }

            }

            result = true
        }

        return result
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == PERMISSIONS) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            }
        }
    }

    /**
     * An empty grantResults, which the platform gives when the request is interrupted, starts
     * nothing, and the screen keeps waiting.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        var granted = 0
        if (requestCode == PERMISSIONS) {
            if (!grantResults.isEmpty()) {
                for (i in grantResults.indices) {
                    val permission = permissions[i]

                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE == permission) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            granted++
                        }
                    }

                    if (Manifest.permission.READ_EXTERNAL_STORAGE == permission) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            granted++
                        }
                    }

                    if (Manifest.permission.ACCESS_COARSE_LOCATION == permission) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            granted++
                        }
                    }

                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE == permission) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            granted++
                        }
                    }

                    if (Manifest.permission.READ_EXTERNAL_STORAGE == permission) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            granted++
                        }
                    }

                }

                // This re-evaluates from the current grant state rather than from the results just
                // counted, once everything was granted; a denial is not asked again at once.
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    CheckPermissions()
                }
            }
        }
    }

    /**
     * Runs when Bluetooth becomes available; rerunning the gate moves on to location or starts the
     * scan.
     */
    override fun BtReady(){
        CheckPermissions()
    }

    override fun LocationReady(){
        CheckPermissions()
    }
    private fun OpenScanner(){

        InitScanner()
    }

    private fun InitScanner(){
        // Each call makes a new BleScanner, so every pass through OpenScanner starts a fresh scan
        // and replaces the reference onClickItem stops.
        bleScanner = BleScanner(this)
        bleScanner.ScanBluetoothDevices()
    }

    override fun UpdateList(devicesDiscovered: ArrayList<BluetoothDevice>){

        // From here on, items is the list the scanner passed.
        items = devicesDiscovered
        // Once any device is found, Wait stays hidden; a later empty list does not show it again.
        if (items.size > 0){Wait.visibility = View.GONE}
        PrepareList()

        // PrepareList has just run, so CAdapter is set here.
        CAdapter!!.notifyDataSetChanged()
    }

    override fun onClickItem(data: BluetoothDevice, view: View) {

        // Address and name are saved before the scan stops and the host moves on; the saved name
        // may be null when the device reports none.
        SP.PutString(Settings.BT_ADDRESS, data.address)
        SP.PutString(Settings.BT_NAME, data.name)
        App.getApplication().setDevice(data)
        // Rows exist only after a scan has delivered results, so bleScanner has been set by
        // InitScanner by this point.
        bleScanner.StopScanning()
        mListener.GoToNext()
    }

    internal fun FixPosition(){
        // Runs only after Init has placed Title right-aligned; the x that Utils.getPosition
        // returns for that x and width replaces it.
        Title.x = Utils.getPosition(Title.x, Title.layoutParams.width)
    }

    companion object {

        /**
         * mListener is lateinit and set here; onAttach sets it again for a fragment that the
         * system rebuilt.
         */
        fun newInstance(listener: CommonEventsInFragment): SelectDevicesFragment {

            val fragment = SelectDevicesFragment()
            fragment.mListener = listener

            val args = Bundle()
            fragment.arguments = args

            return fragment
        }
    }
}
