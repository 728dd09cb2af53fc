/*
 * Reserves a strip of the given height after each child and paints it in the given colour, below
 * the child for orientation 0 and to its right otherwise.
 */
package com.ixrator.doctor.exam.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gap of the given height and colour under each item (orientation 0) or beside it (any other value).
 */
class DividerItemDecoration(context: Context, private val orientation: Int, private val height: Int, color: Int) :
    RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The offset makes room for the strip so items do not cover it.
        if (orientation == 0) outRect.set(0, 0, 0, height) else outRect.set(0, 0, height, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (orientation == 0) {
                // With height 2 and a child bottom of 100, the strip spans y 100 to 102 across the
                // child's width.
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + height).toFloat(), paint)
            } else {
                c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + height).toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }
}
