/*
 * Serves a fixed list of fragments as pager pages; only the page on screen is resumed, and the
 * others stay at most started.
 */
package com.ixrator.doctor.exam.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ixrator.doctor.exam.base.BaseFragment

class ExamPagerAdapter(fm: FragmentManager, private val fragments: List<BaseFragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount() = fragments.size
}
