/*
 * Turns an "r,g,b" string into a color int; empty input or a part count other than three gives 0.
 */
package cn.com.obrafen.util

import android.graphics.Color
import android.text.TextUtils

/**
 * 颜色解析工具
 */
object ColorParser {
    fun parseColor(result: String): Int {
        return if (TextUtils.isEmpty(result)) {
            0
        } else {
            val rgb = result.split(",").toTypedArray()
            if (rgb.size == 3) {
                var r = 0
                var g = 0
                var b = 0
                // A bad number keeps the parts parsed before it: "10,x,30" gives r 10, g 0, b 0.
                try {
                    r = rgb[0].toInt()
                    g = rgb[1].toInt()
                    b = rgb[2].toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                Color.rgb(r, g, b)
            } else 0
        }
    }
}
