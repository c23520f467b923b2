package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class FragmentFactory {

	public abstract boolean isReady();

	/**
	 * Finds the view with the given id.
	 */
	public abstract View findViewById(int id);

	/**
	 * Creates a new Fragment instance of the given class name with the given arguments.
	 */
	@Deprecated
	public Fragment instantiateFragment(Context context, String className, Bundle args) {
		// The named class needs a public no-argument constructor, because instantiate creates it
		// reflectively.
		return Fragment.instantiate(context, className, args);
	}
}
