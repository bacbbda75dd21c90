package art.luxury.activity;

import android.content.res.AssetManager;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.TreeSet;

/**
 * Robolectric lists the files of an asset folder's sub-folders ("dots/dot_1.png") where Android
 * lists the sub-folders themselves ("dots"), sorted by name; this gives Android's answer.
 */
@Implements(value = AssetManager.class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        TreeSet<String> names = new TreeSet<>();
        for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
            // Both "dots/dot_1.png" and "dots/dot_2.png" become "dots", and the TreeSet drops the
            // duplicate and sorts. A name with no "/" stays whole.
            names.add(name.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }
}
