/*
 * Shows a horizontal strip of call records above a vertical list of recent chat conversations,
 * with the support account's conversation pinned first. Loading server data fills serverBean, and
 * the serverData observer posts message 1 to the handler, which rebuilds msgList from DBHelper's
 * stored recents, newest first. Pull-to-refresh reloads call records into recordList. RxBus
 * RefreshUI and UpdateMessageList events also post message 1, and LoginSuccess reloads server
 * data. onResume starts the RTM login, which creates rtmMesaageControll; the handler needs that
 * object before it can build a support entry when none is stored.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.scwang.smartrefresh.header.MaterialHeader
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchFragment
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AgoraTokenResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.CallRecordResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MessageResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RecentResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ServerResponse
import com.ixveren.livechat_hookup_random_holla.database.DBHelper
import com.ixveren.livechat_hookup_random_holla.message.RtmMesaageControll
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.AnchorRankActivity
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.adapter.ImChatRecordListAdapter
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.adapter.ImChatTopListAdapter
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.vm.NewsViewModel
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.utils.NotificationsCheckUtil
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences

import io.agora.rtm.RtmClient
import kotlinx.android.synthetic.main.message_fragment.*

import java.util.Date

/**
 * The fragment's lifecycle hooks are initView for setup, onResume for RTM and the notification
 * banner, and onDestroy for release.
 */
class RecentFragment : ArchFragment<NewsViewModel>() {

    /**
     * Both adapters are created in initView before any observer or RxBus subscription that can
     * post to the handler is registered, so the handler never meets an uninitialised adapter.
     */
    private lateinit var msgListAdapter: ImChatRecordListAdapter
    private lateinit var recordAdapter: ImChatTopListAdapter
    /**
     * Both fields are replaced on each initRtm call and stay null until a token is available and
     * the agora id is not blank.
     */
    private var rtmClient: RtmClient? = null
    private var rtmMesaageControll: RtmMesaageControll? = null
    /**
     * Set only by a successful serverData response, so a later failed response keeps the earlier
     * value.
     */
    private var serverBean: ServerResponse? = null

    // 通话纪录列表数据
    private val recordList: ArrayList<CallRecordResponse.Data.Calls> =
        arrayListOf()
    /**
     * The same instance is handed to ImChatRecordListAdapter and rebuilt in place, so
     * notifyDataSetChanged is enough for the adapter to see new rows.
     */
    private val msgList: ArrayList<RecentResponse> =
        arrayListOf()


    companion object {
        fun newInstance() =
            RecentFragment().apply {
                arguments = Bundle()
            }

        // The arguments are copied into a new Bundle, so later changes to args do not reach the
        // fragment.
        fun newInstance(args: Bundle) =
            RecentFragment().apply {
                arguments = Bundle(args)
            }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     * Rebuilds requested from RxBus subscribers therefore run on that looper and not on the
     * caller's thread.
     */
    private var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Message 1 is the only request handled: rebuild msgList from the database.
            if (msg.what == 1) {
                msgList.clear()
                val recents = DBHelper.getRecents()
                // Used only as a flag: it gains one element for each stored recent whose user_id
                // equals the support id.
                val findId = arrayListOf<Int>()
                LogUtil.i("////recents:${Gson().toJson(recents)}///////recents:$recents")
                if (recents != null) {
                    val list = sortData(recents)
                    // With support data present, support entries go to the front and the others
                    // keep their sorted order. For example, sorted [A(9), S(7), B(5)], where S is
                    // support, becomes [S, A, B].
                    if (serverBean != null && serverBean!!.data != null && serverBean!!.data!!.profile != null) {
                        list.forEach {
                            if (it.user_id == serverBean?.data?.id) {
                                it.apply {
                                    findId.add(1)
                                    msgList.add(0, this)
                                }
                            } else {
                                msgList.add(it)
                            }

                        }
                        // No stored conversation with support, so one is synthesized from the
                        // support id, head, nickname and the current time in seconds. This is
                        // skipped while rtmMesaageControll is still null.
                        if (findId.isEmpty()) {
                            if (rtmMesaageControll != null && context != null) {
                                val server: RecentResponse = rtmMesaageControll!!.setServerData(
                                    "",
                                    serverBean!!.data!!.id,
                                    serverBean!!.data!!.profile!!.head,
                                    serverBean!!.data!!.profile!!.nickname,
                                    System.currentTimeMillis() / 1000
                                )
                                msgList.add(0, server)
                            }
                        }
                    } else {
                        // Without support profile data, the sorted recents are shown unchanged.
                        msgList.addAll(list)
                    }
                    LogUtil.i("////msgList:${Gson().toJson(msgList)}")
                    // For each entry, read is raised by the number of its room's stored messages
                    // whose read flag is 1. Three such messages add 3.
                    msgList.forEach {
                        val list: List<MessageResponse> =
                            DBHelper.getMessages(it.room_id)
                        LogUtil.i("////messages:${Gson().toJson(list)}")
                        list.forEach { message ->
                            if (message.read == 1) {
                                it.read++
                            }
                        }
                    }
                } else {
                    // With no stored recents, the list holds only the synthesized support entry,
                    // or stays empty if the RTM controller or the support profile is missing.
                    if (rtmMesaageControll != null && context != null && serverBean?.data?.profile != null) {
                        val server: RecentResponse = rtmMesaageControll!!.setServerData(
                            "",
                            serverBean!!.data!!.id,
                            serverBean!!.data!!.profile!!.head,
                            serverBean!!.data!!.profile!!.nickname,
                            System.currentTimeMillis() / 1000
                        )
                        msgList.add(0, server)
                    }
                }
                msgListAdapter.notifyDataSetChanged()
                val activity = activity
                if (activity != null) {
                    // Only a MainActivity host is told to refresh its message count.
                    if (activity is MainActivity) {
                        activity.showMessageNumber()
                    }
                }
            }
        }
    }

    override fun initFragment() {
    }

    override fun initView() {
        viewModel.loadServerData()
        recordAdapter = ImChatTopListAdapter(recordList)
        msgListAdapter = ImChatRecordListAdapter(msgList)

        call_record_rc.run {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                orientation = RecyclerView.HORIZONTAL
            }
            itemAnimator = DefaultItemAnimator()
            adapter = recordAdapter
        }

        message_rc.run {
            layoutManager = LinearLayoutManager(requireContext())
            itemAnimator = DefaultItemAnimator()
            adapter = msgListAdapter
        }
        // Load-more is disabled; a refresh reloads only call records, and autoRefresh fires that
        // listener once when the view opens.
        message_list_slr.setRefreshHeader(MaterialHeader(requireContext()))
        message_list_slr.setEnableLoadMore(false)
        message_list_slr.setOnRefreshListener {
            viewModel.loadRecordData()
            msgListAdapter.notifyDataSetChanged()
        }
        message_list_slr.autoRefresh()

        /**
         *  数据正常回调
         */
        viewModel.recordData.observe(this, { response: CallRecordResponse ->
            if (response.errorCode == HttpCode.SUCCESS.code) {
                // A successful response with null data leaves recordList and the strip as they
                // were.
                if (response.data != null) {
                    recordList.clear()
                    // An empty or null calls list hides both the strip and top_rl; a non-empty one
                    // shows them and replaces the records.
                    if (!response.data!!.calls.isNullOrEmpty()) {
                        call_record_rc.visibility = View.VISIBLE
                        top_rl.visibility = View.VISIBLE

                        recordList.addAll(response.data!!.calls!!)
                        recordAdapter.notifyDataSetChanged()
                    } else {
                        call_record_rc.visibility = View.GONE
                        top_rl.visibility = View.GONE
                    }
                }
            } else {
                toastShort(requireContext(), response.message)
            }
            // Every response ends the refresh animation, marked as failed unless the error code is
            // success.
            message_list_slr.finishRefresh(response.errorCode == HttpCode.SUCCESS.code) // 结束刷新
        })

        // The handler is posted even on failure, so the conversation list is still rebuilt from
        // the database using any earlier serverBean.
        viewModel.serverData
            .observe(this, { response: ServerResponse? ->
                if (response!!.errorCode == HttpCode.SUCCESS.code) {
                    serverBean = response
                }
                LogUtil.i("/////获取客服数据:${Gson().toJson(response)}")
                val message = Message()
                message.what = 1
                handler.sendMessage(message)
            })

        /**
         *  RecyclerView 点击事件
         */
        recordAdapter.setOnItemClickListener { _, _, position ->
            val item: CallRecordResponse.Data.Calls = recordList[position]
            // Records with no other_people do nothing on tap; otherwise the profile opens with
            // isHunting false.
            if (item.other_people != null) {
                val bundle = Bundle().apply {
                    this.putInt("anchorId", item.other_people!!.id)
                    this.putBoolean("isHunting", false)
                }
                launchActivity(PersonDetailsActivity::class.java, bundle)
            }
        }

        // The position may no longer exist if msgList was rebuilt between the layout and the tap;
        // that exception is logged and the tap ignored.
        msgListAdapter.setOnItemClickListener { _, _, position ->
            try {
                val item = msgList[position]
                val bundle = Bundle().apply {
                    this.putInt("anchorId", item.user_id)
                }
                launchActivity(ChatActivity::class.java, bundle)
            } catch (e: Exception) {
                LogUtil.i("/////下标越界")
            }
        }

        /**
         *  监听消息更新
         */
        subscribeEvent(
            RxBus.receive(RxEvents.RefreshUI::class.java)
                .subscribe { t: RxEvents.RefreshUI? ->
                    LogUtil.d("Message received  from ")
                    val message = Message()
                    message.what = 1
                    handler.sendMessage(message)
                })

        /**
         *  监听登录成功
         */
        subscribeEvent(
            RxBus.receive(RxEvents.LoginSuccess::class.java)
                .subscribe { t: RxEvents.LoginSuccess? ->
                    viewModel.loadServerData()
                })

        // UpdateMessageList triggers the same rebuild as RefreshUI.
        subscribeEvent(
            RxBus.receive(RxEvents.UpdateMessageList::class.java)
                .subscribe { t: RxEvents.UpdateMessageList? ->
                    val message = Message()
                    message.what = 1
                    handler.sendMessage(message)
                })

        band_btn.setOnClickListener {
            launchActivity(AnchorRankActivity::class.java)
        }

        // A fetched token starts RTM only when both the response and its data are present.
        viewModel.agoraTokenData.observe(this, { response: AgoraTokenResponse ->
            if (response.errorCode == HttpCode.SUCCESS.code) {
                if (response.data != null) {
                    initRtm(response.data!!.rtm_token!!)
                }
            }
        })
    }

    override fun loadData() {
    }

    /**
     * 根据时间将数据排序
     */
    private fun sortData(mList: ArrayList<RecentResponse>): ArrayList<RecentResponse> {
        // Returns 1 when user1 is older and 0 for the same time, giving descending time order:
        // times 5, 9 and 7 end up as 9, 7, 5. Times are seconds, hence the * 1000 for Date.
        mList.sortWith { user1, user2 ->
            if (Date(user1.time * 1000).before(Date(user2.time * 1000))) {
                1
            } else if (user1.time == user2.time) {
                0
            } else {
                -1
            }
        }
        LogUtil.i("/////msgList:${3}" + Gson().toJson(msgList))
        // The list is sorted in place, so the caller's list and the returned one are the same
        // object.
        return mList
    }

    /**
     * Does nothing without an agora app id; each call releases the previous client, makes a new
     * controller and client and logs in with the given token.
     */
    private fun initRtm(rtm_token: String) {
        if (AppPreferences.getInstance().agoraId.isBlank()) return
        rtmClient?.release()
        rtmMesaageControll = RtmMesaageControll()
        rtmClient = rtmMesaageControll!!.init(
            context, AppPreferences.getInstance().agoraId, true, 0
        )
        rtmMesaageControll!!.loginRtm(
            rtmClient!!, rtm_token
        )
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        LogUtil.i("//////getAgoraToken:${AppPreferences.getInstance().agoraToken}")
        // A cached token starts RTM at once; otherwise the token is fetched and the
        // agoraTokenData observer calls initRtm.
        if (!AppPreferences.getInstance().agoraToken.isNullOrBlank()) {
            initRtm(AppPreferences.getInstance().agoraToken)
        } else {
            viewModel.loadAgoraTokenData()
        }
        // The banner is hidden while notifications are enabled; otherwise tapping it opens this
        // app's system settings page.
        if (NotificationsCheckUtil.areNotificationsEnabled(requireContext())) {
            notify_view.visibility = View.GONE
        } else {
            notify_view.visibility = View.VISIBLE
            // Set on each resume while notifications are off, replacing the previous listener.
            notify_view.setOnClickListener {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // From GINGERBREAD on, the app details screen is reached by action and package
                // URI; FROYO and earlier use the explicit InstalledAppDetails class with the
                // package extra.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    val uri = Uri.fromParts("package", requireActivity().packageName, null)
                    intent.data = uri
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.action = Intent.ACTION_VIEW
                    intent.setClassName(
                        "com.android.settings",
                        "com.android.settings.InstalledAppDetails"
                    )
                    intent.putExtra(
                        "com.android.settings.ApplicationPkgName",
                        requireActivity().packageName
                    )
                }
                startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        rtmClient?.release()
        // Releases the RTM client and closes whatever DBHelper.getRoom() returns when the fragment
        // is destroyed.
        DBHelper.getRoom().close()
    }

    override fun setContentLayout(): Int = R.layout.message_fragment
}
