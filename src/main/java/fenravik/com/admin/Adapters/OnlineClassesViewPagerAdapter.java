package fenravik.com.admin.Adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of OnlineClassesActivity. The fragments are kept as added, so getItem hands back the very
 * instances the activity later passes results to, and each tab's title is the one given with it.
 */
public class OnlineClassesViewPagerAdapter extends FragmentPagerAdapter {
    List<Fragment> mfragments = new ArrayList<>();
    List<String> mtitles = new ArrayList<>();

    public OnlineClassesViewPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addfragment(Fragment fragment, String title) {
        mfragments.add(fragment);
        mtitles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mfragments.get(position);
    }

    @Override
    public int getCount() {
        return mfragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mtitles.get(position);
    }
}
