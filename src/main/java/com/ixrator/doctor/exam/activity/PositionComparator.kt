/*
 * Orders selected option indexes ascending before multiple-choice answers are graded.
 */
package com.ixrator.doctor.exam.activity

internal object PositionComparator : Comparator<Int> {
    override fun compare(s1: Int, s2: Int): Int {
        return s1 - s2
    }
}
