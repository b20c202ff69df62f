/*
 * Runs the launch screen: it sends device and app details to a settings endpoint through
 * SplishViewModel, stores the API and socket addresses from the reply, then waits and opens either
 * the main screen or the first login screen. initView sets the order: duplicate launches are
 * closed early, checkSetting builds and posts the request, and an observer on settingData handles
 * the reply. The chosen addresses are written into AppPreferences, where other code can read them.
 */
package com.ixveren.livechat_hookup_random_holla.ui.splish

import android.content.Context
import android.content.Intent
import android.net.Proxy
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import androidx.lifecycle.Observer
import com.ixveren.livechat_hookup_random_holla.AppConfig
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.SettingResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.login_register.FirstActivity
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.utils.DeviceIdUtil
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

class SplishActivity : ArchActivity<SplishViewModel>() {
    /**
     * Seconds the timer waits after a settings reply before leaving the launch screen.
     */
    private val standByDuration: Long = 2
    override fun setContentLayout(): Int {
        return R.layout.activity_welcome
    }
    override fun initView() {
        immersiveStatus()
        // When the task is brought to the front instead of freshly started, this copy is closed at
        // once so the screen already on top stays, and no request is sent.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        val deviceID = DeviceIdUtil.getDeviceId(this)
        val length = DeviceIdUtil.getDeviceId(this)!!.length
        LogUtil.i("//DeviceUtil.deviceID:$deviceID////DeviceUtil.lenght:$length")
        // The request goes out before the observer is registered; LiveData still hands its latest
        // value to an observer once it becomes active, so an early reply is not lost.
        checkSetting()
        // A launcher MAIN intent landing in a task where this activity is not the root means the
        // app is already running underneath, so closing here returns the user to it.
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }
        /**
         * 根据服务返回的区域配置保存接口地址，延时后跳转
         */
        viewModel.settingData.observe(this, object : Observer<SettingResponse> {
            // Runs once per posted reply, whether it came from the server or was built from a
            // failure.
            override fun onChanged(it: SettingResponse?) {

                // Addresses are only rewritten on a success code; with any other code the saved
                // addresses stay as they were.
                if (it!!.errorCode == HttpCode.SUCCESS.code) {
                    if (null != it.data) {
                        val data = it.data
                        if (data.region.isNullOrEmpty()) {
                            AppPreferences.instance.apiUrl = "https://api.videochat.example/api/"
                            AppPreferences.instance.socketUrl = "wss://im.videochat.example:9283"
                        } else {
                            // Only the first region entry is used; a null or empty region list,
                            // like a null data block, falls back to the built-in defaults.
                            val region = data.region[0]
                            AppPreferences.instance.apiUrl = region.api
                            AppPreferences.instance.socketUrl = region.im

                        }
                    }else{
                        AppPreferences.instance.apiUrl = "https://api.videochat.example/api/"
                        AppPreferences.instance.socketUrl = "wss://im.videochat.example:9283"
                    }
                }

                // The timer starts for every reply, success or not, so the screen always moves on
                // after two seconds; isLogin picks the target, and finish removes the launch
                // screen from the back stack.
                subscribeEvent(Observable.timer(standByDuration, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Long> {
                            if (AppPreferences.instance.isLogin) {
                                launchActivity(MainActivity::class.java)
                                finish()
                            } else {
                                launchActivity(FirstActivity::class.java)
                                finish()
                            }
                    }))


            }
        })

    }
    private fun checkSetting() {
        // Body shape: app_id, a fixed version string, and a device object with udid, product name,
        // system language and network flags for proxy and SIM.
        val jsonObject = JSONObject()
        jsonObject.put("app_id", AppConfig.app_id)
        jsonObject.put("version", "1.0.3")
        val jsonArray = JSONArray()
        val device = JSONObject()
        device.put("udid", DeviceIdUtil.getDeviceId(this))
        device.put("name", android.os.Build.PRODUCT)
        val jsonSys = JSONObject()
        jsonSys.put("language", Locale.getDefault().language)
        device.put("system", jsonSys)


        val jsonNet = JSONObject()
        jsonNet.put("vpn", isWifiProxy())
        jsonNet.put("sim", hasSimCard())

        device.put("network", jsonNet)
        jsonArray.put(device)
        jsonObject.put("device", device)

        viewModel.settingPostData(jsonObject)
    }

    /**
     * A proxy counts as set only when a non-blank host and a port other than -1 are both present,
     * e.g. host set with port 8080 gives true, while a missing port property defaults to "-1" and
     * gives false.
     */
    private fun isWifiProxy(): Boolean {
        val hosts: String?
        val port: Int

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            hosts = System.getProperty("http.proxyHost")
            port = (System.getProperty("http.proxyPort") ?: "-1").toInt()
        } else {
            hosts = Proxy.getHost(this)
            port = Proxy.getPort(this)
        }
        return !(hosts == null || hosts.isBlank() || port == -1)

    }

    /**
     * Only ABSENT and UNKNOWN count as no card; any other state, such as a locked or ready SIM,
     * reports true.
     */
    fun hasSimCard(): Boolean {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        val simState = telephonyManager.simState
        val result = when (simState) {
            TelephonyManager.SIM_STATE_ABSENT -> false
            TelephonyManager.SIM_STATE_UNKNOWN -> false
            else -> true
        }
        Log.d("try", if (result)  "有SIM卡" else "无SIM卡")

        return result
    }
}
