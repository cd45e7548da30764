/*
 * Static helpers for get, removeAll and replaceValues on a SortedSetMultimap, each offered twice.
 * The unsuffixed form declares a Collection and the _2 form declares a Set, yet both make the
 * identical call on the multimap.
 */
package com.google.common.collect;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.util.Collection;
import java.util.Set;

import javax.annotation.CheckForNull;

@SynthesizedClassV2(kind = 8, versionHash = "243627d9d8f22fba98645e5e6b879a983456ce8084cd9fca186e6ad8c4044209")
public final /* synthetic */ class SortedSetMultimap$_CC<K, V> {
    public static Collection $default$get(SortedSetMultimap sortedSetMultimap, @ParametricNullness Object obj) {
        return sortedSetMultimap.get(obj);
    }

    /**
     * For a key k, $default$get(m, k) and $default$get_2(m, k) return the same object from
     * m.get(k); only the static type seen by the caller differs.
     */
    public static Set $default$get_2(SortedSetMultimap sortedSetMultimap, @ParametricNullness Object obj) {
        return sortedSetMultimap.get(obj);
    }

    public static Collection $default$removeAll(SortedSetMultimap sortedSetMultimap, @CheckForNull Object obj) {
        return sortedSetMultimap.removeAll(obj);
    }

    /**
     * As with get, the removed values come back under a Set type here and under a Collection type
     * in the unsuffixed form.
     */
    public static Set $default$removeAll_2(SortedSetMultimap sortedSetMultimap, @CheckForNull Object obj) {
        return sortedSetMultimap.removeAll(obj);
    }

    public static Collection $default$replaceValues(SortedSetMultimap sortedSetMultimap, @ParametricNullness Object obj, Iterable iterable) {
        return sortedSetMultimap.replaceValues(obj, iterable);
    }

    public static Set $default$replaceValues_2(SortedSetMultimap sortedSetMultimap, @ParametricNullness Object obj, Iterable iterable) {
        return sortedSetMultimap.replaceValues(obj, iterable);
    }
}
