/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters; if MD5 is unavailable
 * it prints the stack trace and returns empty.
 */
package com.ixveren.livechat_hookup_random_holla.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

// 先把文本先转成UTF-8编码再进行md5加密。
object Md5Sign{
    fun md5(plainText: String): String {
        var s = ""
        try {
            val md:MessageDigest  = MessageDigest.getInstance("MD5")
            md.update(plainText.toByteArray(charset("utf-8"))) ;

            var bytes  = md.digest();
            var result = StringBuffer("");

            var temp = 0
            for (i in 0 until bytes.size) {

                temp = bytes[i].toInt();

                // Bytes are signed, so -1 becomes 255. Values under 16 get a leading zero so each
                // byte yields two digits, e.g. 10 as "0a".
                if (temp < 0) {
                    temp += 256;
                }

                if (temp < 16) {
                    result.append("0");
                }
                result.append(temp.toString(16));
            }

            s = result.toString()

        } catch (e:NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return s
    }
}
