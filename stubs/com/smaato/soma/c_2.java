// Stand-in for the Smaato SDK's ad source type: the banner that a receive result comes from.
package com.smaato.soma;

public interface c_2 {
}
