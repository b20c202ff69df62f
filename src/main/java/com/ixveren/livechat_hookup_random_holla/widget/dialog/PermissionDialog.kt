/*
 * Shows a centered dialog listing camera, microphone and storage rows, each with a fixed icon on
 * the left and a granted or not-granted marker on the right. Each setter stores its flag and
 * repaints its row at once if the layout's views can be found. onCreate repaints every row from
 * the stored flags, so the setters may be called before or after the dialog is shown. A click on
 * allow_all_btn only forwards to the callback given to setOnListener; closing the dialog is left
 * to that callback.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.TextView

import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractCenterDialog

class PermissionDialog(context: Context) : AbstractCenterDialog(context) {

    /**
     * Run on each allow_all_btn click; while it is null the click does nothing.
     */
    private var listener: (() -> Unit)? = null
    private var agreeListener: (() -> Unit)? = null

    /**
     * Granted states are kept so onCreate can draw rows that were set before the layout existed;
     * all start as not granted.
     */
    private var isCamera = false
    private var isMicrophone = false
    private var isStorage = false

    fun setOnListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onCreate() {
        super.onCreate()
        // The arguments are left, top, right and bottom; 0 leaves that side empty, so only the row
        // icon and the status marker are drawn.
        if (isCamera) {
            findViewById<TextView>(R.id.camera_btn).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.camera_permission,
                0,
                R.drawable.permission_ok,
                0
            )
        } else {
            findViewById<TextView>(R.id.camera_btn).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.camera_permission,
                0,
                R.drawable.permission_no,
                0
            )
        }
        if (isMicrophone) {
            findViewById<TextView>(R.id.microphone_btn).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.audio_permission,
                0,
                R.drawable.permission_ok,
                0
            )
        } else {
            findViewById<TextView>(R.id.microphone_btn).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.audio_permission,
                0,
                R.drawable.permission_no,
                0
            )
        }
        if (isStorage) {
            findViewById<TextView>(R.id.storage_tv).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.file_permisson,
                0,
                R.drawable.permission_ok,
                0
            )
        } else {
            findViewById<TextView>(R.id.storage_tv).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.file_permisson,
                0,
                R.drawable.permission_no,
                0
            )
        }
        findViewById<TextView>(R.id.allow_all_btn).setOnClickListener {
            listener?.invoke()
        }
    }

    /**
     * Example: setCameraPermission(true) before show stores true, finds no camera_btn and returns;
     * onCreate later reads the flag and draws permission_ok at the right. Called after show, it
     * redraws the row directly.
     */
    fun setCameraPermission(ok: Boolean) {
        isCamera = ok
        if (findViewById<TextView>(R.id.camera_btn) == null) return
        if (ok) {
            findViewById<TextView>(R.id.camera_btn).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.camera_permission,
                0,
                R.drawable.permission_ok,
                0
            )
        } else {
            findViewById<TextView>(R.id.camera_btn).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.camera_permission,
                0,
                R.drawable.permission_no,
                0
            )
        }
    }

    /**
     * Uses the same store-then-repaint pattern as the camera row, applied to microphone_btn with
     * the audio icon.
     */
    fun setMicrophonePermission(ok: Boolean) {
        isMicrophone = ok
        if (findViewById<TextView>(R.id.microphone_btn) == null) return
        if (ok) {
            findViewById<TextView>(R.id.microphone_btn).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.audio_permission,
                0,
                R.drawable.permission_ok,
                0
            )
        } else {
            findViewById<TextView>(R.id.microphone_btn).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.audio_permission,
                0,
                R.drawable.permission_no,
                0
            )
        }
    }

    /**
     * The storage row uses storage_tv and the file icon; the flag is kept even when the view is
     * absent.
     */
    fun setStoragePermission(ok: Boolean) {
        isStorage = ok
        if (findViewById<TextView>(R.id.storage_tv) == null) return
        if (ok) {
            findViewById<TextView>(R.id.storage_tv).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.file_permisson,
                0,
                R.drawable.permission_ok,
                0
            )
        } else {
            findViewById<TextView>(R.id.storage_tv).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.file_permisson,
                0,
                R.drawable.permission_no,
                0
            )
        }
    }

    /**
     * Switches the label between the allow_all and done strings. Unlike the permission setters it
     * keeps no flag, so it only takes effect once the layout's views exist, and onCreate will not
     * reapply it.
     */
    fun setAllowAllText(allowAll:Boolean){
        if (findViewById<TextView>(R.id.allow_all_btn) == null) return
        if (allowAll) {
            findViewById<TextView>(R.id.allow_all_btn).text = context.getString(R.string.allow_all)
        } else {
            findViewById<TextView>(R.id.allow_all_btn).text = context.getString(R.string.done)
        }
    }

    /**
     * Layout resource this dialog reports as its content.
     */
    override fun setContentLayout(): Int {
        return R.layout.permission_dialog
    }
}
