package com.lordanor.efi.Core.Services.Register;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This holds the status, message and new user id returned by Register.
 */
public class RegisterResponse {

    @SerializedName("Status")
    @Expose
    public int Status;

    @SerializedName("Message")
    @Expose
    public String Message;

    @SerializedName("UserId")
    @Expose
    public String UserId;
}
