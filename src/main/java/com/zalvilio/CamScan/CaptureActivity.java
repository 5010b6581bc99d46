package com.zalvilio.CamScan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalvilio.phbmscloud.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/*
*	Scans a goods barcode (SCAN_MODE=PRODUCT_MODE: EAN-13, EAN-8, UPC-A, UPC-E): decodes the camera preview frame by
*	frame; once decoded it beeps and returns RESULT_OK with SCAN_RESULT (the code) and SCAN_RESULT_FORMAT (the format
*	name, e.g. EAN_13). Back cancels.
*/

public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	Camera m_camera = null;
	private SurfaceHolder m_holder = null;	// set once the preview surface is ready
	private final MultiFormatReader m_reader = new MultiFormatReader();
	// The beep must play to its end after this screen closes, so one SoundPool is shared and never released.
	private static SoundPool m_soundPool = null;
	private static int m_iBeepId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS,
				EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
		m_reader.setHints(hints);
		if (m_soundPool == null) {
			m_soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			m_iBeepId = m_soundPool.load(getApplicationContext(), R.raw.beep, 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			m_camera = Camera.open();
		} catch (RuntimeException e) {
			m_camera = null;
		}
		if (m_camera == null) {
			Toast.makeText(this, "无法打开摄像头!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Camera.Parameters parameters = m_camera.getParameters();
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			m_camera.setParameters(parameters);
		}
		startPreview();
	}

	@Override
	protected void onPause() {
		if (m_camera != null) {
			m_camera.setPreviewCallback(null);
			m_camera.stopPreview();
			m_camera.release();
			m_camera = null;
		}
		super.onPause();
	}

	// The preview starts once both the camera and the preview surface are ready.
	private void startPreview() {
		if (m_camera == null || m_holder == null)
			return;
		try {
			m_camera.setPreviewDisplay(m_holder);
		} catch (IOException e) {
			return;
		}
		m_camera.setPreviewCallback(this);
		m_camera.startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		m_holder = holder;
		startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		m_holder = null;
	}

	// The luminance part of a preview frame (NV21) goes to zxing; without a barcode the next frame is awaited.
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = m_reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			return;
		} finally {
			m_reader.reset();
		}
		m_soundPool.play(m_iBeepId, 1, 1, 0, 0, 1);
		Intent intent = new Intent();
		intent.putExtra("SCAN_RESULT", result.getText());
		intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}
