package cn.com.obrafen.model.vip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of membership levels offered together (e.g. the levels one can upgrade to).
 */
public class VipGroup implements Serializable {
    private List<VipGoods> goodsList = new ArrayList<VipGoods>();

    public List<VipGoods> getGoodsList() {
        return goodsList;
    }
}
