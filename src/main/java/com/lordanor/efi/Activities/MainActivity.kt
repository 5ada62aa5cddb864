/*
 * Runs the app's whole screen flow from one activity whose layout is built in code. After the
 * first layout pass it shows a splash, then a gradient background, header, panel and fragment
 * container, and picks the first page from stored values. CurrentPage is the shared state:
 * GoToNext moves it along the onboarding order and NextPage loads the fragment for it, while
 * GoToNext(page, side) loads a page without moving it. The select-device and main fragments become
 * BTObserver and are told when Bluetooth turns on or GPS becomes available, and the header shows
 * Bluetooth status text.
 */
package com.lordanor.efi.Activities

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.RelativeLayout

import com.lordanor.efi.Configuration.Settings
import com.lordanor.efi.Core.BtInteraction
import com.lordanor.efi.Core.Components.Alarm.AlarmController
import com.lordanor.efi.Core.Components.CAlert.CAlert
import com.lordanor.efi.Core.Components.CAlert.CAlert2
import com.lordanor.efi.Core.Components.Header.Header
import com.lordanor.efi.Core.Components.Panel.CPanel
import com.lordanor.efi.Core.Components.Splash.Splash
import com.lordanor.efi.Core.Enums.BTStatus
import com.lordanor.efi.Core.Enums.Pages
import com.lordanor.efi.Core.Enums.Side
import com.lordanor.efi.Core.Fragments.FragmentController
import com.lordanor.efi.Core.Fragments.Welcome.ApprovalFragment
import com.lordanor.efi.Core.Fragments.Welcome.CommonEventsInFragment
import com.lordanor.efi.Core.Fragments.Welcome.LanguageFragment
import com.lordanor.efi.Core.Fragments.Welcome.MainScreenFragment
import com.lordanor.efi.Core.Fragments.Welcome.RegisterFragment
import com.lordanor.efi.Core.Fragments.Welcome.SelectContactsFragment
import com.lordanor.efi.Core.Fragments.Welcome.SelectDevicesFragment
import com.lordanor.efi.Core.Utils.SP
import com.lordanor.efi.Core.Utils.Utils
import com.lordanor.efi.R

/**
 * Implements every callback interface used by the header, panel, fragments and alerts, so all of
 * them report back to this one object.
 */
public class MainActivity : AppCompatActivity(),
        MainEvents,
        CommonEventsInFragment,
        Header.HeaderEvents,
        CPanel.PanelEvent,
        MainScreenFragment.MainFragmentEvents,
        CAlert2.AlertEvent {

     //region Properties
    private lateinit var NavBar : Header;
    /**
     * Full-size gradient layer that slides up in InitHeader; the end of its fade-in is what loads
     * the first real page.
     */
    private lateinit var BackgroundView : View;

    private lateinit var FC : FragmentController;
    private lateinit var Root : RelativeLayout;
    /**
     * Drives NextPage. It starts at NONE, so the first NextPage call shows the splash.
     */
    private var CurrentPage : Pages = Pages.NONE;
    /**
     * Guards RegisterReceiver so mReceiver is registered at most once.
     */
    private var IsRegistered : Boolean = false;
    /**
     * Guards RegisterReceivers so both receivers are registered once, whichever of the
     * select-device or main fragments loads first.
     */
    private var IsAlreadyRegistered : Boolean = false;

    private lateinit var Container : RelativeLayout;

    private lateinit var Panel : CPanel;
    private lateinit var SplashScreen : Splash;
    private lateinit var Alarm : AlarmController;

    /**
     * Fragment that gets Bluetooth-ready and location-ready calls. It stays null until
     * InitSelectDeviceFragment or InitMainFragment runs, so the ?. calls do nothing before then.
     */
    private var BTObserver : BtInteraction? = null;
    //endregion



    //region - OnCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // Root is created in code and sized to fill the window, and every later view is added to
        // it.
        Root = RelativeLayout(applicationContext);
        Root.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        Root.setBackgroundColor(Color.WHITE);

        // Keeps the display on for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(Root);
        // Init waits for the first global layout because the splash, header and background are
        // sized from Root.width and Root.height, which are 0 before layout. The listener removes
        // itself first so Init runs once, even though layout passes repeat.
        Root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                Root.viewTreeObserver.removeOnGlobalLayoutListener(this);
                Init();
            }
        })


        // The network check runs at once and only shows an alert; it does not stop the page flow.
        if(!Utils.isNetworkConnected(this))
        {
            var Alert =  CAlert(this, Utils.getLocaleStringResource(R.string.text51));
            Alert.show();
        }
    }
    //endregion


    //region Navigation
    fun Init(){
        // CurrentPage is still NONE here, so this call shows the splash.
        NextPage();
    }

    /**
     * Loads whatever CurrentPage names. CurrentPage changes here only for NONE (to SPLASH_SCREEN)
     * and, through InitHeader, when leaving SPLASH_SCREEN. The splash is left only when this
     * method or GoToNext(SPLASH_SCREEN, side) is called again while it is showing.
     */
    override fun NextPage() {
        when(CurrentPage){
            Pages.NONE -> {
                SplashScreen = Splash(applicationContext, Root.width, this);
                Root.addView(SplashScreen);
                CurrentPage = Pages.SPLASH_SCREEN;
            }
            // InitHeader sets CurrentPage to the next page, and the end of its animation calls
            // NextPage again to load that page.
            Pages.SPLASH_SCREEN ->{
                SplashScreen.Kill();
                InitHeader();
            }
            Pages.APPROVAL_CONDITION ->
            {
                InitApprovalFragment(Side.RIGHT);
            }
            // InitLanguage does not set the header page itself, so it is set only on this path and
            // not when GoToNext(LANGUAGE, side) is used.
            Pages.LANGUAGE -> {
                NavBar.SetHeaderPage(CurrentPage);
                InitLanguage(Side.NONE);
            }

            Pages.MAIN -> {
                InitMainFragment(Side.RIGHT);
            }
            Pages.REGISTER ->{
                InitRegisterFragment(Side.RIGHT);
            }
            Pages.CHOOSE_CONTACTS ->{
                NavBar.SetHeaderPage(CurrentPage);
                InitSelectContactsFragment(Side.RIGHT);
            }
            Pages.SELECT_DEVICE ->{
                InitSelectDeviceFragment(Side.RIGHT);
            }
            else -> {}
        }
    }
    //endregion


    //region Header
    private fun InitHeader(){
         // An empty UID is treated as "not registered yet" when the start page is chosen below.
         var uid          : String = SP.GetString(Settings.UID);
         BackgroundView   = View(applicationContext);

         // Fixed to Root's measured size, which is why this must run after layout.
         BackgroundView.layoutParams = RelativeLayout.LayoutParams(Root.width, Root.height);

         var gd = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(Utils.getColor(applicationContext, R.color.color9),
                Utils.getColor(applicationContext, R.color.color10)));

        BackgroundView.background = gd;
        // Starts one screen height down at 30% opacity; both 500 ms animations bring it to y 0 and
        // full opacity (for example, a height of 1920 gives y going from 1920 to 0).
        BackgroundView.y = Root.height.toFloat();
        BackgroundView.alpha = 0.3f;
        Root.addView(BackgroundView);
        BackgroundView.animate().y(0f).setDuration(500);
        // CurrentPage is set further down, synchronously and long before this end action fires, so
        // the NextPage here loads LANGUAGE, MAIN or SELECT_DEVICE.
        BackgroundView.animate().alpha(1f).setDuration(500).withEndAction(Runnable {
            NextPage();
        })

        NavBar = Header(applicationContext, Root.width, Root.height, CurrentPage, this);

        // The generated id lets Container be placed below the header, and UpdateHeaderLanguage
        // reuses it.
        NavBar.id = View.generateViewId();
        Root.addView(NavBar);


        Panel = CPanel(applicationContext, this);
        Root.addView(Panel);

        // No UID goes to LANGUAGE. A UID with a stored BT address goes to MAIN, and a UID without
        // one goes to SELECT_DEVICE.
        if(uid == ""){
            CurrentPage = Pages.LANGUAGE;
        }else{
            if(SP.GetString(Settings.BT_ADDRESS) != "")
                CurrentPage = Pages.MAIN;
            else
                CurrentPage = Pages.SELECT_DEVICE;
        }

        // The container must exist before the background animation ends, because that NextPage
        // loads a fragment into it.
        PrepareContainer();
    }
    //endregion


    //region - Container
    private fun PrepareContainer(){
        Container = RelativeLayout(applicationContext);
        var param = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The BELOW rule keeps the fragment area under the header.
        param.addRule(RelativeLayout.BELOW, NavBar.id);
        Container.layoutParams = param;
        Container.id = View.generateViewId();
        Root.addView(Container);
        // The FragmentController places fragments into this container by its id.
        FC = FragmentController(this, Container.id);

    }
    //endregion


    //region - Fragments init
    fun InitLanguage(side : Side){
        var Lang = LanguageFragment.newInstance(this);
        FC.LoadFragment(Lang, side);
        NavBar.UpdateText(Utils.getLocaleStringResource(R.string.text09));
    }

    fun InitApprovalFragment(side : Side){
        var Approval = ApprovalFragment.newInstance(this);
        FC.LoadFragment(Approval, side);
        NavBar.SetHeaderPage(Pages.APPROVAL_CONDITION);
    }

    fun InitRegisterFragment(side: Side){
        var Register = RegisterFragment.newInstance(this);
        NavBar.SetHeaderPage(Pages.REGISTER);
        FC.LoadFragment(Register, side);
    }


    fun InitSelectContactsFragment(side: Side){
        var SelectContacts = SelectContactsFragment.newInstance(this);
        NavBar.SetHeaderPage(Pages.CHOOSE_CONTACTS)
        // The fragment is created at once, but it loads only after 350 ms; the header page and
        // text change right away.
        Handler().postDelayed({
            FC.LoadFragment(SelectContacts, side);
        },350);
        NavBar.UpdateText(Utils.getLocaleStringResource(R.string.text21));
    }

    fun InitSelectDeviceFragment(side : Side){
        // Registers the Bluetooth and location receivers the first time either device page or main
        // page is shown.
        RegisterReceivers();
        var SelectDevice = SelectDevicesFragment.newInstance(this);
        FC.LoadFragment(SelectDevice, side);
        NavBar.SetHeaderPage(Pages.SELECT_DEVICE);
        NavBar.UpdateText(Utils.getLocaleStringResource(R.string.text22));

        // Replaces any earlier observer, so only the latest device or main fragment gets BtReady
        // and LocationReady.
        BTObserver = SelectDevice
    }
    
    fun InitMainFragment(side : Side){
        RegisterReceivers()
        var MainFragment = MainScreenFragment.newInstance(this);
        FC.LoadFragment(MainFragment, side);
        NavBar.SetHeaderPage(Pages.MAIN);

        BTObserver = MainFragment
    }
    //endregion


    //region Interfaces



    //region MainEvents
    override fun GoToNext() {
        // Onboarding order: LANGUAGE, then APPROVAL_CONDITION if there is no UID, then REGISTER,
        // then CHOOSE_CONTACTS, then SELECT_DEVICE if there is no BT address, then MAIN. Pages not
        // listed keep CurrentPage, so NextPage re-runs that page's branch.
        when(CurrentPage){
            Pages.APPROVAL_CONDITION ->{
                CurrentPage = Pages.REGISTER;
            }
            Pages.LANGUAGE ->{
                if(SP.GetString(Settings.UID) == "")
                    CurrentPage = Pages.APPROVAL_CONDITION;
                else{
                    if(SP.GetString(Settings.BT_ADDRESS) != "")
                        CurrentPage = Pages.MAIN;
                    else
                        CurrentPage = Pages.SELECT_DEVICE;
                }
            }
            Pages.REGISTER ->{
                CurrentPage = Pages.CHOOSE_CONTACTS;
            }
            Pages.CHOOSE_CONTACTS->{
                if(SP.GetString(Settings.BT_ADDRESS) == "")
                    CurrentPage = Pages.SELECT_DEVICE;
                else
                    CurrentPage = Pages.MAIN;
            }
            Pages.SELECT_DEVICE ->{
                CurrentPage = Pages.MAIN;
            }
            else -> {}
        }
        // Loads the page just chosen.
        NextPage();
    }
    //endregion


    //region CommonEventInFragment
    override fun GoToNext(page: Pages?) {

    }

    /**
     * Loads the requested page directly and leaves CurrentPage unchanged except for NONE. Later
     * GoToNext() and NextPage calls still start from CurrentPage, not from the page shown here.
     */
    override fun GoToNext(page: Pages?, side : Side?) {
        when(page){
            Pages.NONE -> {
                SplashScreen = Splash(applicationContext, Root.width, this);
                Root.addView(SplashScreen);
                CurrentPage = Pages.SPLASH_SCREEN;
            }
            Pages.SPLASH_SCREEN ->{
                SplashScreen.Kill();
                InitHeader();
            }
            Pages.APPROVAL_CONDITION ->
            {
                InitApprovalFragment(Side.RIGHT);
            }
            Pages.LANGUAGE -> {
                InitLanguage(Side.NONE);
            }
            Pages.MAIN -> {
                // The four fragment pages here force side non-null, so a null side throws
                // NullPointerException.
                InitMainFragment(side!!);
            }
            Pages.REGISTER ->{
                InitRegisterFragment(side!!);
            }
            Pages.CHOOSE_CONTACTS ->{
                InitSelectContactsFragment(side!!);
            }
            Pages.SELECT_DEVICE ->{
                InitSelectDeviceFragment(side!!);
            }
            else -> {
            }
        }
    }
    //endregion


    //region OVERRIDE PUBLIC FUNCTION


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }
    //endregion



    //region Panel
    override fun TitleUpdated() {

    }

    override fun MenuClicked() {
        Panel.Clicked();
    }

    override fun OnClick(key: String) {
        // Panel keys are compared with the same localized strings used as the language and
        // contacts header texts. Any other key leaves CurrentPage as it is, and NextPage reloads
        // the current page.
        if(key == Utils.getLocaleStringResource(R.string.text09))
            CurrentPage = Pages.LANGUAGE;
        else if(key == Utils.getLocaleStringResource(R.string.text21))
            CurrentPage = Pages.CHOOSE_CONTACTS;
        NextPage();
    }
    //endregion



    //region Bluetooth Status
    override fun BluetoothState(state : Boolean) {
        NavBar.UpdateBluetoothStatus(state);
    }

    override fun GetBTState() : Boolean{
        // GetBTState_2 also pushes the result to the header through BluetoothState.
        return GetBTState_2();
    }

    override fun GetLocationStatus() : Boolean{
        return GetLocationStatus_2();
    }

    private fun RegisterReceiver(){
        // The flag is set before registering, so a repeated call does not register mReceiver
        // twice.
        if(!IsRegistered){
            IsRegistered = true;
            val mFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mReceiver, mFilter);
        }
    }
    private fun UnRegisterReceiver(){
        unregisterReceiver(mReceiver);
    }

    //endregion


    //region BT listener
    override fun BtStatus(state: BTStatus?) {
        // result stays empty for a null state and for ALARM, so in those cases the header text is
        // cleared.
        var result = "";
        state?.let{
            when(state){
                BTStatus.NONE -> {
                    result = Utils.getLocaleStringResource(R.string.text25);
                }
                BTStatus.STATE_CONNECTED ->{
                    result = Utils.getLocaleStringResource(R.string.text24);
                }
                BTStatus.STATE_DISCONNECTED ->{
                    result = Utils.getLocaleStringResource(R.string.text25);
                    // A disconnect also opens the system prompt that asks to turn Bluetooth on.
                    EnableBluetooth();
                }
                BTStatus.STATE_CONNECTING -> {
                    result = Utils.getLocaleStringResource(R.string.text34);
                }
                BTStatus.STATE_DISCONNECTING ->{
                    result = Utils.getLocaleStringResource(R.string.text35);
                }
                BTStatus.ERROR ->{
                    result=  Utils.getLocaleStringResource(R.string.text33);
                }
                BTStatus.STATE_RECONNECT ->{
                    result = Utils.getLocaleStringResource(R.string.text36);
                }
                BTStatus.ALARM ->{
                    // The alarm is set up only while MAIN is the current page.
                    PrepareAlarm();
                }
            }
        }

        NavBar.UpdateText(result);
    }

    private fun PrepareAlarm(){
        if(CurrentPage == Pages.MAIN)
        {
            // AlarmController is created on the first alarm and reused after that.
            if(!::Alarm.isInitialized)
                Alarm = AlarmController(applicationContext);

            Alarm.SetupAlarm();
        }
    }
    //endregion



    //region Drawer
    override fun UpdateHeaderLanguage() {
        // Header and panel are rebuilt so they show the newly chosen language. Keeping the old id
        // keeps Container's BELOW rule valid. The panel is removed and added back last so it stays
        // above the header in drawing order.
        var ID = NavBar.id;
        Root.removeView(NavBar);
        NavBar = Header(applicationContext, Root.width, Root.height, CurrentPage, this);
        NavBar.id = ID;

        Root.addView(NavBar);
        Root.removeView(Panel);
        Panel = CPanel(applicationContext, this);
        Root.addView(Panel);
    }
    //endregion


    //region OnGoBack
    override fun onBackPressed() {
        // Back never goes to a previous page. It asks for confirmation: YesClicked quits through
        // Utils.QuitApp, and NoClicked does nothing.
        var Alert = CAlert2(this, Utils.getLocaleStringResource(R.string.text48), this);
        Alert.show();
    }

    override fun NoClicked() {

    }

    override fun YesClicked() {
        Utils.QuitApp(this);
    }
    //endregion


    //region BT Enable
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Only STATE_OFF and STATE_ON are handled. Turning-on and turning-off states, and a
        // missing extra (read as ERROR), are ignored. Turning on also tells the current observer
        // that Bluetooth is ready.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                when (state) {
                    BluetoothAdapter.STATE_OFF -> {
                        BluetoothState(false);
                    }
                    BluetoothAdapter.STATE_ON -> {
                        BluetoothState(true);
                        BTObserver?.BtReady()
                    }
                }
            }
        }
    }

    fun GetBTState_2() : Boolean{
        // A null default adapter means the device has no Bluetooth, which counts as disabled.
        var mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        var status = if (mBluetoothAdapter == null) {
            false;
        } else{
            if(mBluetoothAdapter.isEnabled())
                true;
            else
                false;
        }
        // Every call also updates the header's Bluetooth indicator.
        BluetoothState(status);
        return status;
    }

    /**
     * When location providers change, the observer is told only if GPS is now enabled; GPS turning
     * off is not reported.
     */
    private val LocationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                if (Utils.isGPSEnabled(applicationContext)) {
                    BTObserver?.LocationReady();
                }
            }
        }
    };

    fun GetLocationStatus_2() : Boolean
    {
        return Utils.isGPSEnabled(applicationContext);
    }

    override fun EnableBluetooth() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, 1001);
    }

    override fun EnableLocation() {
        // This only shows an alert; it does not open any settings screen.
        var Alert = CAlert(this, Utils.getLocaleStringResource(R.string.text49));
        Alert.show();
    }

    private fun RegisterReceivers(){
        if(!IsAlreadyRegistered)
        {
            IsAlreadyRegistered = true
            RegisterReceiver();
            // LocationReceiver is registered only here, under the same once-only flag as
            // mReceiver.
            registerReceiver(LocationReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }

    }

    override fun onDestroy() {
        super.onDestroy();
        if(IsAlreadyRegistered)
        {
            UnRegisterReceiver();
            unregisterReceiver(LocationReceiver);
        }
    }
    //endregion
    //endregion
}
