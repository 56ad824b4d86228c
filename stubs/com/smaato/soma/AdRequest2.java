// Stand-in for the Smaato SDK's ad request: the publisher and adspace ids to ask for.
package com.smaato.soma;

public class AdRequest2 {

    private final int publisherId;
    private final int adSpaceId;

    public AdRequest2(int publisherId, int adSpaceId) {
        this.publisherId = publisherId;
        this.adSpaceId = adSpaceId;
    }

    int getPublisherId() {
        return publisherId;
    }

    int getAdSpaceId() {
        return adSpaceId;
    }
}
