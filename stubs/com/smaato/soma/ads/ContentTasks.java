// Stand-in for the Smaato SDK's content tasks: a ContentTask builds its content's page, at the ad
// context's size, from the current response (or the context's markup when there is none).
package com.smaato.soma.ads;

import com.smaato.soma.AdContext;
import com.smaato.soma.manager.AdManager;
import com.smaato.soma.response.AdResponse;

public class ContentTasks {

    private final BaseAdContent content;

    public ContentTasks(BaseAdContent content) {
        this.content = content;
    }

    public class ContentTask implements Runnable {

        @Override
        public void run() {
            AdContext adContext = content.getAdContext();
            AdResponse response = AdManager.getInstance().getCurrentResponse();
            boolean success = response != null && response.getHtml() != null;
            content.setHtml(content.buildHtml(adContext, adContext.getWidth(),
                    adContext.getHeight(), success));
        }
    }
}
