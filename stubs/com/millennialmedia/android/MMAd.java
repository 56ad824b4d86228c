// Stand-in for the Millennial Media SDK's ad type: what listeners are told an event came from.
package com.millennialmedia.android;

public interface MMAd {

    String getApid();
}
