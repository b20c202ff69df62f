/*
 * Hosts the four-tab main screen and runs the startup and background work around it. initView
 * builds the dialogs and walks the user through the agreement and the camera, microphone and
 * storage permissions. Once all three are granted it posts a device report, then wires view model
 * results and RxBus events to dialogs, the message badge and the new-user countdown. Google Play
 * purchases are saved as pending tickets (JSON in preferences) before being posted; while resumed,
 * a timer resubmits one ticket every five seconds, and a successful charge result deletes the
 * matching ticket. Each resume also fetches an RTM token that logs in a fresh RTM client, and
 * logged-in users get the socket service started and bound.
 */
package com.ixveren.livechat_hookup_random_holla.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Proxy
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.onesignal.OSDeviceState
import com.onesignal.OneSignal
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.ixveren.livechat_hookup_random_holla.AppConfig
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.IniResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RechargeSmallTicketResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UserInfoResponse
import com.ixveren.livechat_hookup_random_holla.database.DBHelper
import com.ixveren.livechat_hookup_random_holla.message.RtmMesaageControll
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.socket.SocketClient
import com.ixveren.livechat_hookup_random_holla.socket.WebSocketClientService
import com.ixveren.livechat_hookup_random_holla.ui.anchor_square.SquareFragment
import com.ixveren.livechat_hookup_random_holla.ui.google_payment.GooglePayManager
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.RecentFragment
import com.ixveren.livechat_hookup_random_holla.ui.invite_answer.CallAnswerActivity
import com.ixveren.livechat_hookup_random_holla.ui.match_person.MatchPersonFragment
import com.ixveren.livechat_hookup_random_holla.ui.personal.PersonFragment
import com.ixveren.livechat_hookup_random_holla.utils.DeviceIdUtil
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import com.ixveren.livechat_hookup_random_holla.widget.dialog.AgreementDialog
import com.ixveren.livechat_hookup_random_holla.widget.dialog.AppCommentDialog
import com.ixveren.livechat_hookup_random_holla.widget.dialog.AppCommentMsgDialog
import com.ixveren.livechat_hookup_random_holla.widget.dialog.AppCommentOverDialog
import com.ixveren.livechat_hookup_random_holla.widget.dialog.NewPersonCouponDialog
import com.ixveren.livechat_hookup_random_holla.widget.dialog.NewPersonFirstRechargeDialog
import com.ixveren.livechat_hookup_random_holla.widget.dialog.PermissionDialog
import com.ixveren.livechat_hookup_random_holla.widget.dialog.UpdateVersionDialog

import io.agora.rtm.RtmClient
import io.reactivex.functions.Consumer

import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONArray
import org.json.JSONObject

class MainActivity : ArchActivity<MainViewModel>() {
    private var adsType = 0
    private val fragmentList = ArrayList<Fragment>()
    /**
     * The fragment now on screen; switchFragment hides it before showing another and then replaces
     * it.
     */
    private var currentFragment: Fragment? = null
    /**
     * Countdown behind nine_tv; setTime replaces it on each call and onDestroy cancels it.
     */
    private var timer: CountDownTimer? = null
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private var exitTime: Long = 0
    internal lateinit var updateVersionDialog: UpdateVersionDialog
    internal lateinit var newPersonCouponDialog: NewPersonCouponDialog
    internal lateinit var agreementDialog: AgreementDialog
    internal lateinit var permissionDialog: PermissionDialog
    /**
     * Set only by the iniData observer on a successful response, so it stays null until then.
     */
    internal var iniBean: IniResponse? = null
    private lateinit var googlePayManager: GooglePayManager
    internal lateinit var appCommentDialog: AppCommentDialog
    private lateinit var appCommentMsgDialog: AppCommentMsgDialog
    private lateinit var appCommentOverDialog: AppCommentOverDialog
    /**
     * Star count chosen in appCommentDialog, held until the feedback text arrives and both are
     * posted together.
     */
    private var ratingNum = 0
    /**
     * Unread count from the latest showMessageNumber call; tab selection uses it to restore the
     * badge after leaving the messages tab.
     */
    private var showMessageNum = 0
    internal lateinit var newPersonFirstRechargeDialog: NewPersonFirstRechargeDialog
    private var rtmMesaageControll: RtmMesaageControll? = null
    private var rtmClient: RtmClient? = null
    private var binder: WebSocketClientService.JWebSocketClientBinder? = null
    private var client: SocketClient? = null
    internal var webSClientService: WebSocketClientService? = null
    private var toSearch: Int? = 0
    /**
     * Turned true once the user submits a rating; here it is only read for logging.
     */
    internal var isShow = false
    /**
     * Countdown length in ms: 86,400,000 ms is 24 × 60 × 60 × 1000, one day.
     */
    internal var newsLongTime = 86400000L
    /**
     * Request code matched in onRequestPermissionsResult to pick out this activity's permission
     * request.
     */
    internal val PERMISSION_REQ_ID = 22
    /**
     * Order is relied on by index: 0 camera, 1 microphone, 2 storage, both in initView and in the
     * result handler.
     */
    internal val REQUESTED_PERMISSIONS = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    internal var firstRecharge: UserInfoResponse.Data.Activity.FirstRecharge? = null
    /**
     * True while the messages tab is selected, so showMessageNumber hides the badge instead of
     * showing it.
     */
    private var isShowMessageNum = false

    override fun setContentLayout(): Int {
        return R.layout.activity_main
    }

    /**
     * Order matters only in that dialogs must exist before their listeners are set below.
     * Observers can be attached after the loads start, because LiveData hands its latest value to
     * an observer when it becomes active.
     */
    override fun initView() {
        val language = Locale.getDefault().language
        val displayedLanguage = Locale.getDefault().displayLanguage
        val country = Locale.getDefault().country
        val displayedCountry = Locale.getDefault().displayCountry
        val prefLanguage = AppPreferences.getInstance().languageCode
        LogUtil.i("language", "Language:$language $displayedLanguage\nCountry:$country $displayedCountry\nPreference:$prefLanguage")

        immersiveStyle()
        hideToolbar()
        viewModel.loadIniData()
        viewModel.loadUserData()
        updateVersionDialog = UpdateVersionDialog(this)
        newPersonCouponDialog = NewPersonCouponDialog(this)
        newPersonFirstRechargeDialog = NewPersonFirstRechargeDialog(this)
        appCommentDialog = AppCommentDialog(this)
        appCommentMsgDialog = AppCommentMsgDialog(this)
        appCommentOverDialog = AppCommentOverDialog(this)
        agreementDialog = AgreementDialog(this)
        permissionDialog = PermissionDialog(this)
        googlePayManager = GooglePayManager()
        // Until firstOpen is set, only the agreement dialog shows; its agree listener (set further
        // down) takes over from there. Otherwise the permission flow runs directly.
        if (!AppPreferences.getInstance().firstOpen) {
            agreementDialog.showDialog(false)

        } else {
            if (agreementDialog.isShow) {
                agreementDialog.dismiss()
            }

            // The dialog's three rows are set to the current grant state before it can be shown.
            if (checkThisPermission(REQUESTED_PERMISSIONS[0])) {
                permissionDialog.setCameraPermission(true)
            } else {
                permissionDialog.setCameraPermission(false)

            }

            if (checkThisPermission(REQUESTED_PERMISSIONS[1])) {
                permissionDialog.setMicrophonePermission(true)
            } else {
                permissionDialog.setMicrophonePermission(false)
            }
            if (checkThisPermission(REQUESTED_PERMISSIONS[2])) {
                permissionDialog.setStoragePermission(true)
            } else {
                permissionDialog.setStoragePermission(false)
            }

            // With all three granted, the device report is posted at once. Otherwise the dialog
            // stays up; its button requests all three together, and onRequestPermissionsResult
            // posts the report once every one is granted.
            if (checkThisPermission(REQUESTED_PERMISSIONS[0]) &&
                checkThisPermission(REQUESTED_PERMISSIONS[1]) &&
                checkThisPermission(REQUESTED_PERMISSIONS[2])
            ) {
                checkSetting()
            } else {
                permissionDialog.showDialog(false)
            }

            permissionDialog.setOnListener {
                ActivityCompat.requestPermissions(
                    this@MainActivity,
                    REQUESTED_PERMISSIONS,
                    PERMISSION_REQ_ID
                )
            }

        }
        loadSvgImage()

        LogUtil.i(
            "show::::" + AppPreferences.getInstance().isShowDialog + "/////isShow:" + isShow
                    + "///////overTime:" + AppPreferences.getInstance().dialogTime
                    + "//////currentTime:" + System.currentTimeMillis()
        )

        // Declining the agreement closes the main screen.
        agreementDialog.setOnListener {

            agreementDialog.dismiss()
            finish()

        }

        agreementDialog.setOnAgreeListener(PermissionAction(this))

        subscribeEvent(RxBus
            .receive(RxEvents.ShowAppComment::class.java)
            .subscribe(AppCommentConsumer(this)))

        subscribeEvent(RxBus
            .receive(RxEvents.UpdateMessageNum::class.java)
            .subscribe(MessageNumConsumer(this)))

        // Connection lost: the socket service is unbound and stopped, so only a later call to
        // startJWebSClientService and bindService brings it back.
        subscribeEvent(RxBus
            .receive(RxEvents.ConnectOut::class.java)
            .subscribe{
                unBindService()
                stopJWebSClientService()
            })

        subscribeEvent(RxBus
            .receive(RxEvents.LoginSuccess::class.java)
            .subscribe(LoginSuccessConsumer(this)))

        // Tab order must match fragmentList order below: match, search (SquareFragment), messages
        // (RecentFragment), settings (PersonFragment). Titles are empty, so only icons show.
        val list = ArrayList<CustomTabEntity>()
        list.add(TabEntity("", R.drawable.match_on, R.drawable.match))
        list.add(TabEntity("", R.drawable.search_on, R.drawable.search))
        list.add(TabEntity("", R.drawable.messages_on, R.drawable.mseeage))
        list.add(TabEntity("", R.drawable.setting_on, R.drawable.setting))
        main_tab_layout.setTabData(list)


        main_tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // The listener is set before the fragments are added, so positions beyond the list
                // are ignored.
                if (position >= fragmentList.size) return
                LogUtil.i("//////position:" + position + "/////fragmentList.lastIndex:" + (fragmentList.lastIndex - 1))
                // With four fragments, lastIndex - 1 is 2, the messages tab. Selecting it hides
                // its badge; any other tab brings the badge back when showMessageNum is not 0.
                if (position == fragmentList.lastIndex - 1) {
                    isShowMessageNum = true
                    main_tab_layout.hideMsg(fragmentList.lastIndex - 1)
                } else {
                    isShowMessageNum = false
                    if (showMessageNum != 0)
                        main_tab_layout.showMsg(fragmentList.lastIndex - 1, showMessageNum)
                }
                switchFragment(fragmentList[position])

            }

            override fun onTabReselect(position: Int) {

            }
        })
        fragmentList.add(MatchPersonFragment.newInstance())
        fragmentList.add(SquareFragment.newInstance())
        fragmentList.add(RecentFragment.newInstance())
        fragmentList.add(PersonFragment.newInstance())
        // The extra is read, but both branches below open tab 1, SquareFragment, as the first
        // screen.
        toSearch = intent.extras?.getInt("toSearch")
        LogUtil.i("/////toSearch:$toSearch")

        if (toSearch == null || toSearch != 1) {
            switchFragment(fragmentList[1])
            main_tab_layout.currentTab = 1
        } else {
            switchFragment(fragmentList[1])
            main_tab_layout.currentTab = 1
        }

        // The socket service is started and bound only for a logged-in user; onDestroy unbinds it
        // only if a binder arrived.
        if (AppPreferences.getInstance().isLogin) {
            startJWebSClientService()
            bindService()
        }


        subscribeEvent(RxBus.receive(RxEvents.BindData::class.java).subscribe(object :
            Consumer<RxEvents.BindData> {
            override fun accept(it: RxEvents.BindData) {
                // Sends the event's client_id together with this device's OneSignal user id and
                // push token to the server.
                val deviceState = OneSignal.getDeviceState() as OSDeviceState
                LogUtil.i("/////请求几次？111")
                val jsonObject = JSONObject()
                jsonObject.put("client_id", it.client_id)
                jsonObject.put("onesignal_id", deviceState.userId)
                jsonObject.put("push_token", deviceState.pushToken)
                viewModel.bindData(jsonObject)
            }
        }))

        viewModel.bindData.observe(this, Observer {
            if (it.errorCode != HttpCode.SUCCESS.code) toastShort(this@MainActivity, it.message)
        })

        // Fires after each onResume token load. A successful token is stored and used to log in a
        // newly built RTM client.
        viewModel.agoraTokenData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                it.data?.let {
                    AppPreferences.getInstance().agoraToken = it.rtm_token
                    initRtm(it.rtm_token)
                }
            }
        })

        // The stored agora_app_id is what initRtm checks before it does anything.
        viewModel.iniData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                iniBean = it
                it.data?.let {
                    AppPreferences.getInstance().agoraId = it.agora_app_id
                }
            } else {
                toastShort(this@MainActivity, it.message)
            }
        })

        viewModel.settingData.observe(this, SettingObserver(this))


        // Countdown rule: no draw yet shows it; drawn but not bought shows it; drawn and bought
        // hides it. For example, is_draw_new = true and isBuy = false calls setTime and shows
        // nine_view.
        viewModel.userData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                it.data?.let {
                    AppPreferences.getInstance().userInfo = Gson().toJson(it)

                    if (!it.is_draw_new) {
                        setTime()
                        nine_view.visibility = View.VISIBLE
                    } else {
                        if (it.isBuy) {
                            nine_view.visibility = View.GONE
                        } else {
                            setTime()
                            nine_view.visibility = View.VISIBLE
                        }
                    }

                    if (nine_view.visibility == View.VISIBLE) {
                        // The first time the countdown shows, the new-user activity is joined
                        // once; the preference flag stops any later repeat.
                        if (!AppPreferences.getInstance().isShowDialogBigNew) {
                            val jsonObject = JSONObject()
                            jsonObject.put("activity_name", "new_user_draw_token")
                            viewModel.postJoinActivityData(jsonObject, "new_user_draw_token")
                            AppPreferences.getInstance().isShowDialogBigNew = true
                        }
                    }
                }
            }
        })

        // A second observer on the same LiveData; both observers receive each user data result.
        viewModel.userData.observe(this, UserInfoObserver(this))

        subscribeEvent(
            RxBus
                .receive(RxEvents.UpdateAmount::class.java)
                .subscribe(UpdateAmountConsumer(this))
        )

        // The coupon dialog's button joins the same activity as the automatic join above.
        newPersonCouponDialog.setOnListener {
            val jsonObject = JSONObject()
            jsonObject.put("activity_name", "new_user_draw_token")
            viewModel.postJoinActivityData(jsonObject, "new_user_draw_token")
            newPersonCouponDialog.dismiss()
        }


        // A video reward refreshes the balance after 60,000 ms (one minute); any other activity
        // refreshes it at once through UpdateAmount.
        viewModel.joinActivityData.observe(this, Observer {
            dismissLoadingDialog()
            if (it.errorCode == HttpCode.SUCCESS.code) {
                if (it.type == "watch_video_draw_token") {
                    Handler().postDelayed(Runnable {
                        RxBus.post(RxEvents.UpdateAmount())
                    }, 1000 * 60)

                } else {
                    RxBus.post(RxEvents.UpdateAmount())
                }

            } else {
                toastShort(this@MainActivity, it.message)
            }
        })

        subscribeEvent(RxBus.receive(RxEvents.InCallData::class.java).subscribe(object :
            Consumer<RxEvents.InCallData> {
            override fun accept(t: RxEvents.InCallData?) {
                val newCallBean = t?.newCallBean
                if (newCallBean != null && newCallBean.data != null) {
                    // Every incoming call except type 2 opens the answer screen, carrying the
                    // whole call bean.
                    if (newCallBean.data.type != 2) {
                        val bundle = Bundle()
                        bundle.putSerializable("newCallBean", newCallBean)
                        launchActivity(CallAnswerActivity::class.java, bundle)
                    }
                }
            }
        }))

        // The value the dialog passes back goes straight to initPay; the dialog closes right
        // after.
        newPersonFirstRechargeDialog.setOnListener {
            googlePayManager.initPay(this@MainActivity, it)
            newPersonFirstRechargeDialog.dismiss()
        }

        // Receipt shape: {"code": code, "receipt": {"purchaseToken": token}}. It is saved as a
        // pending ticket before posting, so if the post does not succeed, replaceCommit keeps
        // resubmitting it.
        googlePayManager.setOnListener { purchase, code ->
            val jsonObject = JSONObject()
            val newjsonObject = JSONObject()
            jsonObject.put("code", code)
            newjsonObject.put("purchaseToken", purchase.purchaseToken)
            jsonObject.put("receipt", newjsonObject)

            saveRechargeSmallTicketData(2, code, jsonObject.toString())

            viewModel.postChargeData(jsonObject, 2, code, true, false)
        }

        // Purchases reported through the history callback are saved and posted exactly like new
        // ones.
        googlePayManager.setOnHistoryListener { purchase, code ->
            val jsonObject = JSONObject()
            val newjsonObject = JSONObject()
            jsonObject.put("code", code)
            newjsonObject.put("purchaseToken", purchase.purchaseToken)
            jsonObject.put("receipt", newjsonObject)
            saveRechargeSmallTicketData(2, code, jsonObject.toString())
            viewModel.postChargeData(jsonObject, 2, code, true, false)
        }

        viewModel.rechargeMoneyData.observe(this, Observer {

            // Only successful gid 2 results clear their pending ticket, matched on receipt, code,
            // gid and user. A non-repeat result also hides the new-user countdown.
            if (it.errorCode == HttpCode.SUCCESS.code && it.gid == 2) {
                dropCommitOrder(it.receipt, it.code, it.gid)
                if (!it.isRepeat) {
                    if (nine_view.visibility == View.VISIBLE) nine_view.visibility = View.GONE
                }
            }
        })


        // The rating value is kept for the feedback post. A 5 also sets isShowDialog in
        // preferences before the text dialog opens.
        appCommentDialog.setOnListener {
            isShow = true
            if (it == 5) AppPreferences.getInstance().isShowDialog = true
            appCommentDialog.dismiss()
            ratingNum = it
            appCommentMsgDialog.showDialog(false)
        }


        // Posts the held rating with the entered text; the loading dialog closes in the
        // feedBookData observer.
        appCommentMsgDialog.setOnListener {
            val jsonObject = JSONObject()
            jsonObject.put("rating", ratingNum)
            jsonObject.put("content", it)
            viewModel.postFeedData(jsonObject)
            showLoadingDialog()
            appCommentMsgDialog.dismiss()
        }

        viewModel.feedBookData.observe(this, Observer {
            dismissLoadingDialog()
            if (it.errorCode == HttpCode.SUCCESS.code) appCommentOverDialog.showDialog(false)
            else {
                toastShort(this@MainActivity, it.message)

            }
        })

        viewModel.signData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                RxBus.post(RxEvents.SignRefuse())
            } else {
                toastShort(this@MainActivity, it.message)
            }
        })

        appCommentOverDialog.setOnListener {
            appCommentOverDialog.dismiss()
        }

        // Sets the messages badge from the local database when the screen first opens.
        showMessageNumber()

    }

    /**
     * New tickets are put in front of the stored ones. For example, stored [A] plus new B gives
     * [B, A]. Nothing is deduplicated, so saving the same purchase twice leaves two entries.
     */
    private fun saveRechargeSmallTicketData(gid: Int, code: String, receipt: String) {
        var rechargeSmallTicket = AppPreferences.getInstance().rechargeSmallTicket
        var rechargeSmallTicketData: RechargeSmallTicketResponse
        // A blank preference means no list exists yet, so a new container holding just this ticket
        // is written.
        if (rechargeSmallTicket.isNotBlank()) {
            rechargeSmallTicketData =
                Gson().fromJson(rechargeSmallTicket, RechargeSmallTicketResponse::class.java)
            val smallTickets = ArrayList<RechargeSmallTicketResponse.SmallTicket>()
            val smallTicket = RechargeSmallTicketResponse.SmallTicket()
            smallTicket.gid = gid
            smallTicket.user_id = AppPreferences.getInstance().userId
            smallTicket.code = code
            smallTicket.receipt = receipt
            smallTickets.add(smallTicket)
            if (rechargeSmallTicketData.smallTicket.isNotEmpty()) smallTickets.addAll(
                rechargeSmallTicketData.smallTicket
            )
            rechargeSmallTicketData.smallTicket = smallTickets
        } else {
            rechargeSmallTicketData = RechargeSmallTicketResponse()
            val smallTickets = ArrayList<RechargeSmallTicketResponse.SmallTicket>()
            val smallTicket = RechargeSmallTicketResponse.SmallTicket()
            smallTicket.gid = gid
            smallTicket.user_id = AppPreferences.getInstance().userId
            smallTicket.code = code
            smallTicket.receipt = receipt
            smallTickets.add(smallTicket)
            rechargeSmallTicketData.smallTicket = smallTickets
        }
        AppPreferences.getInstance().rechargeSmallTicket = Gson().toJson(rechargeSmallTicketData)
    }

    /**
     * Shows time left as HH:MM:SS with days dropped; 3,723,000 ms left gives "01:02:03". The view
     * is hidden when the count ends. Each call stops the running timer, then builds and starts a new
     * one, so one count alone writes the view.
     */
    internal fun setTime() {
        timer?.cancel()
        timer = object : CountDownTimer(newsLongTime, 1000) {
            override fun onFinish() {
                nine_view.visibility = View.GONE
            }

            override fun onTick(millisUntilFinished: Long) {
                val day = millisUntilFinished / (24 * 60 * 60 * 1000)
                val hour = (millisUntilFinished - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000)
                val minute = (millisUntilFinished - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000)) / (60 * 1000)
                val second = (millisUntilFinished - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000) - minute * (60 * 1000)) / 1000
                val hourString = if (hour < 10) "0$hour" else hour.toString()
                val minuteString = if (minute < 10) "0$minute" else minute.toString()
                val secondString = if (second < 10) "0$second" else second.toString()
                nine_tv.text = "$hourString:$minuteString:$secondString"
            }
        }
        timer?.start()
    }

    /**
     * The service hands out its socket client through the binder; binder, webSClientService and
     * client stay null until the connection is made, and binder is null again once unbound.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            Log.e("MainActivity", "服务与活动成功绑定")
            binder = iBinder as WebSocketClientService.JWebSocketClientBinder
            webSClientService = binder!!.service
            client = webSClientService!!.client
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            Log.e("MainActivity", "服务与活动成功断开")
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. Together with startService, it keeps running
     * after unbinding until stopService is called.
     */
    internal fun bindService() {
        val intent = Intent(this, WebSocketClientService::class.java)
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Clearing binder marks the service as unbound; onDestroy checks it to decide whether to
     * unbind.
     */
    private fun unBindService() {
        unbindService(serviceConnection)
        binder = null
    }

    internal fun startJWebSClientService() {
        val intent = Intent(this, WebSocketClientService::class.java)
        startService(intent)
    }

    private fun stopJWebSClientService() {
        val intent = Intent(this, WebSocketClientService::class.java)
        stopService(intent)
    }


    /**
     * Two back presses within 3000 ms exit. A press at t shows the toast; a press at t+2000
     * finishes; a press at t+3500 shows the toast again and restarts the window. Handled presses
     * return true so they go no further.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (System.currentTimeMillis() - exitTime > 3000) {
                    toastShort(this,"${getString(R.string.press_back_again_exit)}${getString(R.string.app_name)}")
                    exitTime = System.currentTimeMillis()
                } else {
                    finish()
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 切换Fragment
     */
    private fun switchFragment(targetFragment: Fragment) {
        // A fragment not yet added is added with its class name as tag, over the hidden current
        // one; later visits only toggle hide and show. Fragments are never removed, so each keeps
        // its state.
        val transaction = supportFragmentManager.beginTransaction()
        if (!targetFragment.isAdded) {
            if (currentFragment != null) {
                transaction.hide(currentFragment!!)
            }
            transaction.add(
                R.id.main_content, targetFragment,
                targetFragment.javaClass.name
            )
            transaction.commit()
        } else {
            transaction.hide(currentFragment!!).show(targetFragment).commitAllowingStateLoss()
        }
        currentFragment = targetFragment
    }

    /**
     * Switches both the content and the tab indicator; index must be within 0..3.
     */
    fun switchFragment(index: Int) {
        switchFragment(fragmentList[index])
        main_tab_layout.currentTab = index
    }

    /**
     * Returns the two icons and the title given; the title is empty wherever this class is used
     * here.
     */
    inner class TabEntity(
        val title: String, // 选中状态图片
        private val selectedIcon: Int, // 未选中状态图片
        private val unSelectedIcon: Int
    ) : CustomTabEntity {


        override fun getTabUnselectedIcon(): Int {
            return unSelectedIcon
        }

        override fun getTabSelectedIcon(): Int {
            return selectedIcon
        }

        override fun getTabTitle(): String {
            return title
        }
    }

    /**
     * Returns true when date1 is before date2 or at most 24 hours after it. For example, date1 =
     * date2 + 30 h gives 30 > 24, so false. If an exception is caught, the result stays true.
     */
    fun judgmentDate(date1: Date, date2: Date): Boolean {
        var bool = true
        try {
            val cha = date1.time - date2.time
            if (cha < 0) return bool
            val result = cha * 1.0 / (60 * 60 * 1000)
            LogUtil.i("///date1:" + date1.time + "////date2:" + date2.time + "////cha:" + cha + "////result:" + result)
            bool = result <= 24
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bool
    }

    /**
     * Counts the current user's stored messages with read == 1 and puts that count on the messages
     * tab. The badge shows only when the count is non-zero, the user is logged in and that tab is
     * not selected. Any exception, including from the query, hides it.
     */
    fun showMessageNumber(){
        fragmentList.forEachIndexed { index, fragment ->
            if (fragment is RecentFragment){
                try{
                    val myMessages = DBHelper.getRoom().messageDao().getAllMessages(AppPreferences.getInstance().userId)
                    var myCount = 0
                    for(i in 0 until myMessages.size){
                        if(myMessages[i].read==1){
                            myCount++

                        }
                    }
                    showMessageNum = myCount
                    LogUtil.i("////showMessageNum"+myCount+"//////showMessageNum:"+showMessageNum)
                    if(myCount!=0&&isLogin()){
                        LogUtil.i("////showMessageNum1"+showMessageNum)
                        if (isShowMessageNum){
                            main_tab_layout.hideMsg(index)
                        }else{
                            main_tab_layout.showMsg(index,myCount)
                            main_tab_layout.setMsgMargin(index,-10f,5f)
                        }

                    }else{
                        main_tab_layout.hideMsg(index)
                    }
                }catch (e:Exception){
                    main_tab_layout.hideMsg(index)
                }

            }
        }
    }

    /**
     * Does nothing without an agora app id; each call releases the previous client, makes a new
     * controller and client and logs in with the given token.
     */
    private fun initRtm(rtm_token:String){

        if(AppPreferences.getInstance().agoraId==null||AppPreferences.getInstance().agoraId.isBlank()) return

        rtmClient?.release()
        rtmMesaageControll = RtmMesaageControll()
        rtmClient = rtmMesaageControll!!.init(this, AppPreferences.getInstance().agoraId, true, 0)

        rtmMesaageControll!!.loginRtm(rtmClient!!, rtm_token)
    }


    /**
     * Created in onResume and cancelled in onPause, so pending tickets are retried only while the
     * screen is resumed.
     */
    private var orderTimer:Timer? = null

    /**
     * Created on the activity's thread; message 1 from the Timer's background thread moves
     * replaceCommit onto that thread.
     */
    @SuppressLint("HandlerLeak")
    private var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if(msg.what==1){
                replaceCommit()
            }
        }

    }


    /**
     * Each resume reloads the RTM token and starts the ticket retry. Example: resumed at t,
     * replaceCommit runs at t+1 s, t+6 s, t+11 s, and so on until onPause.
     */
    override fun onResume(owner: LifecycleOwner) {
        LogUtil.i("//////getAgoraToken:"+AppPreferences.getInstance().agoraToken)
        viewModel.loadAgoraTokenData()

        orderTimer = Timer()
        orderTimer!!.schedule(object : TimerTask() {
            override fun run() {

                handler.sendEmptyMessage(1)
            }
        }, 1000, 1000*5L)
    }

    /**
     * Plays the box.svga asset on nine_back; a parse error leaves the view as it was.
     */
    fun loadSvgImage() {
        val svgaParser = SVGAParser(this)
        svgaParser.decodeFromAssets("box.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)

                nine_back.setImageDrawable(drawable)
                nine_back.startAnimation()
            }

            override fun onError() {

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown, releases the RTM client, unbinds a bound socket service and frees
        // billing resources.
        timer?.cancel()
        rtmClient?.release()
        if (binder != null) unBindService()
        googlePayManager.release()
    }

    /**
     * Payload shape: app_id, version and device, where device holds udid, name, system.language
     * and network.vpn / network.sim. The reply goes to SettingObserver through settingData.
     */
    internal fun checkSetting() {

            val jsonObject = JSONObject()
            jsonObject.put("app_id", AppConfig.app_id)
            jsonObject.put("version", "1.0.3")
            val jsonArray = JSONArray()
            val devices = JSONObject()
            devices.put("udid", DeviceIdUtil.getDeviceId(this))
            devices.put("name", Build.PRODUCT)
            val system = JSONObject()
            system.put("language", Locale.getDefault().language)
            devices.put("system", system)
            val network = JSONObject()
        network.put("vpn", isWifiProxy())
            network.put("sim", hasSimCard())
            devices.put("network", network)
            jsonArray.put(devices)
            jsonObject.put("device", devices)
            viewModel.settingPostData(jsonObject)
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun isWifiProxy(): Boolean {
        val proxyAddress: String?
        val proxyPort: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proxyAddress = System.getProperty("http.proxyHost")
            val portStr = System.getProperty("http.proxyPort")
            proxyPort = Integer.parseInt(portStr ?: "-1")
        } else {
            proxyAddress = Proxy.getHost(this)
            proxyPort = Proxy.getPort(this)
        }
        return !TextUtils.isEmpty(proxyAddress) && proxyPort != -1
    }

    internal fun checkThisPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Each entry not matching camera or microphone is treated as storage. Every denial adds one
     * entry to statues, and only an empty list posts the device report and closes the dialog;
     * otherwise it stays open with updated rows.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQ_ID) {
            val statues = ArrayList<Int>()
            for (i in permissions.indices) {
                if (permissions[i] == REQUESTED_PERMISSIONS[0]) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        statues.add(1)
                        permissionDialog.setCameraPermission(false)
                    } else {
                        permissionDialog.setCameraPermission(true)
                    }
                } else if (permissions[i] == REQUESTED_PERMISSIONS[1]) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        statues.add(1)
                        permissionDialog.setMicrophonePermission(false)
                    } else {
                        permissionDialog.setMicrophonePermission(true)
                    }
                } else {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        statues.add(1)
                        permissionDialog.setStoragePermission(false)
                    } else {
                        permissionDialog.setStoragePermission(true)
                    }
                }

            }
            LogUtil.i("//////staduses:${Gson().toJson(statues)}")
            if (statues.isEmpty()) {
                checkSetting()
                permissionDialog.dismiss()
            }
        }

    }


    /**
     * Per run, only the first ticket of the current user is posted; since new tickets are
     * prepended, that is the newest. For example, [B of user 2, A of user 1] with user 1 logged in
     * posts A. The ticket leaves the list only when the success result reaches dropCommitOrder.
     */
    private fun replaceCommit(){
        val rechargeSmallTicket = AppPreferences.getInstance().rechargeSmallTicket
        LogUtil.i("/////smallTicket:"+rechargeSmallTicket)
        if(rechargeSmallTicket!=null&&rechargeSmallTicket.isNotBlank()){
            val rechargeSmallTicketResponse = Gson().fromJson(rechargeSmallTicket, RechargeSmallTicketResponse::class.java)
            if(rechargeSmallTicketResponse.smallTicket!=null&&rechargeSmallTicketResponse.smallTicket.isNotEmpty()){
                // Only the first pending order of the current user is resubmitted per run
                for(smallTicket in rechargeSmallTicketResponse.smallTicket){
                    val user_id = smallTicket.user_id
                    LogUtil.i("/////user_id:"+user_id)
                    if(user_id==AppPreferences.getInstance().userId){
                        viewModel.postChargeData(JSONObject(smallTicket.receipt), 2, smallTicket.code, false, true)
                        break
                    }
                }
            }
        }
    }

    /**
     * Removes every ticket matching all four fields, so duplicates of one purchase go together.
     * The list is written back even when nothing matched or an exception stopped the loop.
     */
    private fun dropCommitOrder(receipt: String, code: String, gid: Int){
        var rechargeSmallTicket = AppPreferences.getInstance().rechargeSmallTicket
        if(rechargeSmallTicket!=null&&rechargeSmallTicket.isNotBlank()) {
            val rechargeSmallTicketResponse = Gson().fromJson(rechargeSmallTicket, RechargeSmallTicketResponse::class.java)
            LogUtil.i("/////smallTicket1:"+Gson().toJson(rechargeSmallTicketResponse.smallTicket))
            if(rechargeSmallTicketResponse.smallTicket!=null&&rechargeSmallTicketResponse.smallTicket.isNotEmpty()){
                try {
                    // From the last ticket back, so a removal shifts no ticket still to be checked
                    for (i in (rechargeSmallTicketResponse.smallTicket.size) - 1 downTo 0) {
                        val smallTicket = rechargeSmallTicketResponse!!.smallTicket[i]
                        if (smallTicket.receipt == receipt &&
                            smallTicket.code == code &&
                            smallTicket.gid == gid && smallTicket.user_id == AppPreferences.getInstance().userId) {
                            LogUtil.i("/////smallTicket2:"+smallTicket)
                            rechargeSmallTicketResponse!!.smallTicket.removeAt(i)
                        }
                    }
                }catch (e:Exception){
                    LogUtil.i("/////下标越界了")
                }
            }
            AppPreferences.getInstance().rechargeSmallTicket = Gson().toJson(rechargeSmallTicketResponse)
        }
    }

    /**
     * Stops the retry timer; onResume creates a new one, so no two run at once.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)

        if(orderTimer!=null){
            orderTimer!!.cancel()
            orderTimer = null
        }
    }

    /**
     * 判断手机是否含有SIM卡
     */
    fun hasSimCard(): Boolean {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simState = telephonyManager.simState
        var result = true
        when (simState) {
            TelephonyManager.SIM_STATE_ABSENT -> result = false // 没有SIM卡
            TelephonyManager.SIM_STATE_UNKNOWN -> result = false
        }
        Log.d("try", if (result) "有SIM卡" else "无SIM卡")
        return result
    }
}
