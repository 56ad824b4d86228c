// Stand-in for the Amazon Mobile Ads SDK's description of a loaded ad: its type.
package com.amazon.device.ads;

public class AdProperties {

    public enum AdType {
        INTERSTITIAL
    }

    private final AdType adType;

    AdProperties(AdType adType) {
        this.adType = adType;
    }

    public AdType getAdType() {
        return adType;
    }
}
