/* Stand-in for the Android support library (android.support.*), which no registry serves: hands on to the platform. */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

	public FragmentManager getSupportFragmentManager() {
		return new FragmentManager(getFragmentManager());
	}
}
