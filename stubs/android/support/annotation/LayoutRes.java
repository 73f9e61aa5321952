/* Stand-in for the Android support library (android.support.*), which no registry serves: hands on to the platform. */
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface LayoutRes {
}
