package cn.com.obrafen.businessweek.green

import cn.com.obrafen.CommonApplication
import cn.com.drararel.unit.SlateDataHelper

object GreenOrderedState {
    var greenOrderedState = false

    fun fetchGreenOrderedState() {
        val uid = SlateDataHelper.getUserReadLevel(CommonApplication.mContext)
        // Any "9" in the read-level string counts as ordered. A null string clears it.
        if (null != uid && uid.contains("9")) {
            greenOrderedState = true
        } else {
            greenOrderedState = false
        }
    }

}
