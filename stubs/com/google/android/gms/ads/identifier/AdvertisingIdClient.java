// Stand-in for the Google Play services advertising id client: answers from the device's package
// manager (services app missing or disabled gives the matching exception) and derives the id from
// the device's ANDROID_ID.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class AdvertisingIdClient {

    private static final String SERVICES_PACKAGE = "com.google.android.gms";
    private static final int SERVICE_MISSING = 1;
    private static final int SERVICE_DISABLED = 3;

    private AdvertisingIdClient() {
    }

    /**
     * Unlike Google Play services, which fetches a user-resettable advertising id from its service
     * and throws IllegalStateException on the main thread, this stub derives a fixed UUID from
     * ANDROID_ID and runs on any thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        boolean enabled;
        try {
            enabled = context.getPackageManager()
                    .getApplicationInfo(SERVICES_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
        }
        if (!enabled) {
            throw new GooglePlayServicesRepairableException(SERVICE_DISABLED,
                    "Google Play services is disabled");
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            throw new IOException("no device id to derive the advertising id from");
        }
        byte[] seed = ("advertising-id:" + androidId).getBytes(StandardCharsets.UTF_8);
        return new Info(UUID.nameUUIDFromBytes(seed).toString());
    }

    public static final class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
