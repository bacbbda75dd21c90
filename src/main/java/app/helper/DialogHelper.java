/*
 * Creates the editor, premium, preview and my-materials fragments, places each in a container of
 * the activity's support FragmentManager under a fixed tag, and looks it up again by that tag.
 * Each show method and its find partner must use the same tag string, so changing one means
 * changing the other.
 */
package app.helper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import app.editor.EditorFragment;
import app.editor.PremiumDialogFragment;
import app.editor.PreviewFragment;
import app.material.StickerItem;
import app.shop.MyMaterialFragment;

/**
 * Adds fragments to the activity's containers and finds them again.
 */
public class DialogHelper {

    /**
     * Replaces whatever the container holds with a new editor fragment and returns that instance
     * at once, before the transaction has run.
     */
    public static EditorFragment showEditorFragment(FragmentActivity activity, int containerId, boolean allowStateLoss) {
        EditorFragment fragment = new EditorFragment();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(containerId, fragment, EditorFragment.TAG);
        // commit throws IllegalStateException once the activity has saved its state, while
        // commitAllowingStateLoss goes ahead but the change can be lost on restore.
        if (allowStateLoss) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
        return fragment;
    }

    /**
     * Returns null when no fragment carries the tag, including right after a show call, because
     * commits run later on the main thread.
     */
    public static EditorFragment findEditorFragment(FragmentActivity activity) {
        return (EditorFragment) activity.getSupportFragmentManager().findFragmentByTag(EditorFragment.TAG);
    }

    public static void showPremiumDialog(FragmentActivity activity, int containerId, boolean lightBg,
                                         PremiumDialogFragment.CloseListener listener) {
        PremiumDialogFragment fragment = PremiumDialogFragment.newInstance(lightBg);
        fragment.setCloseListener(listener);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, "PremiumDialogFragment").commitAllowingStateLoss();
    }

    public static PremiumDialogFragment findPremiumDialog(FragmentActivity activity) {
        return (PremiumDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PremiumDialogFragment");
    }

    public static void showPreview(FragmentActivity activity, int containerId, List<StickerItem> items, int position,
                                   boolean isFrame) {
        PreviewFragment fragment = PreviewFragment.newInstance(position, isFrame);
        fragment.setPreviewItems(items);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, "PreviewFragment").commitAllowingStateLoss();
    }

    public static PreviewFragment findPreviewFragment(FragmentActivity activity) {
        return (PreviewFragment) activity.getSupportFragmentManager().findFragmentByTag("PreviewFragment");
    }

    /** Shows the user's materials over the container's content; onClose is its close action. */
    public static void showInContainer(FragmentActivity activity, int containerId, Runnable onClose) {
        MyMaterialFragment fragment = new MyMaterialFragment();
        fragment.setOnClose(onClose);
        // Unlike the other show methods this one adds instead of replacing, so the list sits above
        // the container's current fragment, and a second call stacks another instance under the
        // same tag.
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, "MyMaterialFragment").commitAllowingStateLoss();
    }

    public static MyMaterialFragment findMyMaterialFragment(FragmentActivity activity) {
        return (MyMaterialFragment) activity.getSupportFragmentManager().findFragmentByTag("MyMaterialFragment");
    }
}
