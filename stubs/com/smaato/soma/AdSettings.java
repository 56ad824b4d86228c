// Stand-in for the Smaato SDK's ad settings: a(int) sets the publisher id, b(int) the adspace id,
// a(b_2) the banner dimension.
package com.smaato.soma;

public class AdSettings {

    private int publisherId;
    private int adSpaceId;
    private b_2 dimension = b_2.DEFAULT;

    public void a(int publisherId) {
        this.publisherId = publisherId;
    }

    public void b(int adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public void a(b_2 dimension) {
        this.dimension = dimension;
    }

    /** For the stand-in's own views: a request can be made only with both ids positive. */
    public boolean hasValidIds() {
        return publisherId > 0 && adSpaceId > 0 && dimension != null;
    }
}
