// Stand-in for the Smaato SDK's banner ad listener: told the result of each banner request.
package com.smaato.soma;

public interface d_2 {

    void a(c_2 ad, t result);
}
