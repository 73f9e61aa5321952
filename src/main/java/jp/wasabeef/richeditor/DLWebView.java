/*
 * A WebView subclass set up at construction with JavaScript, file access, DOM storage and a
 * wide-viewport layout, with zoom turned off and a default zoom picked from screen density. Its
 * touch handler consumes an ACTION_DOWN that arrives less than 300 ms after the previous one and
 * passes every other event to WebView; last_time carries the press time between calls.
 */
package jp.wasabeef.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class DLWebView extends WebView {
	/**
	 * Holds the time in milliseconds of the latest ACTION_DOWN; its starting value of 0 lets the
	 * first press through.
	 */
	private long last_time = 0;

	public DLWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);

		webSettings.setAppCacheEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);

		// Low density gets CLOSE and medium gets MEDIUM, while high and any other density, such as
		// xhdpi, fall to FAR.
		switch (getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		case DisplayMetrics.DENSITY_HIGH:
		default:
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		}
		// The chrome client only forwards progress updates to the base class.
		setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
		});
	}

	public DLWebView(Context context) {
		this(context, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public DLWebView(Context context, AttributeSet attrs) {
		// Passes the platform WebView style attribute so that themed defaults apply as they would
		// to a plain WebView.
		this(context, attrs, android.R.attr.webViewStyle);
	}
    
    public boolean onTouchEvent(MotionEvent event) {
                boolean b = false;
                switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:                    
                	long current_time = System.currentTimeMillis();
		            // A second press within 300 ms is consumed here so the view never sees a double tap
		            if((current_time - last_time) < 300) {
		                // Because the time is also updated on a consumed press, taps 200 ms apart
		                // consume both the second and the third press.
		                last_time = current_time;
		                b = true;
		                break;
		            }
		            // There is no break here, so a press that passes the check falls through to
		            // the default handling below.
		            last_time = current_time;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:                    
                default:
                        b =super.onTouchEvent(event);                    
                        break;
                }
                                
                return b;
    }  
}
