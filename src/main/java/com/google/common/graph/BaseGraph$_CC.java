/*
 * Static helpers that answer predecessors and successors for a BaseGraph by calling its
 * predecessors_2 and successors_2 methods with the same node and returning the resulting Iterable.
 */
package com.google.common.graph;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(kind = 8, versionHash = "243627d9d8f22fba98645e5e6b879a983456ce8084cd9fca186e6ad8c4044209")
public final /* synthetic */ class BaseGraph$_CC<N> {
    public static Iterable $default$predecessors(BaseGraph baseGraph, Object obj) {
        return baseGraph.predecessors_2(obj);
    }

    public static Iterable $default$successors(BaseGraph baseGraph, Object obj) {
        return baseGraph.successors_2(obj);
    }
}
