/*
 * Styles link text in a fixed green with no underline; its click handler does nothing.
 */
package com.ixrator.doctor.exam.activity

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class LinkClickSpan internal constructor() : ClickableSpan() {
    override fun onClick(view: View) {
    }

    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.isUnderlineText = false
        textPaint.color = Color.parseColor("#00ce88")
    }
}
