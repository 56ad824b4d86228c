// Stand-in for the Amazon Mobile Ads SDK's ad type: what listeners are told an event came from.
package com.amazon.device.ads;

public interface Ad {
}
