/*
 * Click listener that ignores every click; ExerciseActivity attaches it to tv_idle.
 */
package com.ixrator.doctor.exam.activity

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        // no-op
    }
}
