/*
 * Drives periodic banner refresh. register adds a weak reference to a container and starts the
 * loop on the first registration. Each message 4 calls refresh on every live container, then posts
 * itself again after refreshInterval seconds. Cleared references stay in the list but are skipped.
 */
package com.adapter.smaato;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class RefreshHandler extends Handler {

	private boolean started;
	private Vector<WeakReference<BannerContainer>> containers = new Vector<WeakReference<BannerContainer>>();

	public void register(BannerContainer layout) {
		containers.add(new WeakReference<BannerContainer>(layout));
		if (!started) {
			startLoop();
			started = true;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4:
			Log.e("REFRESH_HANDLER", "SIZE=" + containers.size());
			for (int i = 0; i < containers.size(); i++) {
				WeakReference<BannerContainer> reference = containers.get(i);
				if (reference != null) {
					BannerContainer layout = reference.get();
					if (layout != null) {
						layout.refresh();
					}
				}
			}
			// The delay is in milliseconds: the default of 20 gives 20000 ms, and a changed static
			// refreshInterval takes effect from the next tick.
			sendEmptyMessageDelayed(4, AbstractAdAdapter.refreshInterval * 1000);
			break;
		default:
			break;
		}

	}

	public void startLoop() {
		sendEmptyMessage(4);
	}
}
