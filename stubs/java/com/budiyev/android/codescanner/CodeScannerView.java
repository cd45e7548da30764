// Stand-in for the Code Scanner library's (com.budiyev.android:code-scanner, not served by any registry) preview view.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The camera preview area. There is no camera under the stand-in: frames are handed in by {@link #onFrame}. */
public class CodeScannerView extends FrameLayout {
    CodeScanner scanner;

    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A camera frame: decoded by the scanner bound to this view while its preview runs. */
    public void onFrame(Bitmap frame) {
        if (scanner != null) scanner.decode(frame);
    }
}
