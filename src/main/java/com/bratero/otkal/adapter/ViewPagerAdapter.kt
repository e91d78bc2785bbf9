/*
 * Serves a list of fragments to a ViewPager; a null list yields zero pages.
 */
package com.bratero.otkal.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

class ViewPagerAdapter(
    fragmentManager: FragmentManager,
    private val tabFragment: List<Fragment>?
) :
    FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return tabFragment!![position]
    }

    override fun getCount(): Int {
        return tabFragment?.size ?: 0
    }

    /**
     * Ids come from each fragment's hashCode, and getItemPosition always returns POSITION_NONE. As
     * a result, notifyDataSetChanged drops every page, and a new fragment instance gets its own id
     * and tag.
     */
    override fun getItemId(position: Int): Long {
        return tabFragment!![position].hashCode().toLong()
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
