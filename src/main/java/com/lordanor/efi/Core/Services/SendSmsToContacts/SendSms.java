package com.lordanor.efi.Core.Services.SendSmsToContacts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This holds the status and message fields returned by SendSms.
 */
public class SendSms {

    @SerializedName("Status")
    @Expose
    public int Status;

    @SerializedName("Message")
    @Expose
    public String Message;
}
