/*
 * Shows, replaces and uploads the picture of one goods item, identified by the goods_id extra.
 * onCreate asks MainActivity to download the stored picture and, on success, displays the file at
 * a fixed Goods.jpg path. The user picks a JPEG through a chooser or takes a camera photo into
 * m_strFileToShot. onActivityResult then previews a downsampled copy and records the path in
 * m_strFileSelect. Upload reads that path, writes a downsampled JPEG over the fixed Goods.jpg
 * path, and then calls sqlUploadGoodsPicutreToDbs for mGoodsId.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GoodsPicture extends Activity {
    int mGoodsId = 0;
    /**
     * Path of the picture chosen for upload. It stays empty until the chooser or camera returns,
     * so Upload does nothing before then.
     */
    String m_strFileSelect = "";
    /**
     * Fixed file the camera app writes into; each shot overwrites it.
     */
    String m_strFileToShot = "/sdcard/PHBMSCloud/Goods_shot.jpg";
    boolean m_blIsShot = false;
    String strStoragePath = Environment.getExternalStorageDirectory().getPath();
    File fileToCreate = new File(strStoragePath + "/" + "camera_temp/" + "temp.jpg");
    public static final int REQUEST_CODE_DO_CAMERA = 1240;
    public static final int REQUEST_CODE_FILE_SELECT = 1241;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_picture);
        Intent intent = getIntent();
        mGoodsId = intent.getIntExtra("goods_id", 0);
        ImageView imgGoods = (ImageView)findViewById(R.id.imgGoods);
        Bitmap bitmap;
        int iRet = MainActivity.m_mainActivity.sqlDownloadGoodsPicutreFromDbs(MainActivity.m_dbAccess.m_loginInfo, mGoodsId);
        // A return of 1 means the picture was downloaded; otherwise the image view keeps its
        // layout default.
        if (iRet == 1)
        {
            String path = "/sdcard/PHBMSCloud/Goods.jpg";
            bitmap = getLoacalBitmap(path);
            imgGoods.setImageBitmap(bitmap);
        }
        Button btnSelectPicture = (Button)findViewById(R.id.btnSelectPicture);
        btnSelectPicture.setOnClickListener(onClickListener_OfSelectPicture);
        Button btnUpload = (Button)findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(onClickListener_OfUpload);
        Button btnCamera = (Button)findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(onClickListener_OfCamera);
    }

    private View.OnClickListener onClickListener_OfSelectPicture = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFileChooser();
        }
    };

    private View.OnClickListener onClickListener_OfUpload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns when nothing is selected, or when the selection is the Goods.jpg path
            // itself, which the steps below overwrite.
            if (m_strFileSelect.isEmpty() || m_strFileSelect.equals("/sdcard/PHBMSCloud/Goods.jpg"))
                return;
            // 压缩要上传的图片
            Bitmap bitmap = compressImageFromFile(m_strFileSelect);
            // 保存为/sdcard/PHBMSCloud/Goods.jpg
            try {
                // The downsampled bitmap is saved over Goods.jpg before the upload call. A failed
                // save stops here with a toast, so no upload is attempted.
                if (!saveBitmapToFile(bitmap, "/sdcard/PHBMSCloud/Goods.jpg")) {
                    Toast.makeText(GoodsPicture.this, "上传失败:图片保存失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                int iRet = MainActivity.m_mainActivity.sqlUploadGoodsPicutreToDbs(MainActivity.m_dbAccess.m_loginInfo, mGoodsId);
                // Any result other than 1 is shown together with its numeric code.
                if (iRet == 1)
                    Toast.makeText(GoodsPicture.this, "上传成功!", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(GoodsPicture.this, "上传失败:" + Integer.toString(iRet), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener onClickListener_OfCamera = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Create Shot Activity
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the full-size photo to m_strFileToShot, and the result intent
            // is not read.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(m_strFileToShot)));
            startActivityForResult(intent, REQUEST_CODE_DO_CAMERA);
        }
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_FILE_SELECT && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // Get the File path from the Uri
            String path = FileUtils.getPath(this, uri);
            // Paths of 5 characters or fewer return without any message.
            if (path.length() <= 5) {
                return;
            }
            // The check is case-sensitive on the last four characters: /a/b.jpg passes, while
            // /a/b.JPG and /a/b.jpeg are rejected with a toast.
            if (!path.substring(path.length() - 4).equals(".jpg")) {
                Toast.makeText(this, "请选择jpg文件!", Toast.LENGTH_SHORT).show();
                return;
            }
            m_strFileSelect = path;
            ImageView imgGoods = (ImageView)findViewById(R.id.imgGoods);
            Bitmap bitmap = compressImageFromFile(path);
            imgGoods.setImageBitmap(bitmap); //设置Bitmap
            // Chooser selections clear m_blIsShot; the camera branch leaves it unchanged.
            m_blIsShot = false;
        }else if (requestCode == REQUEST_CODE_DO_CAMERA && resultCode == RESULT_OK) {
            Bitmap bitmap = compressImageFromFile(m_strFileToShot);
            ImageView imgGoods = (ImageView)findViewById(R.id.imgGoods);
            imgGoods.setImageBitmap(bitmap);
            // From now on, Upload sends the camera file.
            m_strFileSelect = m_strFileToShot;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/jpeg"); //设置类型为jpg图片类型
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_FILE_SELECT);
        } catch (ActivityNotFoundException ex) {
            // Shown when no installed app can handle the content request.
            Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Decodes a file at full size. Returns null when the file is missing or reading fails.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            try {
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();

            } catch (IOException e) {
                e.printStackTrace();
                bitmap = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    private Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 400f;
        float ww = 300f;
        int be = 1;//be=1表示不缩放
        // The scale factor is the integer ratio of the longer side to 300 wide or 400 tall. For
        // 1200x900, be = 1200/300 = 4, giving about 300x225. For 900x1200, be = 1200/400 = 3,
        // which the decoder rounds down to the power of two 2, giving 450x600. A square image
        // matches neither branch and is decoded at full size.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        newOpts.inPurgeable = true;// 同时设置才会有效
        newOpts.inInputShareable = true;//当系统内存不够时候图片自动被回收

        // The second pass decodes with the sample size; decodeFile returns null if the file cannot
        // be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;
    }

    /**
     * Writes the bitmap as JPEG at quality 100; errors while creating or writing are swallowed,
     * and the result is true only when the JPEG was written.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String strfileName) throws IOException {
        BufferedOutputStream os = null;
        try {
            File file = new File(strfileName);
            // 获得文件相对路径
            int end = strfileName.lastIndexOf(File.separator);
            String strfilePath = strfileName.substring(0,end);
            // 判断该相对路径文件夹是否存在，不存在则创建
            File filePath = new File(strfilePath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            // 判断文件是否存在，不存在则创建
            file.createNewFile();
            os = new BufferedOutputStream(new FileOutputStream(file));
            // 设置位图的压缩格式，质量为100%，写入文件
            boolean blWritten = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            // The finally block still closes the stream after this return.
            return blWritten;
        } catch (Throwable e) {
            // errors are ignored
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }
}
