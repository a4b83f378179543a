/*
 * Base fragment that builds its view only if its host BaseActivity was ready when the fragment was
 * created. onCreate captures that readiness once. onCreateView then applies the options-menu flag
 * and calls createContentView, or returns no view, and onDestroy calls releaseView only in the
 * ready case. attachedFragments is dispatched with this fragment on attach and cleared on destroy.
 * BaseActivity reads shouldShowContent and consumesBack.
 */
package app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import engine.core.Log2;
import rs.lib.mp.event.Signal;

public abstract class BaseFragment extends Fragment {
	public static boolean logLifecycle = false;
	private String logTag = getClass().getSimpleName();
	/**
	 * Its listeners are all removed in onDestroy.
	 */
	public Signal<Fragment> attachedFragments = new Signal<>();
	private boolean activityReady;
	/**
	 * Applied only in onCreateView, so setOptionsMenuEnabled must be called before the view is
	 * created.
	 */
	private boolean hasOptionsMenu;

	private boolean isHostReady() {
		// Reports false while detached; a host that is not a BaseActivity makes the cast throw.
		BaseActivity baseActivity = (BaseActivity) getActivity();
		return baseActivity != null && baseActivity.isInitialized();
	}

	public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**
	 * Searches the whole activity's view hierarchy, not just this fragment's view.
	 */
	protected <T extends View> T findView(int id) {
		return getActivity().findViewById(id);
	}

	protected void setActivityTitle(String title) {
		getActivity().setTitle(title);
	}

	protected Intent getActivityIntent() {
		return getActivity().getIntent();
	}

	public String getLogTag() {
		return this.logTag;
	}

	protected void invalidateMenu() {
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (logLifecycle) {
			Log2.log(this.logTag, "onAttach");
		}
		this.attachedFragments.dispatch(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (logLifecycle) {
			Log2.log(this.logTag, "onCreate");
		}
		// Captured only once; a fragment created before the host was ready keeps no content view,
		// and BaseActivity's onCreate removes such restored fragments.
		activityReady = isHostReady();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (logLifecycle) {
			Log2.log(this.logTag, "onCreateView");
		}
		if (activityReady) {
			setHasOptionsMenu(this.hasOptionsMenu);
			return createContentView(inflater, container, savedInstanceState);
		}
		return null;
	}

	@Override
	public final void onDestroy() {
		if (logLifecycle) {
			Log2.log(this.logTag, "onDestroy");
		}
		// Pairs releaseView with createContentView, since both run only when activityReady is
		// true.
		if (activityReady) {
			releaseView();
		}
		this.attachedFragments.removeAll();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (logLifecycle) {
			Log2.log(this.logTag, "onPause");
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (logLifecycle) {
			Log2.log(this.logTag, "onResume");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (logLifecycle) {
			Log2.log(this.logTag, "onStart");
		}
	}

	@Override
	public void onStop() {
		if (logLifecycle) {
			Log2.log(this.logTag, "onStop");
		}
		super.onStop();
	}

	protected void setLogTag(String value) {
		this.logTag = value;
	}

	public void setOptionsMenuEnabled(boolean isEnabled) {
		this.hasOptionsMenu = isEnabled;
	}

	protected void finishWithResult(int resultCode, Intent data) {
		Activity activity = getActivity();
		activity.setResult(resultCode, data);
		activity.finish();
	}

	/**
	 * Returning false makes BaseActivity's onCreate remove a restored instance so that a fresh one
	 * is created.
	 */
	protected boolean shouldShowContent() {
		return true;
	}

	/**
	 * Returning true makes BaseActivity skip its own back handling for this press.
	 */
	public boolean consumesBack() {
		return false;
	}

	public void releaseView() {
	}
}
