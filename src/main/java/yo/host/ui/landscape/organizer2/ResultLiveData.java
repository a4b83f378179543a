/*
 * setValue called from a background thread falls back to postValue, which delivers the value later
 * on the main thread. On the main thread, the value is set at once.
 */
package yo.host.ui.landscape.organizer2;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/**
 * The organizer's live data: a value set off the main thread is posted to it.
 */
public class ResultLiveData<T> extends MutableLiveData<T> {
	@Override
	public void setValue(T value) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			postValue(value);
			return;
		}
		super.setValue(value);
	}
}
