/*
 * A centered dialog edits a profile's nickname and avatar, prefilled from the profile given to
 * setData before creation. The close icon calls the close callback and then dismisses. The upload
 * area only calls the upload callback, and the caller can then pass a picked file to setHeadData
 * to show it. The commit button passes the field's current text, as it stands, to the listener. A
 * text watcher shows the confirm icon only for names of three or more characters.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UserInfoResponse
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractCenterDialog
import java.io.File
import org.raphets.roundimageview.RoundImageView

class MatchUserInfoDialog(context: Context) : AbstractCenterDialog(context) {

    private var listener: ((String) -> Unit)?=null
    private var closeListener: (() -> Unit)?=null
    private var uploadListener: (() -> Unit)?=null
    private var user:UserInfoResponse.Data.Profile?=null

    fun setOnListener(listener: (String)-> Unit){
        this.listener = listener
    }

    fun setOnCloseListener(closeListener: (() -> Unit)){
        this.closeListener = closeListener
    }

    fun setOnUploadListener(uploadListener: (() -> Unit)){
        this.uploadListener = uploadListener
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.match_close_btn).setOnClickListener {
            closeListener?.invoke()
            dismiss()
        }
       // The profile is applied only if setData ran before onCreate, and a blank head or nickname
       // leaves the layout's defaults in place.
       user?.let {
           if (!it.head.isNullOrBlank()) Glide.with(context).load(it.head).placeholder(R.drawable.img_place_holder).error(R.drawable.img_place_holder).into(findViewById<RoundImageView>(R.id.user_head))
           if (!it.nickname.isNullOrBlank()) findViewById<EditText>(R.id.name_tv).setText(it.nickname)
       }
        // The watcher is added after the nickname is set, so prefilling does not fire it and the
        // confirm icon keeps its layout visibility until the first edit.
        findViewById<EditText>(R.id.name_tv).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s!=null){
                    // For example, "ab" hides the confirm icon and "abc" shows it.
                    if (s.toString().length>=3){
                        findViewById<ImageView>(R.id.name_yes_btn).visibility = View.VISIBLE
                    }else{
                        findViewById<ImageView>(R.id.name_yes_btn).visibility = View.GONE
                    }
                }
            }
        })
        // Tapping only notifies the caller and leaves the dialog open, so the caller can respond
        // through setHeadData.
        findViewById<RelativeLayout>(R.id.upload_btn).setOnClickListener {
            uploadListener?.invoke()
        }

        findViewById<TextView>(R.id.commit_btn).setOnClickListener {
            listener?.invoke(findViewById<EditText>(R.id.name_tv).text.toString())
        }
    }


    override fun setContentLayout(): Int {
       return R.layout.match_user_info_dialog
    }

    fun setHeadData(head:File){
        // The file is not stored, so if the image view isn't found yet the call loads nothing and
        // onCreate will not show it later.
        if (findViewById<RoundImageView>(R.id.user_head)!=null){
            Glide.with(this).load(head).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.img_place_holder).error(R.drawable.img_place_holder).into(findViewById<RoundImageView>(R.id.user_head))
        }
    }


    fun setData(user:UserInfoResponse.Data.Profile){
        this.user = user
    }
}
