package app.helper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.editor.EditorFragment;

/**
 * Adds fragments to the activity's containers and finds them again.
 */
public class DialogHelper {

    public static EditorFragment showEditorFragment(FragmentActivity activity, int containerId, boolean allowStateLoss) {
        EditorFragment fragment = new EditorFragment();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(containerId, fragment, EditorFragment.TAG);
        if (allowStateLoss) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
        return fragment;
    }

    public static EditorFragment findEditorFragment(FragmentActivity activity) {
        return (EditorFragment) activity.getSupportFragmentManager().findFragmentByTag(EditorFragment.TAG);
    }
}
