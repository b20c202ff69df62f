/*
 * Measures and clears the app's internal cache directory, plus the external one when external
 * storage is mounted. getTotalCacheSize sums both trees through recursive getFolderSize and hands
 * the byte count to getFormatSize for a readable string. clearAllCache removes both trees through
 * recursive deleteDir. No state is kept between calls.
 */
package com.ixveren.livechat_hookup_random_holla.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

object CacheUtil {
    /**
     * 获取总缓存大小
     *
     * @param context
     * @return
     */
    fun getTotalCacheSize(context: Context): String {
        // Errors are caught and printed. If reading the external directory fails, the internal
        // total already added is still returned.
        var cacheSize: Long = 0
        try {
            cacheSize = getFolderSize(context.cacheDir)
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                cacheSize += getFolderSize(context.externalCacheDir!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return getFormatSize(cacheSize.toDouble())
    }

    /**
     * 清除所有缓存
     *
     * @param context
     */
    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir!!)
        }
    }

    /**
     * 删除方法
     *
     * @param dir
     * @return
     */
    private fun deleteDir(dir: File?): Boolean {
        // Works depth-first, because File.delete fails on a non-empty directory. The first failed
        // child stops the walk and returns false. Plain files skip the loop and are deleted
        // directly.
        if (dir != null && dir.isDirectory) {
            for (element in dir.list()) {
                val success = deleteDir(File(dir, element))
                if (!success) {
                    return false
                }
            }
        }
        // At the top level this also removes the cache directory itself.
        return dir!!.delete()
    }

    /**
     * 获取文件
     * Context.getExternalFilesDir() --> SDCard/Android/data/你的应用的包名/files/ 目录，一般放一些长时间保存的数据
     * Context.getExternalCacheDir() --> SDCard/Android/data/你的应用包名/cache/目录，一般存放临时缓存数据
     * 获取文件夹大小
     *
     * @param file File实例
     * @return long
     */
    fun getFolderSize(file: File): Long {
        var size: Long = 0
        try {
            // For a plain file or an unreadable directory, listFiles gives null. Iterating it
            // throws, and the catch returns the size counted so far.
            val fileList = file.listFiles()
            for (element in fileList) {
                // 如果下面还有文件
                size = if (element.isDirectory) {
                    size + getFolderSize(element)
                } else {
                    size + element.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * 格式化单位
     *
     * @param size
     * @return
     */
    fun getFormatSize(size: Double): String {
        // Divides by 1024 per unit and stops at the first unit whose value is under 1. For
        // example, 1,536,000 bytes gives 1500 KB, then 1.46484375 MB, which returns "1.46MB".
        // Anything under 1024 bytes returns "0KB".
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return "0KB"
        }
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            // Building from the double's text makes half-up rounding act on the printed decimal:
            // 1.005 becomes 1.01.
            val result1 = BigDecimal(kiloByte.toString())
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB"
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            val result2 = BigDecimal(megaByte.toString())
            return (result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB")
        }
        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            val result3 = BigDecimal(gigaByte.toString())
            return (result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB")
        }
        val result4 = BigDecimal(teraBytes)
        return (result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB")
    }
}
