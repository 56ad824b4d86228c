// Stand-in for the Smaato SDK's ad context: the fallback markup and the request and targeting
// parameters sent with a request.
package com.smaato.soma;

import java.util.HashMap;
import java.util.Map;

public class AdContext {

    private final String content;
    private final Map<String, String> requestParameters = new HashMap<String, String>();
    private final Map<String, String> targetingParameters = new HashMap<String, String>();

    public AdContext(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getRequestParameters() {
        return requestParameters;
    }

    public Map<String, String> getTargetingParameters() {
        return targetingParameters;
    }
}
