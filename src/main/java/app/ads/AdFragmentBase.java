/*
 * Declares the two setters hosts use to configure an ad fragment.
 */
package app.ads;

import androidx.fragment.app.Fragment;

public abstract class AdFragmentBase extends Fragment {

    public abstract void enableServerAds();

    public abstract void setCornerRadius(int r);

}
