package torvozo.android.sdk;

/** One ad request; autorefresh, in seconds, is used only when above 0. */
public class BCADRequest {

    public int autorefresh = 0;
}
