/*
 * Supplies an empty HTML body for ads and starts ad requests: a content task is queued, then the
 * ad loader is asked to load the request with the context's request and targeting parameters.
 */
package com.smaato.soma.ads;

import com.smaato.soma.AdContext;
import com.smaato.soma.AdRequest2;
import com.smaato.soma.debug.StackTraceGuard;
import com.smaato.soma.exceptions.SomaRequestException;

public class BlankAdContent extends BaseAdContent {
	@Override
	protected StringBuffer buildHtml(final AdContext adContext, final int width, final int height, boolean successOrFailure) {
		return new StringBuffer("");
	}

	void requestAd(AdRequest2 adRequest) {
		try {
			StackTraceGuard.trace(new Object() {});
			execute((new ContentTasks(this)).new ContentTask());
			getAdLoader().loadAd(adRequest, getAdContext().getRequestParameters(), getAdContext().getTargetingParameters());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// Checked exceptions are wrapped in SomaRequestException and thrown unchecked, since
			// requestAd declares none.
			throw sneakyThrow(new SomaRequestException(e));
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
