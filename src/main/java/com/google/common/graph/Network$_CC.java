/*
 * Static helpers mapping predecessors and successors on a Network to its predecessors_2 and
 * successors_2 methods, passing the node unchanged and returning the Iterable.
 */
package com.google.common.graph;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(kind = 8, versionHash = "243627d9d8f22fba98645e5e6b879a983456ce8084cd9fca186e6ad8c4044209")
public final /* synthetic */ class Network$_CC<N, E> {
    public static Iterable $default$predecessors(Network network, Object obj) {
        return network.predecessors_2(obj);
    }

    public static Iterable $default$successors(Network network, Object obj) {
        return network.successors_2(obj);
    }
}
