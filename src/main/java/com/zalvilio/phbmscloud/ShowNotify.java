/*
 * Displays a notification message read-only and, when the launching intent asks for it, plays a
 * beep once. The content and the play_sound flag come from the intent, and the edit box is locked
 * against input and sized to three quarters of the screen height. Cancel finishes with
 * RESULT_CANCELED.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ShowNotify extends Activity {
	private EditText m_editContent;
	private int m_iCurNotifyId = 0; // 当前通知的ID。
	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		public void onClick(View v) {
			// RESULT_CANCEL为系统Activity定义的常量。
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			// 结束Activity。
			ShowNotify.this.finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_notify);

		Intent intent = getIntent();
		// 获取通知标识、通知内容和是否播放提示音。
		m_iCurNotifyId = intent.getIntExtra("notify_id", 0);
		String strContent = intent.getStringExtra("notify_content");
		// Sound plays only when the caller sets play_sound to true; without the extra the screen
		// stays silent.
		boolean blPlaySound = intent.getBooleanExtra("play_sound", false);

		// 设置提醒消息内容。
		m_editContent = (EditText)this.findViewById(R.id.editContent);
		m_editContent.setText(strContent);

        // 取消按钮按下时的事件监听器。
        Button btnCancel = (Button)this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);

        // 令编辑框为只读。
        m_editContent.setKeyListener(null);
        // Hiding the cursor and refusing focus, together with the null key listener above, leaves
        // the message visible but not editable.
        m_editContent.setCursorVisible(false);
        m_editContent.setFocusable(false);
        m_editContent.setFocusableInTouchMode(false);

		// 播放提示音。
        if (blPlaySound) {
        	MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.notify_beep);
        	mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        		public void onCompletion(MediaPlayer mp) {
        			// Releasing on completion frees the player once the beep ends, since no
        			// reference to it is kept anywhere else.
        			mp.release();
        		}
        	});
        	// start returns at once, so playback runs while the rest of onCreate continues.
        	mediaPlayer.start();  // no need to call prepare(); create() does that for you
        }

		// 按屏幕高度调整编辑框的高度。
    	DisplayMetrics dm = new DisplayMetrics();
    	// 取得窗口属性 
    	getWindowManager().getDefaultDisplay().getMetrics(dm); 
    	//窗口的宽度 
    	int widthPixels = dm.widthPixels; 
    	//窗口高度 
    	int heightPixels = dm.heightPixels; 
    	//屏幕密度（1, 1.5, 2） 
    	float density = dm.density; 

    	// 设置编辑框的高度。
    	int iNewHeight = (int)(dm.heightPixels * 0.75);
    	LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)m_editContent.getLayoutParams(); //取编辑框当前的布局参数
    	// For example, on a display 1920 px high, (int)(1920 * 0.75) = 1440 px.
    	linearParams.height = iNewHeight;// 编辑框的高设成屏幕高度的0.75倍。
    	m_editContent.setLayoutParams(linearParams); //使设置好的布局参数应用到编辑框
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		super.onActivityResult(requestCode, resultCode, data);   
	}
}
