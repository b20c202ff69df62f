/*
 * Fills each hot_item row of the anchor list from one anchor entry: avatar, presence icon, country
 * name and flag, ranking badge, name with age, and per-minute price. The ViewHolder looks up the
 * row's views once, and BaseQuickAdapter calls convert for each position to write values into
 * them. Everything except the price comes from the anchor's profile. The country flag is found at
 * runtime by looking up a mipmap resource whose name is the country code.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_square.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorListResponse
import java.lang.reflect.Field

class SquareAdapter(data: List<AnchorListResponse.Data.Anchors>) :
    BaseQuickAdapter<AnchorListResponse.Data.Anchors, SquareAdapter.ViewHolder>(R.layout.hot_item, data) {
    /**
     * Caches every view of the hot_item layout when the holder is created, so convert only has to
     * assign values and never searches the view tree.
     */
    inner class ViewHolder(itemView: View) :BaseViewHolder(itemView) {
        val hotItem:ImageView = itemView.findViewById(R.id.hot_item)
        val anchorStadus: ImageView = itemView.findViewById(R.id.anchor_stadus)
        val nameAgeTv: TextView = itemView.findViewById<TextView>(R.id.name_age)
        val countryTv: TextView = itemView.findViewById<TextView>(R.id.country_tv)
        val preMinTv: TextView = itemView.findViewById<TextView>(R.id.pre_min_tv)
        val countryIv: AppCompatImageView = itemView.findViewById<AppCompatImageView>(R.id.country_iv)
        val countryView: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.country_view)
        val listNumView: LinearLayoutCompat = itemView.findViewById<LinearLayoutCompat>(R.id.list_num_view)
        val listTopNum: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.list_top_num)
    }

    override fun convert(holder: ViewHolder?, item: AnchorListResponse.Data.Anchors?) {
       // All the views in this block depend on profile; when profile is null they keep whatever
       // they were last bound with in a recycled holder.
       item!!.profile?.let {
            // A null or blank head URL sets the placeholder directly with no Glide request;
            // otherwise the placeholder shows while the image loads and again if loading fails.
            if (it.head.isNullOrBlank()) {
                holder!!.hotItem.setImageResource(R.drawable.img_place_holder)
            } else {
                Glide.with(mContext)
                    .load(it.head)
                    .placeholder(R.drawable.img_place_holder)
                    .error(R.drawable.img_place_holder)
                    .into(holder!!.hotItem)
            }

            // Busy is checked first, so an anchor that is both busy and online gets the busy icon.
            if(item.is_busy){
                holder.anchorStadus.setImageResource(R.drawable.busy)
            }else{
                if(item.is_online){
                    holder.anchorStadus.setImageResource(R.drawable.online)
                }else{
                    holder.anchorStadus.setImageResource(R.drawable.offline)
                }
            }

            // A null location goes to the elvis block below, which shows the secrecy text and the
            // generic local_icon, just as a blank country or country code does.
            it.location?.let {
                if(it.country.isNullOrBlank()){
                    holder.countryTv.text = mContext.getString(R.string.secrecy)
                }else{
                    holder.countryTv.text = it.country
                }
                if(it.country_code.isNullOrBlank()){
                    holder.countryIv.setImageResource(R.drawable.local_icon)
                }else{
                    holder.countryView.visibility = View.VISIBLE
                    // Lowercasing matches the resource field names, so "US" becomes "us".
                    var ccStr = it.country_code!!.lowercase()
                    // Flag icons are mipmaps named by country code; "do" is a Java keyword, so its flag is "df"
                    if(ccStr == "do"){
                        ccStr = "df"
                    }
                    // Reflection reads the static int field named ccStr from the app's R.mipmap
                    // class, and that int is the resource id; for a static field the argument to
                    // get is ignored. Any failure, such as no flag for the code, falls back to
                    // local_icon.
                    try {
                        val mipmapClass: Class<*> =
                            Class.forName(mContext.packageName + ".R\$mipmap")
                        val flagField: Field = mipmapClass.getField(ccStr)
                        holder.countryIv.setImageResource(flagField.get(mipmapClass) as Int)
                    } catch (e: Exception) {
                        holder.countryIv.setImageResource(R.drawable.local_icon)
                    }
                }
            }?:let {
                holder.countryTv.text = mContext.getString(R.string.secrecy)
                holder.countryIv.setImageResource(R.drawable.local_icon)
            }

            // Badge rules: top 0 hides it, 1 to 3 uses list_num, 4 to 10 uses list_num_other, and
            // above 10 hides it even though the text was set. For example, top 7 shows the top
            // string, a space and 7 on the list_num_other background.
            if(item.top == 0){
                holder.listNumView.visibility = View.GONE
            }else{
                holder.listNumView.visibility = View.VISIBLE
                holder.listTopNum.text = mContext.getString(R.string.top) + " " + item.top
                if(item.top <= 3){
                    holder.listNumView.setBackgroundResource(R.drawable.list_num)
                }else if(item.top <= 10){
                    holder.listNumView.setBackgroundResource(R.drawable.list_num_other)
                }else{
                    holder.listNumView.visibility = View.GONE
                }
            }
            // There is no space after the comma, so nickname Ann with age 25 gives "Ann,25".
            holder.nameAgeTv.text = "${it.nickname},${it.age}"
        }
        // The price does not depend on profile; a price of 60 shows "60" followed by the pre_min
        // string.
        item.anchor?.let {
            holder!!.preMinTv.text = "${it.price}${mContext.getString(R.string.pre_min)}"
        }

    }
}
