// Stand-in for the Smaato SDK's ad context: the fallback markup, the banner size, and the request
// and targeting parameters sent with a request.
package com.smaato.soma;

import java.util.HashMap;
import java.util.Map;

public class AdContext {

    private final String content;
    private final int width;
    private final int height;
    private final Map<String, String> requestParameters = new HashMap<String, String>();
    private final Map<String, String> targetingParameters = new HashMap<String, String>();

    public AdContext(String content, int width, int height) {
        this.content = content;
        this.width = width;
        this.height = height;
    }

    public String getContent() {
        return content;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Map<String, String> getRequestParameters() {
        return requestParameters;
    }

    public Map<String, String> getTargetingParameters() {
        return targetingParameters;
    }
}
