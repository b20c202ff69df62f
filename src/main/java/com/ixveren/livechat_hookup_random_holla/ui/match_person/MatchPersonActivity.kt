/*
 * Runs a matching screen whose data flows through the view model's LiveData: on resume it starts a
 * looping sound and asks for the balance, the profile, recommended anchors and match history, and
 * the observers set up in initView fill two horizontal lists or show the server's message. Once
 * the profile has both a head and a nickname, or after a profile update succeeds, a Timer posts
 * message 1 to the main-thread handler every 5 s, and each message sends a match request. onPause
 * stops both the timer and the sound. Match results arrive on the RxBus and open either a
 * confirmation screen or the anchor details screen. If the profile lacks a head or nickname, a
 * dialog collects them: the chosen picture is compressed and uploaded, and the returned URL is
 * then posted with the nickname.
 */
package com.ixveren.livechat_hookup_random_holla.ui.match_person

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.content.Intent
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.nanchen.compresshelper.CompressHelper
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorListResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MatchRecordListResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MatchToUserResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.match_person.adapter.MatchHistoryAnchorAdapter
import com.ixveren.livechat_hookup_random_holla.ui.match_person.adapter.MatchingAnchorAdapter
import com.ixveren.livechat_hookup_random_holla.ui.match_person.vm.MatchViewModel
import com.ixveren.livechat_hookup_random_holla.utils.GlideEngine
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.dialog.MatchUserInfoDialog
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject

/**
 * The viewModel used throughout comes from the ArchActivity base. initView wires the observers
 * once, while the onResume and onPause overrides drive the repeated loading, the polling and the
 * sound.
 */
class MatchPersonActivity : ArchActivity<MatchViewModel>() {

    private lateinit var matchHistoryAnchorAdapter: MatchHistoryAnchorAdapter
    private lateinit var matchingAnchorAdapter: MatchingAnchorAdapter
    /**
     * The matching adapter is given this list, and the hotData observer clears and refills this
     * same list before notifying, rather than assigning a new one.
     */
    private var anchors = ArrayList<AnchorListResponse.Data.Anchors>()
    private var historyAnchors = ArrayList<MatchRecordListResponse.Data.Matches>()
    private var mediaPlayer: MediaPlayer? = null
    /**
     * The value comes from the intent in initView. It is 0 when the extras exist but hold no
     * "gender" key, and null when there are no extras at all.
     */
    private var gender: Int? = 0
    /**
     * This is the avatar URL returned by the upload. It is set only when the server returns a
     * non-blank value, and the nickname submit is refused while it is still blank.
     */
    private var url: String? = null
    private lateinit var matchUserInfoDialog: MatchUserInfoDialog
    /**
     * This is the single polling timer. Every place that starts one cancels the previous one
     * first, and onPause cancels it and sets it to null.
     */
    private var timer: Timer? = null
    private var matchToUserBean: MatchToUserResponse? = null
    /**
     * This value is only passed on to the details screen when a match result skips confirmation.
     */
    private var selectBalance: String? = null
    override fun setContentLayout(): Int =
        R.layout.activity_match_person

    @SuppressLint("CheckResult")
    override fun initView() {
        immersiveStyle()
        hideToolbar()
        matchUserInfoDialog = MatchUserInfoDialog(this)
        viewModel.loadAmountData()
        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            finish()
        }
        selectBalance = intent.extras?.getString("selectBalance")
        gender = intent.extras?.getInt("gender")
        loadSvgImage()
        matchingAnchorAdapter = MatchingAnchorAdapter(anchors)
        val matchingAnchorLayoutManager = LinearLayoutManager(this)
        matchingAnchorLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        val likeRc = findViewById<RecyclerView>(R.id.like_rc)
        likeRc.layoutManager = matchingAnchorLayoutManager
        likeRc.adapter = matchingAnchorAdapter

        matchHistoryAnchorAdapter = MatchHistoryAnchorAdapter(historyAnchors)
        val matchHistoryAnchorLayoutManager = LinearLayoutManager(this)
        matchHistoryAnchorLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        val historyRc = findViewById<RecyclerView>(R.id.history_rc)
        historyRc.layoutManager = matchHistoryAnchorLayoutManager
        historyRc.adapter = matchHistoryAnchorAdapter

        // On success the balance view shows the data's token field. On failure the old text stays
        // and the server message is shown as a toast.
        viewModel.amountData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                if (it.data != null) {
                    findViewById<TextView>(R.id.my_account).text = "${it.data.token}"
                }
            } else {
                toastShort(this, it.message)
            }
        })

        // A successful match request changes nothing here. The screen only reacts to a match
        // through the RxBus subscription further down.
        viewModel.matchUserData.observe(this, Observer {
            if (it.errorCode != HttpCode.SUCCESS.code) {
                toastShort(this, it.message)
            }
        })

        // The like_view section is hidden when data is null or the anchor list is null or empty.
        // On an error response its visibility is left as it was.
        viewModel.hotData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                if (it.data != null) {
                    if (!it.data.anchors.isNullOrEmpty()) {
                        findViewById<LinearLayoutCompat>(R.id.like_view).visibility =
                            View.VISIBLE
                        anchors.clear()
                        anchors.addAll(it.data.anchors)
                        matchingAnchorAdapter.notifyDataSetChanged()
                    } else {
                        findViewById<LinearLayoutCompat>(R.id.like_view).visibility =
                            View.GONE
                    }
                } else {
                    findViewById<LinearLayoutCompat>(R.id.like_view).visibility = View.GONE
                }

            } else {
                toastShort(this, it.message)
            }
        })

        // This follows the same pattern as hotData, but for the history_view section and the
        // matches list.
        viewModel.recordData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                if (it.data != null) {
                    if (!it.data.matches.isNullOrEmpty()) {
                        findViewById<LinearLayoutCompat>(R.id.history_view).visibility =
                            View.VISIBLE
                        historyAnchors.clear()
                        historyAnchors.addAll(it.data.matches)
                        matchHistoryAnchorAdapter.notifyDataSetChanged()
                    } else {
                        findViewById<LinearLayoutCompat>(R.id.history_view).visibility =
                            View.GONE
                    }
                } else {
                    findViewById<LinearLayoutCompat>(R.id.history_view).visibility = View.GONE
                }

            } else {
                toastShort(this, it.message)
            }
        })

        // Tapping a recommended anchor opens details with isHunting false. The bus path below uses
        // true and also passes selectBalance.
        matchingAnchorAdapter.setOnItemClickListener { adapter, view, position ->
            val anchor = adapter.data[position] as AnchorListResponse.Data.Anchors
            val bundle = Bundle()
            bundle.putInt("anchorId", anchor.id)
            bundle.putBoolean("isHunting", false)
            launchActivity(PersonDetailsActivity::class.java, bundle)
        }

        matchHistoryAnchorAdapter.setOnItemClickListener { adapter, view, position ->
            val matches = adapter.data[position] as MatchRecordListResponse.Data.Matches
            // History entries without other_people have nothing to open, so a tap on them is
            // ignored.
            if (matches.other_people != null) {
                val bundle = Bundle()
                bundle.putInt("anchorId", matches.other_people.id)
                bundle.putBoolean("isHunting", false)
                launchActivity(PersonDetailsActivity::class.java, bundle)
            }
        }

        viewModel.userData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                if (it.data != null) {
                    if (it.data.profile != null) {
                        matchUserInfoDialog.setData(it.data.profile)
                        // A blank head or nickname shows the dialog and starts no timer. Matching
                        // then waits until updateUserData succeeds.
                        if (it.data.profile.head.isNullOrBlank() || it.data.profile.nickname.isNullOrBlank()) {
                            matchUserInfoDialog.showDialog(false)
                        } else {
                            // Polling starts only once the profile has both a head and a nickname.
                            // It fires first after 5 s, then every 5 s. onPause cancels it, and
                            // onResume asks for the user data again, which lands here and starts a
                            // new timer in place of any earlier one.
                            timer?.cancel()
                            timer = Timer()
                            timer?.schedule(object : TimerTask() {
                                override fun run() {
                                    handler.sendEmptyMessage(1)
                                }
                            }, 5000, 5000)
                        }
                    }
                }
            } else {
                toastShort(this, it.message)
            }
        })

        viewModel.uploadAvatarData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                if (it.data != null) {
                    if (!it.data.url.isNullOrBlank()) {
                        url = it.data.url
                    }
                }
            } else {
                toastShort(this, it.message)
            }
        })

        // The loading dialog is dismissed whatever the outcome. Success closes the profile dialog
        // and starts the same 5 s polling as the profile path.
        viewModel.updateUserData.observe(this, Observer {
            dismissLoadingDialog()
            if (it.errorCode == HttpCode.SUCCESS.code) {
                matchUserInfoDialog.dismiss()
                timer?.cancel()
                timer = Timer()
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        handler.sendEmptyMessage(1)
                    }
                }, 5000, 5000)
            } else {
                toastShort(this, it.message)
            }
        })

        // The work is wrapped in runOnUiThread, so it runs on the main thread whichever thread
        // delivers the event. If data and other_people are present and need_confirm is true, the
        // whole bean goes to MatchPersonOverActivity. If need_confirm and auto_call are both
        // false, the details screen opens in hunting mode. If need_confirm is false and auto_call
        // is true, nothing is launched here.
        subscribeEvent(RxBus.receive(RxEvents.MatchToUserInfo::class.java).subscribe {
            LogUtil.i("/////Message matchToUserBean" + Gson().toJson(it.matchToUserBean))
            runOnUiThread {
                if (null != it) {
                    matchToUserBean = it.matchToUserBean
                    if (matchToUserBean != null) {
                        if (matchToUserBean!!.data != null && matchToUserBean!!.data.other_people != null && matchToUserBean!!.data.isNeed_confirm) {
                            val bundle = Bundle()
                            bundle.putSerializable("matchToUserBean", matchToUserBean)
                            launchActivity(MatchPersonOverActivity::class.java, bundle)
                        } else if (matchToUserBean!!.data != null && matchToUserBean!!.data.other_people != null && !matchToUserBean!!.data.isNeed_confirm && !matchToUserBean!!.data.isAuto_call) {
                            val bundle = Bundle()
                            bundle.putInt("anchorId", matchToUserBean!!.data.other_people.id)
                            bundle.putBoolean("isHunting", true)
                            bundle.putString("selectBalance", selectBalance)
                            launchActivity(PersonDetailsActivity::class.java, bundle)

                        }
                    }
                }
            }
        })

        // Closing the profile dialog ends the whole screen, because matching cannot run without a
        // complete profile.
        matchUserInfoDialog.setOnCloseListener {
            finish()
        }

        // The RxPermissions request emits true only when storage and camera are all granted. Then
        // the album opens; otherwise a toast explains the refusal.
        matchUserInfoDialog.setOnUploadListener {
            subscribeEvent(
                RxPermissions(this).request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
                    .subscribe {
                        if (it) {
                            selectPicture()
                        } else {
                            toastShort(this, getString(R.string.no_permission))
                        }
                    })

        }

        // A nickname that is blank or shorter than 3 characters is refused, so "ab" fails and
        // "abc" passes. An avatar must also have been uploaded first. The request body is
        // {"nickname": name, "head": url}.
        matchUserInfoDialog.setOnListener {
            if (it.isNullOrBlank()) {
                toastShort(this, getString(R.string.name_error))
                return@setOnListener
            }
            if (it.length < 3) {
                toastShort(this, getString(R.string.name_error))
                return@setOnListener
            }
            if (url.isNullOrBlank()) {
                toastShort(this, getString(R.string.upload_avatar))
                return@setOnListener
            }
            val jsonObject = JSONObject()
            jsonObject.put("nickname", it)
            jsonObject.put("head", url)
            viewModel.postUpdateUserData(jsonObject)
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the activity, so handleMessage runs
     * on the main thread. The Timer's background thread only posts message 1 here and never calls
     * the view model directly.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    val jsonObject = JSONObject()
                    // Each request asks for need_confirm and auto_call. Gender is added when it is
                    // null or nonzero, so gender 2 sends "gender": 2, while gender 0 omits the
                    // key.
                    jsonObject.put("need_confirm", true)
                    jsonObject.put("auto_call", true)
                    if (gender == null || gender != 0) {
                        jsonObject.put("gender", gender)
                    }
                    viewModel.postMatchData(jsonObject)
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    internal fun selectPicture() {
        // Request code 101 is the one onActivityResult checks for. The album shows a camera
        // button, and the puzzle and clean menus are turned off.
        EasyPhotos.createAlbum(this, true, false, GlideEngine.getInstance()) //参数说明：上下文，是否显示相机按钮，是否使用宽高数据（false时宽高数据为0，扫描速度更快），图片加载引擎
            .setFileProviderAuthority("com.ixveren.livechat_hookup_random_holla.fileprovider")
            .setPuzzleMenu(false).setCleanMenu(false).start(101)
    }

    /**
     * 加载SVGA格式的动画
     */
    fun loadSvgImage() {
        // The match.svga asset is decoded and, when decoding completes, set on svg_img and
        // started. Errors are ignored, so the view simply stays without an animation.
        val parser = SVGAParser(this)
        parser.decodeFromAssets("match.svga", object : SVGAParser.ParseCompletion {

            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                findViewById<SVGAImageView>(R.id.svg_img).setImageDrawable(drawable)
                findViewById<SVGAImageView>(R.id.svg_img).startAnimation()
            }

            override fun onError() {}
        })
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // A new looping player is created on every resume, and onPause releases it, so each resume
        // and pause pair owns exactly one player.
        mediaPlayer = MediaPlayer.create(this, R.raw.match)
        mediaPlayer!!.isLooping = true
        mediaPlayer!!.start()
        viewModel.loadAmountData()
        // Reloading the profile on every resume leads back into the userData observer, which
        // restarts polling when the profile is complete.
        viewModel.loadUserData()
        viewModel.getHotData("recommend")
        viewModel.loadRecordData()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Cancelling here stops match requests while the screen is not in front. The nulls let the
        // next resume start over cleanly.
        timer?.cancel()
        timer = null
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 101 is handled, and only the first photo is used. It is
        // scaled to at most 300 by 300 and written as a PNG to the public Pictures directory under
        // its original name.
        if (resultCode == RESULT_OK && requestCode == 101) {
            val photos: java.util.ArrayList<Photo> =
                data!!.getParcelableArrayListExtra("keyOfEasyPhotosResult")!!
            if (photos.isNotEmpty()) {
                val photo = photos[0]
                val path = photo.path
                val compressedImage = CompressHelper.Builder(this)
                    .setMaxWidth(300.0f)
                    .setMaxHeight(300.0f)
                    .setQuality(60)
                    .setFileName(photo.name)
                    .setCompressFormat(Bitmap.CompressFormat.PNG)
                    .setDestinationDirectoryPath(
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES
                        ).absolutePath
                    )
                    .build()
                    .compressToFile(File(path))
                // The compressed file is previewed in the dialog and uploaded. The URL that comes
                // back reaches the uploadAvatarData observer, which fills url for the nickname
                // submit.
                matchUserInfoDialog.setHeadData(compressedImage)
                viewModel.uploadAvatar(compressedImage)
            }
        }
    }

}
