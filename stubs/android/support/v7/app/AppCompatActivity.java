/* Stand-in for the Android support library (android.support.*), which no registry serves: hands on to the platform. */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
