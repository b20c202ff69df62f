/*
 * Binds chat messages into two row layouts: view type 1 uses the incoming layout and type 2 the
 * outgoing one. Each item is cast to MessageResponse, and its message_type picks which of the
 * text, image, voice or gift views is shown while the rest are hidden. Outgoing rows also show a
 * fail button when their message_id is in failIds. Voice and fail button clicks are passed to the
 * adapter's item-child click listener with the row's position at click time, and voice clicks also
 * start a frame animation on the row's icon.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat.adapter

import android.app.Activity
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MessageResponse
import com.ixveren.livechat_hookup_random_holla.enums.MessageType
import com.ixveren.livechat_hookup_random_holla.utils.DateUtils
import com.ixveren.livechat_hookup_random_holla.utils.LinkifySpannableUtils

import java.io.File

import org.raphets.roundimageview.RoundImageView

class ImChatAdapter(data: List<MultiItemEntity>, var mActivity: Activity) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    var isFail = false

    /** The outgoing rows whose send failed (SendFailRunnable adds them): only these show the fail button. */
    val failIds = HashSet<Long>()

    /**
     * The numbers registered here are the same view types convert switches on: items of type 1
     * inflate layout_coming_item and items of type 2 inflate layout_send_item.
     */
    init {
        addItemType(1, R.layout.layout_coming_item)
        addItemType(2, R.layout.layout_send_item)

    }

    /**
     * The holder is asserted non-null, and every item must be a MessageResponse or the cast throws
     * ClassCastException. A message_type matching none of the four branches leaves the views as
     * the recycled holder last had them.
     */
    override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
        when (holder!!.itemViewType) {
            1 -> {
                val messageResponse = item as MessageResponse
                val imageIv = holder.getView<RoundImageView>(R.id.come_image_iv)
                val messageTv = holder.getView<TextView>(R.id.come_message_tv)
                val voiceBtn = holder.getView<LinearLayoutCompat>(R.id.coming_voice_btn)
                val voiceTv = holder.getView<TextView>(R.id.coming_voice_tv)
                val voiceIv = holder.getView<ImageView>(R.id.coming_voice_iv)

                val giftBtn = holder.getView<RelativeLayout>(R.id.come_gift_btn)
                val giftNum = holder.getView<TextView>(R.id.come_gift_num)
                val giftIv = holder.getView<ImageView>(R.id.coming_gift_iv)

                // Each branch sets the visibility of all four content views because holders are
                // reused, and a row bound earlier as another type would otherwise keep its old
                // views showing.
                if (messageResponse.message_type == MessageType.TEXT.type) {
                    if (!messageResponse.content.isNullOrBlank()) {
                        messageTv.text = messageResponse.content
                        // Runs after the text is assigned, so the spans are applied to this
                        // message's content.
                        LinkifySpannableUtils().setSpan(mContext, messageTv)
                    }
                    messageTv.visibility = View.VISIBLE
                    imageIv.visibility = View.GONE
                    voiceBtn.visibility = View.GONE
                    giftBtn.visibility = View.GONE
                } else if (messageResponse.message_type == MessageType.IMAGE.type) {

                    messageTv.visibility = View.GONE
                    imageIv.visibility = View.VISIBLE
                    voiceBtn.visibility = View.GONE
                    giftBtn.visibility = View.GONE
                    // The load is skipped when there is no path or when isDestroy reports the
                    // activity finishing or destroyed, because Glide refuses to start a load for a
                    // destroyed activity. The path is read as a local file.
                    if (messageResponse.file_path != null && !isDestroy(mActivity)) {
                        Glide.with(mActivity)
                            .load(File(messageResponse.file_path!!))
                            .placeholder(R.drawable.img_place_holder)
                            .error(R.drawable.img_place_holder)
                            .into(imageIv)
                    }

                } else if (messageResponse.message_type == MessageType.AUDIO.type) {
                    messageTv.visibility = View.GONE
                    imageIv.visibility = View.GONE
                    voiceBtn.visibility = View.VISIBLE
                    giftBtn.visibility = View.GONE

                    voiceTv.text = DateUtils.timeParse(messageResponse.audio)
                    // The listener is replaced on every bind. It reads holder.adapterPosition when
                    // the click happens, so the position stays correct after rows are inserted or
                    // removed. The external listener is notified before the animation starts.
                    voiceBtn.setOnClickListener {
                        onItemChildClickListener?.onItemChildClick(
                            this@ImChatAdapter, it, holder.adapterPosition
                        )
                        // Each click loads a new AnimationDrawable from left_voice, so it starts
                        // again from its first frame. The cast fails if that resource is not a
                        // frame animation.
                        val animationDrawable = mContext.run {
                            resources.getDrawable(R.drawable.left_voice)
                        } as AnimationDrawable
                        voiceIv.setImageDrawable(animationDrawable)
                        animationDrawable.start()
                    }
                } else if (messageResponse.message_type == MessageType.GIFT.type) {
                    messageTv.visibility = View.GONE
                    imageIv.visibility = View.GONE
                    voiceBtn.visibility = View.GONE
                    giftBtn.visibility = View.VISIBLE

                }
            }
            // The outgoing branch works like the incoming one, with two differences: visibility is
            // toggled on the image_view container while Glide still loads into image_iv, and the
            // fail button is handled here.
            2 -> {
                val messageResponse = item as MessageResponse
                val imageIv = holder.getView<RoundImageView>(R.id.image_iv)
                val messageTv = holder.getView<TextView>(R.id.message_tv)
                val voiceBtn = holder.getView<LinearLayoutCompat>(R.id.voice_btn)
                val voiceTv = holder.getView<TextView>(R.id.voice_tv)
                val voiceIv = holder.getView<ImageView>(R.id.voice_iv)

                val giftBtn = holder.getView<RelativeLayout>(R.id.gift_btn)
                val giftNum = holder.getView<TextView>(R.id.gift_num)
                val giftIv = holder.getView<ImageView>(R.id.gift_iv)

                val messageFailBtn = holder.getView<ImageView>(R.id.message_fail_btn)
                val imageView = holder.getView<RelativeLayout>(R.id.image_view)
                // Visibility is set in both directions because a holder reused from a failed row
                // would otherwise keep showing the button.
                if (messageResponse.message_id in failIds) {
                    messageFailBtn.visibility = View.VISIBLE
                } else {
                    messageFailBtn.visibility = View.GONE
                }
                // Only the click is forwarded, with the current adapter position. What a tap on
                // the button does is decided by the registered item-child listener.
                messageFailBtn.setOnClickListener {
                    onItemChildClickListener?.onItemChildClick(
                        this@ImChatAdapter,
                        it,
                        holder.adapterPosition
                    )


                }

                if (messageResponse.message_type == MessageType.TEXT.type) {
                    if (!messageResponse.content.isNullOrBlank()) {
                        messageTv.text = messageResponse.content
                        LinkifySpannableUtils().setSpan(mContext, messageTv)
                    }
                    messageTv.visibility = View.VISIBLE
                    imageView.visibility = View.GONE
                    voiceBtn.visibility = View.GONE
                    giftBtn.visibility = View.GONE
                } else if (messageResponse.message_type == MessageType.IMAGE.type) {
                    messageTv.visibility = View.GONE
                    imageView.visibility = View.VISIBLE
                    voiceBtn.visibility = View.GONE
                    giftBtn.visibility = View.GONE
                    if (messageResponse.file_path != null && !isDestroy(mActivity)) {
                        Glide.with(mActivity)
                            .load(File(messageResponse.file_path!!))
                            .placeholder(R.drawable.img_place_holder)
                            .error(R.drawable.img_place_holder)
                            .into(imageIv)
                    }


                } else if (messageResponse.message_type == MessageType.AUDIO.type) {
                    messageTv.visibility = View.GONE
                    imageView.visibility = View.GONE
                    voiceBtn.visibility = View.VISIBLE
                    giftBtn.visibility = View.GONE
                    voiceTv.text = DateUtils.timeParse(messageResponse.audio)
                    voiceBtn.setOnClickListener {
                        onItemChildClickListener?.onItemChildClick(
                            this@ImChatAdapter, it, holder.adapterPosition
                        )

                        // Same as the incoming voice click, but with the right_voice animation.
                        val animationDrawable = mContext.run {
                            resources.getDrawable(R.drawable.right_voice)
                        } as AnimationDrawable
                        voiceIv.setImageDrawable(animationDrawable)
                        animationDrawable.start()
                    }
                } else if (messageResponse.message_type == MessageType.GIFT.type) {
                    messageTv.visibility = View.GONE
                    imageView.visibility = View.GONE
                    voiceBtn.visibility = View.GONE
                    giftBtn.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Returns true when the activity is finishing. Otherwise, on API 17 and later, where
     * Activity.isDestroyed exists, it returns that flag; on older APIs it can only rely on
     * isFinishing and returns false. It guards both Glide loads in convert.
     */
    fun isDestroy(mActivity: Activity): Boolean {
        if (mActivity.isFinishing) {
            return true
        } else return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mActivity.isDestroyed
        } else {
            false
        }
    }

    /**
     * Tints the text with a vertical gradient from text_0b at y 0 to text_d1e at y equal to the
     * text size. Beyond that, CLAMP repeats the end color: with a 48 px text size, glyph pixels
     * below y 48 are drawn in text_d1e. The shader is set on the TextView's own Paint, so it stays
     * until replaced, and invalidate() redraws the view with it.
     */
    fun setTextViewStyles(text: TextView) {

//获得TextView中的Paint,即画笔
        val paint = text.paint;
//获得文字大小
        val textSize = paint.textSize;
        val shader = LinearGradient(
            0f, 0f,
            0f, textSize,
            mContext.resources.getColor(R.color.text_0b),
            mContext.resources.getColor(R.color.text_d1e),
            Shader.TileMode.CLAMP
        )
        text.paint.shader = shader;
        text.invalidate();
        //刷新
    }

    fun setIsFail(messageFail: Boolean) {
        isFail = messageFail
    }

}
