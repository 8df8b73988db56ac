/*
 * Feeds a view pager from a list of fragments, in the order addFragment receives them. getItem and
 * getCount read that list, and updateAnimation walks it to move on only the pages that are
 * AnimatedAdviceFragment instances.
 */
package com.zensavo.bodypartner.legacy.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zensavo.bodypartner.legacy.fragments.AnimatedAdviceFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of advice pages, in the order they are added.
 */
public class AdvicesAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();

    public AdvicesAdapter(FragmentManager fm) {
        // With this behaviour only the page on screen reaches the resumed state; the pages beside
        // it stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Moves the animated pages to their next image.
     */
    public void updateAnimation() {
        for (Fragment fragment : mFragments) {
            // Pages whose view is not created yet or already destroyed are skipped, so updateImage
            // only runs on a page that has a view.
            if (fragment instanceof AnimatedAdviceFragment && fragment.getView() != null) {
                ((AnimatedAdviceFragment) fragment).updateImage();
            }
        }
    }
}
