package torvozo.android.sdk;

import android.app.Activity;
import android.os.Bundle;

/** Started when app tracking ends, to bring the user back from the tracking page; just closes. */
public class AppTrackingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
