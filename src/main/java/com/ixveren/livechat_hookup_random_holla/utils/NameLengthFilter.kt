package com.ixveren.livechat_hookup_random_holla.utils

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

/**
 * Limits a weighted length in which each character in U+4E00 to U+9FA5 counts as two.
 */
class NameLengthFilter (max:Int) :InputFilter{
    var MAX_EN = max
    var regEx = "[\\u4e00-\\u9fa5]"
    /**
     * Provides barrier through which text is passed, and may optionally
     * alter it.
     * @param source  The text that the user is attempting to
     * insert into the destination.
     * @param start   The index of the first character in the source that
     * will be copied into the destination.
     * @param end     The index after the last character in the source
     * that will be copied into the destination.
     * @param dest    The text that is receiving the inserted text.
     * @param dstart  The location in dest where text will be inserted.
     * @param dend    The location in dest at the end of the text that will
     * be replaced.
     */
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence {
        // The selected range dstart..dend is replaced, so it is not counted.
        val dValue = dest.toString().removeRange(dstart, dend)
        val dValueLength = dValue.length + getChineseCount(dValue)
        val sSource = source.toString()
        val resultDestLength = dValueLength
        // The whole of source is weighed; start and end are not used.
        val resultSourceLength = sSource.length + getChineseCount(sSource)
        val resource = resultDestLength + resultSourceLength
        if(resource > MAX_EN){
            if(dValueLength < MAX_EN){
                //若字符原长度小于最大长度
                var clipLength = 0
                var clipIndex = 0
                // Grow the kept prefix until its weighted length reaches the limit
                while (dValueLength + clipLength < MAX_EN) {
                    clipIndex++
                    val subString = source.subSequence(0, clipIndex).toString()
                    clipLength = subString.length + getChineseCount(subString)
                    // Dropping back one character stops a two-weight character from overshooting
                    // by one. With dest at weight 9, inserting "中" yields "".
                    if(dValueLength + clipLength > MAX_EN){
                        clipIndex--
                    }
                }
                return if(clipIndex == 0){
                    ""
                }else{
                    source.subSequence(0,clipIndex).toString()
                }
            }else{
                // dest is already at or over the limit, so any new input is rejected.
                return ""
            }
        }else{
            return source
        }
    }

    // 统计汉字
    private fun getChineseCount(str:String):Int {
            var count = 0
        var pattern = Pattern.compile(regEx)
        var matcher = pattern.matcher(str)
            while(matcher.find()){
                // The pattern has no groups, so groupCount() is 0 and each match adds exactly one.
                for (i in 0..matcher.groupCount()){
                    count++
                }
            }
            return count
    }
}
