package cn.com.obrafen.widget;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class LazyFragment extends Fragment {
	protected boolean dataLoaded = false;
	private boolean viewCreated = false;

	/**
	 * Loads at most once, when P() is true, the view flag is set and nothing is loaded; any call
	 * after loading goes to onInvisible instead.
	 */
	private void tryLoad() {
		if (P() && viewCreated && !dataLoaded) {
			onFirstLoad();
			onLazyLoad();
			dataLoaded = true;
		} else if (dataLoaded) {
			onInvisible();
		}
	}

	/**
	 * 首次加载时调用
	 */
	protected void onFirstLoad() {

	}

	/**
	 * 已加载过后再次触发加载时调用
	 */
	protected void onInvisible() {

	}

	protected abstract void onLazyLoad();

	@Override
	public void V1(boolean isVisibleToUser) {
		super.V1(isVisibleToUser);
		if (isVisibleToUser) {
			tryLoad();
		}
	}

	@Override
	public void m0(Bundle savedInstanceState) {
		super.m0(savedInstanceState);
		viewCreated = true;
		tryLoad();
	}

	@Override
	public void z0() {
		super.z0();
		// Clearing both flags makes the next m0 load again.
		dataLoaded = false;
		viewCreated = false;
	}
}
