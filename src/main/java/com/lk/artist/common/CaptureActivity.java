/*
 * Barcode scanner that opens the camera once its surface exists and decodes preview frames one at
 * a time on a worker thread with a ZXing multi-format reader. On a successful decode it finishes
 * with result code 4 and the text in the result extra. The decoding flag, shared by the preview
 * callback and the worker, drops frames that arrive while a decode is running.
 */
package com.lk.artist.common;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/* 功能描述：扫一扫，识别到条码后以 result 返回 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private Camera.Size size;
	/**
	 * volatile because the preview callback sets it and the worker thread clears it.
	 */
	private volatile boolean decoding = false;
	/**
	 * One reader is reused for every decode; the decoding flag keeps decodes from overlapping.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView sv = new SurfaceView(this);
		setContentView(sv);
		sv.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The camera is opened only after the surface exists, because the preview needs this
			// holder.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// The preview size is read once and used as the frame size for every decode.
			size = camera.getParameters().getPreviewSize();
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			// Any failure while opening or starting the camera shows a message and closes the
			// screen.
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared before release, so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera c) {
		// Frames that arrive during a decode are skipped.
		if (decoding)
			return;
		decoding = true;
		new Thread() {
			public void run() {
				String text = null;
				try {
					// The frame's leading Y plane is read as luminance over the full preview area,
					// without cropping or rotation.
					text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
							data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
				} catch (ReaderException e) {
				} finally {
					// reset clears the reader's state between frames, whether the decode succeeded
					// or not.
					reader.reset();
				}
				if (text == null) {
					decoding = false;// 没识别到，继续下一帧
					return;
				}
				// decoding stays true after a hit, so no more frames are decoded before the screen
				// finishes.
				runOnUiThread(text);
			}

			private void runOnUiThread(final String text) {
				CaptureActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Intent i = new Intent();
						i.putExtra("result", text);
						setResult(4, i);
						finish();
					}
				});
			}
		}.start();
	}
}
