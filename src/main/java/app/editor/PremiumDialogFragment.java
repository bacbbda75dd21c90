/*
 * Inflates the premium screen and stores the lightBg flag from newInstance in its arguments.
 * closeDialog first notifies the optional CloseListener, then removes this fragment through the
 * host activity's support fragment manager, so it needs activity, which onCreateView assigns. The
 * removal uses commitAllowingStateLoss, so it goes ahead even after the host has saved its state.
 */
package app.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import art.luxury.mainHome.AppController;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import luxury.art.heart.camera.selfie.R;

public class PremiumDialogFragment extends Fragment {



    public FragmentActivity activity;

    public CloseListener closeListener;

    public static PremiumDialogFragment newInstance(boolean lightBg) {
        Bundle args = new Bundle();
        args.putBoolean("lightBg", lightBg);
        PremiumDialogFragment fragment = new PremiumDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Always returns true; throws if called before onCreateView has set activity.
     */
    public boolean closeDialog() {
        if (closeListener != null) {
            closeListener.onClose();
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
        return true;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View  mView = inflater.inflate(R.layout.fragment_buy_premium_dialog, container, false);
        // Kept for closeDialog, which needs the host's fragment manager.
        activity = getActivity();
        AppController appController = (AppController) activity.getApplication();





        return mView;
    }

    /**
     * Optional; closeDialog skips the notification when this is null.
     */
    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface CloseListener {
        void onClose();
    }
}
