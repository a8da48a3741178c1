/*
 * Pager adapter filled page by page. addPage stores a title, a fragment class and an argument
 * bundle in parallel arrays sized up front. getItem creates a new fragment of the stored class
 * with those arguments whenever the pager asks for one.
 */
package com.ixtebex.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

public class DefaultFragmentPagerAdapter extends FragmentPagerAdapter {
    private final Context context;

    private CharSequence[] titles;
    private Class[] fragmentClasses;
    private Bundle[] fragmentArgs;
    private int count;

    public DefaultFragmentPagerAdapter(FragmentActivity activity, int totalPages) {
        super(activity.getSupportFragmentManager());
        this.context = activity;
        this.count = 0;
        this.titles = new CharSequence[totalPages];
        this.fragmentClasses = new Class[totalPages];
        this.fragmentArgs = new Bundle[totalPages];
    }

    public void addPage(CharSequence title, Class fragmentClass, Bundle args) {
        // count is both the next free slot and the page count; calling addPage more than
        // totalPages times throws ArrayIndexOutOfBoundsException.
        this.titles[this.count] = title;
        this.fragmentClasses[this.count] = fragmentClass;
        this.fragmentArgs[this.count] = args;
        this.count += 1;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Fragment getItem(int position) {
        // Fragment.instantiate builds the fragment by class name through its no-argument
        // constructor and attaches the stored bundle as its arguments.
        return Fragment.instantiate(this.context, this.fragmentClasses[position].getName(), this.fragmentArgs[position]);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }
}
