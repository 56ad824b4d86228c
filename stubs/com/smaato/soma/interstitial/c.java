// Stand-in for the Smaato SDK's interstitial listener: a() failed to load, b() ready to show,
// c() will close, d() will open the landing page, e() will show.
package com.smaato.soma.interstitial;

public interface c {

    void a();

    void b();

    void c();

    void d();

    void e();
}
