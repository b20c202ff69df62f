// Stand-in for the kotlin-android-extensions synthetic views (the retired compiler plugin is not
// used here): the lookups behind the accessors in main/, written from the app's imports. Like the
// plugin's accessors they give null when the view is absent (a Fragment without its view yet).
package kotlinx.android.synthetic

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Searches on each access; the plugin caches Activity and Fragment views.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T : View?> Activity.syntheticView(id: Int): T = findViewById<View>(id) as T

@Suppress("UNCHECKED_CAST")
internal fun <T : View?> Fragment.syntheticView(id: Int): T = view?.findViewById<View>(id) as T

@Suppress("UNCHECKED_CAST")
internal fun <T : View?> View.syntheticView(id: Int): T = findViewById<View>(id) as T
