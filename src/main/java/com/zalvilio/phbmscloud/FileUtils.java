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
 * The path of a picked file.
 */
public class FileUtils {
	/**
	 * file:// gives its path; content:// the file of its _data column, or, when there is no readable file, a copy of
	 * the content under the same name in the cache dir.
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
			// Without a name from the query, the Uri's last segment names it.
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
