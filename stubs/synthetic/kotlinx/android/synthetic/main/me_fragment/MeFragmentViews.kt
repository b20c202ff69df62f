// Stand-in for the kotlin-android-extensions synthetic views of layout/me_fragment.xml (the retired
// compiler plugin is not used here): the ids PersonFragment uses, found through its view.
package kotlinx.android.synthetic.main.me_fragment

import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixveren.livechat_hookup_random_holla.R
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.syntheticView

/**
 * Gives any Fragment typed properties for the me_fragment view ids, each looked up by its R.id
 * through syntheticView whenever the property is read.
 */
val Fragment.account_tv: TextView get() = syntheticView(R.id.account_tv)
val Fragment.black_btn: TextView get() = syntheticView(R.id.black_btn)
val Fragment.edit_profile_btn: TextView get() = syntheticView(R.id.edit_profile_btn)
val Fragment.f_personal_img_avatar: CircleImageView get() = syntheticView(R.id.f_personal_img_avatar)
val Fragment.follow_btn: TextView get() = syntheticView(R.id.follow_btn)
val Fragment.model_check: CheckBox get() = syntheticView(R.id.model_check)
val Fragment.name_tv: TextView get() = syntheticView(R.id.name_tv)
val Fragment.recharge_btn: TextView get() = syntheticView(R.id.recharge_btn)
val Fragment.record_btn: TextView get() = syntheticView(R.id.record_btn)
val Fragment.sign_btn: TextView get() = syntheticView(R.id.sign_btn)
val Fragment.to_setting_btn: TextView get() = syntheticView(R.id.to_setting_btn)
val Fragment.user_id: TextView get() = syntheticView(R.id.user_id)
