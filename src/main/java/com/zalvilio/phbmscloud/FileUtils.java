package com.zalvilio.phbmscloud;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 取得选中文件的路径.
 */
public class FileUtils {
	/**
	 * file:// 直接取路径; content:// 取其 _data 列的文件, 没有可读文件时把内容复制到缓存目录下的同名文件.
	 * 失败返回 "", 从不返回 null.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		ContentResolver resolver = context.getContentResolver();
		String strName = uri.getLastPathSegment();
		try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int iData = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				String strData = iData < 0 ? null : cursor.getString(iData);
				if (strData != null && new File(strData).canRead())
					return strData;
				int iName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (iName >= 0 && cursor.getString(iName) != null)
					strName = cursor.getString(iName);
			}
		} catch (Exception e) {
			// 查询不到时按 Uri 的最后一段命名.
		}
		File file = new File(context.getCacheDir(), new File(String.valueOf(strName)).getName());
		try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			return file.getPath();
		} catch (Exception e) {
			return "";
		}
	}
}
