// Stand-in for the Smaato SDK's ad manager: holds the latest ad response, if any.
package com.smaato.soma.manager;

import com.smaato.soma.response.AdResponse;

public final class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private AdResponse currentResponse;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public synchronized AdResponse getCurrentResponse() {
        return currentResponse;
    }

    public synchronized void setCurrentResponse(AdResponse response) {
        currentResponse = response;
    }
}
