package cn.com.obrafen.widget;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class LazyFragment extends Fragment {
	protected boolean dataLoaded = false;
	private boolean viewCreated = false;

	/**
	 * Loads at most once, when the fragment is visible to the user, the view flag is set and nothing is loaded; any call
	 * after loading goes to onInvisible instead.
	 */
	private void tryLoad() {
		if (getUserVisibleHint() && viewCreated && !dataLoaded) {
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
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			tryLoad();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewCreated = true;
		tryLoad();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing both flags makes the next onActivityCreated load again.
		dataLoaded = false;
		viewCreated = false;
	}
}
