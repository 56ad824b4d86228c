package torvozo.android.sdk;

/** Told by a banner when it starts loading an ad, has loaded one, and sends the user away. */
public interface BCADAdViewListener {

    void BCADAdViewWillLoadAd();

    void BCADAdViewDidLoadAd();

    void BCADAdViewWillLeaveApplication();
}
