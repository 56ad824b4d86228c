// Stand-in for the Smaato SDK's ad loader: no network; a request with positive ids becomes the
// current response, whose markup names the ids asked for; other ids are refused.
package com.smaato.soma;

import com.smaato.soma.exceptions.SomaRequestException;
import com.smaato.soma.manager.AdManager;
import com.smaato.soma.response.AdResponse;

import java.util.Map;

public class AdLoader {

    public void loadAd(AdRequest2 request, Map<String, String> requestParameters,
            Map<String, String> targetingParameters) throws SomaRequestException {
        int publisherId = request.getPublisherId();
        int adSpaceId = request.getAdSpaceId();
        if (publisherId <= 0 || adSpaceId <= 0) {
            throw new SomaRequestException("publisher and adspace ids must be positive, got "
                    + publisherId + " and " + adSpaceId);
        }
        String html = "<div data-publisher=\"" + publisherId + "\" data-adspace=\"" + adSpaceId
                + "\"></div>";
        AdManager.getInstance().setCurrentResponse(new AdResponse(html));
    }
}
