// Stand-in for the Smaato SDK's banner dimension setting: the plain banner the caller picks.
package com.smaato.soma;

public enum b_2 {
    DEFAULT
}
