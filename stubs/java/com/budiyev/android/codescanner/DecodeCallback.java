// Stand-in for the Code Scanner library's (com.budiyev.android:code-scanner, not served by any registry) decode callback.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

/** Told of each code found in a preview frame. */
public interface DecodeCallback {
    void onDecoded(Result result);
}
