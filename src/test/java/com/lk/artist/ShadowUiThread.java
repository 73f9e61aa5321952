package com.lk.artist;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Looper;

import com.lk.systemlibrary.viewtool.UiThread;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The host's part of UiThread.suspend(): the same nested loop, run as the real Looper.loop() so that the
 * exception UiThread.resume() throws leaves it, and any other goes on, as on a device (Robolectric's paused
 * looper would swallow them).
 */
@Implements(UiThread.class)
public class ShadowUiThread {

	@ForType(Looper.class)
	interface LooperDirect {
		@Static
		@Direct
		void loop();
	}

	@Implementation
	protected static void suspend() {
		try {
			// ResumeException is the normal way out of the nested loop and is swallowed so that
			// suspend() returns; any other exception propagates to the caller.
			reflector(LooperDirect.class).loop();
		} catch (UiThread.ResumeException e) {
		}
	}
}
