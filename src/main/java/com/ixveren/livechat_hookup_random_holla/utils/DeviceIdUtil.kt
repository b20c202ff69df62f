/*
 * Builds a device fingerprint by joining the IMEI, ANDROID_ID, hardware serial and a UUID derived
 * from Build fields with "|". The joined string is hashed with SHA-1 into a 40-character lowercase
 * hex string. Each source is read on its own, and one that is unavailable or throws yields empty
 * or null and is skipped. Which parts are present therefore depends on OS version and granted
 * permissions, and so does the final hash.
 */
package com.ixveren.livechat_hookup_random_holla.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import kotlin.experimental.and

object DeviceIdUtil {
    /**
     * getDeviceUUID always yields 32 characters, so the builder is never empty. Null comes back
     * only when sha1 returns an empty string after a failure.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getDeviceId(context: Context): String? {
        /**
         * 1.IMEI码（必选）
         * 2.ANDROID_ID（必选）
         * 3.SERIAL（必选）
         * 4.UUID（必选）
         */
        val sbDeviceId = StringBuilder()
        //获取IMEI
        val imei = getIMEI(context)
        //获取AndroidId(androidId经常不稳定，所以加入其他字段)
        val androidId = getAndroidId(context)
        //获取Serial
        val serial = getSerial()
        //获取UUID(由设备信息生成)
        val uuid = getDeviceUUID()
        //追加imei
        if (!imei.isBlank() && imei.isNotEmpty()) {
            // A "|" follows each present part, and the UUID comes last with no trailing separator.
            // Example: with no serial the input is "imei|androidId|uuid".
            sbDeviceId.append(imei)
            sbDeviceId.append("|")
        }
        //追加androidId
        if (!androidId.isBlank() && androidId.isNotEmpty()) {
            sbDeviceId.append(androidId)
            sbDeviceId.append("|")
        }
        //追加serial
        if (!serial.isNullOrEmpty() && serial.isNotEmpty()) {
            sbDeviceId.append(serial)
            sbDeviceId.append("|")
        }
        //追加uuid
        if (uuid.isNotEmpty() && uuid.isNotEmpty()) {
            sbDeviceId.append(uuid)
        }

        if (sbDeviceId.isNotEmpty()) {
            try {
                val deviceId = sha1(sbDeviceId.toString())
                if (!deviceId.isNullOrEmpty()) {
                    LogUtil.i("/////deviceId:" + deviceId + "//////lenght:" + deviceId.length)
                    return deviceId
                }

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * 获取设备的唯一标识码
     *
     * @param context
     * @return
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    private fun getIMEI(context: Context): String {
        // TelephonyManager.getDeviceId throws SecurityException without the phone-state
        // permission. The catch turns that into an empty string, so the IMEI part is left out.
        try {
            //实例化TelephonyManager对象
            val telephonyManager: TelephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            //获取IMEI号
            return telephonyManager.deviceId ?: ""
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取Android ID
     *
     * @param context
     * @return
     */
    @SuppressLint("HardwareIds")
    private fun getAndroidId(context: Context): String {
        try {
            val contentResolver = context.contentResolver
            // A null ANDROID_ID is mapped to an empty string, so it is skipped by getDeviceId.
            return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取设备硬件标识
     *
     * @return 设备硬件标识
     */
    @SuppressLint("HardwareIds")
    private fun getSerial(): String? {
        try {
            // Build.getSerial exists only from API 26 and throws SecurityException without
            // permission. Older versions and failures return null, so no serial part is added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Build.getSerial()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 由设备信息生成UUID
     */
    private fun getDeviceUUID(): String {
        val id = Build.ID
        val device = Build.DEVICE
        val board = Build.BOARD
        val brand = Build.BRAND
        val hardware = Build.HARDWARE
        val product = Build.PRODUCT
        val model = Build.MODEL
        // Both UUID halves come from String.hashCode, so each 64-bit half carries only a
        // sign-extended 32-bit value. The result repeats for the same build fields rather than
        // being random.
        val shorts: String = id + device + board + brand + hardware + product + model + Build.SERIAL
        val uuid: String =
                UUID(shorts.hashCode().toLong(), Build.SERIAL.hashCode().toLong()).toString()
        // Removing the four hyphens from the 36-character UUID text leaves 32 hex characters.
        return uuid.replace("-", "")
    }

    /**
     * SHA1摘要
     * @param value
     * @return
     */
    private fun sha1(value: String): String {
        return try {
            // Each digest byte is made unsigned by adding 256 when negative, then padded to two
            // hex digits. For example, byte -1 becomes 255 and "ff", and byte 10 becomes "0a".
            // Twenty bytes give 40 characters, and any failure returns "".
            val instance = MessageDigest.getInstance("SHA1")
            instance.update(value.toByteArray())
            val stringBuilder = StringBuilder()
            instance.digest().forEach {
                var shaString = it.toInt()
                if (shaString < 0) shaString += 256
                if (shaString < 16) stringBuilder.append("0")
                stringBuilder.append(Integer.toHexString(shaString))
            }
            stringBuilder.toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        }

    }
    /**
     * Returns the raw 20-byte SHA-1 digest of the string's UTF-8 bytes, or an empty array if
     * hashing throws.
     */
    private fun getHashByString(value: String): ByteArray {
        return try {
            val instance = MessageDigest.getInstance("SHA1")
            instance.reset()
            instance.update(value.toByteArray(Charset.forName("UTF-8")))
            instance.digest()
        } catch (e: Exception) {
            "".toByteArray()
        }

    }

    /**
     * Appends Integer.toHexString of each byte's masked int value, prefixes a zero to one-digit
     * results, and upper-cases the joined string.
     */
    private fun bytesToHex(bytes: ByteArray): String {
        val stringBuilder = StringBuilder()
        bytes.forEach {
            val hex = Integer.toHexString((it and (0xFF.toByte())).toInt())
            if (hex.length == 1) {
                stringBuilder.append("0")
            }
            stringBuilder.append(hex)
        }
        return stringBuilder.toString().toUpperCase(Locale.CHINA)
    }
}
