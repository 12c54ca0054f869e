/*
 * Holds a process-wide membership flag, set directly or by refreshVip, which makes it true only
 * when the stored read-level string starts with "9".
 */
package cn.com.obrafen.businessweek.green

import cn.com.drararel.SlateApplication
import cn.com.drararel.util.UserUtils

object GreenMemberState {
    private var vip: Boolean = false

    fun isVip(): Boolean = vip

    fun setVip(isVip: Boolean) {
        vip = isVip
    }

    fun refreshVip() {
        val str: String? = UserUtils.getReadLevels(SlateApplication.appContext)
        vip = if (str == null || !str.startsWith("9")) false else true
    }
}
