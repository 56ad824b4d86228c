// Stand-in for the Smaato SDK's debug tracer: logs, at verbose level, the method a marker object
// was created in.
package com.smaato.soma.debug;

import android.util.Log;

import java.lang.reflect.Method;

public final class StackTraceGuard {

    private StackTraceGuard() {
    }

    public static void trace(Object marker) {
        Method method = marker.getClass().getEnclosingMethod();
        if (method != null) {
            Log.v("SOMA", "in " + method.getDeclaringClass().getSimpleName() + "."
                    + method.getName());
        }
    }
}
