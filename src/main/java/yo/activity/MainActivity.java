/*
 * Hands the base activity the host's ready gate and the content view id, adds no setup of its own,
 * and supplies a new MainFragment.
 */
package yo.activity;

import android.os.Bundle;

import app.ui.base.BaseActivity;
import yo.host.Host;

public class MainActivity extends BaseActivity<MainFragment> {
	public MainActivity() {
		super(Host.geti().getReadyGate(), android.R.id.content);
	}

	@Override
	protected void onInitialize(Bundle savedInstanceState) {
	}

	@Override
	protected MainFragment createFragment(Bundle savedInstanceState) {
		return new MainFragment();
	}
}
