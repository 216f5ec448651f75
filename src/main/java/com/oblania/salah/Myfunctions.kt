/*
 * Two standalone helpers: one shows a short toast, the other formats a millisecond count as
 * zero-padded hours:minutes:seconds.
 */
package com.oblania.salah

import android.content.Context
import android.widget.Toast

fun showmessage(context: Context, message: CharSequence) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

}

fun getTimeString(millis: Long): String {
    val buf = StringBuffer()

    // Hours are not wrapped at 24; for example, 3725000 ms gives hours 1, minutes 2 and seconds 5,
    // which formats as "01:02:05".
    val hours = (millis / (1000 * 60 * 60)).toInt()
    val minutes = (millis % (1000 * 60 * 60) / (1000 * 60)).toInt()
    val seconds = (millis % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()

    buf
            .append(String.format("%02d", hours))
            .append(":")
            .append(String.format("%02d", minutes))
            .append(":")
            .append(String.format("%02d", seconds))

    return buf.toString()
}
