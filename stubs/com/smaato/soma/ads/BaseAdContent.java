// Stand-in for the Smaato SDK's base of banner contents: a ContentTask builds the page on the
// main looper from the ad context, and the AdLoader fetches responses.
package com.smaato.soma.ads;

import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdContext;
import com.smaato.soma.AdLoader;

public abstract class BaseAdContent {

    private final AdLoader adLoader = new AdLoader();
    private final AdContext adContext = new AdContext("");

    protected abstract StringBuffer buildHtml(AdContext adContext, int width, int height,
            boolean successOrFailure);

    /** Runs the task on the main looper. */
    protected void execute(ContentTasks.ContentTask task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public AdLoader getAdLoader() {
        return adLoader;
    }

    public AdContext getAdContext() {
        return adContext;
    }
}
