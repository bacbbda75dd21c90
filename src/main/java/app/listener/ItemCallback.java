/*
 * Callback interface that reports an action, identified by actionId, on a PipLayer and an
 * ImageFilter item.
 */
package app.listener;

import app.model.PipLayer;

import lib.filter.base.ImageFilter;

public interface ItemCallback {
    void onItemAction(PipLayer pipLayer, ImageFilter item, int actionId);
}
