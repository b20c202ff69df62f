// Stand-in for the kotlin-android-extensions synthetic views of layout/activity_play_video.xml (the retired
// compiler plugin is not used here): the ids PlayVideoActivity uses, found through its window.
package kotlinx.android.synthetic.main.activity_play_video

import android.app.Activity
import android.widget.ImageView
import android.widget.VideoView
import com.ixveren.livechat_hookup_random_holla.R
import kotlinx.android.synthetic.syntheticView

val Activity.videoView_thumbnail: ImageView get() = syntheticView(R.id.videoView_thumbnail)
val Activity.video_play_view: VideoView get() = syntheticView(R.id.video_play_view)
