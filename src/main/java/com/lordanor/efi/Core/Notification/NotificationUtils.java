package com.lordanor.efi.Core.Notification;

import android.content.Context;

/**
 * Built once when the app starts and kept by nobody: it only holds the context that it was given.
 * The push channel is made by MyFirebaseMessagingService with its own light and vibration settings,
 * which a channel made here first would keep from applying.
 */
public class NotificationUtils {
    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }
}
