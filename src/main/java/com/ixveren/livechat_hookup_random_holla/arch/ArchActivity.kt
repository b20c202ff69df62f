/*
 * Provides a generic base activity that builds its view model from the subclass's type argument
 * and registers itself as a lifecycle observer. The owner-taking onCreate stores the RTM token
 * from successful token responses in AppPreferences. The owner-taking onStart subscribes to RxBus
 * login, incoming-message and token-refresh events, and creates a notification sound player.
 * Incoming messages become a snackbar with vibration and sound through showSnacker, except on the
 * chat, video chat and splash screens. The player is stopped in onPause, released in onStop and
 * created again on the next onStart, while the vibrator exists only from onResume to onPause.
 */
package com.ixveren.livechat_hookup_random_holla.arch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.sun.easysnackbar.EasySnackBar
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ChatRoomResponse
import com.ixveren.livechat_hookup_random_holla.enums.MessageType
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.ui.AbstractActivity
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.ChatActivity
import com.ixveren.livechat_hookup_random_holla.ui.login_register.SignActivity
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.ui.splish.SplishActivity
import com.ixveren.livechat_hookup_random_holla.ui.video_chat.VideoChatActivity
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.functions.Consumer
import java.lang.reflect.ParameterizedType
import java.text.SimpleDateFormat
import java.util.Date

abstract class ArchActivity<VM : BaseViewModel>:AbstractActivity(), IArchLifecycle {

    /**
     * Set in initActivity; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: VM
    var baseMediaPlayer: MediaPlayer? = null
    var baseVibrator: Vibrator?=null
    override fun initActivity(){
        // VM is read from the direct superclass's type argument, so the concrete activity must
        // extend ArchActivity with a concrete view model class itself; otherwise the
        // ParameterizedType cast or the Class cast fails.
        viewModel = ViewModelProviders.of(this).get(
            (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
        )
        lifecycle.addObserver(this)

    }

    override fun onCreate(owner: LifecycleOwner) {
        // Only a response with the success code and non-null data updates the stored token; a
        // failed response leaves the previous token in place.
        viewModel.agoraTokenData.observe(this, Observer {
            if (it.errorCode==HttpCode.SUCCESS.code&&it.data!=null){
                AppPreferences.getInstance().agoraToken = it.data!!.rtm_token

            }
    })
    }
    override fun onStart(owner: LifecycleOwner) {
        // FLAG_SECURE keeps every subclass's window out of screenshots and non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        RxBus.receive(RxEvents.Login::class.java).subscribe(object :Consumer<RxEvents.Login>{
            override fun accept(t: RxEvents.Login?) {
                var intent= Intent(this@ArchActivity,SignActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                // Request code 401 is matched in onActivityResult to rebuild the view after a
                // successful sign-in; REORDER_TO_FRONT brings an existing SignActivity in the task
                // forward instead of stacking another.
                startActivityForResult(intent,401)
            }
        }).subscribeEvent()
        // A new player is created on every start and released in onStop, so between stop and the
        // next start it is null and showSnacker plays no sound.
        baseMediaPlayer= MediaPlayer.create(this, R.raw.notify)
        baseMediaPlayer?.isLooping=false
        //收到信息
        if (this is ChatActivity||this is VideoChatActivity||this is SplishActivity){

        }else{
            // Chat, video chat and splash screens skip this subscription, so they never show the
            // in-app message snackbar.
            RxBus.receive(RxEvents.ReciveNotify::class.java).subscribe(object :Consumer<RxEvents.ReciveNotify>{
                override fun accept(t: RxEvents.ReciveNotify?) {
                    // A null event makes t!! throw; a payload that Gson parses to null, or one
                    // with a null or blank sender id, is dropped.
                    var bean=Gson().fromJson(t!!.json,ChatRoomResponse::class.java)
                    if (bean==null||bean.senderid==null||bean.senderid.isNullOrBlank()){
                        return
                    }
                    // Image and audio messages show a localized label instead of the message body;
                    // senderid.toInt() throws NumberFormatException when the id is not numeric.
                    if (bean.messagetype==MessageType.IMAGE.type){
                        showSnacker(bean.senderhead,bean.sendernickname,this@ArchActivity.getString(R.string.image_msg),bean.senderid.toInt())
                    }else if(bean.messagetype==MessageType.AUDIO.type) {
                        showSnacker(bean.senderhead,bean.sendernickname,this@ArchActivity.getString(R.string.voice_msg),bean.senderid.toInt())
                    }else{
                        showSnacker(bean.senderhead,bean.sendernickname,bean.message,bean.senderid.toInt())
                    }

                }
            }).subscribeEvent()
        }

        // Posting GetAgoraToken makes the current activity reload the token, and the result
        // arrives through the agoraTokenData observer set up in onCreate.
        RxBus.receive(RxEvents.GetAgoraToken::class.java).subscribe(object : Consumer<RxEvents.GetAgoraToken>{
            override fun accept(t: RxEvents.GetAgoraToken?) {
               getAgoraToken()
            }

        }).subscribeEvent()

    }

    override fun onResume(owner: LifecycleOwner) {

    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
        // onStart makes the next player; this one is done with.
        baseMediaPlayer?.release()
        baseMediaPlayer = null
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==401&&resultCode== Activity.RESULT_OK){
            // After a successful sign-in, every screen except MainActivity calls initView again.
            if (this!is MainActivity){
                initView()
            }
        }
    }

    override fun onLifecycleChanged(owner: LifecycleOwner, event: Lifecycle.Event) {

    }

    /** 封装关闭键盘 */
    protected fun retractKeyboard() {
        val imm: InputMethodManager? = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm?.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    /** 弹出键盘 */
    protected fun showKeyboard(v:View) {
        //1.得到InputMethodManager对象
        val imm: InputMethodManager? = (getSystemService( Context.INPUT_METHOD_SERVICE))as InputMethodManager

        //2.EditText获得焦点
        v.requestFocus()
        if (imm!=null){
            // isActive is treated as meaning the keyboard is already shown, so the toggle runs
            // only when it reports false.
            val isOpen=imm.isActive// isOpen若返回true，则表示输入法打开
            println(isOpen)
            if(!isOpen) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }

    }

    @SuppressLint("SimpleDateFormat")
    fun showSnacker(head:String,nickname:String,description:String,anchorId:Int){

                // The UI work is posted to the main thread, while the vibration and sound below
                // run at once on the calling thread.
                runOnUiThread{
                    val view = EasySnackBar.convertToContentView(findViewById<LinearLayoutCompat>(R.id.abstract_root), R.layout.notify_view)
                    // isDestroyed exists only from API 17, so older devices rely on the
                    // isFinishing check alone.
                    if (!this@ArchActivity.isFinishing && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !this@ArchActivity.isDestroyed)) {
                        // A blank avatar URL leaves the layout's default image; a failed load
                        // shows the placeholder.
                        if (!head.isBlank()){
                            Glide.with(this).load(head).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.img_place_holder).error(R.drawable.img_place_holder).into(view.findViewById<CircleImageView>(R.id.image))
                        }
                        view.findViewById<TextView>(R.id.name).text=nickname
                        view.findViewById<TextView>(R.id.text).text=description
                        // Stamps the time the message is shown as
                        // year-month-day-hour:minute:second in the device's default time zone.
                        val formatter=SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")
                        view.findViewById<TextView>(R.id.time_tv).text= formatter.format(Date())
                        // Tapping the snackbar opens ChatActivity with the sender id passed under
                        // the key anchorId.
                        view.setOnClickListener {
                            val bundle=Bundle()
                            bundle.putInt("anchorId",anchorId)
                            this@ArchActivity.launchActivity(  ChatActivity::class.java,bundle)
                        }
                        // Anchored to abstract_root, the same view the content was converted
                        // against, and shown for 3000 ms.
                        EasySnackBar.make(findViewById<LinearLayoutCompat>(R.id.abstract_root), view, 3000, true).show()
                    }
                }
        // 系统震动
        LogUtil.i("//////name:"+this)
        // The vibrator is set only in onResume on non-chat screens and is cleared in onPause, so a
        // message that arrives while the screen is paused does not vibrate.
        if (baseVibrator!=null){
            baseVibrator!!.vibrate(1000L)
        }
        if (baseMediaPlayer!=null){
            baseMediaPlayer!!.start()
        }
    }



    override fun onResume() {
        super.onResume()
        //收到信息
        if (this is ChatActivity||this is VideoChatActivity||this is SplishActivity){

        }else{
            // The vibrator is acquired on each resume to pair with the cancel and reset in
            // onPause.
            baseVibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        }
    }
    override fun onPause() {
        super.onPause()
        // Stops any sound that is playing when the screen is left; the player itself is released
        // later in onStop.
        if (baseMediaPlayer!=null){
            baseMediaPlayer!!.stop()
        }
        if (baseVibrator!=null){
            baseVibrator!!.cancel()
            baseVibrator=null
        }
    }


    fun getAgoraToken(){
        viewModel.loadAgoraTokenData()
    }
}
