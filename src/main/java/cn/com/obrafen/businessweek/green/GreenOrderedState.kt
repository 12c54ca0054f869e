/*
 * Holds a global flag that fetchGreenOrderedState sets to true only when the stored read-levels
 * string contains "9", and to false otherwise, including when that string is null.
 */
package cn.com.obrafen.businessweek.green

import cn.com.drararel.SlateApplication
import cn.com.drararel.util.UserUtils

object GreenOrderedState {
    var greenOrderedState = false

    fun fetchGreenOrderedState() {
        val uid = UserUtils.getReadLevels(SlateApplication.appContext)
        if (null != uid && uid.contains("9")) {
            greenOrderedState = true
        } else {
            greenOrderedState = false
        }
    }

}
