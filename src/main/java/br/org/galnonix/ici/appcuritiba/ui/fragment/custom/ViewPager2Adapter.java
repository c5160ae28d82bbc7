/*
 * Feeds a ViewPager2 from a list of ready fragment instances: the page count is the list size, and
 * page n is the nth instance added.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.custom;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Páginas de um ViewPager2 na ordem em que foram adicionadas: a primeira adicionada é a página 0.
 */
public class ViewPager2Adapter extends FragmentStateAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public ViewPager2Adapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    /**
     * Nothing is notified here, so the pager sees only pages added before it reads the count,
     * unless the caller notifies it.
     */
    public void addFragments(Fragment fragment) {
        fragments.add(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
