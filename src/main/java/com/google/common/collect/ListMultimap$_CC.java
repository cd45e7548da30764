/*
 * Static helpers that each call the ListMultimap method of the same name (get, removeAll or
 * replaceValues), passing the key and values through untouched and returning the result typed as a
 * general Collection.
 */
package com.google.common.collect;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.util.Collection;

import javax.annotation.CheckForNull;

@SynthesizedClassV2(kind = 8, versionHash = "243627d9d8f22fba98645e5e6b879a983456ce8084cd9fca186e6ad8c4044209")
public final /* synthetic */ class ListMultimap$_CC<K, V> {
    public static Collection $default$get(ListMultimap listMultimap, @ParametricNullness Object obj) {
        return listMultimap.get(obj);
    }

    /**
     * The key is marked CheckForNull, so a null key is allowed through to removeAll; get and
     * replaceValues mark theirs ParametricNullness instead.
     */
    public static Collection $default$removeAll(ListMultimap listMultimap, @CheckForNull Object obj) {
        return listMultimap.removeAll(obj);
    }

    public static Collection $default$replaceValues(ListMultimap listMultimap, @ParametricNullness Object obj, Iterable iterable) {
        return listMultimap.replaceValues(obj, iterable);
    }
}
