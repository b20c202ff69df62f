// The host's phone for the start program and tests: activity stack, services, permissions, screen dump, taps and screenshots under Robolectric.
package host

import android.app.Activity
import android.app.ActivityThread
import android.app.Dialog
import android.app.Instrumentation
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Picture
import android.graphics.Rect
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.time.Instant
import java.util.WeakHashMap

/**
 * An activity manager and a user over the app under Robolectric (PAUSED looper). Use it from a test with
 * `@Config(shadows = [PhoneServices::class, PhoneStarts::class])`: `Phone().start()`, then `run(ms)` (real time),
 * `tap`, `type`, `item`, `back`, `screen()`, `shot(file)`. Events are printed to [out] with a "> " prefix.
 */
class Phone(val out: PrintStream = System.out) {
    /**
     * One activity on the stack: its controller, the intent that started it, and the caller and
     * request code of a start for result (-1 when there is none).
     */
    class Entry(val ctl: ActivityController<Activity>, val intent: Intent, val caller: Activity?, val requestCode: Int) {
        val act: Activity get() = ctl.get()
        /**
         * launch, bringToTop, finish and allow keep this in step with the controller calls they
         * make, so each lifecycle call follows the state it belongs after.
         */
        var state = 2 // 0 resumed, 1 paused, 2 stopped (or only created)
        /**
         * The last permission request already answered. It is compared by identity, so settle
         * answers each request once.
         */
        var permissionSeen: ShadowActivity.PermissionsRequest? = null
    }

    val app = RuntimeEnvironment.getApplication()
    /**
     * Bottom first. The last entry is the top, as top() reads it.
     */
    val stack = ArrayList<Entry>()
    /**
     * Set once settle finds the stack empty. Host's loop and run() both stop on it.
     */
    var exited = false
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * The number of toasts already reported, so settle reports only the new ones.
     */
    private var toasts = 0
    /**
     * The dialogs seen at the last settle, used to report which ones appeared and which ones went.
     */
    private var dialogsSeen = emptyList<Dialog>()
    /**
     * The source each VideoView was last made ready for, so readiness is reported once per source.
     * Weak keys let views that are gone be collected.
     */
    private val videos = WeakHashMap<VideoView, String>()
    /**
     * The launcher's component. launch compares against it, so a later launcher intent brings the
     * task to front instead of starting a second root.
     */
    private var launcher: ComponentName? = null
    /**
     * Made on first use by anchor(). close releases their clients.
     */
    private val anchors = HashMap<Int, AnchorPhone>()

    fun say(s: String) = out.println("> $s")

    /** Sets the clock to the real date, then launches the manifest's MAIN/LAUNCHER activity as the launcher does. */
    fun start(): Phone {
        // Clears service records and recorded starts left by an earlier Phone, and points service
        // messages at this phone.
        Services.reset(this)
        PhoneStarts.calls.clear()
        // Sets the device clock to the current real time, so the app sees today's date.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
        // Frames come with the clock (vsync), as on a phone, instead of each frame moving the clock on.
        ShadowChoreographer.setPaused(true)
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The first activity that answers MAIN/LAUNCHER for this package, as a launcher picks it.
        val info = app.packageManager.queryIntentActivities(main, 0).firstOrNull()?.activityInfo
            ?: error("no MAIN/LAUNCHER activity in the manifest")
        launcher = ComponentName(info.packageName, info.name)
        // Swaps the package for the explicit component and adds the flags a launcher adds.
        main.setPackage(null).setComponent(launcher)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        // Toasts shown before start are not reported.
        toasts = ShadowToast.shownToastCount()
        launch(main, -1, null)
        settle()
        return this
    }

    fun top(): Activity? = stack.lastOrNull()?.act

    /** Ends the app as when its task is removed: activities and services are destroyed. */
    fun close() {
        for (e in stack.reversed()) try { e.ctl.pause().stop().destroy() } catch (t: Throwable) { }
        stack.clear()
        Services.destroyAll()
        anchors.values.forEach { it.client.release() }
        anchors.clear()
    }

    /** The phone of anchor [id], the other party of a chat, made at its first use. */
    fun anchor(id: Int): AnchorPhone = anchors.getOrPut(id) { AnchorPhone(id) }

    /** Advances the main looper's clock by [ms] (running what falls due), then does the host's work. */
    fun tick(ms: Long) {
        // Runs every main-looper task that falls due within ms, moving the clock. settle then
        // handles the starts, permissions and finishes those tasks asked for, and frame draws the
        // result.
        looper.idleFor(Duration.ofMillis(ms))
        settle()
        frame()
    }

    /** Draws the top window and its dialogs as the screen's next frame does (scrolls and animations advance in draw),
     *  and lets a shown VideoView that was given a video report it ready, as the device's player would. */
    private fun frame() {
        // Only the top activity's window and its dialogs' windows are drawn. Windows of activities
        // below are not.
        for (v in listOfNotNull(top()?.window?.decorView) + dialogs().mapNotNull { it.window?.decorView }) {
            for (video in all(v).filterIsInstance<VideoView>()) {
                val s = shadowOf(video)
                // A VideoView with no path or URI yet is skipped.
                val src = s.videoPath ?: s.videoURIString ?: continue
                // Each source is made ready once, and only after a prepared listener is set. A
                // listener set after the path still gets its call on a later frame.
                if (videos[video] == src || s.onPreparedListener == null) continue
                videos[video] = src
                // The length has to be registered for the source before prepare. 60 000 ms is the
                // same length Host gives every file.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), ShadowMediaPlayer.MediaInfo(60_000, 0))
                s.onPreparedListener.onPrepared(MediaPlayer().apply { setDataSource(src); prepare() })
            }
            // A view that has not been laid out has no size to record. Drawing into a Picture runs
            // draw-time scrolls and animations without needing a bitmap.
            if (v.width <= 0 || v.height <= 0) continue
            val p = Picture()
            v.draw(p.beginRecording(v.width, v.height))
            p.endRecording()
        }
    }

    /** Lets the app run [ms] of real time, the looper kept up with the clock. */
    fun run(ms: Long) {
        // Ends by real time. Each tick advances the looper by the real time elapsed, in steps of
        // about 20 ms, with a last tick at or past the end, so run(500) moves the app's clock
        // about 500 ms.
        val end = realMs() + ms
        var last = realMs()
        while (!exited) {
            val now = realMs()
            tick(now - last)
            last = now
            if (now >= end) break
            Thread.sleep(minOf(20L, end - now))
        }
    }

    /** Handles started activities, permission requests and finished activities until nothing changes. */
    fun settle() {
        // A round can start activities that then request permissions or finish. Rounds repeat
        // until one changes nothing, with at most 50, which bounds activities that keep starting
        // each other.
        for (round in 0 until 50) {
            var changed = false
            while (true) {
                // Robolectric queues each start. Taking them one at a time launches them in the
                // order they were made.
                val started = shadowOf(app).nextStartedActivityForResult ?: break
                // Taken before the permission check, so the recorded call is removed from
                // PhoneStarts even when this start is skipped.
                val who = PhoneStarts.callerOf(started.intent)
                // The system's permission screen is not an entry on this stack. Its request is
                // answered from lastRequestedPermission below.
                if (started.intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) continue // answered below
                // A start made by an activity gets that activity as caller. When PhoneStarts is
                // installed, any other start gets no caller. Without it, the top activity is
                // assumed to be the caller.
                launch(started.intent, started.requestCode, who as? Activity ?: if (PhoneStarts.installed()) null else top())
                changed = true
            }
            for (e in stack.toList()) {
                // Iterates over a copy because allow runs app code. Only a request object not yet
                // seen is answered.
                val req = shadowOf(e.act).lastRequestedPermission ?: continue
                if (req === e.permissionSeen) continue
                e.permissionSeen = req
                allow(e, req.requestCode, req.requestedPermissions)
                changed = true
            }
            // A finishing activity is removed the system's way, which resumes the one below it.
            for (e in stack.toList()) if (e in stack && e.act.isFinishing) { finish(e); changed = true }
            if (!changed) break
        }
        // Only the bottom entry is marked task root, so the app's isTaskRoot checks match the
        // stack after every start and finish.
        stack.forEachIndexed { i, e -> shadowOf(e.act).setIsTaskRoot(i == 0) }
        if (stack.isEmpty() && !exited) { exited = true; say("the app has exited (no activity left)") }
        val n = ShadowToast.shownToastCount()
        // Several new toasts are reported as the latest plus a count. For example, 3 new toasts
        // print "toast: <latest> (+2 earlier)".
        if (n > toasts) { say("toast: " + ShadowToast.getTextOfLatestToast() + if (n - toasts > 1) " (+${n - toasts - 1} earlier)" else ""); toasts = n }
        val shown = dialogs()
        // Compares against the dialogs of the last settle, so each appearance and disappearance is
        // reported once.
        shown.filter { it !in dialogsSeen }.forEach { say("dialog shown: " + it.javaClass.name.short()) }
        dialogsSeen.filter { it !in shown }.forEach { say("dialog gone: " + it.javaClass.name.short()) }
        dialogsSeen = shown
    }

    /** The user allows all in the system's permission screen: the caller pauses, gets the result as the system sends it, resumes. */
    private fun allow(e: Entry, requestCode: Int, permissions: Array<String>) {
        // Permissions are granted before the result, so permission checks made inside the callback
        // already see them granted.
        shadowOf(app).grantPermissions(*permissions)
        say("permissions allowed: " + permissions.joinToString { it.substringAfterLast('.') })
        // A resumed caller is paused first and resumed afterwards, since the permission screen
        // covers it. A paused or stopped caller only gets the result.
        val resumed = e.state == 0
        if (resumed) e.ctl.pause()
        // Delivers the answer through the activity's result path under the requestPermissions key,
        // with every permission marked granted, so onRequestPermissionsResult receives it as it
        // would from the system.
        shadowOf(e.act).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED }))
        if (resumed) e.ctl.resume().topActivityResumed(true)
    }

    private fun launch(intent: Intent, requestCode: Int, caller: Activity?) {
        val pm = app.packageManager
        // An explicit component is used as it is. Otherwise the package manager resolves the
        // intent, and when nothing matches, nothing starts.
        val cn = intent.component ?: pm.resolveActivity(intent, 0)?.activityInfo?.let { ComponentName(it.packageName, it.name) }
        if (cn == null) { say("no activity answers $intent (a phone would throw ActivityNotFoundException)"); return }
        val info: ActivityInfo? = try { pm.getActivityInfo(cn, 0) } catch (e: PackageManager.NameNotFoundException) { null }
        // A component missing from the manifest is reported but still started. It then counts as
        // neither singleTask nor singleTop by launch mode.
        if (info == null) say("${cn.className.short()} is not in the manifest (a phone would throw ActivityNotFoundException)")
        val f = intent.flags
        // A launcher intent with NEW_TASK but without CLEAR_TASK, while the app runs, only brings
        // the task back, as tapping the app icon does.
        if (stack.isNotEmpty() && intent.action == Intent.ACTION_MAIN && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && f and Intent.FLAG_ACTIVITY_NEW_TASK != 0 && f and Intent.FLAG_ACTIVITY_CLEAR_TASK == 0
            && cn == launcher) { say("launch intent: the task is brought to front"); return }
        // NEW_TASK with CLEAR_TASK finishes every entry from the top down, resuming none of them
        // and sending no results, before the new activity starts.
        if (f and Intent.FLAG_ACTIVITY_NEW_TASK != 0 && f and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            say("clear task")
            while (stack.isNotEmpty()) finish(stack.last(), false)
        }
        // Launch modes and flags apply to the topmost entry of the same class.
        val existing = stack.lastOrNull { it.act.javaClass.name == cn.className }
        val singleTask = info != null && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE)
        val singleTop = f and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 || info?.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
        // For singleTask or CLEAR_TOP, the entries above the existing one are finished. Example:
        // with stack A B C, starting B with CLEAR_TOP finishes C. Unless B is singleTask or
        // single-top, B is finished too, and a new B starts on A.
        if (existing != null && (singleTask || f and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)) {
            while (stack.last() !== existing) finish(stack.last())
            if (singleTask || singleTop) return bringToTop(existing, intent)
            finish(existing)
        } else if (existing != null && f and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0) {
            // REORDER_TO_FRONT moves the existing entry to the top without finishing anything
            // above it, and adds BROUGHT_TO_FRONT to the intent.
            return bringToTop(existing, intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT))
        } else if (existing != null && singleTop && existing === stack.last()) {
            // Single-top only reuses the entry when it is already the top. Otherwise a new
            // instance starts.
            return bringToTop(existing, intent)
        }
        val prev = stack.lastOrNull()
        // The activity below is paused before the new one is created, and stopped only after the
        // new one has resumed.
        if (prev != null && prev.state == 0) { prev.ctl.pause(); prev.state = 1 }
        @Suppress("UNCHECKED_CAST")
        val cls = Phone::class.java.classLoader.loadClass(cn.className) as Class<Activity>
        val e = Entry(Robolectric.buildActivity(cls, intent), intent, caller, requestCode)
        // Only a start for result with a known caller records the calling activity.
        if (requestCode >= 0 && caller != null) shadowOf(e.act).setCallingActivity(caller.componentName)
        shadowOf(e.act).setIsTaskRoot(stack.isEmpty())
        stack.add(e)
        say("start " + cn.className.short() + (if (requestCode >= 0) " (for result $requestCode)" else "") + flagNames(f))
        e.ctl.create()
        if (e.act.isFinishing) return // finished in onCreate: settle() destroys it and resumes the one below
        // topActivityResumed(true) follows resume, as top focus is reported after onResume.
        e.ctl.start().postCreate(null).resume().visible().topActivityResumed(true)
        e.state = 0
        looper.idleFor(Duration.ofMillis(17)) // the new screen's first frame
        // prev may already have been finished by the new activity's code, so it is stopped only if
        // it is still on the stack and still paused.
        if (prev != null && prev in stack && prev.state == 1) { prev.ctl.stop(); prev.state = 2 }
    }

    private fun bringToTop(e: Entry, intent: Intent) {
        // The current top. It is e itself when a single-top intent is delivered back to the top
        // activity.
        val prev = stack.last()
        say("to front " + e.act.javaClass.name.short() + flagNames(intent.flags))
        // When e is already the resumed top, it is paused before onNewIntent and resumed after it.
        if (prev.state == 0) { prev.ctl.pause(); prev.state = 1 }
        stack.remove(e); stack.add(e)
        // A stopped entry is restarted first, so onRestart and onStart come before onNewIntent.
        if (e.state == 2) e.ctl.restart()
        e.ctl.newIntent(intent)
        e.ctl.resume().topActivityResumed(true); e.state = 0
        // prev !== e keeps an entry that stayed on top from being stopped.
        if (prev !== e && prev.state == 1) { prev.ctl.stop(); prev.state = 2 }
    }

    /** Removes a finishing activity as the system does: pause, resume the one below (with the result), stop, destroy. */
    private fun finish(e: Entry, resumeBelow: Boolean = true) {
        // Only removing the top resumes another activity. Finishing an entry below the top leaves
        // the top untouched.
        val wasTop = stack.last() === e
        if (e.state == 0) { e.ctl.pause(); e.state = 1 }
        stack.remove(e)
        say("finish " + e.act.javaClass.name.short())
        // Reads the result set with setResult before the activity is destroyed.
        val code = shadowOf(e.act).resultCode
        val data = shadowOf(e.act).resultIntent
        // The result goes back only to a start for result whose caller is still on the stack.
        val caller = e.caller?.takeIf { c -> e.requestCode >= 0 && stack.any { it.act === c } }
        val below = stack.lastOrNull()
        // The activity below comes back by restart, then result, then resume, so onActivityResult
        // runs before onResume.
        if (wasTop && resumeBelow && below != null && below.state != 0) {
            if (below.state == 2) below.ctl.restart()
            if (caller === below.act) result(e, code, data)
            below.ctl.resume().topActivityResumed(true); below.state = 0
        } else if (caller != null && resumeBelow) result(e, code, data)
        // Stopped before destroy unless it is already stopped, keeping the lifecycle order.
        if (e.state != 2) e.ctl.stop()
        e.ctl.destroy()
    }

    private fun result(e: Entry, code: Int, data: Intent?) {
        say("result $code to ${e.caller!!.javaClass.name.short()} (request ${e.requestCode})")
        // Passes the intent that started this entry, together with the result code and data.
        shadowOf(e.caller).receiveResult(e.intent, code, data)
    }

    /** The showing dialogs of the top activity (a dialog of an activity below is behind the top one's window). */
    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing && owner(it.context) === top() }.distinct()

    /**
     * Follows ContextWrapper base contexts down to an activity, so a dialog built on a wrapped
     * context still counts as that activity's. Returns null when no activity is found.
     */
    private fun owner(c: Context?): Activity? = c as? Activity ?: (c as? ContextWrapper)?.let { owner(it.baseContext) }

    /** The content views of the showing dialogs (top first), then of the top activity. */
    private fun roots(): List<View> = dialogs().reversed().mapNotNull { it.findViewById<View>(android.R.id.content) } +
        listOfNotNull(top()?.findViewById<View>(android.R.id.content))

    /**
     * Depth first, parents before children. A view that is not shown is skipped together with its
     * whole subtree.
     */
    private fun all(v: View, into: MutableList<View> = ArrayList()): MutableList<View> {
        if (!v.isShown) return into
        into.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) all(v.getChildAt(i), into)
        return into
    }

    /** The view with that id entry name, or text (equal, then containing), or class simple name, in the top window: the top dialog if one shows
     *  (it takes the touches), else the top activity. */
    fun find(key: String): View? {
        // Searches the top window first. A match that exists only under the top window is reported
        // as covered and not returned, as a touch would land on the dialog.
        val windows = roots()
        find(key, windows.take(1))?.let { return it }
        find(key, windows.drop(1))?.let { say("$key is under a dialog: " + dialogs().last().javaClass.name.short()) }
        return null
    }

    private fun find(key: String, roots: List<View>): View? {
        val views = roots.flatMap { all(it) }
        // Views with a visible area on screen are tried before all shown views, so a match
        // scrolled out of sight loses to a visible one.
        val seen = views.filter { it.getGlobalVisibleRect(Rect()) }
        for (list in listOf(seen, views)) {
            // In each list, an id name beats exact text, which beats text containing the key
            // ignoring case. For example, key "Send" picks a "Send" button before a "Send again"
            // label.
            list.firstOrNull { idName(it) == key }?.let { return it }
            list.firstOrNull { it is TextView && it.text.toString().trim() == key }?.let { return it }
            list.firstOrNull { it is TextView && it.text.toString().contains(key, true) }?.let { return it }
        }
        // The last resort is the class simple name, over all shown views.
        return views.firstOrNull { it.javaClass.simpleName == key } // e.g. a list without an id: item RecyclerView 0
    }

    /** performClick on the view (by id entry name or text), or on its nearest clickable parent. */
    fun tap(key: String): Boolean {
        val v = find(key) ?: return false.also { say("nothing to tap: $key") }
        return click(v)
    }

    private fun click(v: View, label: String? = null): Boolean {
        var t: View? = v
        // Climbs to the nearest parent with a click listener or the clickable flag, since a label
        // inside a row often has neither. When none is found, the view itself is clicked.
        while (t != null && !t.hasOnClickListeners() && !t.isClickable) t = t.parent as? View
        val target = t ?: v
        say("tap " + (label ?: describe(target)))
        target.performClick()
        settle()
        return true
    }

    fun type(id: String, text: String): Boolean {
        val v = find(id) as? EditText ?: return false.also { say("no text field: $id") }
        say("type into $id")
        v.requestFocus()
        v.setText(text)
        v.setSelection(v.text.length)
        settle()
        return true
    }

    /** Clicks item [n] of a list (or child n of any other view group); with [child], taps that view in the row. */
    fun item(list: String, n: Int, child: String? = null): Boolean {
        val v = find(list) ?: return false.also { say("no list: $list") }
        val row: View? = when (v) {
            is RecyclerView -> {
                // Scrolls the position in and ticks twice, so layout binds it and its holder can
                // be found. A position still unbound gives null.
                v.scrollToPosition(n); tick(50); tick(50)
                v.findViewHolderForAdapterPosition(n)?.itemView
            }
            is AdapterView<*> -> {
                // With no child, an AdapterView gets performItemClick, so its item listener runs.
                // The row's view index is n minus the first visible position.
                if (child == null && n < v.count) {
                    say("item $n of $list"); v.performItemClick(v.getChildAt(n - v.firstVisiblePosition), n, v.getItemIdAtPosition(n)); settle(); return true
                }
                v.getChildAt(n - v.firstVisiblePosition)
            }
            is ViewGroup -> v.getChildAt(n)
            else -> null
        }
        if (row == null) return false.also { say("no item $n in $list") }
        if (child == null) {
            // A RecyclerView row is clicked as it is, with no climb to a clickable parent, which
            // would be the list or something above it.
            if (v is RecyclerView) { say("item $n of $list"); row.performClick(); settle(); return true }
            return click(row, "item $n of $list")
        }
        // Within the row's shown views, the child is looked up by id name only.
        val c = all(row).firstOrNull { idName(it) == child } ?: return false.also { say("no $child in item $n") }
        return click(c)
    }

    /** The user's downward drag from the top of that view (by id or text), through its window as a touch goes: a pull to refresh. */
    fun pull(key: String): Boolean {
        val v = find(key) ?: return false.also { say("nothing to pull: $key") }
        // Uses window coordinates because the events go to the root view. x is the view's
        // horizontal centre, and the drag starts 20 px below its top.
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val x = at[0] + v.width / 2f
        val y = at[1] + 20f
        say("pull " + describe(v))
        val t = SystemClock.uptimeMillis()
        // Sends down, a move 400 px lower, and up at that same point, all with one event time.
        for ((action, dy) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f))
            v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y + dy, 0))
        settle()
        return true
    }

    /** Follows the link with that text on the page in the top activity's WebView, as a tap would (WebView loads nothing here):
     *  the page and the link are asked of their server, and the page's own WebViewClient gets where the link leads. */
    fun link(text: String): Boolean {
        val web = top()?.window?.decorView?.let { all(it) }?.filterIsInstance<WebView>()?.firstOrNull()
            ?: return false.also { say("no web page shown") }
        // Fetches the page over HTTP, then takes the first anchor whose content equals the text,
        // ignoring the whitespace around it.
        val page = URL(web.url).readText()
        val href = Regex("<a [^>]*href=\"([^\"]+)\"[^>]*>\\s*" + Regex.escape(text) + "\\s*</a>").find(page)?.groupValues?.get(1)
            ?: return false.also { say("no link \"$text\" on ${web.url}") }
        // Redirects are not followed, so a 3xx Location can be passed on as where the link leads.
        // Any other status leaves the href itself.
        val c = URL(href).openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        val to = c.getHeaderField("Location")?.takeIf { c.responseCode / 100 == 3 } ?: href
        say("link $text: $to")
        // The request is marked as a redirect when a Location was taken, and as a gesture when it
        // was not.
        web.webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(to)
            override fun isForMainFrame() = true
            override fun isRedirect() = to != href
            override fun hasGesture() = to == href
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        settle()
        return true
    }

    /** The back key, to the top dialog if one shows, else to the top activity. */
    fun back() {
        // Returns without a message when no dialog and no activity is showing.
        val target = dialogs().lastOrNull()?.window?.decorView ?: top()?.window?.decorView ?: return
        say("back")
        val t = SystemClock.uptimeMillis()
        // Sends a down followed by an up, the pair a window's back handling acts on.
        target.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
        target.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0))
        settle()
    }

    /** The top activity, its visible views with an id or text (indented by depth), then the showing dialogs. */
    fun screen(): String {
        val sb = StringBuilder()
        val a = top() ?: return "(no activity)\n"
        sb.append("== ").append(a.javaClass.name.short()).append('\n')
        a.findViewById<View>(android.R.id.content)?.let { dump(it, 1, sb, null) }
        for (d in dialogs()) {
            sb.append("-- dialog ").append(d.javaClass.name.short()).append('\n')
            d.findViewById<View>(android.R.id.content)?.let { dump(it, 1, sb, null) }
        }
        return sb.toString()
    }

    private fun dump(v: View, depth: Int, sb: StringBuilder, tag: String?) {
        // Views that are not shown, or lie wholly off screen, are left out together with their
        // children.
        if (!v.isShown || !v.getGlobalVisibleRect(Rect())) return
        // The content frame carries android.R.id.content and is not printed as an id.
        val id = idName(v)?.takeIf { v.id != android.R.id.content }
        val text = (v as? TextView)?.let { t -> t.text?.toString()?.takeIf { it.isNotBlank() } }
        // A view is printed when it has a tag, an id or non-blank text, or when it is a clickable
        // leaf. Otherwise its children stay at its depth, so plain wrappers add no indent.
        val printed = tag != null || id != null || text != null || (v.hasOnClickListeners() && v !is ViewGroup)
        if (printed) sb.append("  ".repeat(depth)).append(tag?.let { "$it " } ?: "").append(describe(v)).append('\n')
        if (v is ViewGroup) for (i in 0 until v.childCount) {
            val c = v.getChildAt(i)
            val childTag = when {
                // List children are tagged with their adapter position, such as [3]. An unnamed
                // clickable child that is not text gets its index, such as #2.
                v is RecyclerView -> "[${v.getChildAdapterPosition(c)}]"
                v is AdapterView<*> -> "[${v.firstVisiblePosition + i}]"
                c.hasOnClickListeners() && idName(c) == null && c !is TextView -> "#$i"
                else -> null
            }
            dump(c, if (printed) depth + 1 else depth, sb, childTag)
        }
    }

    private fun describe(v: View): String {
        val s = StringBuilder()
        idName(v)?.let { s.append(it).append(' ') }
        // Anonymous classes have an empty simple name, so the superclass's name is used.
        s.append(v.javaClass.simpleName.ifEmpty { v.javaClass.superclass.simpleName })
        if (v is TextView) {
            val text = v.text?.toString().orEmpty().replace('\n', ' ')
            // Text is cut to 80 characters, with newlines turned into spaces. The hint is shown
            // only when the text is blank.
            if (text.isNotBlank()) s.append(" \"").append(text.take(80)).append('"')
            else if (!v.hint.isNullOrBlank()) s.append(" hint=\"").append(v.hint).append('"')
        }
        if (v is CompoundButton) s.append(if (v.isChecked) " [x]" else " [ ]")
        if (!v.isEnabled) s.append(" (disabled)")
        // * marks a view with a click listener, so the screen dump shows what tap can act on.
        if (v.hasOnClickListeners()) s.append(" *")
        return s.toString()
    }

    /** Draws the top activity's window, and the showing dialogs over it, into a PNG. */
    fun shot(file: File) {
        val decor = top()?.window?.decorView ?: return
        // A decor view that has not been laid out falls back to the display size.
        val w = decor.width.takeIf { it > 0 } ?: app.resources.displayMetrics.widthPixels
        val h = decor.height.takeIf { it > 0 } ?: app.resources.displayMetrics.heightPixels
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(Color.WHITE)
        decor.jumpDrawablesToCurrentState() // state animations (check boxes) as they look once run; they don't run without a render thread
        decor.draw(c)
        for (d in dialogs()) {
            val dv = d.window?.decorView ?: continue
            val lp = d.window!!.attributes
            // A dim-behind dialog darkens everything drawn so far by its dim amount. For example,
            // 0.5 gives alpha 127.
            if (lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) c.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            val r = Rect()
            // Places each dialog on the screen by its window gravity, centred when unset, plus its
            // x and y offsets.
            Gravity.apply(if (lp.gravity == 0) Gravity.CENTER else lp.gravity, dv.width, dv.height, Rect(0, 0, w, h), lp.x, lp.y, r)
            dv.jumpDrawablesToCurrentState()
            c.save(); c.translate(r.left.toFloat(), r.top.toFloat()); dv.draw(c); c.restore()
        }
        file.absoluteFile.parentFile?.mkdirs()
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        say("saved ${file.path} (${w}x$h)")
    }

    companion object {
        /**
         * Wall-clock milliseconds, unaffected by the app's clock, which SystemClock controls.
         */
        fun realMs(): Long = Instant.now().toEpochMilli()

        /** GET or POST on the backend stand-in (e.g. a control path playing the anchor); the answer as JSON. */
        fun backend(path: String, post: Boolean = false): JsonObject {
            // Strips the trailing "api/" from the app's first API URL to get the server root, so a
            // path such as "control/state" is appended to that root.
            val c = URL(System.getProperty(Host.FIRST_API_URL).removeSuffix("api/") + path).openConnection() as HttpURLConnection
            if (post) c.requestMethod = "POST"
            // A 4xx or 5xx body is read from the error stream, so it is still returned as JSON.
            val body = (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
            return JsonParser.parseString(body).asJsonObject
        }

        /**
         * Null for a view with no id, or for an id its resources cannot name.
         */
        fun idName(v: View): String? = if (v.id == View.NO_ID) null else try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { null }

        /**
         * Class names in the app's package are shown relative to it.
         */
        private fun String.short() = removePrefix(RuntimeEnvironment.getApplication().packageName + ".")

        private fun flagNames(f: Int): String {
            val names = listOf(Intent.FLAG_ACTIVITY_NEW_TASK to "NEW_TASK", Intent.FLAG_ACTIVITY_CLEAR_TASK to "CLEAR_TASK",
                Intent.FLAG_ACTIVITY_CLEAR_TOP to "CLEAR_TOP", Intent.FLAG_ACTIVITY_SINGLE_TOP to "SINGLE_TOP",
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT to "REORDER_TO_FRONT").filter { f and it.first != 0 }.map { it.second }
            // Lists only the launch flags that launch acts on, separated by "|", with a leading
            // space, or nothing when none is set.
            return if (names.isEmpty()) "" else " " + names.joinToString("|")
        }
    }
}

/** The system's side of services: start, bind (with the service's own binder), unbind, stop, all posted as a phone does. */
object Services {
    /**
     * One running service: whether it was started, the last startId, the binder from its first
     * onBind, and its bound connections.
     */
    class Rec(val service: Service) { var started = false; var startId = 0; var binder: IBinder? = null; val conns = ArrayList<ServiceConnection>() }

    /**
     * Running services by component, in the order they were created, which is also the order
     * destroyAll follows.
     */
    private val recs = LinkedHashMap<ComponentName, Rec>()
    /**
     * Maps each connection to its component. unbind removes the entry at once, and the posted work
     * does the rest.
     */
    private val bound = HashMap<ServiceConnection, ComponentName>()
    private var phone: Phone? = null
    /**
     * Lazy, so the Handler is made on first use, on the main looper of the sandbox that is
     * running.
     */
    private val main by lazy { Handler(Looper.getMainLooper()) }

    fun reset(p: Phone) { recs.clear(); bound.clear(); phone = p }
    /**
     * Calls onDestroy on every running service without first unbinding its connections.
     */
    fun destroyAll() { recs.values.forEach { it.service.onDestroy() }; recs.clear(); bound.clear() }
    /**
     * Messages go to the phone's output, or to stdout before any reset.
     */
    private fun say(s: String) = phone?.say(s) ?: println("> $s")

    /**
     * The explicit component, or else the resolved service. Null when nothing resolves.
     */
    private fun component(intent: Intent): ComponentName? = intent.component
        ?: RuntimeEnvironment.getApplication().packageManager.resolveService(intent, 0)?.serviceInfo?.let { ComponentName(it.packageName, it.name) }

    /** The running service, created (attached, onCreate) when missing. Lifecycle methods are called directly, as the
     *  system does: Robolectric's controllers would idle the looper from inside this posted work. */
    private fun rec(cn: ComponentName, intent: Intent): Rec = recs[cn] ?: run {
        @Suppress("UNCHECKED_CAST")
        val cls = Services::class.java.classLoader.loadClass(cn.className) as Class<Service>
        // buildService only constructs and attaches the service. onCreate is called by hand just
        // after.
        val r = Rec(Robolectric.buildService(cls, intent).get())
        recs[cn] = r
        say("service create " + cn.shortClassName)
        r.service.onCreate()
        r
    }

    fun start(intent: Intent): ComponentName? {
        val cn = component(intent) ?: return null
        // The work is posted, so creation and onStartCommand run on a later looper pass, not
        // inside startService. startId counts from 1.
        main.post { val r = rec(cn, intent); r.started = true; say("service start " + cn.shortClassName); r.service.onStartCommand(intent, 0, ++r.startId) }
        return cn
    }

    fun stop(intent: Intent): Boolean {
        val cn = component(intent) ?: return false
        val exists = recs[cn] != null
        // The return value tells whether the service ran at the time of the call. The stop itself
        // is posted, and it destroys the service only if no connection remains.
        main.post { recs[cn]?.let { it.started = false; say("service stop " + cn.shortClassName); ifUnused(cn, it) } }
        return exists
    }

    fun bind(intent: Intent, conn: ServiceConnection): Boolean {
        val cn = component(intent) ?: return false
        bound[conn] = cn
        main.post {
            // A later unbind or rebind changes bound[conn], so this stale bind is dropped.
            if (bound[conn] != cn) return@post
            val r = rec(cn, intent)
            // onBind runs once per record. Later binds get the same binder.
            if (r.binder == null) r.binder = r.service.onBind(intent)
            r.conns.add(conn)
            say("service bound " + cn.shortClassName)
            // With a null binder, onServiceConnected is not called.
            r.binder?.let { conn.onServiceConnected(cn, it) }
        }
        return true
    }

    fun unbind(conn: ServiceConnection) {
        // Unbinding a connection that is not bound throws at once.
        val cn = bound.remove(conn) ?: throw IllegalArgumentException("Service not registered: $conn")
        main.post {
            val r = recs[cn] ?: return@post
            if (!r.conns.remove(conn)) return@post
            say("service unbound " + cn.shortClassName)
            // onUnbind runs only when the last connection goes. Clearing the binder makes the next
            // bind call onBind again.
            if (r.conns.isEmpty()) { r.service.onUnbind(Intent().setComponent(cn)); r.binder = null }
            ifUnused(cn, r)
        }
    }

    private fun ifUnused(cn: ComponentName, r: Rec) {
        // Destroyed only when the service is neither started nor bound, and only if this record is
        // still the current one for the component.
        if (r.started || r.conns.isNotEmpty() || recs[cn] !== r) return
        recs.remove(cn)
        say("service destroy " + cn.shortClassName)
        r.service.onDestroy()
    }
}

/** Shadow of ContextImpl that hands service calls to [Services] (Robolectric alone would connect a null binder). */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
class PhoneServices : ShadowContextImpl() {
    @Implementation
    override fun startService(service: Intent?): ComponentName? { super.startService(service); return Services.start(service!!) }

    @Implementation
    override fun stopService(name: Intent?): Boolean { super.stopService(name); return Services.stop(name!!) }

    @Implementation
    override fun bindService(intent: Intent?, conn: ServiceConnection?, flags: Int): Boolean = Services.bind(intent!!, conn!!)

    @Implementation
    override fun unbindService(conn: ServiceConnection?) = Services.unbind(conn!!)
}

/** Shadow of Instrumentation that remembers which context started each activity, so results go to that caller. */
@Implements(Instrumentation::class)
class PhoneStarts : ShadowInstrumentation() {
    @Implementation
    override fun execStartActivity(who: Context?, contextThread: IBinder?, token: IBinder?, target: Activity?, intent: Intent?,
                                   requestCode: Int, options: Bundle?): Instrumentation.ActivityResult? {
        // Recorded with the intent object before the start, so settle can find the starter by
        // identity.
        calls.add(who to intent)
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options)
    }

    companion object {
        val calls = ArrayList<Pair<Context?, Intent?>>()
        /**
         * True only when the instrumentation's shadow is this class, that is, when the test's
         * configuration lists PhoneStarts among its shadows.
         */
        fun installed(): Boolean = Shadow.extract<Any>((RuntimeEnvironment.getActivityThread() as ActivityThread).instrumentation) is PhoneStarts

        fun callerOf(intent: Intent): Context? {
            // Matches by identity first, then by filterEquals. The matched call is removed, so
            // each start is answered once. Returns null when nothing matches.
            val i = calls.indexOfFirst { it.second === intent }.takeIf { it >= 0 } ?: calls.indexOfFirst { it.second?.filterEquals(intent) == true }
            return if (i < 0) null else calls.removeAt(i).first
        }
    }
}

/** The phone's microphone: Robolectric's MediaRecorder records nothing; here stopping leaves a short recording in the file. */
@Implements(MediaRecorder::class)
class PhoneMicrophone : ShadowMediaRecorder() {
    @Implementation
    override fun stop() {
        super.stop()
        // After a stop, the output file holds 2048 bytes, so the app finds a non-empty recording.
        File(outputPath).writeBytes(ByteArray(2048) { (it % 251).toByte() })
    }
}
