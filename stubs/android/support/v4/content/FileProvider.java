/* Stand-in for the Android support library (android.support.*), which no registry serves: hands on to the platform. */
package android.support.v4.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

	/** A content: Uri naming the file under the given authority. */
	public static Uri getUriForFile(Context context, String authority, File file) {
		// Keeps the file's absolute path, whereas FileProvider maps it through its configured
		// roots.
		return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
				.encodedPath(Uri.fromFile(file).getEncodedPath()).build();
	}
}
