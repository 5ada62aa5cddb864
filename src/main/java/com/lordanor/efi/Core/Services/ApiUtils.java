/*
 * Builds an APIService for Settings.HOST; the private constructor leaves only the static method.
 */
package com.lordanor.efi.Core.Services;

import com.lordanor.efi.Configuration.Settings;

public class ApiUtils {

    private ApiUtils() {}

    public static APIService getAPIService() {

        return RetrofitClient.getClient(Settings.HOST).create(APIService.class);
    }
}
