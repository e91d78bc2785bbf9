// CommonPageAdapter: the question pager adapter.
package com.bratero.otkal.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pages the given fragments, handing back the same instances, so callers may cast and use them.
 * The state adapter lets pages far from the current one release their views.
 */
class CommonPageAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
    FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
