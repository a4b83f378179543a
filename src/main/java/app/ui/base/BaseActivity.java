/*
 * Base activity that holds back its content until an Initializer reports ready, then hosts one
 * fragment of type T in a container view. The final onCreate drops a restored fragment that may
 * not show yet, then runs initFragment at once or through whenReady. initFragment calls
 * onInitialize and either reuses the container's fragment or creates one through createFragment.
 * The final onDestroy runs the before and after hooks only once that ready step has happened, and
 * back presses go to the current BaseFragment first.
 */
package app.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ui.Anims;
import app.ui.AppConfig;
import app.ui.ViewIds;

import engine.core.App;
import engine.core.Log2;

import rs.lib.mp.Debug;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.Initializer;
import rs.lib.mp.ThreadCallback;
import rs.lib.mp.locale.LocaleManager;

public abstract class BaseActivity<T extends Fragment> extends AppCompatActivity {
	public static boolean logLifecycle = false;
	/**
	 * -1 means there is no container, so fragment lookup, display and back delegation are all
	 * skipped.
	 */
	private int containerId = -1;
	private T fragment;
	private Toolbar toolbar;
	private Initializer initializer;
	/**
	 * Kept from onCreate until the initial fragment is shown, then cleared.
	 */
	private Bundle savedState;
	/**
	 * Set only when the ready step runs; it gates onBeforeSuperDestroy and onAfterSuperDestroy.
	 */
	private boolean ready;
	/**
	 * Stops a late ready callback from initializing a destroyed activity, and marks a repeated
	 * onDestroy.
	 */
	private boolean destroyed;

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	public BaseActivity(Initializer initializer, int containerId) {
		this(initializer);
		this.containerId = containerId;

	}

	public BaseActivity(Initializer initializer) {
		super();
		this.initializer = initializer;
	}

	protected void onPreCreate(Bundle savedInstanceState) {
	}

	protected abstract void onInitialize(Bundle savedInstanceState);

	protected T createFragment(Bundle savedInstanceState) {
		return null;
	}

	protected void onBeforeSuperDestroy() {
	}

	protected void onAfterSuperDestroy() {
	}


	/**
	 * Uses the manifest parent first and then the given default class. With no parent it falls
	 * back to back-press handling, and it rebuilds the task stack when the parent belongs to
	 * another task.
	 */
	public static void navigateUp(Activity activity, Class<? extends Activity> defaultParentActivityClass) {
		Intent upIntent = NavUtils.getParentActivityIntent(activity);
		if (upIntent == null && defaultParentActivityClass != null) {
			try {
				upIntent = NavUtils.getParentActivityIntent(activity, defaultParentActivityClass);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (upIntent == null) {
			activity.onBackPressed();
		} else if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
			TaskStackBuilder builder = TaskStackBuilder.create(activity);
			builder.addNextIntentWithParentStack(upIntent);
			builder.startActivities();
		} else {
			NavUtils.navigateUpTo(activity, upIntent);
		}
	}

	private void exitOnBack() {
		// On API level Q, a task root with an empty fragment back stack finishes after its
		// transition instead of going through the default back handling.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && isTaskRoot() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
			finishAfterTransition();
		} else {
			super.onBackPressed();
		}
	}

	private void initFragment() {
		if (this.destroyed) {
			return;
		}
		// A resource error replaces initialization with a dialog, so onInitialize and the fragment
		// are skipped.
		if (App.resourceError != null) {
			showIncompatibleDialog();
			return;
		}
		onInitialize(savedState);
		// The isFinishing check skips fragment setup when onInitialize has already finished the
		// activity.
		if (containerId != -1 && !isFinishing()) {
			fragment = (T) getSupportFragmentManager().findFragmentById(containerId);
			if (fragment == null) {
				showInitialFragment();
			}
		}
	}

	private void showIncompatibleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title = ":( " + App.resourceError;
		String messageBody = LocaleManager.translate("This version of the app is not compatible with your device.");
		builder.setMessage(messageBody + " " + LocaleManager.translate("Please, install YoWindow from Google Play."));
		builder.setTitle(title);
		builder.setPositiveButton(
				LocaleManager.translate("Open Google Play"),
				(dialog, which) -> {
					Intent goToMarket = new Intent("android.intent.action.VIEW");
					goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					goToMarket.setData(Uri.parse(AppConfig.get().storeUrl));
					startActivity(goToMarket);
					finish();
				}
		);
		// Reported every time the dialog is shown. Dismissing it finishes the activity, and the
		// button opens the configured store URL in a new task.
		ErrorReporter.report(new RuntimeException("Resource NOT found dialog shown"));
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(dismissedDialog -> finish());
		dialog.show();
	}

	private void showInitialFragment() {
		this.fragment = createFragment(savedState);
		if (this.fragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(containerId, this.fragment);
			transaction.commit();
		}
		// Cleared even when createFragment returned null.
		savedState = null;
	}

	/**
	 * With null the field is cleared but no transaction runs, so the container keeps whatever it
	 * showed.
	 */
	protected void setFragment(Fragment fragment) {
		this.fragment = (T) fragment;
		if (this.fragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(containerId, fragment);
			transaction.commit();
		}
	}

	public void setFragmentAnimated(Fragment newFragment) {
		this.fragment = (T) newFragment;
		if (this.fragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Fade in and out for both the forward change and the back-stack pop.
			transaction.setCustomAnimations(Anims.fade_in, Anims.fade_out, Anims.fade_out, Anims.fade_in);
			transaction.replace(containerId, this.fragment);
			transaction.commit();
		}
	}

	@Override
	public void finish() {
		Log2.info(getClass().getSimpleName() + ".finish()");
		super.finish();
	}

	protected void handleBack() {
		exitOnBack();
	}


	@Override
	public void onBackPressed() {
		if (!isInitialized()) {
			handleBack();
		}
		BaseFragment fragment = null;
		// Asks the fragment actually in the container rather than the field. Only a BaseFragment
		// can claim the press, through consumesBack.
		if (containerId != -1) {
			Fragment current = getSupportFragmentManager().findFragmentById(containerId);
			fragment = (current instanceof BaseFragment) ? (BaseFragment) current : null;
		}
		if (fragment == null || !fragment.consumesBack()) {
			handleBack();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onPreCreate(savedInstanceState);
		this.savedState = savedInstanceState;
		Log2.debug(getClass().getSimpleName() + ".onCreate()");
		// Having no initializer counts as ready.
		boolean isInitialized = initializer == null || initializer.isReady();
		Fragment fragment =
				(containerId != -1) ? getSupportFragmentManager().findFragmentById(containerId) : null;
		boolean shouldShowFragment = !(fragment instanceof BaseFragment) || ((BaseFragment) fragment).shouldShowContent();

		// The removal is synchronous, so initFragment's lookup then finds nothing and creates a
		// fresh fragment. For example, a restored fragment whose shouldShowContent is false is
		// removed and rebuilt at once when the activity is ready.
		if (fragment != null && (!isInitialized || !shouldShowFragment)) {
			FragmentTransaction removeTransaction = getSupportFragmentManager().beginTransaction();
			removeTransaction.remove(fragment);
			removeTransaction.commitNow();
		}
		if (isInitialized) {
			if (fragment != null) {
				this.fragment = (T) fragment;
			}
		}
		// Checks destroyed because the activity can be destroyed before the initializer calls
		// back.
		ThreadCallback runnable = () -> {
			if (destroyed) {
				return;
			}
			ready = true;
			initFragment();
		};
		if (isInitialized) {
			runnable.run();
		} else {
			initializer.whenReady(runnable);
		}
	}

	@Override
	protected final void onDestroy() {
		if (logLifecycle) {
			Log2.info(getClass().getSimpleName() + ".onDestroy()");
		}
		// A second call throws when Debug is enabled, and otherwise returns without doing
		// anything.
		if (destroyed) {
			if (Debug.enabled) {
				throw new RuntimeException("Already destroyed");
			}
			return;
		}
		destroyed = true;
		if (ready) {
			onBeforeSuperDestroy();
		}
		super.onDestroy();
		if (ready) {
			onAfterSuperDestroy();
		}
		fragment = null;
	}

	@Override
	protected void onPause() {
		if (logLifecycle) {
			Log2.info(getClass().getSimpleName() + ".onPause()");
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (logLifecycle) {
			Log2.info(getClass().getSimpleName() + ".onResume()");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (logLifecycle) {
			Log2.info(getClass().getSimpleName() + ".onStart()");
		}
	}

	@Override
	protected void onStop() {
		if (logLifecycle) {
			Log2.info(getClass().getSimpleName() + ".onStop()");
		}
		super.onStop();
	}

	protected Toolbar getToolbar() {
		// Looked up lazily, and the action bar is set only when the view is found. A missing
		// toolbar is not cached, so the lookup repeats on the next call.
		if (this.toolbar == null) {
			this.toolbar = findViewById(ViewIds.toolbar_actionbar);
			if (this.toolbar != null) {
				setSupportActionBar(this.toolbar);
			}
		}
		return this.toolbar;
	}

	public Initializer getInitializer() {
		return this.initializer;
	}

	public T getFragment() {
		return this.fragment;
	}

	/**
	 * Same test as onCreate, but evaluated now, so it turns true once the initializer becomes
	 * ready.
	 */
	public boolean isInitialized() {
		return this.initializer == null || initializer.isReady();
	}
}
