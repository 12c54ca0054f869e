/*
 * Turns an "r,g,b" string into a color int with `Color.rgb`; empty input or a part count other
 * than three returns 0.
 */
package cn.com.obrafen.util

import android.graphics.Color
import android.text.TextUtils

object ColorUtil {
    fun transformColor(result: String): Int {
        if (TextUtils.isEmpty(result))
            return 0
        val colors = result.split(",")
        if (colors.size != 3)
            return 0
        var r = 0
        var g = 0
        var b = 0
        // Parts parsed before a failure keep their values, so "10,x,30" gives `rgb(10,0,0)`.
        try {
            r = colors[0].toInt()
            g = colors[1].toInt()
            b = colors[2].toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        return Color.rgb(r, g, b)
    }
}
