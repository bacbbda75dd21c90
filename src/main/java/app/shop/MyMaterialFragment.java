/*
 * Each time its view is created, builds a plain text list of the names of catalogue items with
 * status 2 from MediaCatalog.materialCache, and wires the close button to onClose.
 */
package app.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.material.StickerItem;
import app.util.MediaCatalog;
import luxury.art.heart.camera.selfie.R;

/**
 * The user's downloaded materials (catalogue items of status 2). Its close button runs onClose.
 */
public class MyMaterialFragment extends Fragment {

    public Runnable onClose;

    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_material, container, false);
        List<String> names = new ArrayList<>();
        // With no cache or no items, the list is simply empty.
        if (MediaCatalog.materialCache != null && MediaCatalog.materialCache.getItems() != null) {
            for (StickerItem item : MediaCatalog.materialCache.getItems()) {
                if (item.getStatus() == 2) {
                    names.add(item.getName());
                }
            }
        }
        ((ListView) view.findViewById(R.id.lvMyMaterial)).setAdapter(
                new ArrayAdapter<>(getActivity(), R.layout.item_my_material, names));
        view.findViewById(R.id.btnMyMaterialClose).setOnClickListener(v -> {
            // If onClose is unset, the close button does nothing; it has to be set before the tap,
            // as DialogHelper.showInContainer does.
            if (onClose != null) {
                onClose.run();
            }
        });
        return view;
    }
}
