/*
 * Combines BaseFragment with DataCallback and gives setData an empty body, so subclasses need not
 * implement it.
 */
package cn.com.obrafen.fragment;

import cn.com.obrafen.listener.DataCallback;
import cn.com.drararel.fragment.BaseFragment;
import cn.com.drararel.model.Entry;

public abstract class VisibilityAwareFragment extends BaseFragment implements DataCallback
{

    @Override
    public void setData(Entry entry) {

    }
}
