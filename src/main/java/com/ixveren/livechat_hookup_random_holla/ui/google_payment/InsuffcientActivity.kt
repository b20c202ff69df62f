/*
 * Shows an insufficient-balance screen for one anchor and leads the user into a top-up. initView
 * sends three requests through PayViewModel: anchor detail, amount and store items. It also starts
 * a looping sound, an SVGA animation and the avatar animations, and initData binds the LiveData
 * results to the views and to InsuffcvientChargeDialog. When the dialog reports a sku and gid,
 * GooglePayManager runs the purchase. Every purchase it reports, new or from history, is saved as
 * a local ticket in AppPreferences before being posted. A later gid 2 success in rechargeMoneyData
 * removes that ticket again, so tickets whose post never succeeds stay stored.
 */
package com.ixveren.livechat_hookup_random_holla.ui.google_payment

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorDetailResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RechargeSmallTicketResponse
import com.ixveren.livechat_hookup_random_holla.enums.UserGender
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.google_payment.vm.PayViewModel
import com.ixveren.livechat_hookup_random_holla.ui.web.WebActivity
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.VisibleAndGoneUtils
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.dialog.InsuffcvientChargeDialog
import de.hdodenhof.circleimageview.CircleImageView
import org.json.JSONObject

class InsuffcientActivity : ArchActivity<PayViewModel>() {

    /**
     * Read from the "anchorId" extra. It stays 0 when initView returns early because there is no
     * intent.
     */
    private var anchorId: Int = 0
    /**
     * Set only from a successful detail response. It stays null until then, or for good if the
     * request fails.
     */
    private var anchorDetailBean: AnchorDetailResponse? = null
    /**
     * Created and started in initView, then stopped and released in onDestroy.
     */
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Built in initView. The purchase listeners are registered again each time the dialog reports
     * a choice.
     */
    lateinit var payController: GooglePayManager
    /**
     * Created in initView, after moveViewToTargetView is called. Its only use in that method is a
     * callback that runs about 3000 ms later, so the lateinit is set by then.
     */
    lateinit var insuffcvientChargeDialog: InsuffcvientChargeDialog

    override fun setContentLayout(): Int {
        return R.layout.activity_insuffcient
    }


    override fun initView() {
        immersiveStatus()
        hideToolbar()

        // With no intent the method returns here, so no request, sound, animation or click handler
        // is set up.
        if (intent == null){
            return
        }
        // getInt gives 0 when the extras exist but the key is absent. The !! only throws when
        // there are no extras at all.
        anchorId = intent.extras?.getInt("anchorId")!!
        viewModel.getDetailsData(anchorId)
        viewModel.loadAmountData()
        viewModel.loadStoreData()
        // Only the detailsData observer dismisses this dialog, on success and on failure alike.
        // The amount and store results never close it.
        showLoadingDialog()

        mediaPlayer = MediaPlayer.create(this, R.raw.invite)
        // The sound repeats until onDestroy stops it.
        mediaPlayer.isLooping = true
        mediaPlayer.start()

        loadSvgImage("insuffcient.svga")


        val personalAnimation = AnimationUtils.loadAnimation(
            this,
            R.anim.insuffcient_drawable_match
        )
        val linearInterpolator = LinearInterpolator() // 匀速
        personalAnimation.interpolator = linearInterpolator
        // loadAnimation returns a new, unstarted Animation, so hasStarted() is false here. The
        // avatar animation therefore starts whenever the view exists.
        if (findViewById<CircleImageView>(R.id.personal_img_avatar) != null) {
            if (!personalAnimation.hasStarted()) {
                findViewById<CircleImageView>(R.id.personal_img_avatar).clearAnimation()
                findViewById<CircleImageView>(R.id.personal_img_avatar).startAnimation(personalAnimation)
            }
        }
        moveViewToTargetView()

        payController = GooglePayManager()
        insuffcvientChargeDialog = InsuffcvientChargeDialog(this)

        findViewById<AppCompatImageView>(R.id.insuffcient_back).setOnClickListener {
            finish()
        }

        findViewById<AppCompatTextView>(R.id.recharge_btn).setOnClickListener {
            insuffcvientChargeDialog.showDialog(false)
        }

        // Observers are registered after the three requests above are sent.
        initData()

        // A blank or null sku is ignored, so nothing is bought. The gid captured here is the one
        // stored with the ticket and sent with the charge.
        insuffcvientChargeDialog.setOnListener { buyItemSku: String?, gid: Int ->
            if (!buyItemSku.isNullOrBlank()) {
                payController.initPay(this, buyItemSku)
                payController.setOnListener { purchase, _ ->
                    val jsonObject = JSONObject()
                    val receiptObject = JSONObject()
                    jsonObject.put("code", purchase.sku)
                    receiptObject.put("purchaseToken", purchase.purchaseToken)
                    jsonObject.put("receipt", receiptObject)
                    // Saving before posting keeps a record of the purchase even if the post does
                    // not come back as success.
                    saveRechargeSmallTicketData(gid,purchase.sku,jsonObject.toString())
                    viewModel.postChargeData(jsonObject,gid,purchase.sku)
                }
                // Purchases reported from history are saved and posted exactly like new ones. The
                // productId argument is not used.
                payController.setOnHistoryListener { purchase, productId ->
                    val jsonObject = JSONObject()
                    val receiptObject = JSONObject()
                    jsonObject.put("code", purchase.sku)
                    receiptObject.put("purchaseToken", purchase.purchaseToken)
                    jsonObject.put("receipt", receiptObject)
                    LogUtil.i("///////code:"+purchase.sku)
                    saveRechargeSmallTicketData(gid,purchase.sku,jsonObject.toString())
                    viewModel.postChargeData(jsonObject,gid,purchase.sku)
                }
            }
        }

    }

    private fun initData(){
        viewModel.detailsData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code){
                anchorDetailBean = it
                anchorDetailBean?.let { bean ->
                    if (bean.data != null){
                        if (bean.data.profile != null){
                            val personalBean = bean.data.profile
                            if (!personalBean.head.isNullOrBlank()) {
                                // The same head image URL fills both the round avatar and the
                                // cover image, each with the same placeholder and error drawable.
                                Glide.with(this).load(anchorDetailBean?.data?.profile?.head)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.img_place_holder)
                                    .error(R.drawable.img_place_holder)
                                    .into(findViewById<CircleImageView?>(R.id.personal_img_avatar))

                                Glide.with(this@InsuffcientActivity)
                                    .load(anchorDetailBean?.data?.profile?.head)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.img_place_holder)
                                    .error(R.drawable.img_place_holder)
                                    .into(findViewById<AppCompatImageView?>(R.id.person_cover_iv))
                            } else {
                                findViewById<CircleImageView?>(R.id.personal_img_avatar).setImageResource(
                                    R.drawable.img_place_holder
                                )

                                findViewById<AppCompatImageView?>(R.id.person_cover_iv).setImageResource(
                                    R.drawable.img_place_holder
                                )
                            }
                            // Nickname and age are joined by a comma with no space. For example,
                            // nickname "K" and age 25 give "K,25".
                            findViewById<AppCompatTextView>(R.id.name_age_tv).text = personalBean.nickname + ","+personalBean.age
                            // Any gender value other than MALE, including an unknown one, gets the
                            // girl icon.
                            if (personalBean.gender == UserGender.MALE.gender){
                                findViewById<AppCompatImageView>(R.id.gender_iv).setImageResource(
                                    R.drawable.details_man
                                )
                            }else{
                                findViewById<AppCompatImageView>(R.id.gender_iv).setImageResource(
                                    R.drawable.details_girl
                                )
                            }
                        }
                        if (bean.data.anchor != null){
                            val anchorBean = bean.data.anchor
                            // Price 60, for example, shows as "60/min".
                            findViewById<AppCompatTextView>(R.id.person_min_tv).text = anchorBean.price.toString()+ "/min"
                        }
                    }
                }
            }else{
                toastShort(this,it.message)
            }
            // Runs for both success and error, so the loading dialog closes after this first
            // response.
            dismissLoadingDialog()
        })

        viewModel.amountData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code){
                if (it.data != null){
                    // The token value from the amount response is handed to the dialog. A success
                    // with null data leaves the dialog unchanged.
                    insuffcvientChargeDialog.setAmount(it.data!!.token)
                }
            } else if (it.errorCode != HttpCode.SUCCESS.code){
                toastShort(this,it.message)
            }
        })

        viewModel.storeData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code){
                // A success with a null or empty token list leaves the dialog data as it was and
                // shows no toast.
                if (it.data != null && !it.data?.tokens.isNullOrEmpty()) {
                    insuffcvientChargeDialog.setData(it.data?.tokens!!)
                }
            }else{
                toastShort(this,it.message)
            }
        })

        viewModel.rechargeMoneyData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code){
                if (it.data != null) {
                    // Only gid 3 and gid 2 are handled. gid 3 opens the web payment page and
                    // closes the screen, gid 2 clears the matching stored ticket. Any other gid,
                    // or a non-success code, does nothing here and shows no toast.
                    if (it.gid == 3){
                        val bundle = Bundle()
                        bundle.putString("url",it.data.link)
                        bundle.putString("successUrl",it.data.success)
                        bundle.putString("failUrl",it.data.failed)
                        launchActivity(WebActivity::class.java, bundle)
                        finish()
                    }else if (it.gid == 2){
                        // Receipt and code come back with the response and must equal the strings
                        // saved by saveRechargeSmallTicketData, or no ticket is removed.
                        val receipt = it.receipt
                        val code = it.code
                        dropCommitOrder(receipt!!,code!!,it!!.gid!!)
                    }
                }
            }
        })
    }

    /**
     * Slides the avatar block from 400 px below its place up to 0 over 1500 ms. When the slide
     * ends the details fade in, and the charge dialog opens 1500 ms later, about 3000 ms after the
     * start, unless the screen is closing by then.
     */
    private fun moveViewToTargetView() {
        findViewById<RelativeLayout>(R.id.personal_img_view).visibility = View.VISIBLE
        val translateAnimation = TranslateAnimation(
            Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 400f,
            Animation.ABSOLUTE, 0f
        )
        translateAnimation.duration = 1500
        translateAnimation.repeatCount = 0
        translateAnimation.interpolator = LinearInterpolator()

        findViewById<RelativeLayout>(R.id.personal_img_view).clearAnimation()
        findViewById<RelativeLayout>(R.id.personal_img_view).startAnimation(translateAnimation)
        // Reading animation right after startAnimation returns the TranslateAnimation just set, so
        // the listener is attached to that run.
        findViewById<RelativeLayout>(R.id.personal_img_view).animation.setAnimationListener(
            object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    VisibleAndGoneUtils.fadeIn(findViewById<LinearLayoutCompat>(R.id.person_name_age_view))
                    VisibleAndGoneUtils.fadeIn(findViewById<AppCompatTextView>(R.id.person_min_tv))
                    VisibleAndGoneUtils.fadeIn(findViewById<AppCompatTextView>(R.id.explain_tv))
                    VisibleAndGoneUtils.fadeIn(findViewById<AppCompatTextView>(R.id.recharge_btn))
                    // Handler() binds to the looper of the current thread, here the main thread,
                    // since onAnimationEnd runs on the UI thread.
                    Handler().postDelayed({
                        if (!isFinishing) insuffcvientChargeDialog.showDialog(false)
                    }, 1500)
                }


            })
    }

    /**
     * Decoding runs through SVGAParser callbacks. On error nothing happens and the SVGA view stays
     * empty.
     */
    fun loadSvgImage(name: String) {
        val parser = SVGAParser(this)
        parser.decodeFromAssets(name, object : SVGAParser.ParseCompletion {
            override fun onError() {
            }

            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                findViewById<SVGAImageView?>(R.id.insuffcient_svag).setImageDrawable(drawable)
                findViewById<SVGAImageView?>(R.id.insuffcient_svag).startAnimation()
            }
        })
    }

    /**
     * Prepends one ticket for the current user to the stored list and writes the whole list back
     * as JSON. Example: with stored [A, B], saving C gives [C, A, B]. Nothing is deduplicated, so
     * the same purchase reported twice is stored twice.
     */
    fun saveRechargeSmallTicketData(gid: Int, code: String, receipt: String){
        var rechargeSmallTicketResponse:RechargeSmallTicketResponse? = null
        val rechargeStr = AppPreferences.getInstance().rechargeSmallTicket
        // With no stored list, the else branch starts a fresh response that holds only the new
        // ticket.
        if (!rechargeStr.isBlank()) {
            rechargeSmallTicketResponse = Gson().fromJson(rechargeStr, RechargeSmallTicketResponse::class.java)
            val list = arrayListOf<RechargeSmallTicketResponse.SmallTicket>()
            val smallTicket = RechargeSmallTicketResponse.SmallTicket()
            smallTicket.gid = gid
            smallTicket.user_id = AppPreferences.getInstance().userId
            smallTicket.code = code
            smallTicket.receipt = receipt
            list.add(smallTicket)
            // Older tickets follow the new one, keeping newest first.
            if (rechargeSmallTicketResponse.smallTicket.isNotEmpty()) {
                list.addAll(rechargeSmallTicketResponse.smallTicket)
            }
            rechargeSmallTicketResponse.smallTicket = list
        } else {
            rechargeSmallTicketResponse = RechargeSmallTicketResponse()
            val list = arrayListOf<RechargeSmallTicketResponse.SmallTicket>()
            val smallTicket = RechargeSmallTicketResponse.SmallTicket()
            smallTicket.gid = gid
            smallTicket.user_id = AppPreferences.getInstance().userId
            smallTicket.code = code
            smallTicket.receipt = receipt
            list.add(smallTicket)
            rechargeSmallTicketResponse.smallTicket = list
        }
        // The full list is written back each time; it is never merged with what is already stored.
        AppPreferences.getInstance().rechargeSmallTicket = Gson().toJson(rechargeSmallTicketResponse)
    }

    /**
     * Removes every stored ticket whose receipt, code and gid match and whose user_id is the
     * current user. Tickets of other users are kept. The list is written back even when nothing
     * matched.
     */
    private fun dropCommitOrder(receipt:String,code:String,gid:Int){
        val rechargeStr = AppPreferences.getInstance().rechargeSmallTicket
        if (!rechargeStr.isNullOrBlank()) {
            val rechargeSmallTicketResponse =
                Gson().fromJson(rechargeStr, RechargeSmallTicketResponse::class.java)
            //判断是否有需要上报的订单
            if (rechargeSmallTicketResponse.smallTicket != null && rechargeSmallTicketResponse.smallTicket.isNotEmpty()) {
                //清除该笔上报订单
                try {
                    // From the last ticket back, so a removal shifts no ticket still to be checked
                    for (i in rechargeSmallTicketResponse.smallTicket.size - 1 downTo 0) {
                        val smallTicket = rechargeSmallTicketResponse.smallTicket[i]
                        // Kotlin == on these strings compares content, not identity, so a receipt
                        // rebuilt from JSON still matches.
                        if (smallTicket.receipt==receipt && smallTicket.code==code && smallTicket.gid==gid && smallTicket.user_id==AppPreferences.getInstance().userId){
                            rechargeSmallTicketResponse.smallTicket.removeAt(i)
                        }
                    }
                } catch (e: Exception) {
                }
            }
            // Because the catch is empty, whatever was removed before an exception is still saved
            // here.
            AppPreferences.getInstance().rechargeSmallTicket = Gson().toJson(rechargeSmallTicketResponse)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the looping sound started in initView, then frees the player.
        mediaPlayer.stop()
        mediaPlayer.release()
    }

}
