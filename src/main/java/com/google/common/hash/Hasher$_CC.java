/*
 * Static helpers, one for each kind of value a Hasher accepts, that each feed the argument to the
 * given Hasher and return its result typed as a PrimitiveSink. Values reach the hasher unchanged
 * and in call order, so calling several helpers on one hasher feeds it in that same order. The
 * three putBytes overloads take a ByteBuffer, a whole array, or an array plus two ints.
 */
package com.google.common.hash;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

@SynthesizedClassV2(kind = 8, versionHash = "243627d9d8f22fba98645e5e6b879a983456ce8084cd9fca186e6ad8c4044209")
public final /* synthetic */ class Hasher$_CC {
    public static PrimitiveSink $default$putBoolean(Hasher hasher, boolean z) {
        return hasher.putBoolean(z);
    }

    /**
     * Unlike the other helpers, this one does not call a method of the same name; it calls
     * putByte_2 on the hasher.
     */
    public static PrimitiveSink $default$putByte(Hasher hasher, byte b) {
        return hasher.putByte_2(b);
    }

    public static PrimitiveSink $default$putBytes(Hasher hasher, ByteBuffer byteBuffer) {
        return hasher.putBytes(byteBuffer);
    }

    public static PrimitiveSink $default$putBytes(Hasher hasher, byte[] bArr) {
        return hasher.putBytes(bArr);
    }

    /**
     * The two int arguments are passed through in the same order with no range check here, so any
     * bounds rule is left to the hasher's own putBytes.
     */
    public static PrimitiveSink $default$putBytes(Hasher hasher, byte[] bArr, int i, int i2) {
        return hasher.putBytes(bArr, i, i2);
    }

    public static PrimitiveSink $default$putChar(Hasher hasher, char c) {
        return hasher.putChar(c);
    }

    public static PrimitiveSink $default$putDouble(Hasher hasher, double d) {
        return hasher.putDouble(d);
    }

    public static PrimitiveSink $default$putFloat(Hasher hasher, float f) {
        return hasher.putFloat(f);
    }

    public static PrimitiveSink $default$putInt(Hasher hasher, int i) {
        return hasher.putInt(i);
    }

    public static PrimitiveSink $default$putLong(Hasher hasher, long j) {
        return hasher.putLong(j);
    }

    public static PrimitiveSink $default$putShort(Hasher hasher, short s) {
        return hasher.putShort(s);
    }

    /**
     * The Charset is passed along with the text, so the hasher's putString decides how the
     * characters become bytes.
     */
    public static PrimitiveSink $default$putString(Hasher hasher, CharSequence charSequence, Charset charset) {
        return hasher.putString(charSequence, charset);
    }

    /**
     * No Charset is passed here; the characters go to putUnencodedChars exactly as given.
     */
    public static PrimitiveSink $default$putUnencodedChars(Hasher hasher, CharSequence charSequence) {
        return hasher.putUnencodedChars(charSequence);
    }
}
