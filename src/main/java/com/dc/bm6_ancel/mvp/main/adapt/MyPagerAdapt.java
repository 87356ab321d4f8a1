/*
 * Feeds ViewPager2 a list of BaseFragment pages. createFragment returns the list's instance at the
 * requested position and getItemCount reports the list size, so page count and order follow the
 * list passed to either constructor.
 */
package com.dc.bm6_ancel.mvp.main.adapt;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dc.bm6_ancel.mvp.base.BaseFragment;

import java.util.List;

public class MyPagerAdapt extends FragmentStateAdapter {

    /**
     * Held by reference, not copied; a position outside it makes createFragment throw
     * IndexOutOfBoundsException.
     */
    public List<BaseFragment> fragments;

    public MyPagerAdapt(@NonNull FragmentActivity fragmentActivity, List<BaseFragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    public MyPagerAdapt(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<BaseFragment> fragments) {
        super(fragmentManager, lifecycle);
        this.fragments = fragments;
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
