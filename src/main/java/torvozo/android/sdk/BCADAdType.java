package torvozo.android.sdk;

/** Kind of ad a banner asks for: an image, or a text ad shown with a credit label. */
public enum BCADAdType {
    BCAD_TYPE_IMAGE,
    BCAD_TYPE_TEXT
}
