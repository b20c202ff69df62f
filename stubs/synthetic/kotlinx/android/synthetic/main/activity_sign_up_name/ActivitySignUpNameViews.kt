// Stand-in for the kotlin-android-extensions synthetic views of layout/activity_sign_up_name.xml (the retired
// compiler plugin is not used here): the ids SignUpUserNameActivity uses, found through its window.
package kotlinx.android.synthetic.main.activity_sign_up_name

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ixveren.livechat_hookup_random_holla.R
import kotlinx.android.synthetic.syntheticView

val Activity.name_back: ImageView get() = syntheticView(R.id.name_back)
val Activity.name_tv: EditText get() = syntheticView(R.id.name_tv)
val Activity.next_btn: TextView get() = syntheticView(R.id.next_btn)
