/*
 * Shows one anchor's profile page and lets the user call, message, follow, block or report that
 * anchor. initView reads the anchor id and hunting flag from the intent, wires each button and
 * dialog, registers LiveData observers on DetailsViewModel, and requests the details. Only a
 * successful details response with data sends the video and rank requests, so photoes and
 * personHead are filled before the video observer builds the top pager through initFragment. A
 * call is a two-step exchange: the button sets calling and asks the view model to call, and the
 * invite screen opens only when an RxBus NewCallData event arrives while calling is still set. In
 * hunting mode a countdown timer closes the page when it reaches zero, unless the call button was
 * pressed first.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_details

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorDetailResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BankResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.CallResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.VideoListBean
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.adapter.DetailsLableAdapter
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.adapter.VpPagerAdapter
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.fragment.BannerFragment
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.fragment.VideoFragment
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.vm.DetailsViewModel
import com.ixveren.livechat_hookup_random_holla.ui.google_payment.GooglePayActivity
import com.ixveren.livechat_hookup_random_holla.ui.google_payment.InsuffcientActivity
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.ChatActivity
import com.ixveren.livechat_hookup_random_holla.ui.invite_answer.CallInviteActivity
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.DetailTimerView
import com.ixveren.livechat_hookup_random_holla.widget.dialog.CommentConfirDialog
import com.ixveren.livechat_hookup_random_holla.widget.dialog.DetailReportBlackDialog
import com.ixveren.livechat_hookup_random_holla.widget.dialog.DetailReportDialog

import io.reactivex.functions.Consumer

import org.json.JSONObject

/**
 * desc： 主播详情
 */
class PersonDetailsActivity: ArchActivity<DetailsViewModel>() {
    /**
     * Read from the intent. When true, the countdown timer is shown and started, calls go out with
     * type 2 instead of 1, the flag is passed on to the invite screen, and this page finishes once
     * that screen opens.
     */
    private var isHunting: Boolean = false
    /**
     * Read from the intent extra anchorId, and 0 when the key is absent. It is the id sent with
     * every request here, and the follow button does nothing while it is 0.
     */
    private var anchorId: Int = 0
    private var anchorDetailResponse: AnchorDetailResponse? = null
    private lateinit var vpPagerAdapter: VpPagerAdapter
    /**
     * Pages of the top ViewPager, rebuilt by initFragment. It holds either one banner page, or a
     * video page followed by a banner page.
     */
    private var fragmentList :MutableList<Fragment> = ArrayList()
    /**
     * Set only when the call button is pressed in hunting mode. The timer listener checks it so
     * that a countdown reaching zero no longer closes the page.
     */
    private var isOnclick =false
    // Set by the call button, so only a call placed here opens the call screen (not one from a chat over this page).
    private var calling = false
    /**
     * Holds at most the first three ranks of the latest rank response. It is cleared and refilled
     * on each successful non-empty response.
     */
    private val rankList: ArrayList<BankResponse.Data.Rank> = ArrayList()
    private lateinit var tagsAdapter: DetailsLableAdapter
    /**
     * Tags of the anchor for the horizontal label list. It is cleared on every details response
     * that carries anchor data, even when the new response has no tags.
     */
    private val tagList:MutableList<AnchorDetailResponse.Data.Anchor.Tags> = ArrayList()
    private lateinit var personDetailsRankAdapter: PersonDetailsRankAdapter
    private  lateinit var videoListAdapter: VideoListAdapter
    /**
     * Videos of the latest video response. It is cleared and refilled before a new
     * VideoListAdapter is built over it.
     */
    val videoList = ArrayList<VideoListBean.Data.Videos>()
    private var selectBalance:String?=null
    private lateinit var confirDialog: CommentConfirDialog
    private lateinit var detailReportBlackDialog:DetailReportBlackDialog
    private lateinit var detailReportDialog: DetailReportDialog
    /**
     * Image URLs for the banner. It holds the anchor's photos with the profile head put first when
     * the head is not already among them. The video observer may take the head out again.
     */
    var photoes = ArrayList<String>()
    /**
     * Profile head URL from the last details response that had a profile. It is passed to
     * VideoFragment and decides whether the head photo leaves the banner.
     */
    var personHead:String? = null
    override fun initView() {
        immersiveStatus()
        hideToolbar()
        // Both reads use !!, so the activity needs an extras bundle. A bundle without these keys
        // still falls back to 0 and false.
        anchorId = intent.extras!!.getInt("anchorId",0)
        isHunting = intent.extras!!.getBoolean("isHunting",false)
        selectBalance = intent.extras?.getString("selectBalance")
        detailReportBlackDialog = DetailReportBlackDialog(this)
        confirDialog = CommentConfirDialog(this)
        detailReportDialog = DetailReportDialog(this)
        // Only hunting mode shows the countdown. In normal mode the timer view is hidden and never
        // started.
        if(isHunting){
           findViewById<DetailTimerView>(R.id.v_timer).visibility = View.VISIBLE
            findViewById<DetailTimerView>(R.id.v_timer).startTimer()
        }else{
            findViewById<DetailTimerView>(R.id.v_timer).visibility = View.GONE
        }
        findViewById<AppCompatImageView>(R.id.anchor_detail_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The loading dialog shown here is dismissed by the details observer on success and
        // failure alike. The video and rank requests that follow show no dialog of their own.
        viewModel.getDetailsData(anchorId)
        showLoadingDialog()
        // Fills the intimacy ranking. A successful response with a non-empty rank list fills a
        // three-column grid and shows the more button. An empty or null list hides the button. A
        // failed response only shows the server message.
        viewModel.banksData.observe(this,object :Observer<BankResponse>{
            override fun onChanged(t: BankResponse?) {
                if (t!!.errorCode == HttpCode.SUCCESS.code){
                    if(t.data!=null){
                        if(!t.data.rank.isNullOrEmpty()){
                            findViewById<LinearLayoutCompat>(R.id.lntimate_more_btn).visibility = View.VISIBLE
                            rankList.clear()
                            // Copies at most three ranks: five ranks give three, two give two, and
                            // one gives one. The last branch is reached only with exactly one
                            // rank, because the list was already checked to be non-empty.
                            if(t.data.rank.size>=3){
                                for (i in 0..2){
                                    rankList.add(t.data.rank[i])
                                }
                            }else if(t.data.rank.size>=2){
                                for (i in 0..1){
                                    rankList.add(t.data.rank[i])
                                }
                            }else{
                                rankList.add(t.data.rank[0])
                            }
                            // A new adapter and grid layout manager are installed on each
                            // response, rather than the old adapter being updated.
                            personDetailsRankAdapter = PersonDetailsRankAdapter(rankList)
                            findViewById<RecyclerView>(R.id.lntimate_rc).run {
                                layoutManager = GridLayoutManager(this@PersonDetailsActivity, 3)
                            }
                            findViewById<RecyclerView>(R.id.lntimate_rc).itemAnimator = DefaultItemAnimator()
                            findViewById<RecyclerView>(R.id.lntimate_rc).adapter = personDetailsRankAdapter
                        }else{
                            findViewById<LinearLayoutCompat>(R.id.lntimate_more_btn).visibility = View.GONE

                        }

                    }
                }else if(t.errorCode!=HttpCode.SUCCESS.code){
                    toastShort(this@PersonDetailsActivity,t.message)
                }
            }
        })
        findViewById<LinearLayoutCompat>(R.id.call_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                LogUtil.i("///////call")
                // Set before the request: the call's socket event can come before its answer.
                calling = true
                // A call made during hunting sends type 2, and any other call sends type 1.
                // Hunting also hides and stops the timer and sets isOnclick, so the expiring
                // countdown can no longer close the page mid-call.
                if(isHunting){
                    isOnclick = true
                    findViewById<DetailTimerView>(R.id.v_timer).visibility = View.GONE
                    findViewById<DetailTimerView>(R.id.v_timer).stopTimer()
                    viewModel.call(anchorId,2)
                }else{
                    viewModel.call(anchorId,1)
                }
                // Dismissed by the call observer, which runs whether the call request succeeds or
                // fails.
                showLoadingDialog()
            }
        })
        // Closes the page when the countdown reports 0, unless the call button was already pressed
        // in hunting mode.
        findViewById<DetailTimerView>(R.id.v_timer).setOnListener { time: Int ->
            if(time==0&&!isOnclick){
                finish()
            }
        }

        // On success, this observer only closes the dialog. calling stays set so the later
        // NewCallData event opens the invite screen. On failure, calling is cleared so a later
        // event opens nothing. An insufficient-balance code opens InsuffcientActivity for this
        // anchor, and any other code shows the server message.
        viewModel.callData.observe(this,object :Observer<CallResponse>{
            override fun onChanged(t: CallResponse?) {
             if(t!!.errorCode != HttpCode.SUCCESS.code){
                 calling = false
                 if(t.errorCode==HttpCode.INSUFFICIENT.code){
                     var bundle = Bundle()
                     bundle.putInt("anchorId",anchorId)
                   launchActivity(InsuffcientActivity::class.java,bundle)
                 }else{

                     toastShort(this@PersonDetailsActivity,t.message)
                 }
             }
                dismissLoadingDialog()
            }
        })
        // Builds the top pager in every branch. A non-empty list builds it from the first video.
        // No list, no data or a failed response builds a banner only. This observer can fire only
        // after a successful details response, because that response sends the video request, so
        // photoes and personHead are already set when it runs.
        viewModel.videoListData.observe(this,object :Observer<VideoListBean>{
            override fun onChanged(t: VideoListBean?) {
                if(t!!.errorCode == HttpCode.SUCCESS.code){
                    if(t.data!=null){
                        if(!t.data?.videos.isNullOrEmpty()){
                            findViewById<LinearLayoutCompat>(R.id.video_show_view).visibility = View.VISIBLE
                            videoList.run {
                                clear()
                                addAll(t.data.videos)
                            }
                           // A fresh adapter and horizontal layout manager are installed for each
                           // response, over the refilled videoList.
                           videoListAdapter = VideoListAdapter(videoList)
                            val linearLayoutManager = LinearLayoutManager(this@PersonDetailsActivity)
                           linearLayoutManager.orientation =LinearLayoutManager.HORIZONTAL
                            findViewById<RecyclerView>(R.id.video_show_rc).layoutManager =
                                    linearLayoutManager
                            findViewById<RecyclerView>(R.id.video_show_rc).itemAnimator =
                                DefaultItemAnimator()
                            findViewById<RecyclerView>(R.id.video_show_rc).adapter =
                                videoListAdapter
                            videoListAdapter.notifyDataSetChanged()
                            // Tapping a video opens PlayVideoActivity with the video's file URL
                            // and cover. An item with no file object does nothing.
                            videoListAdapter.setOnItemClickListener(object :
                                BaseQuickAdapter.OnItemClickListener {
                                override fun onItemClick(
                                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                                    view: View,
                                    position: Int
                                ) {
                                    val videoItem =
                                        adapter.data[position] as VideoListBean.Data.Videos
                                    videoItem.run {
                                        file?.let {
                                            var bundle = Bundle()
                                            bundle.putString("video_url",file.url)
                                            bundle.putString("cover",cover)
                                           launchActivity(PlayVideoActivity::class.java,bundle)
                                        }
                                    }
                                }
                            })
                            // Only the first video feeds the pager. A blank URL, or no file object,
                            // becomes "" so initFragment builds the banner alone.
                            var videoUrl = t.data.videos[0].file?.url
                            if(videoUrl.isNullOrBlank()){
                                videoUrl = ""
                            }else if( t.data.videos[0].cover.isNullOrBlank()&&!personHead.isNullOrBlank()&&photoes.contains(personHead)){
                                photoes.remove(personHead)
                            }
                            initFragment(videoUrl, t.data.videos[0].cover)
                        }else{
                            // Data with an empty or null video list gives a banner-only pager and
                            // hides the video strip, the same as the two branches below.
                            initFragment("", "")
                            findViewById<LinearLayoutCompat>(R.id.video_show_view).visibility = View.GONE
                        }
                    }else{
                        initFragment("", "")
                        findViewById<LinearLayoutCompat>(R.id.video_show_view).visibility = View.GONE
                    }
                }else{

                    initFragment("", "")
                    findViewById<LinearLayoutCompat>(R.id.video_show_view).visibility = View.GONE
                    toastShort(this@PersonDetailsActivity,t.message)
                }
            }
        })
        // Fills the profile on success. photoes is rebuilt from scratch, and each section is shown
        // or hidden from the response. When data is present, the video and rank requests are sent
        // at the end. A failed response or null data only shows a message or nothing, and never
        // builds the pager or the ranks.
        viewModel.detailsData.observe(this,object :Observer<AnchorDetailResponse>{
            override fun onChanged(t: AnchorDetailResponse?) {
                if (t!!.errorCode == HttpCode.SUCCESS.code){
                    anchorDetailResponse = t
                    if(t.data!=null){
                        photoes.clear()
                        findViewById<AppCompatTextView>(R.id.id_tv).text = t.data?.id.toString()
                        if (!t.data.photos.isNullOrEmpty()){
                            photoes.addAll(t.data.photos)
                        }
                        if(t.data.profile!=null){
                            personHead = t.data.profile.head
                            // The head goes in at index 0 only when the photo list lacks it, so it
                            // is never listed twice. For example, photos [a, b] with head h give
                            // [h, a, b], while photos [a, h] stay as they are.
                            if(!photoes.contains(t.data.profile.head)){
                            photoes.add(0,t.data.profile.head)
                            }
                            // Shown as nickname and age joined by a comma with no space. For
                            // example, a nickname X aged 24 reads X,24.
                            findViewById<AppCompatTextView>(R.id.name_age_tv).text = t.data.profile.nickname+","+t.data.profile.age
                            // Gender 1 gets the male icon, and any other value, including 0, gets
                            // the female one.
                            if(t.data.profile.gender==1){
                                findViewById<AppCompatImageView>(R.id.gender_image).setImageResource(R.drawable.details_man)
                            }else{
                                findViewById<AppCompatImageView>(R.id.gender_image).setImageResource(R.drawable.details_girl)
                            }
                            // The country text falls back to the secrecy string when location is
                            // null or its country is blank. A blank country_code also overwrites
                            // the text with that string, so a named country without a code still
                            // reads as secrecy, and in that case no flag is set.
                            if(t.data.profile.location==null){

                                findViewById<AppCompatTextView>(R.id.country_tv).text = getString(R.string.secrecy)
                            }else{
                                if(t.data.profile.location?.country.isNullOrBlank()){
                                    findViewById<AppCompatTextView>(R.id.country_tv).text = getString(R.string.secrecy)
                                }else{
                                    findViewById<AppCompatTextView>(R.id.country_tv).text =  t.data.profile.location?.country

                                }
                                if(t.data.profile.location?.country_code.isNullOrBlank()){
                                    findViewById<AppCompatTextView>(R.id.country_tv).text =getString(R.string.secrecy)
                                }else{
                                    // The flag is looked up by reflection as a mipmap resource
                                    // named after the lowercased code, so a code US reads the
                                    // field us. Any failure, such as no field with that name,
                                    // falls back to local_icon.
                                    val locationCode = t.data.profile.location?.country_code?.lowercase()
                                    locationCode?.let {
                                        // "do" is a Kotlin keyword, so that flag is stored as "df"
                                        if(locationCode=="do"){
                                            try {
                                                // Unlike the other codes, this flag is set as the
                                                // view's background rather than its image.
                                                val flagField = Class.forName("$packageName.R\$mipmap").getField("df")
                                                findViewById<AppCompatImageView>(R.id.country_iv).setBackgroundResource(
                                                        flagField.getInt(flagField))
                                            }catch (e:Exception){
                                                findViewById<AppCompatImageView>(R.id.country_iv).setImageResource(R.drawable.local_icon)
                                            }
                                        }else{
                                            try {
                                                val flagField =
                                                        Class.forName("$packageName.R\$mipmap").getField(locationCode)
                                                findViewById<AppCompatImageView>(R.id.country_iv).setImageResource(
                                                        flagField.getInt(flagField))
                                            }catch (e:Exception){
                                                findViewById<AppCompatImageView>(R.id.country_iv).setImageResource(R.drawable.local_icon)
                                            }

                                        }
                                    }


                                }

                            }

                            // The about section is shown only for a non-blank mood, which fills
                            // person_message.
                            if(t.data.profile.mood.isNullOrBlank()){
                                findViewById<LinearLayoutCompat>(R.id.about_view).visibility = View.GONE
                            }else{
                                findViewById<LinearLayoutCompat>(R.id.about_view).visibility = View.VISIBLE
                                findViewById<AppCompatTextView>(R.id.person_message).text = t.data.profile.mood
                            }
                            // Each attribute row is hidden when its value is null or blank, and
                            // shown with the value otherwise. When attrs itself is null, the rows
                            // keep whatever visibility the layout gave them.
                            if(t.data.profile.attrs!=null){
                                t.data.profile.attrs?.apply {
                                    if(t.data.profile.attrs?.height.isNullOrBlank()){
                                         findViewById<LinearLayoutCompat>(R.id.height_view).visibility = View.GONE
                                    }else{
                                        findViewById<LinearLayoutCompat>(R.id.height_view).visibility = View.VISIBLE
                                         findViewById<AppCompatTextView>(R.id.height_tv).text = t.data.profile.attrs?.height.toString()
                                    }
                                    if(t.data.profile.attrs?.weight.isNullOrBlank()){
                                        findViewById<LinearLayoutCompat>(R.id.my_weight_view).visibility = View.GONE
                                    }else{
                                        findViewById<LinearLayoutCompat>(R.id.my_weight_view).visibility = View.VISIBLE
                                        findViewById<AppCompatTextView>(R.id.weight_tv).text = t.data.profile.attrs?.weight.toString()
                                    }
                                    if(t.data.profile.attrs?.belong.isNullOrBlank()){
                                        findViewById<LinearLayoutCompat>(R.id.belong_view).visibility = View.GONE
                                    }else{
                                        findViewById<LinearLayoutCompat>(R.id.belong_view).visibility = View.VISIBLE
                                        findViewById<AppCompatTextView>(R.id.belong_tv).text = t.data.profile.attrs?.belong.toString()
                                    }

                                    if(t.data.profile.attrs?.body_type.isNullOrBlank()){
                                        findViewById<LinearLayoutCompat>(R.id.body_view).visibility = View.GONE
                                    }else{
                                        findViewById<LinearLayoutCompat>(R.id.body_view).visibility = View.VISIBLE
                                        findViewById<AppCompatTextView>(R.id.body_type).text = t.data.profile.attrs?.body_type.toString()
                                    }
                                    if(t.data.profile.attrs?.constellation.isNullOrBlank()){
                                        findViewById<LinearLayoutCompat>(R.id.constellation_view).visibility = View.GONE
                                    }else{
                                        findViewById<LinearLayoutCompat>(R.id.constellation_view).visibility = View.VISIBLE
                                        findViewById<AppCompatTextView>(R.id.constellation_tv).text = t.data.profile.attrs?.constellation
                                    }
                                }
                            }
                        }
                        // Sets the call button's look. Offline gives the busy icon on gray, online
                        // but busy gives the busy icon on yellow, and online and free gives the
                        // call icon. The click listener is the same in every state, so the button
                        // can still be pressed.
                        if(!t.data.isIs_online){
                            findViewById<AppCompatImageView>(R.id.call_iv).setImageResource(R.drawable.call_busy)
                            findViewById<LinearLayoutCompat>(R.id.call_btn).setBackgroundResource(R.drawable.call_gray_shape)
                        }else{
                            if(t.data.isIs_busy){
                                findViewById<AppCompatImageView>(R.id.call_iv).setImageResource(R.drawable.call_busy)
                                findViewById<LinearLayoutCompat>(R.id.call_btn).setBackgroundResource(R.drawable.call_yellow_shape)
                            }else{
                                findViewById<AppCompatImageView>(R.id.call_iv).setImageResource(R.drawable.call)
                                findViewById<LinearLayoutCompat>(R.id.call_btn).setBackgroundResource(R.drawable.detail_call_shape)
                            }
                        }

                          if(t.data.anchor!=null){
                              t.data.anchor?.let {
                                  // The price is shown per minute, so a price of 30 reads 30/min.
                                  findViewById<AppCompatTextView>(R.id.pre_min_tv).text = it.price.toString()+"/min"
                                  var commentBean = it.comment
                                  if(commentBean.rating.toInt()==0){
                                      findViewById<AppCompatTextView>(R.id.star_tv).visibility = View.GONE
                                  }else{
                                      findViewById<AppCompatTextView>(R.id.star_tv).run {
                                           text = commentBean.rating.toString()
                                          visibility = View.VISIBLE
                                      }
                                  }
                                  // Cleared before the check, so an anchor with no tags leaves an
                                  // empty list behind the hidden tag row.
                                  tagList.clear()
                                  if(!it.tags.isNullOrEmpty()){
                                      findViewById<LinearLayoutCompat>(R.id.tag_view).visibility = View.VISIBLE
                                      tagList.addAll(it.tags)
                                      val linearLayoutManager = LinearLayoutManager(this@PersonDetailsActivity)
                                      linearLayoutManager.orientation =LinearLayoutManager.HORIZONTAL
                                      findViewById<RecyclerView>(R.id.label_rc).layoutManager = linearLayoutManager
                                      findViewById<RecyclerView>(R.id.label_rc).itemAnimator = DefaultItemAnimator()
                                      tagsAdapter = DetailsLableAdapter(tagList)
                                      findViewById<RecyclerView>(R.id.label_rc).adapter = tagsAdapter
                                      tagsAdapter.notifyDataSetChanged()
                                  }else{
                                      findViewById<LinearLayoutCompat>(R.id.tag_view).visibility = View.GONE
                                  }

                              }
                          }else{
                              findViewById<LinearLayoutCompat>(R.id.tag_view).visibility = View.GONE
                          }
                        // The follow button shows only while the user does not yet follow this
                        // anchor. The follow observer also hides it after a successful follow.
                        if(t.data.isIs_following){
                            findViewById<AppCompatImageView>(R.id.follow_btn).visibility = View.GONE
                        }else{
                            findViewById<AppCompatImageView>(R.id.follow_btn).visibility = View.VISIBLE
                        }
                            // Sent only after a successful details response with data. Their
                            // observers then build the top pager and the rank grid.
                            viewModel.getVideoShow(anchorId)
                        viewModel.postBankData(4,2,anchorId.toString())




                    }
                }else{
                    toastShort(this@PersonDetailsActivity,t.message)
                }
                dismissLoadingDialog()
            }
        })
        // Opens the call screen from the socket event. Events are ignored unless calling is set,
        // and calling is cleared by the first event handled, so one button press opens at most one
        // screen. A call_id of 0 opens GooglePayActivity with isShow set. Any other id opens
        // CallInviteActivity with the event bean and the hunting flag, and in hunting mode this
        // page then finishes.
        val disposable = RxBus.receive(RxEvents.NewCallData::class.java).subscribe(object :
            Consumer<RxEvents.NewCallData> {
            override fun accept(t: RxEvents.NewCallData) {
                var newCallBean = t.newCallBean
                newCallBean?.run {
                    var bundle =Bundle()
                    if(data!=null && calling){
                        calling = false
                        if(data?.call_id==0){
                            bundle.putBoolean("isShow",true)
                            launchActivity(GooglePayActivity::class.java,bundle)
                        }else{
                            LogUtil.i("///////call2")
                            bundle.putSerializable("newCallBean",newCallBean)
                            bundle.putBoolean("isHunting",isHunting)
                            launchActivity(CallInviteActivity::class.java,bundle)
                            if(isHunting){
                                finish()
                            }
                        }
                    }
                }

            }
        })
        // The subscription is handed to subscribeEvent from ArchActivity rather than kept in a
        // field here.
        subscribeEvent( disposable)
        findViewById<AppCompatImageView>(R.id.follow_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Following is skipped while anchorId is 0, the value used when the intent carried
                // no id.
                if(anchorId!=0){
                    viewModel.postUserFollow(anchorId)
                    showLoadingDialog()
                }
            }
        })
        // Opens the full ranking for this anchor. The id is passed under the key anchor_id, unlike
        // the anchorId key used for the chat and recharge screens.
        findViewById<LinearLayoutCompat>(R.id.lntimate_more_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var bundle = Bundle()
                bundle.putInt("anchor_id",anchorId)
                launchActivity(LntimateActivity::class.java,bundle)
            }
        })

        // A successful follow hides the follow button at once, without reloading the details. A
        // failure shows the server message and leaves the button in place.
        viewModel.userFollowData.observe(this,object :Observer<BaseResponse>{
            override fun onChanged(t: BaseResponse?) {
                if(t!!.errorCode ==HttpCode.SUCCESS.code){
                    findViewById<AppCompatImageView>(R.id.follow_btn).visibility = View.GONE
                }else{
                    toastShort(this@PersonDetailsActivity,t.message)
                }
                dismissLoadingDialog()
            }
        })
        // Block results, like the report results below, show only a fixed success or failure
        // string, never the server message.
        viewModel.blackData.observe(this,object :Observer<BaseResponse>{
            override fun onChanged(t: BaseResponse?) {
                if(t!!.errorCode ==HttpCode.SUCCESS.code){
                    toastShort(this@PersonDetailsActivity,getString(R.string.black_success))
                }else{
                    toastShort(this@PersonDetailsActivity,getString(R.string.black_fail))
                }
                dismissLoadingDialog()
            }
        })
        viewModel.reportData.observe(this,object :Observer<BaseResponse>{
            override fun onChanged(t: BaseResponse?) {
                if(t!!.errorCode ==HttpCode.SUCCESS.code){
                    toastShort(this@PersonDetailsActivity,getString(R.string.report_success))
                }else{
                    toastShort(this@PersonDetailsActivity,getString(R.string.report_fail))
                }
                dismissLoadingDialog()
            }
        })

        // Opens the block-or-report menu. Its two listeners below open either the block
        // confirmation or the report dialog, and then close the menu.
        findViewById<AppCompatImageView>(R.id.show_anchor_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
               detailReportBlackDialog.showDialog(true,false)
            }
        })
        detailReportBlackDialog.setOnBlockListener(object : DetailReportBlackDialog.SetBlock{
            override fun block() {
                confirDialog.setData(getString(R.string.block),getString(R.string.cancel),getString(R.string.black_tip),0)
                confirDialog.showDialog(false)
                detailReportBlackDialog.dismiss()

            }
        })
        detailReportBlackDialog.setOnToReportListener(object : DetailReportBlackDialog.SetReport{
            override fun report() {
                detailReportDialog.showDialog(true,true)
                detailReportBlackDialog.dismiss()

            }
        })
        // The report body is a JSON object with user_id set to this anchor and content set to the
        // text typed in the dialog.
        detailReportDialog.setOnReportListener(object : DetailReportDialog.SetReport{
            override fun report(msg: String) {
                var jsonObject = JSONObject()
                jsonObject.put("user_id",anchorId)
                jsonObject.put("content",msg)
                viewModel.postReport(jsonObject)
                showLoadingDialog()
                detailReportDialog.dismiss()
            }
        })
        findViewById<AppCompatImageView>(R.id.to_message_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var bundle = Bundle()
                bundle.putInt("anchorId",anchorId)
                launchActivity(ChatActivity::class.java,bundle)
            }
        })
        // Confirming ignores the Int the dialog passes and always posts a block for this anchor,
        // with user_id as the only JSON field.
        confirDialog.setOnListener { _: Int ->
               var jsonObject = JSONObject()
                jsonObject.put("user_id",anchorId)
                viewModel.postBlack(jsonObject)
                showLoadingDialog()
                confirDialog.dismiss()
        }

    }

    /**
     * Rebuilds the top pager and its dot indicator from url, cover, photoes and personHead. A null
     * cover reaches VideoFragment as an empty string, and the new adapter replaces any earlier one
     * on the pager.
     */
    fun initFragment(url:String,cover:String?){
        fragmentList.clear()
        // A video page is added when url is non-blank; without a cover it shows over the head photo,
        // which the caller then took out of photoes. The banner's second
        // argument is true only when a video page comes before it.
        if(!url.isNullOrBlank()){
            fragmentList.add(VideoFragment.newInstance(url,cover.orEmpty(),personHead))
            fragmentList.add(BannerFragment.newInstance(photoes,true))
        }else{
            fragmentList.add(BannerFragment.newInstance(photoes,false))
        }
        fragmentList.let {

            vpPagerAdapter = VpPagerAdapter(it, supportFragmentManager)
            findViewById<ViewPager>(R.id.details_top_view).adapter = vpPagerAdapter
            // Keeps up to two pages on each side of the current one alive, which covers both pages
            // this pager can hold.
            findViewById<ViewPager>(R.id.details_top_view).setOffscreenPageLimit(2)
            // Adds one dot per photo plus one for the video page. With a video page and 3 photos
            // this gives 2 + 3 - 1 = 4 dots, and without one it gives 1 + 3 - 1 = 3. The first dot
            // starts selected.
            var count = it.size+photoes.size-1
            for (i in 0 until count){
                var view = AppCompatImageView(this)
                view.setPadding(10,0,10,0)
                if(i==0){
                    view.setImageResource(R.drawable.details_select_shape)
                }else{
                    view.setImageResource(R.drawable.details_unselect_shape)
                }
                findViewById<LinearLayoutCompat>(R.id.indetor_view).addView(view)
            }
            findViewById<ViewPager>(R.id.details_top_view).addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                ) {

                }

                // Selects the dot whose index equals the selected pager position and clears all
                // the others. The positions count the pages in fragmentList.
                override fun onPageSelected(position: Int) {
                    for (i in 0 until findViewById<LinearLayoutCompat>(R.id.indetor_view).childCount) {
                        if (i == position) {
                            (findViewById<LinearLayoutCompat>(R.id.indetor_view).getChildAt(i) as AppCompatImageView).setImageResource(
                                R.drawable.details_select_shape
                            )
                        } else {
                            (findViewById<LinearLayoutCompat>(R.id.indetor_view).getChildAt(i) as AppCompatImageView).setImageResource(
                                R.drawable.details_unselect_shape
                            )
                        }

                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            })
        }
    }

    override fun setContentLayout(): Int {
       return R.layout.activity_anchor_details
    }

    /**
     * stopTimer runs in both modes, not only when hunting mode started the timer.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<DetailTimerView>(R.id.v_timer).stopTimer()
    }
}
