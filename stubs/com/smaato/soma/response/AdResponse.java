// Stand-in for the Smaato SDK's ad response: the markup it carries.
package com.smaato.soma.response;

public class AdResponse {

    private final String html;

    public AdResponse(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }
}
