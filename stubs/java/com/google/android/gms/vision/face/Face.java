// Stand-in for Play services Vision (not served here): a detected face.
package com.google.android.gms.vision.face;

public class Face {
}
