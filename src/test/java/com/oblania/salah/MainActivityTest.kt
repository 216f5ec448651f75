/*
 * Drives MainActivity under Robolectric with a shadowed MediaPlayer, then clicks buttons, advances
 * the main looper by whole seconds, and reads back the seek bar and status text. Each test calls
 * start first, so its media info provider is in place before any player exists. Durations are in
 * milliseconds, and every player created after the provider is set reports that length.
 */
package com.oblania.salah

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowToast
import java.io.PrintStream
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // Starts MainActivity as the launcher does.
    private fun start(duration: Int): MainActivity {
        // Set before setup, because the activity may create its player while it is being built,
        // and that player reads the provider.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(duration, 0) }
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Fails if the manifest's launcher entry names any other activity.
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun MainActivity.bar() = findViewById<SeekBar>(R.id.mSeekBarPlayer)!!
    private fun MainActivity.click(id: Int) = findViewById<View>(id)!!.performClick()
    /**
     * Advances the clock and runs every task posted to the main looper in that span, which is how
     * the periodic progress updates run.
     */
    private fun seconds(n: Long) = ShadowLooper.idleMainLooper(n, TimeUnit.SECONDS)
    /**
     * Sends down, move and up at one x on the bar's vertical centre, so the SeekBar maps x within
     * its padded track to a progress value.
     */
    private fun SeekBar.drag(x: Float) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP))
            dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, height / 2f, 0))
    }

    @Test fun opensWithItsViews() {
        val a = start(185000)
        for (id in listOf(R.id.tv_title, R.id.tv_status, R.id.mSeekBarPlayer, R.id.btn_1, R.id.btn_5, R.id.btn_stop, R.id.iv_share))
            assertNotNull(a.findViewById(id))
    }

    @Test fun prayerButtonPlaysItsTrackAndShowsTime() {
        val a = start(185000)
        a.click(R.id.btn_3)
        seconds(3)
        assertEquals("صلاة العصر", a.text(R.id.tv_title))
        // Progress counts milliseconds, so three seconds is 3000, and 185000 ms formats as 03:05.
        assertEquals(3000, a.bar().progress)
        assertEquals("00:03 / 03:05", a.text(R.id.tv_status))

        // 3725000 ms is 1 h 2 min 5 s, so the status switches to the hours form.
        val b = start(3725000)
        b.click(R.id.btn_1)
        seconds(2)
        assertEquals("00:00:02 / 01:02:05", b.text(R.id.tv_status))
    }

    @Test fun stopPausesAndRewinds() {
        val a = start(185000)
        a.click(R.id.btn_1)
        seconds(2)
        a.click(R.id.btn_stop)
        seconds(3)
        // Three more seconds leave the bar at 0 and the text at 00:02, showing that updates
        // stopped.
        assertEquals(0, a.bar().progress)
        assertEquals("00:02 / 03:05", a.text(R.id.tv_status))
    }

    @Test fun draggingTheBarSeeks() {
        val a = start(185000)
        a.click(R.id.btn_1)
        seconds(1)
        val bar = a.bar()
        // This is the middle of the track: 185000 / 2 = 92500, and one second later 93500 shows as
        // 01:33.
        bar.drag(bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) / 2f)
        assertEquals(92500, bar.progress)
        seconds(1)
        assertEquals(93500, bar.progress)
        assertEquals("01:33 / 03:05", a.text(R.id.tv_status))
    }

    @Test fun draggingToTheStartReturns() {
        val a = start(185000)
        a.click(R.id.btn_1)
        seconds(1)
        // updateTime prints once a pass, so a loop that never returns fails here, not hangs.
        val out = System.out
        var passes = 0
        System.setOut(object : PrintStream(out) {
            override fun println(x: Any?) = check(++passes < 10) { "updateTime did not return" }
        })
        // The finally block restores stdout even when the check throws.
        try { a.bar().drag(0f) } finally { System.setOut(out) }
        assertEquals(0, a.bar().progress)
        seconds(1)
        assertEquals(1000, a.bar().progress)
    }

    @Test fun eachTrackSetsTheBarsLengthAndIsReleased() {
        val made = mutableListOf<ShadowMediaPlayer>()
        // The listener records players in creation order: made[0] from setup and made[1] from the
        // btn_2 click.
        ShadowMediaPlayer.setCreateListener { _, p -> made += p }
        val a = start(185000)
        // Only players created after this report 3725000, so the bar's max must come from the new
        // track.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(3725000, 0) }
        a.click(R.id.btn_2)
        assertEquals(3725000, a.bar().max)
        // Under ASSERT, a call the second player's state does not allow throws instead of being
        // ignored.
        made[1].setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT)
        a.recreate()
        seconds(2)
        // END is the state after release, so both players must have been released.
        assertTrue(made.take(2).all { it.state == ShadowMediaPlayer.State.END })
    }

    @Test fun shareOffersTheStoreLink() {
        val a = start(185000)
        a.click(R.id.iv_share)
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.oblania.salah"))
    }

    @Test fun showmessageShowsAToast() {
        showmessage(start(185000), "salam")
        assertEquals("salam", ShadowToast.getTextOfLatestToast())
    }

    @Test fun getTimeStringDoesNotWrapHours() {
        // 90000000 ms is 25 hours, which must show as 25 rather than wrapping to 01.
        assertEquals("25:00:00", getTimeString(90000000))
    }
}
