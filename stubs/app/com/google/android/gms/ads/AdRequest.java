package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request; it carries nothing, since no ad is ever served.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            // The device id is ignored here, unlike the library, which records it.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
