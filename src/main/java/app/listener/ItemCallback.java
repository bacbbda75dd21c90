package app.listener;

import app.layer.PipLayer;

import f.k.a.e.a_2;

/**
 * Reports an action with the given id taken on an item belonging to a PipLayer.
 */
public interface ItemCallback {
    void onItemAction(PipLayer pipLayer, a_2 item, int actionId);
}
