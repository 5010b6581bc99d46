/*
 * Runs CaptureActivity under Robolectric with its shadow camera and feeds it hand-built NV21
 * preview frames. The activity is set up through resume, and its preview surface is announced by
 * hand. Then a blank frame and a frame carrying an EAN-13 go through the preview callback, and
 * only the second may finish the activity with the code and format as its result.
 */
package com.zalvilio.CamScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.zalvilio.phbmscloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

/** The scanning job: CaptureActivity started the way the screens start it decodes a camera preview frame. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	@Test
	public void previewFrameWithEan13ReturnsItsNumberAndFormat() throws Exception {
		Intent intent = new Intent().putExtra("SCAN_MODE", "PRODUCT_MODE");
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
		CaptureActivity activity = controller.get();
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Each registered callback gets surfaceCreated, because startPreview needs this holder as
		// well as the camera that onResume opened.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		Camera camera = activity.m_camera;
		assertTrue(shadowOf(camera).isPreviewing());
		// Frames are built at the preview size because onPreviewFrame reads that size to wrap the
		// bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();

		// A frame without a barcode: no result, scanning goes on.
		shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
		// With no barcode, decodeWithState throws NotFoundException, the reader is reset and the
		// frame is dropped.
		assertFalse(activity.isFinishing());

		shadowOf(camera).invokePreviewCallback(frame("6901234567892", size.width, size.height));
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("6901234567892", shadow.getResultIntent().getStringExtra("SCAN_RESULT"));
		assertEquals("EAN_13", shadow.getResultIntent().getStringExtra("SCAN_RESULT_FORMAT"));
	}

	// NV21 frame: white luminance with the EAN-13 drawn across the middle, neutral chroma.
	private static byte[] frame(String code, int width, int height) throws Exception {
		// The Y plane of width*height bytes is followed by half as many chroma bytes, so a 640x480
		// frame is 460800 bytes with chroma from 307200.
		byte[] nv21 = new byte[width * height * 3 / 2];
		Arrays.fill(nv21, (byte) 0xEB);
		Arrays.fill(nv21, width * height, nv21.length, (byte) 0x80);
		if (code != null) {
			// The bars are asked for at half the width and a third of the height and drawn from
			// row height/3 and column width/4, so for 640x480 they start at column 160 and row
			// 160.
			BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, width / 2, height / 3);
			for (int y = 0; y < bars.getHeight(); y++)
				for (int x = 0; x < bars.getWidth(); x++)
					if (bars.get(x, y))
						nv21[(height / 3 + y) * width + width / 4 + x] = 0x10;
		}
		return nv21;
	}
}
