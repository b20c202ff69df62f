// Stand-in for the kotlin-android-extensions synthetic views of layout/activity_invite.xml (the retired
// compiler plugin is not used here): the ids CallInviteActivity uses, found through its window.
package kotlinx.android.synthetic.main.activity_invite

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.CallTimerView
import com.opensource.svgaplayer.SVGAImageView
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.syntheticView

val Activity.call_pick_view: TextView get() = syntheticView(R.id.call_pick_view)
val Activity.call_svag: SVGAImageView get() = syntheticView(R.id.call_svag)
val Activity.f_personal_img_avatar: CircleImageView get() = syntheticView(R.id.f_personal_img_avatar)
val Activity.gender_iv: ImageView get() = syntheticView(R.id.gender_iv)
val Activity.hang_up_btn: ImageView get() = syntheticView(R.id.hang_up_btn)
val Activity.name_age_tv: TextView get() = syntheticView(R.id.name_age_tv)
val Activity.person_back: ImageView get() = syntheticView(R.id.person_back)
val Activity.person_min_tv: TextView get() = syntheticView(R.id.person_min_tv)
val Activity.person_name_age_view: LinearLayoutCompat get() = syntheticView(R.id.person_name_age_view)
val Activity.personal_img_view: RelativeLayout get() = syntheticView(R.id.personal_img_view)
val Activity.tip_tv: TextView get() = syntheticView(R.id.tip_tv)
val Activity.v_timer: CallTimerView get() = syntheticView(R.id.v_timer)
