/* Stand-in for the Android support library (android.support.*), which no registry serves: hands on to the platform. */
package android.support.v4.app;

/**
 * Forwards to the platform transaction, unlike the support library, which manages fragments
 * itself.
 */
public class FragmentTransaction {
	private final android.app.FragmentTransaction platform;

	FragmentTransaction(android.app.FragmentTransaction platform) {
		this.platform = platform;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		platform.add(containerViewId, fragment);
		return this;
	}

	public FragmentTransaction hide(Fragment fragment) {
		platform.hide(fragment);
		return this;
	}

	public FragmentTransaction show(Fragment fragment) {
		platform.show(fragment);
		return this;
	}

	public FragmentTransaction remove(Fragment fragment) {
		platform.remove(fragment);
		return this;
	}

	public int commit() {
		return platform.commit();
	}

	public void commitNow() {
		platform.commitNow();
	}
}
