// Stand-in for the Smaato SDK's content tasks: a ContentTask builds its content's page, at the
// plain banner's size (b_2.DEFAULT, 320x50), from the current response (or the context's markup
// when there is none).
package com.smaato.soma.ads;

import com.smaato.soma.manager.AdManager;
import com.smaato.soma.response.AdResponse;

public class ContentTasks {

    private static final int BANNER_WIDTH = 320;
    private static final int BANNER_HEIGHT = 50;

    private final BaseAdContent content;

    public ContentTasks(BaseAdContent content) {
        this.content = content;
    }

    public class ContentTask implements Runnable {

        @Override
        public void run() {
            AdResponse response = AdManager.getInstance().getCurrentResponse();
            boolean success = response != null && response.getHtml() != null;
            content.buildHtml(content.getAdContext(), BANNER_WIDTH, BANNER_HEIGHT, success);
        }
    }
}
