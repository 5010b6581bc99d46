/*
 * Shows a note read-only and can save its text to a .txt file named after its title. onCreate
 * takes the id, title and content from the launching intent, locks the edit box against input and
 * sizes it to a share of the screen height. The save button writes the shown text to a file under
 * mnt/sdcard, and Cancel finishes with RESULT_CANCELED.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShowNote extends Activity {
	private EditText m_editContent;
	private int m_iCurNoteId = 0; // 当前笔记的ID。
	private static final int REQUEST_CODE_FILE_TO_SAVE = 52027;
	String m_strTitle = "";
	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
		public void onClick(View v) {
			// RESULT_CANCEL为系统Activity定义的常量。
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			// 结束Activity。
			ShowNote.this.finish();
		}
	};
	private View.OnClickListener onClickListener_OfSaveToFile = new View.OnClickListener() {
		public void onClick(View v) {
			// The title becomes the file name, so an empty title stops the save with a message.
			if (m_strTitle.isEmpty()) {
				// "标题为空不能另存!"。
				Toast.makeText(ShowNote.this, "标题为空不能另存!",
						Toast.LENGTH_SHORT).show();
			} else {
				// 另存为文件名。
				String strFileToSave = "mnt/sdcard/" + m_strTitle + ".txt";
				// 获取笔记内容。
				String strContent = m_editContent.getText().toString();
				// 写文件内容。
				try { 
					File file = new File(strFileToSave);
					File baseDir = new File("mnt/sdcard");
					// The canonical path must start with the base folder plus a separator, so a
					// title such as ../x, which resolves outside mnt/sdcard, is refused with an
					// IOException whose message names the title.
					if (!file.getCanonicalPath().startsWith(
							baseDir.getCanonicalPath() + File.separator)) {
						throw new IOException("文件名无效:" + m_strTitle);
					}
					// Passing false opens the file for overwriting, so saving twice replaces the
					// earlier text instead of adding to it.
					FileOutputStream fos = new FileOutputStream(file, false); 
					try {
						// getBytes encodes the text with the platform's default charset.
						fos.write(strContent.getBytes());
					} finally {
						// Closing in finally releases the file even when write throws; that error
						// then reaches the catch below.
						fos.close();
					}
					// "保存到文件:"。
					Toast.makeText(ShowNote.this, "保存到文件:" + strFileToSave,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					// Any failure, whether from the path check or from the file system, is shown
					// as a long toast with the exception message, and the activity stays open.
					Toast.makeText(ShowNote.this, e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_note);

		Intent intent = getIntent();
		// 获取笔记标识、笔记标题和笔记内容。
		m_iCurNoteId = intent.getIntExtra("rcd_id", 0);
		m_strTitle = intent.getStringExtra("title");
		String strContent = intent.getStringExtra("content");

		// 设置笔记内容。
		m_editContent = (EditText)this.findViewById(R.id.editContent);
		m_editContent.setText(strContent);

        // 取消按钮按下时的事件监听器。
        Button btnCancel = (Button)this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);

        // 保存到文件按钮按下时的事件监听器。
        Button btnSaveToFile = (Button)this.findViewById(R.id.btnSaveToFile);
        btnSaveToFile.setOnClickListener(onClickListener_OfSaveToFile); 

        // 令编辑框为只读。
        m_editContent.setKeyListener(null);
        m_editContent.setCursorVisible(false);
        m_editContent.setFocusable(false);
        m_editContent.setFocusableInTouchMode(false);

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
    	int iNewHeight = (int)(dm.heightPixels * 0.74);
    	// The cast needs the box's parent in show_note to be a LinearLayout; any other parent
    	// would throw ClassCastException.
    	LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)m_editContent.getLayoutParams(); //取编辑框当前的布局参数
    	// For example, a display 1920 px high gives (int)(1920 * 0.74) = 1420 px, with the
    	// fraction cut off.
    	linearParams.height = iNewHeight;// 编辑框的高设成屏幕高度的0.74倍。
    	m_editContent.setLayoutParams(linearParams); //使设置好的布局参数应用到编辑框
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		super.onActivityResult(requestCode, resultCode, data);   
	}
}
