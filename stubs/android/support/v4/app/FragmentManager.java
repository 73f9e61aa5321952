/* Stand-in for the Android support library (android.support.*), which no registry serves: hands on to the platform. */
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
	private final android.app.FragmentManager platform;

	FragmentManager(android.app.FragmentManager platform) {
		this.platform = platform;
	}

	/** The added fragments, in the order they were added. */
	public List<Fragment> getFragments() {
		List<Fragment> fragments = new ArrayList<>();
		for (android.app.Fragment f : platform.getFragments()) {
			if (f instanceof Fragment) {
				fragments.add((Fragment) f);
			}
		}
		return fragments;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(platform.beginTransaction());
	}
}
