/*
 * One static list of layers is shared by every caller in the process; add and clear change it in
 * place, and getLayers hands out copies.
 */
package app.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.model.PipLayer;

/**
 * The layers of the filter strip, kept in memory.
 */
public class PipRepository {
    static final List<PipLayer> layers = new ArrayList<>();

    public static void clear() {
        layers.clear();
    }

    public static void add(PipLayer layer) {
        layers.add(layer);
    }

    public static List<PipLayer> getLayers(Context context) {
        // A copy, so a later add or clear does not change the returned list and edits to it do not
        // reach the store; the layer objects themselves are shared.
        return new ArrayList<>(layers);
    }
}
