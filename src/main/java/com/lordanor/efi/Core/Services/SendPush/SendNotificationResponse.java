/*
 * Reply to SendNotifications: the JSON keys Status and Message fill the public fields, and a
 * missing key leaves 0 or null.
 */
package com.lordanor.efi.Core.Services.SendPush;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendNotificationResponse {

    @SerializedName("Status")
    @Expose
    public int Status;

    @SerializedName("Message")
    @Expose
    public String Message;
}
