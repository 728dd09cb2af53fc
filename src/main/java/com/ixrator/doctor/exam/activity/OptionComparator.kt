/*
 * Orders option indexes ascending for the reveal handler's answer text.
 */
package com.ixrator.doctor.exam.activity

internal object OptionComparator : Comparator<Int> {
    override fun compare(s1: Int, s2: Int): Int {
        return s1 - s2
    }
}
