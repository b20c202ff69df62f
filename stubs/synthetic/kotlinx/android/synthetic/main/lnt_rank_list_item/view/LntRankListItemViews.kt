// Stand-in for the kotlin-android-extensions synthetic views of layout/lnt_rank_list_item.xml (the retired
// compiler plugin is not used here): the ids LntRankAdapter uses, found through its item view.
package kotlinx.android.synthetic.main.lnt_rank_list_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixveren.livechat_hookup_random_holla.R
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.syntheticView

val View.img_avatar: CircleImageView get() = syntheticView(R.id.img_avatar)
val View.num_tv: TextView get() = syntheticView(R.id.num_tv)
val View.num_iv: ImageView get() = syntheticView(R.id.num_iv)
val View.user_name_tv: TextView get() = syntheticView(R.id.user_name_tv)
val View.user_fir_num: TextView get() = syntheticView(R.id.user_fir_num)
