/*
 * Declares a callback that receives two int values whenever the pair they form changes.
 */
package com.brarolia.sbpf.listener;

public interface ShareView {
    void onPairChanged(int item1, int item2);
}
