/*
 * Binds each category row and builds one text row per paper inside it. The paper container is
 * shown only for positions held in the expanded set, and tapping a paper row starts
 * ExerciseActivity for that paper.
 */
package com.ixrator.doctor.exam.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixrator.doctor.exam.R
import com.ixrator.doctor.exam.activity.ExerciseActivity
import com.ixrator.doctor.exam.entity.TmsModel
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Category rows that expand to their papers; a paper row opens ExerciseActivity on that paper.
 */
class ChapterAdapter(data: MutableList<TmsModel>) : BaseQuickAdapter<TmsModel, BaseViewHolder>(R.layout.item_chapter, data) {
    /**
     * Holds the adapter positions whose paper list is open. toggleExpand and collapseAll change
     * it, and convert reads it.
     */
    private val expanded = HashSet<Int>()

    fun toggleExpand(position: Int) {
        // Removes the position if present, else adds it, then rebinds only that row so convert
        // applies the new visibility.
        if (!expanded.remove(position)) expanded.add(position)
        notifyItemChanged(position)
    }

    fun collapseAll() {
        expanded.clear()
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: TmsModel) {
        holder.setText(R.id.tv_name, item.name)
        val papers = holder.getView<LinearLayout>(R.id.ll_papers)
        // Recycled holders still carry rows from the item they showed before, so the container is
        // emptied first.
        papers.removeAllViews()
        papers.visibility = if (expanded.contains(holder.layoutPosition)) View.VISIBLE else View.GONE
        for (paper in item.papers) {
            val row = TextView(context)
            row.text = paper.name
            row.setPadding(48, 24, 24, 24)
            row.setOnClickListener {
                // For paper id 7 the extras are its name as title, the query text
                // "jsonbasemodel_id = 7" and the id itself.
                AnkoInternals.internalStartActivity(context, ExerciseActivity::class.java, arrayOf("title" to paper.name,
                    "querystr" to "jsonbasemodel_id = ${paper.id}", "jsonbasemodel_id" to paper.id))
            }
            papers.addView(row)
        }
    }
}
