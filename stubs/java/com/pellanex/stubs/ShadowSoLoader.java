/* Stand-in (Robolectric shadow) for a part of React Native that needs the host's native bridge. */
package com.pellanex.stubs;

import android.content.Context;
import com.facebook.soloader.SoFileLoader;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow: SoLoader.init(context, false) in Application.onCreate throws under Robolectric
 * (NullPointerException in ApplicationSoSource.<init>: ApplicationInfo.nativeLibraryDir is null), which
 * fails every test. All init overloads end in this one; it switches SoLoader to its own test mode
 * (a NoopSoSource: loadLibrary() returns true and loads nothing).
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
  @Implementation
  protected static void init(Context context, int flags, SoFileLoader soFileLoader, String[] denyRegisterList) {
    SoLoader.setInTestMode();
  }
}
