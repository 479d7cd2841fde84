/*
 * Lets a ViewPager host PillarContainer pages: each page's content is created when the page is
 * instantiated, and its listeners are removed when the page is destroyed.
 */
package com.soldador.support.pillar;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * PagerAdapter whose pages are PillarContainers: each page is placed in the pager when it is
 * instantiated and removed (with its listeners) when it is destroyed.
 */
public abstract class PillarContainerPagerAdapter extends PagerAdapter {

    public abstract PillarContainer getItem(int position);

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // getItem may return a cached container. Because removal cleared it, a reused container
        // gets fresh content when it is attached again.
        final PillarContainer lItem = getItem(position);
        lItem.attachToParent(container);
        return lItem;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((PillarContainer) object).removeFromParent();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The container is both the page's key object and the page's view.
        return view == object;
    }
}
