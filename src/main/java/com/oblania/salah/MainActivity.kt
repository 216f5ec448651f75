/*
 * Plays one of five bundled audio tracks picked by buttons, with a seek bar and an elapsed/total
 * time label, plus a share button that sends a plain-text message through a chooser. The
 * MediaPlayer in mp is shared state: onCreate creates it, play_new_track releases and replaces it,
 * stop_track rewinds it, and onDestroy releases it. While a track plays, onEverySecond posts
 * itself on the seek bar once a second to move the progress and refresh the time text. Dragging
 * the seek bar seeks the player directly, and the seek bar's max is kept in milliseconds to match
 * the player's positions.
 */
package com.oblania.salah

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.SeekBar
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    private var duration: Int = 0
    private var current: Int = 0
    private var running = true
    var position = 0
    private lateinit var mp: MediaPlayer

    // Reposts itself only while mp.isPlaying, so the one-second chain ends once playback pauses or
    // finishes; a new chain starts only from onPrepared or play_new_track.
    private val onEverySecond = object : Runnable {
        override fun run() {
            if (running) {
                if (mSeekBarPlayer != null) {
                    mSeekBarPlayer.setProgress(mp.getCurrentPosition())
                }

                if (mp.isPlaying) {
                    mSeekBarPlayer.postDelayed(this, 1000)
                    updateTime()

                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mp = MediaPlayer.create(this, R.raw.s_1)
        mp.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(player: MediaPlayer?) {
                duration = mp.duration

                mSeekBarPlayer.max = duration

                mSeekBarPlayer.postDelayed(onEverySecond, 1000)

            }
        })

        mSeekBarPlayer.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                // setProgress calls from onEverySecond also reach this listener, so only user
                // drags may seek the player.
                if (fromUser) {
                    mp.seekTo(progress)
                    updateTime()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        btn_1.setOnClickListener {
            play_new_track(R.raw.s_1)
            tv_title.text = "صلاة الصبح"

        }
        btn_2.setOnClickListener {
            play_new_track(R.raw.s_2)
            tv_title.text = "صلاة الظهر"
        }
        btn_3.setOnClickListener {
            play_new_track(R.raw.s_3)
            tv_title.text = "صلاة العصر"

        }
        btn_4.setOnClickListener {
            play_new_track(R.raw.s_4)
            tv_title.text = "صلاة المغرب"

        }
        btn_5.setOnClickListener {
            play_new_track(R.raw.s_5)
            tv_title.text = "صلاة العشاء"

        }

        btn_stop.setOnClickListener {

            stop_track()
        }



        iv_share.setOnClickListener {
            var message = "دروس عملية لتعليم الصلاة " + "\n" + "https://play.google.com/store/apps/details?id=" + getApplication()
                    .getPackageName()
            var i = Intent(Intent.ACTION_SEND)
            i.type = "text/plain"
            i.putExtra(Intent.EXTRA_TEXT, message)
            i.putExtra(Intent.EXTRA_SUBJECT, "مشاركة التطبيق")
            startActivity(Intent.createChooser(i, "مشاركة.."))
        }


    }

    override fun onDestroy() {
        // Pending ticks are removed before release so that a queued run cannot reach a released
        // player.
        mSeekBarPlayer.removeCallbacks(onEverySecond)
        mp.release()
        super.onDestroy()
    }

    fun stop_track() {
        // A player that is already paused is left at its current position.
        if (mp.isPlaying) {
            mp.pause()
            position = 0
            mp.seekTo(0)

        }
    }

    fun play_new_track(track: Int) {

        if (mp.isPlaying) {
            stop_track()
        }
        // The queued tick reads the mp field when it runs, so it acts on the player created below,
        // not the released one.
        mSeekBarPlayer.postDelayed(onEverySecond, 1000)

        mp.release()
        mp = MediaPlayer.create(this, track)
        // Max comes from the new track's duration in milliseconds, for example 185000 for a track
        // of 3:05.
        mSeekBarPlayer.max = mp.duration
        mp.start()


    }


    private fun updateTime() {
        // The body runs exactly once, and break only leaves it early.
        do {

            current = mp.getCurrentPosition()
            duration = mp.getDuration()
            println("duration - " + duration + " current- " + current)

            // For duration 185000 and current 65000, this gives 03:05 and 01:05, so with zero
            // hours the label reads "01:05 / 03:05".
            val durationSeconds = duration / 1000 % 60
            val durationMinutes = duration / (1000 * 60) % 60
            val durationHours = duration / (1000 * 60 * 60) % 24

            val currentSeconds = current / 1000 % 60
            val currentMinutes = current / (1000 * 60) % 60
            val currentHours = current / (1000 * 60 * 60) % 24

            if (durationHours == 0) {

                tv_status.text = String.format("%02d:%02d / %02d:%02d", currentMinutes, currentSeconds, durationMinutes, durationSeconds)
            } else {
                tv_status.text = String.format("%02d:%02d:%02d / %02d:%02d:%02d", currentHours, currentMinutes, currentSeconds, durationHours, durationMinutes, durationSeconds)
            }

            // Any exception thrown by the log line or the progress check is caught and ignored.
            try {
                Log.d("Value: ", ((current * 100) / duration).toString())
                if (mSeekBarPlayer.progress >= 100) {
                    break
                }


        }catch (e: Exception){}


        } while (false)

    }
}
