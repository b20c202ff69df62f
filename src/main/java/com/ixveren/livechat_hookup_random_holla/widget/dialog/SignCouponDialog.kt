/*
 * Shows a centered dialog with a four-column grid of check-in entries, a close icon that dismisses
 * it and a done button that runs the callback from setOnListener. The check-in list is one
 * ArrayList owned by the dialog and handed to SignInAdapter in onCreate. setData refills that same
 * list and notifies the adapter if it exists. The done button's enabled state follows the stored
 * enableClick flag, which buttonEnable sets and onCreate reapplies.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.ImageView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.SignListResponse
import com.ixveren.livechat_hookup_random_holla.ui.personal.adapter.SignInAdapter
import com.ixveren.livechat_hookup_random_holla.utils.DensityUtil
import com.ixveren.livechat_hookup_random_holla.widget.decoration.GridSpaceDecoration
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractCenterDialog

class SignCouponDialog(context: Context) : AbstractCenterDialog(context) {

    private var listener: (() -> Unit)? = null
    fun setOnListener(listener: () -> Unit) {
        this.listener = listener
    }

    private var signInAdapter: SignInAdapter? = null
    /**
     * Kept as a single instance: setData clears and refills it instead of replacing it, so the
     * list the adapter received stays the one that changes.
     */
    private var signLists = ArrayList<SignListResponse.Data.Checkins>()

    private var enableClick = false

    override fun onCreate() {
        super.onCreate()
        signInAdapter = SignInAdapter(signLists)
        findViewById<RecyclerView>(R.id.specifications_rc).layoutManager = GridLayoutManager(context, 4)
        // The entry count passed here is the list size at onCreate time, so data set later does
        // not change this value.
        findViewById<RecyclerView>(R.id.specifications_rc).addItemDecoration(
            GridSpaceDecoration(signLists.size, DensityUtil.dip2px(context, 258f), DensityUtil.dip2px(context, 52f),
                DensityUtil.dip2px(context, 10f))
        )
        findViewById<RecyclerView>(R.id.specifications_rc).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.specifications_rc).adapter = signInAdapter
        findViewById<ImageView>(R.id.coupon_ad_close_btn).setOnClickListener {
            dismiss()
        }
        findViewById<LinearLayoutCompat>(R.id.done_btn).setOnClickListener {
            listener!!.invoke()
        }

        // true disables the button and greys it with sign_gray_shape; false enables it with
        // start_shape.
        if (enableClick) {
            findViewById<LinearLayoutCompat>(R.id.done_btn).isEnabled = false
            findViewById<LinearLayoutCompat>(R.id.done_btn)
                .setBackgroundResource(R.drawable.sign_gray_shape)
        } else {
            findViewById<LinearLayoutCompat>(R.id.done_btn).isEnabled = true
            findViewById<LinearLayoutCompat>(R.id.done_btn)
                .setBackgroundResource(R.drawable.start_shape)
        }
    }

    /**
     * Before onCreate the adapter is null, so this only fills the list and onCreate builds the
     * grid from it; afterwards the adapter is told the whole data set changed.
     */
    fun setData(signs: ArrayList<SignListResponse.Data.Checkins>) {
        if (signLists.isNotEmpty()) {
            signLists.clear()
        }
        signLists.addAll(signs)
        signInAdapter?.notifyDataSetChanged()
    }

    fun buttonEnable(enable: Boolean) {
        enableClick = enable
        if (enable) {
            if (findViewById<LinearLayoutCompat>(R.id.done_btn) != null) {
                findViewById<LinearLayoutCompat>(R.id.done_btn).isEnabled = false
                findViewById<LinearLayoutCompat>(R.id.done_btn)
                    .setBackgroundResource(R.drawable.sign_gray_shape)
            }
        } else {
            if (findViewById<LinearLayoutCompat>(R.id.done_btn) != null) {
                findViewById<LinearLayoutCompat>(R.id.done_btn).isEnabled = true
                findViewById<LinearLayoutCompat>(R.id.done_btn)
                    .setBackgroundResource(R.drawable.start_shape)
            }
        }
    }

    override fun setContentLayout(): Int {
        return R.layout.sign_coupon_dialog
    }
}
