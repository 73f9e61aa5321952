/* Stand-in for the Android support library (android.support.*), which no registry serves: hands on to the platform. */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
