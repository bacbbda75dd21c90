package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker pages, one fragment per group, with a title beside each (the folder name of a
 * downloaded group, "" for the others).
 */
public class StickerPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * fragments and titles are parallel lists; the add methods and clear keep their indices
     * matched.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public List<String> titles = new ArrayList<>();

    public StickerPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment) {
        addTitledFragment(fragment, "");
    }

    public void addTitledFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void clear() {
        fragments.clear();
        titles.clear();
    }

    /** The page whose title is name, or -1. */
    public int findPosition(String name) {
        // Titles need not be unique; the first match wins.
        return titles.indexOf(name);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
