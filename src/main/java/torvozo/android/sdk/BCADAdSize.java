package torvozo.android.sdk;

/** Size of a banner: the standard 320x50, or the custom size in BCADAdView.customAdSize. */
public enum BCADAdSize {
    BCAD_SIZE_320x50,
    BCAD_SIZE_CUSTOM
}
