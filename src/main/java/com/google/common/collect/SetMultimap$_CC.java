/*
 * Static helpers that each call the SetMultimap method of the same name and return its result
 * declared as a Collection. Key and value arguments pass through in the same order, so the map's
 * own rules decide what happens to missing or null keys.
 */
package com.google.common.collect;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.util.Collection;

import javax.annotation.CheckForNull;

@SynthesizedClassV2(kind = 8, versionHash = "243627d9d8f22fba98645e5e6b879a983456ce8084cd9fca186e6ad8c4044209")
public final /* synthetic */ class SetMultimap$_CC<K, V> {
    /**
     * entries takes no argument; its result is widened to Collection in the same way as the other
     * three.
     */
    public static Collection $default$entries(SetMultimap setMultimap) {
        return setMultimap.entries();
    }

    public static Collection $default$get(SetMultimap setMultimap, @ParametricNullness Object obj) {
        return setMultimap.get(obj);
    }

    public static Collection $default$removeAll(SetMultimap setMultimap, @CheckForNull Object obj) {
        return setMultimap.removeAll(obj);
    }

    public static Collection $default$replaceValues(SetMultimap setMultimap, @ParametricNullness Object obj, Iterable iterable) {
        return setMultimap.replaceValues(obj, iterable);
    }
}
