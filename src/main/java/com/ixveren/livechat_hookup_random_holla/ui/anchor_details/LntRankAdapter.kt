/*
 * Binds ranking entries to rows of lnt_rank_list_item: avatar, nickname, score and place. The
 * place comes from the row's adapter position. The first three rows show it as a medal image, and
 * later rows show it as a number starting from 4.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_details

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BankResponse

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.lnt_rank_list_item.view.*

class LntRankAdapter(data: List<BankResponse.Data.Rank>) :
    BaseQuickAdapter<BankResponse.Data.Rank, LntRankAdapter.ViewHolder>(R.layout.lnt_rank_list_item, data) {

    inner class ViewHolder(view: View) : BaseViewHolder(view) {

        /**
         * Views are looked up once per holder, so convert only sets their contents.
         */
        val imgAvatar: CircleImageView = view.img_avatar
        val numTv: TextView = view.num_tv
        val numIv: ImageView = view.num_iv
        val userNameTv: TextView = view.user_name_tv
        val userFirNum: TextView = view.user_fir_num

    }

    override fun convert(helper: LntRankAdapter.ViewHolder?, item: BankResponse.Data.Rank?) {

        val profile = item!!.profile
        // A null or blank head URL shows the placeholder directly; for a real URL, Glide shows the
        // same drawable while loading and on error.
        if (!profile.head.isNullOrBlank()) {
            Glide.with(mContext).load(profile.head)
                .placeholder(R.drawable.img_holder_rank)
                .error(R.drawable.img_holder_rank)
                .into(helper!!.imgAvatar)
        } else {
            helper!!.imgAvatar.setImageResource(R.drawable.img_holder_rank)
        }

        helper.userNameTv.text = profile.nickname
        helper.numTv.text = (helper.adapterPosition+ 4).toString()
        helper.userFirNum.text = item.score.toString()

        // The first three places show a medal image instead of the number.
        when (helper.adapterPosition) {
            0 -> {
                helper.numTv.visibility = View.GONE
                helper.numIv.visibility = View.VISIBLE
                helper.numIv.setImageResource(R.drawable.one)
            }
            1 -> {
                helper.numTv.visibility = View.GONE
                helper.numIv.visibility = View.VISIBLE
                helper.numIv.setImageResource(R.drawable.two)
            }

            2 -> {
                helper.numTv.visibility = View.GONE
                helper.numIv.visibility = View.VISIBLE
                helper.numIv.setImageResource(R.drawable.three)
            }

            else -> {
                // Rows are recycled, so every branch sets the visibility of both views; a row that
                // showed a medal must show the number again. Example: adapterPosition 3 shows 4,
                // and adapterPosition 9 shows 10.
                helper.numTv.visibility = View.VISIBLE
                helper.numTv.text = (helper.adapterPosition+ 1).toString()
                helper.numIv.visibility = View.GONE
                helper.numIv.setImageResource(R.drawable.three)
            }

        }
    }

}
