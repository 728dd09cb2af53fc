/*
 * Shows each bucket file by its base name, the key after the last slash without its extension, so
 * lessons/intro.mp4 reads intro.
 */
package com.ixrator.doctor.exam.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixrator.doctor.exam.R
import com.ixrator.doctor.exam.oss.FileItem

class SpeakerAdapter(data: MutableList<FileItem>) : BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_speaker, data) {
    override fun convert(holder: BaseViewHolder, item: FileItem) {
        holder.setText(R.id.tv_name, item.baseName)
    }
}
