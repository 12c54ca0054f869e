package cn.com.obrafen.fragment;

import cn.com.obrafen.listener.EntryDataListener;
import cn.com.drararel.fragment.BaseFragment;
import cn.com.drararel.model.Entry;

/**
 * Base for fragments that also take entry data. setData does nothing unless a subclass overrides
 * it.
 */
public abstract class VisibilityAwareFragment extends BaseFragment implements EntryDataListener
{

    @Override
    public void setData(Entry entry) {

    }
}
