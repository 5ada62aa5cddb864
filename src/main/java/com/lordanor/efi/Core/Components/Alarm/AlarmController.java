/*
 * Runs an emergency alarm sequence: SetupAlarm shows an AlarmBox over the activity held by App,
 * starts playback through MediaController, starts a TIME-second countdown shown in the box, and at
 * once enqueues a notification request. If the countdown reaches zero, an SMS request is enqueued
 * with SP.GetString(Settings.UID), SP.loadArray() and the localized text50 message. State makes
 * the button two-step: the first press cancels the countdown, stops playback and opens a popup,
 * and any later press quits the app. Both requests run asynchronously through Retrofit and turn
 * off the app loader whether they succeed or fail.
 */
package com.lordanor.efi.Core.Components.Alarm;

import android.content.Context;
import android.os.CountDownTimer;

import com.lordanor.efi.Configuration.Settings;
import com.lordanor.efi.Core.App;
import com.lordanor.efi.Core.Components.CAlert.AlarmBox;
import com.lordanor.efi.Core.Components.CAlert.CAlert;
import com.lordanor.efi.Core.Services.APIService;
import com.lordanor.efi.Core.Services.ApiUtils;
import com.lordanor.efi.Core.Services.SendPush.SendNotificationResponse;
import com.lordanor.efi.Core.Services.SendSmsToContacts.SendSms;
import com.lordanor.efi.Core.Utils.MediaController;
import com.lordanor.efi.Core.Utils.SP;
import com.lordanor.efi.Core.Utils.Utils;
import com.lordanor.efi.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmController implements AlarmBox.AlertEvent, CAlert.AlertEvent {

    private Context context;
    private AlarmBox alarmBox;
    private MediaController mediaController;
    /**
     * Created in RunCountDown, so ButtonClicked must run only after SetupAlarm, or this is still
     * null.
     */
    private CountDownTimer Timer;
    /**
     * Countdown length in seconds; 30 gives a 30000 ms timer ticking once per 1000 ms.
     */
    private int TIME =  30;
    /**
     * Counts button presses: 0 until the first press, then 1, which routes every later press to
     * quitting.
     */
    private int State = 0;
    private APIService mAPIService = null;


    public AlarmController(Context c) {
        this.context = c;
        mediaController = new MediaController(c);
    }


    public void SetupAlarm() {

        // Uses the activity held by App, not the constructor's context, as the dialog's host.
        alarmBox = new AlarmBox(App.getApplication().GetActivity());
        alarmBox.SetListener(this);
        alarmBox.show();

        mediaController.Play();

        // The countdown and the notification both start without waiting for any user input.
        RunCountDown();
        SendNotificationToEveryOne();

    }


    private void RunCountDown() {

        Timer = new CountDownTimer(TIME * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

                // Integer division truncates, so 29500 ms left shows as "29".
                alarmBox.UpdateTimerText("" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                SendSms();
            }
        };

        Timer.start();
    }


    private void SendNotificationToEveryOne() {
        SendNotification();
    }

    /*
    Alarm box events
     */

    @Override
    public void ButtonClicked() {
        // First press only: cancelling here keeps onFinish, and so SendSms, from running.
        if (State == 0) {
            Timer.cancel();
            mediaController.Stop();
            State++;
            OpenCloseAppPopup();
        } else {
            Utils.QuitApp(App.getApplication().GetActivity());
        }
    }

    public void OpenCloseAppPopup() {
        CAlert alert = App.getApplication().MakeErrorPopup(Utils.getLocaleStringResource(R.string.text45));
        // Registering this object as listener lets the popup report back to the same handler,
        // where State is now 1.
        alert.SetListener(this);
    }


    public void SendSms(){


        mAPIService = ApiUtils.getAPIService();
        // The response body is not read; only the status is checked, and the loader is turned off
        // either way.
        mAPIService.SendSms(SP.GetString(Settings.UID), SP.loadArray(), Utils.getLocaleStringResource(R.string.text50)).enqueue(new Callback<SendSms>() {
            @Override
            public void onResponse(Call<SendSms> call, Response<SendSms> response) {
                if (response.isSuccessful()) {

                    //Todo if sent what should I do
                }
                App.getApplication().DisableLoader();
            }

            @Override
            public void onFailure(Call<SendSms> call, Throwable t) {
                App.getApplication().DisableLoader();
            }
        });

    }

    public void SendNotification(){

        mAPIService = ApiUtils.getAPIService();
        mAPIService.SendNotifications(SP.GetString(Settings.UID),  Utils.getLocaleStringResource(R.string.text50)).enqueue(new Callback<SendNotificationResponse>() {
            @Override
            public void onResponse(Call<SendNotificationResponse> call, Response<SendNotificationResponse> response) {
                if (response.isSuccessful()) {

                    //Todo if sent what should I do
                }
                App.getApplication().DisableLoader();

            }

            @Override
            public void onFailure(Call<SendNotificationResponse> call, Throwable t) {
                App.getApplication().DisableLoader();
            }
        });

    }



}
