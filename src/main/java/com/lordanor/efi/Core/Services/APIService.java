/*
 * Retrofit interface for three form-encoded POST calls. Retrofit generates the implementation, and
 * each method returns an unsent Call whose body becomes the named response type.
 */
package com.lordanor.efi.Core.Services;

import com.lordanor.efi.Core.Services.Register.RegisterResponse;
import com.lordanor.efi.Core.Services.SendPush.SendNotificationResponse;
import com.lordanor.efi.Core.Services.SendSmsToContacts.SendSms;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIService {

    /**
     * The leading slash makes the path absolute, so it replaces any path part of the base URL
     * given to the client.
     */
    @FormUrlEncoded
    @POST("/api/SendNotifications")
    Call<SendNotificationResponse>  SendNotifications(@Field("UserId") String UserId,
                                                      @Field("Message") String Message);

    @FormUrlEncoded
    @POST("/api/SendAlarmToLinkedContacts")
    Call<SendSms>  SendSms(@Field("UserId") String UserId,
                           @Field("PhoneNumbers") ArrayList<String> PhoneNumbers,
                                                      @Field("Message") String Message);

    /**
     * A null String argument is left out of the form rather than sent empty. IsPermissionGranted
     * goes out as decimal text.
     */
    @FormUrlEncoded
    @POST("/api/Registration")
    Call<RegisterResponse>  Register(@Field("Email") String Email,
                                    @Field("FullName") String FullName,
                                    @Field("Token") String Token,
                                    @Field("Country") String Country,
                                    @Field("City") String City,
                                    @Field("Phone") String Phone,
                                    @Field("IsPermissionGranted") int IsPermissionGranted);
}
