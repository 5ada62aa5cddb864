/*
 * Builds a welcome screen in code once its root view has been measured: a title above a bordered
 * box that holds an illustration and a Bluetooth row, all inside a ScrollView. After building, it
 * checks runtime permissions, then has the host turn on Bluetooth and location, and then connects
 * to the device address stored in SP. BtReady and LocationReady re-run the check after each step.
 * BLE callbacks come in through UpdateSeat and BtStatus, which post to the UI thread to swap the
 * picture, update the row and pass the status on to the host. Tapping the row asks for
 * confirmation; yes drops the connection, clears the stored device and moves to device selection.
 */
package com.lordanor.efi.Core.Fragments.Welcome

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.speech.RecognizerIntent
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.lordanor.efi.Configuration.Settings
import com.lordanor.efi.Core.Bluetooth.BLE
import com.lordanor.efi.Core.BtInteraction
import com.lordanor.efi.Core.Components.CAlert.CAlert2
import com.lordanor.efi.Core.Components.CTextView
import com.lordanor.efi.Core.Components.Row.BluetoothRow
import com.lordanor.efi.Core.Enums.BTStatus
import com.lordanor.efi.Core.Enums.Pages
import com.lordanor.efi.Core.Enums.Side
import com.lordanor.efi.Core.Utils.ImageHelper
import com.lordanor.efi.Core.Utils.SP
import com.lordanor.efi.Core.Utils.Utils
import com.lordanor.efi.R

/**
 * Acts as the BLE event sink, the confirmation dialog's listener and the host's Bluetooth and
 * location callback target. Title, BtRow and Illustration exist only after Init, so the callbacks
 * that touch them assume the delayed build has run.
 */
class MainScreenFragment : Fragment(),BLE.BleEvents, CAlert2.AlertEvent,BtInteraction {

    /**
     * Assigned only in newInstance, by casting the host listener.
     */
    private lateinit var Listener : MainFragmentEvents
    /**
     * Seat state now shown. It starts at 0 and Init shows the no_baby image, so a first
     * UpdateSeat(0) changes nothing.
     */
    private var lastState: Int = 0
    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult.
     */
    private val PERMISSIONS = 1011
    /**
     * Set by newInstance and set again in onAttach, so the host is the listener even when the
     * system recreates the fragment without newInstance.
     */
    lateinit var mListener : CommonEventsInFragment

    lateinit var Root : RelativeLayout

    private lateinit var bleGatt: BLE
    /**
     * Width of the content box: the root width less Utils.D_T_P(40f), computed in Init.
     */
    private var gWidth : Float = 0f

    private lateinit var Illustration : ImageView
    private lateinit var scrollView : ScrollView
    private lateinit var Title : CTextView
    private lateinit var BtRow : BluetoothRow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        scrollView = ScrollView(context)
        scrollView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        scrollView.isFillViewport = true

        Root = RelativeLayout(context)
        Root.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Build the content once the root has been measured
        Root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed at once so the build runs only once; each later layout pass would
                // otherwise add another set of views.
                Root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        // Left before the delay ran out: there is nothing to build into
                        if (!isAdded) return
                        Init()
                        if (mListener != null){

                        }
                        // Runs after Init, because it reads Title's x and layout width, which Init
                        // sets.
                        FixPosition()
                    }
                }, 200)
            }
        })
        scrollView.addView(Root)
        return scrollView
    }

    fun Init(){
        val p = 40f
        // If the root is 1080 px and Utils.D_T_P(40f) returns 120, gWidth is 960 and offset is
        // Utils.D_T_P(20f).
        gWidth = Root.width.toFloat() - Utils.D_T_P(p)
        val offset : Int = Utils.D_T_P(p / 2)

        Title = CTextView(context,CTextView.TextViewState.BOLD)
        Title.text = Utils.getLocaleStringResource(R.string.text29)
        Title.setTextColor(Utils.getColor(context,R.color.color3))
        Title.textSize = 24f
        Title.y = Utils.D_T_P(15f).toFloat()
        Title.gravity = Gravity.CENTER
        // Measuring with 0,0 (unspecified) gives the text's natural size, which is then used as
        // fixed layout size.
        Title.measure(0,0)
        Title.layoutParams = RelativeLayout.LayoutParams(Title.measuredWidth,Title.measuredHeight)
        // Places the title's right edge offset away from the root's right edge; FixPosition
        // adjusts this later.
        Title.x = (Root.width - Title.layoutParams.width - offset).toFloat()

        Title.setShadowLayer(1f,2f,2f,Color.BLACK)
        Root.addView(Title)

        BtRow = BluetoothRow(context!!,gWidth.toInt())
        BtRow.UpdateImage(R.drawable.minus)
        BtRow.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                IsClose()
            }
        })
        BtRow.UpdateStatus(BTStatus.NONE)

        var base = RelativeLayout(context)
        // Height is the square picture area plus the Bluetooth row, so the row and the picture
        // both fit in the box.
        base.layoutParams = RelativeLayout.LayoutParams(gWidth.toInt(), gWidth.toInt() + BtRow.layoutParams.height)
        base.y = Title.y + Title.measuredHeight + Utils.D_T_P(15f)
        // Same right-side inset as the title, so the box lines up under it.
        base.x = (Root.width - gWidth.toInt() - offset).toFloat()
        Root.addView(base)

        val shape = GradientDrawable()
        shape.setStroke(Utils.D_T_P(2f), Utils.getColor(context,R.color.colorPrimary))
        base.background = shape
        shape.cornerRadius = Utils.D_T_P(5f).toFloat()

        // The no_baby image is the starting picture; UpdateSeat switches between it and live_baby.
        var bMap = BitmapFactory.decodeResource(resources, R.mipmap.no_baby)
        Illustration = ImageView(context)
        Illustration.layoutParams = RelativeLayout.LayoutParams(gWidth.toInt(), gWidth.toInt() + Utils.D_T_P(20f))
        Illustration.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bMap, Utils.D_T_P(5f)))
        Illustration.scaleType = ImageView.ScaleType.FIT_XY
        // Starts 20 units above the row's bottom and is 20 units taller than gWidth, so its bottom
        // is rowHeight - 20 + gWidth + 20, which is the box height.
        Illustration.y = BtRow.layoutParams.height.toFloat() - Utils.D_T_P(20f)

        base.addView(Illustration)
        // Added after the picture, so the row is drawn on top of the 20-unit strip where they
        // overlap.
        base.addView(BtRow)

        // Makes the root tall enough to reach 20 units below the box, so the ScrollView can scroll
        // to the box's bottom.
        Root.layoutParams.height = (base.y + base.layoutParams.height).toInt() + Utils.D_T_P(20f)

        //Initiate permission checking
        CheckPermissions()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host is the listener again when the system rebuilds the fragment
        if (context is CommonEventsInFragment) mListener = context
    }

    override fun onDetach() {
        super.onDetach()
        // bleGatt is set only in Connect, so it may not exist yet.
        if (::bleGatt.isInitialized) {
            bleGatt.disConnect()
        }
    }

    /**
     * Returns true only when no permission is missing. Missing permissions are requested, and the
     * result handler calls back in here once all are granted. When everything is granted, it
     * connects only if Bluetooth and location are both on. Otherwise it asks for Bluetooth first
     * and location on a later pass. BtReady and LocationReady re-enter here after each step, so
     * the checks run in that order.
     */
    fun CheckPermissions() : Boolean {
        // Counts the permissions not yet granted; arrPerm collects the same ones for one request.
        var missing = 0
        val arrPerm = ArrayList<String>()
        if (ActivityCompat.checkSelfPermission(context!!,Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.READ_CONTACTS)
            missing++
        }

        if (ActivityCompat.checkSelfPermission(context!!,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            missing++
        }

        if (ActivityCompat.checkSelfPermission(context!!,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            missing++
        }

        if (ActivityCompat.checkSelfPermission(context!!,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            missing++
        }

        if (!arrPerm.isEmpty()) {
            val allPerm = arrPerm.toTypedArray()
            // The fragment's own requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult, using the PERMISSIONS code.
            requestPermissions(allPerm, PERMISSIONS)
        }

        if (missing == 0){
            // Both must be on to connect; with both off, Bluetooth is asked for first and location
            // only on the pass after BtReady.
            if(mListener.GetBTState() && mListener.GetLocationStatus()){
                //Connect to BT Gatt
                Connect()
            } else {
                if (!mListener.GetBTState()){
                    //Need to enable Bluetooth
                    mListener.EnableBluetooth()
                }else{
                    //Need to enable Location
                    if (!mListener.GetLocationStatus()){
                        mListener.EnableLocation()
                    }
                }
            }
            // True means no permission was missing, not that a connection was started.
            return true
        }else {
            return false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (data != null){
            if (requestCode == PERMISSIONS && resultCode == Activity.RESULT_OK){
                data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            }
        }
    }

    /**
     * Once every permission asked for was granted, the check runs again, so the next step depends
     * on the current permission state. A denial is not asked again at once.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // An empty grantResults array is ignored, and nothing follows from it.
        if (requestCode == PERMISSIONS && grantResults.isNotEmpty()) {
            var allPermissionsAccepted = 0
            for (i in 0 until grantResults.size){
                val permission = permissions[i]
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allPermissionsAccepted++
                }
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allPermissionsAccepted++
                }
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    allPermissionsAccepted++
                }
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    allPermissionsAccepted++
                }

                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    allPermissionsAccepted++
                }
            }

            //Initiate permission checking
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                CheckPermissions()
            }
        }
    }

    companion object {
        /**
         * The listener is cast to MainFragmentEvents, so a listener that does not also implement
         * it throws ClassCastException here.
         */
        fun newInstance (listener : CommonEventsInFragment): MainScreenFragment {
            val fragment = MainScreenFragment()
            val args = Bundle()
            fragment.mListener = listener
            fragment.Listener = listener as MainFragmentEvents
            fragment.arguments = args
            return fragment
        }
    }

    private fun Connect(){

        // Only a non-empty stored address leads to a connection attempt; otherwise the row keeps
        // its NONE status.
        if (!SP.GetString(Settings.BT_ADDRESS).equals("")){
            val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            val dev : BluetoothDevice = mBluetoothAdapter.getRemoteDevice(SP.GetString(Settings.BT_ADDRESS))
            BtRow.UpdateData(dev)
            // Reported before the BLE object exists, so the row and the host show connecting while
            // connectBLE starts.
            BtStatus(BTStatus.STATE_CONNECTING)
            // A new BLE instance is made on each call, with this fragment receiving its events.
            bleGatt = BLE(context,this)
            bleGatt.connectBLE(dev)
        }
    }

    override fun UpdateSeat(state : Int){
        // View updates are posted to the UI thread, whatever thread calls this; a detached
        // fragment has no activity and ignores the call.
        activity?.runOnUiThread(object : Runnable{
            override fun run() {
                // Redraws only when the state changes. Here 1 selects live_baby and any other
                // value selects no_baby.
                if (lastState != state){
                    lastState = state
                    var bMap : Bitmap? = null
                    if (lastState == 1){
                        bMap = BitmapFactory.decodeResource(resources, R.mipmap.live_baby)
                    }else {
                        bMap = BitmapFactory.decodeResource(resources, R.mipmap.no_baby)
                    }

                    Illustration.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bMap, Utils.D_T_P(5f)))
                }
            }

        })
    }

    //OverRide functions for main fragment
    override fun BtStatus(state: BTStatus){
        // Status can come from a BLE callback off the main thread, so the row update is posted to
        // the UI thread.
        activity?.runOnUiThread(object : Runnable{
            override fun run() {
                BtRow.UpdateStatus(state)

                if (mListener != null){
                    // Disconnected, error and alarm call AddLogin. All other states call
                    // HideLogin.
                    when(state){
                        BTStatus.STATE_CONNECTED -> {
                            HideLogin()
                        }
                        BTStatus.STATE_CONNECTING -> {
                            HideLogin()
                        }
                        BTStatus.STATE_DISCONNECTED -> {
                            AddLogin()
                        }
                        BTStatus.ERROR -> {
                            AddLogin()
                        }
                        BTStatus.ALARM -> {
                            AddLogin()
                        }
                        BTStatus.STATE_RECONNECT -> {
                            HideLogin()
                        }
                        BTStatus.STATE_DISCONNECTING -> {
                            HideLogin()
                        }
                        BTStatus.NONE -> {
                            HideLogin()
                        }
                    }
                    // Every status is also passed on to the host after the local update.
                    mListener.BtStatus(state)
                }
            }
        })
    }

    private fun IsClose(){
        // Confirmation dialog with the text38 string; its answer comes back through YesClicked or
        // NoClicked.
        val cAlert2 : CAlert2 = CAlert2(activity,Utils.getLocaleStringResource(R.string.text38))
        cAlert2.SetListener(this)
        cAlert2.show()
    }

    /**
     * Disconnects first, then navigates, then clears the stored address and name, so a later
     * Connect does nothing until a device is chosen again.
     */
    override fun YesClicked() {
        if (::bleGatt.isInitialized) {
            bleGatt.disConnect()
        }
        if (mListener != null){
            mListener.GoToNext(Pages.SELECT_DEVICE, Side.LEFT)
            SP.PutString(Settings.BT_ADDRESS,"")
            SP.PutString(Settings.BT_NAME,"")
        }
    }

    override fun NoClicked() {

    }

    private fun AddLogin(){

    }

    private fun HideLogin(){

    }

    /**
     * Called once Bluetooth is on; the re-check then moves on to location or to Connect.
     */
    override fun BtReady() {
        CheckPermissions()
    }

    /**
     * Called once location is on; if Bluetooth is also on, the re-check leads to Connect.
     */
    override fun LocationReady() {
        CheckPermissions()
    }

    internal fun FixPosition(){
        // Utils.getPosition takes the title's current x and its layout width from Init to give the
        // new x.
        Title.x = Utils.getPosition(Title.x,Title.layoutParams.width)
    }

    /**
     * Part of the contract newInstance expects the host listener to meet.
     */
    interface MainFragmentEvents {
        fun BluetoothState(state : Boolean)
    }
}
