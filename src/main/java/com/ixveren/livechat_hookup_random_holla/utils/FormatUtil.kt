/*
 * Stateless text helpers: email and minimum-length password checks, asterisk masking of a phone
 * number, a whole-string strikethrough span, and a byte-size label. They share no state.
 */
package com.ixveren.livechat_hookup_random_holla.utils

import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.util.Patterns
import java.math.BigDecimal

object FormatUtil{
    fun confirmPhoneLegal(){
        // TODO(number legal)
    }

    fun confirmEmailLegal(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun confirmPasswordLegal(password: String):Boolean{
        // Only the length is checked: six or more characters of any kind pass.
        return password.length >= 6
    }

    /**
     * 模糊掉手机号中的部分字符
     */
    fun hidePhoneNumber(phoneNumber: String):String{
        var formattedNumber = phoneNumber
        try {
            val ratio = 0.4f
            // This hides 40% of the length, rounded down, and keeps a prefix of length mod
            // hideAmount. For "1234567890", hideAmount is 4, startIndex 2 and endIndex 8, and
            // replaceRange(2, 7) swaps the five characters "34567" for "****", giving "12****890".
            val hideAmount = (phoneNumber.length * ratio).toInt()
            val replacement = StringBuilder()
            (0 until hideAmount).map { replacement.append("*") }
            // With fewer than 3 characters hideAmount is 0, so % throws ArithmeticException and
            // the catch returns the input unchanged.
            var startIndex = phoneNumber.length % hideAmount
            val endIndex = phoneNumber.length  - startIndex
            if(startIndex > endIndex){
                startIndex -=1
                formattedNumber =
                    formattedNumber.replaceRange(
                        endIndex,
                        startIndex,
                        replacement.toString()
                    )
            }else{
                formattedNumber =
                    formattedNumber.replaceRange(
                        startIndex,
                        endIndex -1,
                        replacement.toString()
                    )
            }

        }catch (e:Exception){
        }
        return formattedNumber
    }

    /*
    **加删除线
     */
    fun getStrikeString(str: String):SpannableString{
        val priceSpan = SpannableString(str)
        priceSpan.setSpan(StrikethroughSpan(), 0, priceSpan.length, SpannableString.SPAN_INCLUSIVE_INCLUSIVE)
        return priceSpan
    }

    /*
    **获取格式化size
     */
    fun getFormatSize(size: Double):String {
        // Each step divides by 1024, and the result uses the first unit whose value is below 1024.
        // For example, 1536.0 gives kiloByte 1.5 and "1.50 KB". Below 1024 bytes the count is
        // truncated, not rounded.
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return "${size.toLong()} Byte"
        }
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            val result1 = BigDecimal(kiloByte.toString())
            return result1
                .setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + " KB"
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            val result2 = BigDecimal(megaByte.toString())
            return (result2
                .setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + " MB")
        }
        val result3 = BigDecimal(gigaByte.toString())
        return result3
            .setScale(2, BigDecimal.ROUND_HALF_UP)
            .toPlainString() + " GB"
    }
}
