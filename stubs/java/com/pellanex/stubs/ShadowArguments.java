/* Stand-in (Robolectric shadow) for a part of React Native that needs the host's native bridge. */
package com.pellanex.stubs;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow: Arguments.createMap()/createArray() build WritableNativeMap/Array, whose static
 * initializer loads libreactnativejni (no such library for the JVM). Registered for every test in
 * robolectric.properties (shadows=...).
 */
@Implements(Arguments.class)
public class ShadowArguments {
  @Implementation
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  @Implementation
  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }
}
