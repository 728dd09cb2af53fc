/*
 * Binds a news item's title and description and loads its picture with Glide.
 */
package com.ixrator.doctor.exam.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixrator.doctor.exam.R
import com.ixrator.doctor.exam.entity.ApiConfig
import com.ixrator.doctor.exam.entity.KaosModel

/**
 * News rows; pictures are paths on the news site.
 */
class HomeAdapter(data: MutableList<KaosModel>) : BaseQuickAdapter<KaosModel, BaseViewHolder>(R.layout.item_news, data) {
    override fun convert(holder: BaseViewHolder, item: KaosModel) {
        holder.setText(R.id.tv_title, item.title).setText(R.id.tv_desc, item.desc)
        // The picture address is ApiConfig.newsUrl with item.pic appended as is, so no slash is
        // added between them.
        Glide.with(context).load(ApiConfig.newsUrl + item.pic).into(holder.getView<ImageView>(R.id.iv_pic))
    }
}
