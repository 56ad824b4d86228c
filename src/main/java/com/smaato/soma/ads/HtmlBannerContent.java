/*
 * Builds the HTML page that shows a banner ad. Each build marks the content expanded and writes a
 * head with reset and centering CSS. It then writes a body whose click calls the bridge's
 * legacyExpand, followed by two script tags. Last comes the ad markup from the current AdManager
 * response, or the context's content when that response or its HTML is null.
 */
package com.smaato.soma.ads;

import com.smaato.soma.AdContext;
import com.smaato.soma.debug.StackTraceGuard;
import com.smaato.soma.exceptions.SomaRuntimeException;
import com.smaato.soma.manager.AdManager;
import com.smaato.soma.response.AdResponse;

public class HtmlBannerContent extends BaseAdContent {
	/**
	 * Starts false; buildHtml sets it to true on every build.
	 */
	private boolean expanded = false;

	@Override
	protected final StringBuffer buildHtml(final AdContext adContext, final int width, final int height, final boolean successOrFailure) {
		try {
			StackTraceGuard.trace(new Object() {});
			setExpanded(true);
			StringBuffer buffer = new StringBuffer();

			buffer.append("<html>\n");
			buffer.append("    <head>\n");
			buffer.append("        <META name=\"viewport\" content=\"user-scalable=no\" />\n");
			// The .main div acts as a full-height table and .wrapper as its cell, so
			// vertical-align middle centers the ad vertically.
			buffer.append("        <style type=\"text/css\"> * {" +
					"   margin: 0px;" +
					"   padding: 0px;"  +
					"}" +
					"html, body {" +
					"    height: 100%;" +
					"}" +
					".main {" +
					"    height: 100%;" +
					"    width: 100%;" +
					"    display: table;" +
					"}" +
					".wrapper {" +
					"    display: table-cell;" +
					"    height: 100%;" +
					"    vertical-align: middle;" +
					"}"+
			"</style>");
			buffer.append("    </head>\n");

			buffer.append("<body align=\"center\" onClick=\"smaato_bridge.legacyExpand();\">\n");

			buffer.append("    <script src=\"https://cdn.adserver.example/oapi/js/ormma_bridge.js\" type=\"text/javascript\"></script>\n");
			buffer.append("    <script src=\"https://cdn.adserver.example/oapi/js/ormma.js\" type=\"text/javascript\"></script>\n");

			buffer.append("    <div class = \"main\"><div class = \"wrapper\">");

			AdResponse adResponse = AdManager.getInstance().getCurrentResponse();

			// prefer the content of the current response, fall back to the context's content
			if (adResponse != null && adResponse.getHtml() != null)
			{
				buffer.append(adResponse.getHtml());
			}
			else
			{
				buffer.append(adContext.getContent());
			}

			// Closes the wrapper and main divs opened above.
			buffer.append("    </div></div>");

			return buffer.append("</body>").append("</html>\n");
		} catch (RuntimeException e) {
			// Unchecked exceptions pass through unwrapped; checked ones are wrapped in
			// SomaRuntimeException below.
			throw e;
		} catch (Exception e) {
			throw sneakyThrow(new SomaRuntimeException(e));
		}
	}

	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
