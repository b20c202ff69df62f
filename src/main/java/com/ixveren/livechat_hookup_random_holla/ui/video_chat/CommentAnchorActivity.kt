/*
 * A post-call rating screen. It reads the call's details from the intent extras, shows the other
 * person's avatar, id and nickname, and loads up to nine tags into a flow layout. The user picks a
 * 1–5 face rating. Ratings 1 and 5 are submitted through a text dialog's callback, and other
 * ratings are submitted straight from the confirm button. A separate report dialog posts a
 * complaint for the same callId. A successful rating or report finishes the activity, and the back
 * key is consumed.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.NewCallResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.TagListResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.ui.video_chat.vm.VideoCommentViewModel
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.dialog.CommentCallReportDialog
import com.ixveren.livechat_hookup_random_holla.widget.dialog.CommentVeryBadDialog
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONArray
import org.json.JSONObject

class CommentAnchorActivity:
    ArchActivity<VideoCommentViewModel>() {

    /**
     * Kept in step with the face radio group. It starts at 4 to match the fourth button, which is
     * checked in code.
     */
    private var ratingNum = 0
    private lateinit var dialog: CommentVeryBadDialog
    private lateinit var reportDialog: CommentCallReportDialog
    private var time: String? = null
    private var newCallBean: NewCallResponse? = null
    private var callId = 0
    private var balance = 0
    var tagList: ArrayList<TagListResponse.Data.Tags> = arrayListOf()
    /**
     * Holds positions in tagList, not tag ids. The set is replaced on every selection change.
     */
    private var indexList = hashSetOf<Int>()

    override fun setContentLayout(): Int {
        return R.layout.activity_video_comment
    }

    override fun initView() {
        immersiveStatus()
        hideToolbar()
        // The `!!` throws if the activity starts with no extras at all. A missing balance or
        // callId falls back to 0.
        balance = intent.extras!!.getInt("balance",0)
        time = intent.extras?.getString("time")
        newCallBean = intent.extras?.getSerializable("newCallBean") as NewCallResponse?
        this.callId = intent.extras!!.getInt("callId",0)
        dialog = CommentVeryBadDialog(this)
        reportDialog = CommentCallReportDialog(this)
        newCallBean?.let {
            // The time and diamonds labels are filled only when other_people is present. The
            // avatar, id and name are also skipped when head is blank.
            if (it.data.other_people != null) {
                it.data.other_people!!.let {p->
                    if (!p.head.isNullOrBlank()) {
                        Glide.with(this).load(p.head)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.img_holder_rank)
                            .error(R.drawable.img_holder_rank)
                            .into(findViewById<CircleImageView>(R.id.img_avatar))
                        findViewById<TextView>(R.id.user_name_id).text = p.id.toString()
                        findViewById<TextView>(R.id.user_name_tv).text = p.nickname
                    }
                }
                findViewById<TextView>(R.id.time_tv).text = "Time:$time"
                findViewById<TextView>(R.id.diamonds_tv).text = "Diamonds:$balance"
            }
        }
        viewModel.loadTagListData()
        // Shown after the request starts, and dismissed at the end of the observer whatever the
        // result code.
        showLoadingDialog()
        viewModel.tagListData.observe(this){baseData->
            if (baseData.errorCode == HttpCode.SUCCESS.code) {
                if (!baseData.data.tags.isNullOrEmpty()){
                    tagList.clear()
                    // more than nine tags: only the first nine are shown
                    if (baseData.data.tags.size > 9){
                        for (i in 0..8){
                            tagList.add(baseData.data.tags[i])
                        }
                    }else{
                        tagList.addAll(baseData.data.tags)
                    }
                    // The adapter is built over tagList, so selected positions index the same list
                    // that commitData reads.
                    findViewById<TagFlowLayout>(R.id.tag_fly).adapter = object : TagAdapter<TagListResponse.Data.Tags>(tagList) {
                        override fun getView(parent: FlowLayout?, position: Int, t: TagListResponse.Data.Tags?): View? {
                            val tv = LayoutInflater.from(this@CommentAnchorActivity).inflate(R.layout.tag_tv, findViewById<TagFlowLayout>(R.id.tag_fly), false) as TextView
                            tv.text = t!!.name
                            return tv
                        }
                    }
                }
            } else {
                toastShort(baseData.message)
            }
            dismissLoadingDialog()
        }
        findViewById<TagFlowLayout>(R.id.tag_fly).setOnSelectListener {
            indexList.clear()
            indexList.addAll(it)
        }
        (findViewById<RadioGroup>(R.id.face_group).getChildAt(3) as RadioButton).isChecked = true
        ratingNum = 4
        findViewById<RadioGroup>(R.id.face_group).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // Ratings 1 and 5 open the comment dialog at once with a matching type. Ratings
                // 2–4 only record the value.
                R.id.face_button1 -> {
                    ratingNum = 1
                    dialog.setType(1)
                    dialog.showDialog(true, true)
                }
                R.id.face_button2 -> {
                    ratingNum = 2
                }
                R.id.face_button3 -> {
                    ratingNum = 3
                }
                R.id.face_button4 -> {
                    ratingNum = 4
                }
                R.id.face_button5 -> {
                    ratingNum = 5
                    dialog.setType(5)
                    dialog.showDialog(true, true)
                }

            }
        }
        dialog.setOptionListener(object : CommentVeryBadDialog.OptionListener {
            override fun toComment(content: String) {
                // commitData reads ratingNum as it is when the dialog's callback runs.
                commitData(content)
                dialog.dismiss()
            }
        })
        findViewById<TextView>(R.id.complaint_btn).setOnClickListener {
            reportDialog.showDialog(false, true)
        }
        reportDialog.setOptionListener(object : CommentCallReportDialog.OptionListener {
            override fun toComment(content: String) {
                //举报弹出框
                val params = JSONObject()
                // The report payload is {"call_id", "content"}. Its result is handled by the
                // callReportData observer below.
                params.put("call_id", callId)
                params.put("content", content)
                viewModel.callReportCommit(params)
                reportDialog.dismiss()
            }
        })
        findViewById<TextView>(R.id.confirm_button).setOnClickListener {
           // For ratings 1 and 5 the confirm button only reopens the dialog if it is hidden. Those
           // ratings are submitted through the dialog's toComment callback.
           if (ratingNum == 1){
               if(!dialog.isShow()) {
                   dialog.setType(1)
                   dialog.showDialog(true, true)
               }
           }else if (ratingNum == 5){
               if(!dialog.isShow()) {
                   dialog.setType(5)
                   dialog.showDialog(true, true)
               }
           }else{
               commitData(null)
           }
        }
        viewModel.commitCommentData.observe(this){baseData->
            if (baseData.errorCode == HttpCode.SUCCESS.code) {
                // Every successful rating except 1 posts ShowAppComment before closing.
                if (ratingNum != 1){
                    RxBus.post(RxEvents.ShowAppComment())
                }
                finish()
            }else{
                toastShort(baseData.message)
            }
        }
        viewModel.callReportData.observe(this){baseData->
            if (baseData.errorCode == HttpCode.SUCCESS.code) {
                finish()
            }else{
                toastShort(getString(R.string.report_fail))
            }
        }
    }

    /**
     * Builds {"call_id": callId, "anchor": {"rating": ratingNum, "content": text, "tag_ids":
     * [ids]}}. With a null text, org.json's put removes the key, so "content" is left out.
     */
    private fun commitData(text: String?) {
        val params = JSONObject()
        params.put("call_id", callId)
        val singleParams = JSONObject()
        singleParams.put("rating", ratingNum)
        singleParams.put("content", text)
        val jsonArray = JSONArray()
        val tagIds: MutableList<Int> = mutableListOf()
        if (indexList.isNotEmpty()){
            // HashSet iteration order is not selection order, so tag_ids may come out in any
            // order.
            indexList.iterator().forEach { t->
                val tag = tagList[t]
                tagIds.add(tag.id)
                jsonArray.put(tag.id)
            }
        }
        singleParams.put("tag_ids", jsonArray)
        params.put("anchor", singleParams)
        viewModel.commitData(params)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true swallows back presses. The screen closes through a successful rating or
        // report, each of which calls finish().
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
