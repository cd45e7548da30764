// Stand-in for the Code Scanner library's (com.budiyev.android:code-scanner, not served by any registry) scanner.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Decodes the frames of its view with ZXing while the preview runs, in the asked formats. */
public class CodeScanner {
    public static final int CAMERA_BACK = -1;
    public static final int CAMERA_FRONT = -2;
    public static final List<BarcodeFormat> ALL_FORMATS = Arrays.asList(BarcodeFormat.values());

    private int camera = CAMERA_BACK;
    private List<BarcodeFormat> formats = ALL_FORMATS;
    private DecodeCallback decodeCallback;
    private boolean previewActive;

    public CodeScanner(Context context, CodeScannerView view) {
        view.scanner = this;
    }

    public int getCamera() { return camera; }

    public void setCamera(int camera) { this.camera = camera; }

    public List<BarcodeFormat> getFormats() { return formats; }

    public void setFormats(List<BarcodeFormat> formats) { this.formats = formats; }

    public DecodeCallback getDecodeCallback() { return decodeCallback; }

    public void setDecodeCallback(DecodeCallback decodeCallback) { this.decodeCallback = decodeCallback; }

    public boolean isPreviewActive() { return previewActive; }

    /**
     * This only marks the preview as running. The library's startPreview opens the camera, but
     * here frames arrive only through CodeScannerView.onFrame.
     */
    public void startPreview() { previewActive = true; }

    public void stopPreview() { previewActive = false; }

    public void releaseResources() { previewActive = false; }

    void decode(Bitmap frame) {
        if (!previewActive || decodeCallback == null) return;
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels))), hints);
            // The callback runs on the thread that handed in the frame, whereas the library calls
            // it from its own decoding thread.
            decodeCallback.onDecoded(result);
        } catch (NotFoundException e) {
            // no code in this frame: the preview goes on
        }
    }
}
