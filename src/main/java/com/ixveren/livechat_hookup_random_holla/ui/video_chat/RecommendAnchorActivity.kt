/*
 * Shows up to two recommended anchors as tappable cards, each with an avatar, an
 * online/busy/offline badge, a country flag, name and age, and a per-minute price. initView asks
 * the view model for the "recommend" list, shows a loading dialog and observes hotData. Each
 * response either fills the cards or shows a toast, and then dismisses the dialog. Flag images are
 * found at run time by reflection on the generated mipmap resource class, and the country row is
 * hidden when no matching field exists. Tapping a card opens PersonDetailsActivity for that anchor
 * and closes this screen.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorListResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.video_chat.vm.RecommendViewModel
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import org.raphets.roundimageview.RoundImageView

class RecommendAnchorActivity : ArchActivity<RecommendViewModel>() {
    /**
     * Returns the layout for this screen; every findViewById lookup below expects this layout to
     * contain the id it asks for.
     */
    override fun setContentLayout(): Int {
        return R.layout.activity_recommed
    }



    /**
     * The request is fired before the observer is attached; the result still reaches the callback
     * because it is delivered through the hotData LiveData.
     */
    override fun initView() {
        immersiveStatus()
        hideToolbar()
        viewModel.getHotData("recommend")
        // Shown once here and dismissed at the end of the observer, so the first response of any
        // kind hides it.
        showLoadingDialog()
        // Bound to this activity's lifecycle, so updates stop arriving once the activity is
        // destroyed.
        viewModel.hotData.observe(this, Observer<AnchorListResponse> {
            // Only a success code fills the cards; any other code falls through to the toast
            // branch with the server message.
            if (it.errorCode == HttpCode.SUCCESS.code) {
                // On success with null data, no view is changed and the layout's default
                // visibility stays in place.
                if (it.data != null) {
                    var data = it.data?.anchors
                    // A null or empty anchor list hides both cards and the prompt text, leaving
                    // only the close button useful.
                    if (data.isNullOrEmpty()){
                        findViewById<RelativeLayout>(R.id.first_item_btn).visibility=View.GONE
                        findViewById<RelativeLayout>(R.id.second_item_btn).visibility=View.GONE
                        findViewById<TextView>(R.id.maybe_tv).visibility=View.GONE
                    }else{
                        findViewById<TextView>(R.id.maybe_tv).visibility=View.VISIBLE
                        findViewById<RelativeLayout>(R.id.first_item_btn).visibility=View.VISIBLE
                        // Index 0 is reachable here because the list was just checked to be
                        // non-empty.
                        var firstAnchor=data.get(0)
                        var firstProfile=firstAnchor.profile
                        firstProfile.apply {
                            // A blank avatar URL sets the placeholder directly, with no Glide
                            // request.
                            if(head.isNullOrBlank()){
                                findViewById<RoundImageView>(R.id.first_item).setImageResource(R.drawable.img_place_holder)
                            }else{
                                // Glide shows the placeholder while loading and falls back to the
                                // same image if the load fails.
                                Glide.with(this@RecommendAnchorActivity).load(firstProfile.head)
                                    .placeholder(R.drawable.img_place_holder)
                                    .error(R.drawable.img_place_holder)
                                    .into(findViewById<RoundImageView>(R.id.first_item))
                            }
                        }
                        // Offline wins over busy: busy is checked only when the anchor is online.
                        // For example, is_online true and is_busy true shows the busy badge, while
                        // is_online false shows offline whatever is_busy holds.
                        if (firstAnchor.is_online){
                            if (firstAnchor.is_busy){
                                findViewById<ImageView>(R.id.first_stadus).setImageResource(R.drawable.busy)

                            }else{
                                findViewById<ImageView>(R.id.first_stadus).setImageResource(R.drawable.online)
                            }
                        }else{
                            findViewById<ImageView>(R.id.first_stadus).setImageResource(R.drawable.offline)
                        }
                        // A missing location hides the whole country row for the first card.
                        if (firstProfile.location==null){
                            findViewById<RelativeLayout>(R.id.first_country_view).visibility=View.GONE
                        }else{
                            findViewById<TextView>(R.id.first_country_tv).text=firstProfile.location.country
                            if(!firstProfile.location.country_code.isNullOrBlank()){

                                // Flag drawables are looked up by country code; "do" is stored as "df"
                                when(firstProfile.location.country_code.toLowerCase()){
                                    "do"->{
                                        try {
                                            // Loads the generated mipmap class by name so that a
                                            // flag can be picked by a string known only at run
                                            // time.
                                            var imgClass =
                                                Class.forName("com.ixveren.livechat_hookup_random_holla.R\$mipmap")
                                            var field =
                                                imgClass.getField("df")
                                            // getInt reads the static int resource id, and the
                                            // object passed to it is ignored for static fields.
                                            findViewById<RoundImageView>(R.id.country_iv).setBackgroundResource(field.getInt(field))
                                            findViewById<RelativeLayout>(R.id.first_country_view).visibility=View.VISIBLE
                                        } catch (e: Exception) {
                                            // A missing flag field throws here, and the country
                                            // row is hidden rather than shown without an image.
                                            findViewById<RelativeLayout>(R.id.first_country_view).visibility=View.GONE
                                        }
                                    }
                                    else -> {
                                        try {
                                            var imgClass =
                                                Class.forName("com.ixveren.livechat_hookup_random_holla.R\$mipmap")
                                            var field =
                                                imgClass.getField(firstProfile.location.country_code.toLowerCase())
                                            findViewById<RoundImageView>(R.id.country_iv).setBackgroundResource(field.getInt(field))
                                            findViewById<RelativeLayout>(R.id.first_country_view).visibility=View.VISIBLE
                                        } catch (e: Exception) {
                                            findViewById<RelativeLayout>(R.id.first_country_view).visibility=View.GONE
                                        }
                                    }
                                }
                            }
                        }



                        // Joined with a comma and no space; for example, nickname "Ann" with age
                        // 23 shows "Ann,23".
                        findViewById<TextView>(R.id.first_age_tv).text=firstProfile.nickname+","+firstProfile.age
                        // The price is followed directly by the localized per-minute suffix; a
                        // price of 60 gives "60" plus that string.
                        findViewById<TextView>(R.id.first_pre_min_tv).text=firstAnchor.anchor.price.toString()+getString(R.string.pre_min)

                        // The second card appears only for lists of two or more entries, and
                        // anchors after index 1 are never shown.
                        if (data.size>=2){
                            findViewById<RelativeLayout>(R.id.second_item_btn).visibility=View.VISIBLE
                            var secondAnchor=data.get(1)
                            var secondProfile=secondAnchor.profile
                            secondProfile.apply {
                                // Unlike the first card, a blank avatar here sets no image, so the
                                // second avatar keeps whatever the view already shows.
                                if(!head.isNullOrBlank()){
                                Glide.with(this@RecommendAnchorActivity).load(secondProfile.head)
                                    .placeholder(R.drawable.img_place_holder)
                                    .error(R.drawable.img_place_holder)
                                    .into(findViewById<RoundImageView>(R.id.second_item))
                                }
                            }
                            // Same precedence as the first card: offline first, then busy, then
                            // online.
                            if (secondAnchor.is_online){
                                if (secondAnchor.is_busy){
                                    findViewById<ImageView>(R.id.second_anchor_stadus).setImageResource(R.drawable.busy)
                                }else{
                                    findViewById<ImageView>(R.id.second_anchor_stadus).setImageResource(R.drawable.online)
                                }
                            }else{
                                findViewById<ImageView>(R.id.second_anchor_stadus).setImageResource(R.drawable.offline)
                            }
                            findViewById<TextView>(R.id.second_age_tv).text=secondProfile.nickname+","+secondProfile.age
                            findViewById<TextView>(R.id.second_pre_min_tv).text=secondAnchor.anchor.price.toString()+getString(R.string.pre_min)
                            // A missing location hides the second card's country row.
                            if (secondProfile.location==null){
                                findViewById<RelativeLayout>(R.id.second_country_view).visibility=View.GONE
                            }else{
                                findViewById<TextView>(R.id.second_country_tv).text=secondProfile.location.country
                                if (!secondProfile.location.country_code.isNullOrBlank()){
                                    // The code is mapped to a flag field name in the same way as
                                    // for the first card, including the same special case.
                                    when(secondProfile.location.country_code.toLowerCase()){
                                        "do"->{
                                            try {
                                                var imgClass =
                                                    Class.forName("com.ixveren.livechat_hookup_random_holla.R\$mipmap")
                                                var field =
                                                    imgClass.getField("df")
                                                findViewById<RoundImageView>(R.id.second_country_iv).setBackgroundResource(field.getInt(field))
                                                findViewById<RelativeLayout>(R.id.second_country_view).visibility=View.VISIBLE

                                            } catch (e: Exception) {
                                                findViewById<RelativeLayout>(R.id.second_country_view).visibility=View.GONE

                                            }
                                        }
                                        else -> {
                                            try {
                                                var imgClass =
                                                    Class.forName("com.ixveren.livechat_hookup_random_holla.R\$mipmap")
                                                var field =
                                                    imgClass.getField(secondProfile.location.country_code.toLowerCase())
                                                findViewById<RoundImageView>(R.id.second_country_iv).setBackgroundResource(field.getInt(field))
                                                findViewById<RelativeLayout>(R.id.second_country_view).visibility=View.VISIBLE

                                            } catch (e: Exception) {
                                                findViewById<RelativeLayout>(R.id.second_country_view).visibility=View.GONE

                                            }
                                        }
                                    }
                                }
                            }
                            // The whole second row is the click target, and the listener is set
                            // only when a second anchor exists.
                            findViewById<RelativeLayout>(R.id.second_item_btn).setOnClickListener {
                                var second=Bundle()
                                // PersonDetailsActivity receives the anchor id under "anchorId"
                                // and isHunting set to false.
                                second.putInt("anchorId",secondAnchor.id)
                                second.putBoolean("isHunting",false)
                                launchActivity(PersonDetailsActivity::class.java,second)
                                // Finishing after the launch takes this screen off the back stack,
                                // so Back from the details screen does not return here.
                                finish()
                            }
                        }
                        // For the first anchor only the avatar image is clickable, not the whole
                        // row.
                        findViewById<RoundImageView>(R.id.first_item).setOnClickListener {
                            var bundle=Bundle()
                            bundle.putInt("anchorId",firstAnchor.id)
                            bundle.putBoolean("isHunting",false)
                            launchActivity(PersonDetailsActivity::class.java,bundle)
                            finish()
                        }
                    }

                }

            } else {
                // Shows the server's message for any non-success code.
                toastShort(this, it.message)
            }
            // Runs for every emission, whether the branch above succeeded, failed or found no
            // data.
            dismissLoadingDialog()
        })

        // The close button just finishes the activity without opening another screen.
        findViewById<TextView>(R.id.finsh_btn).setOnClickListener {
            finish()
        }


    }
}
