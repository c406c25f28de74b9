/*
 * Reads image paths from the MediaStore, groups them by their parent folder name into
 * FileTraversal objects, and loads small bitmaps for display. Loading runs in BitmapLoadTask on a
 * background thread. For each path it first asks the MediaStore for a stored thumbnail and, if
 * there is none, decodes the file itself, sampled toward 200 by 200. The result goes to a
 * BitmapCallback on the main thread. Every lookup uses the Context given to the constructor.
 */
package com.landatro.tiantanmrb.common.engine;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MediaImageLoader {
    Context context;

    public MediaImageLoader(Context context) {
        this.context = context;
    }

    /**
     * 查询返回所有的图片绝对路径
     *
     * @return Arraylist
     */
    public ArrayList<String> getAllImagePaths() {
        // The Intent only carries the external images URI; getData on the next line returns it.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri uri = i.getData();

        ArrayList<String> list = new ArrayList<String>();
        String[] proj = {MediaStore.Images.Media.DATA};

        // Column 0 is the DATA column, the file path of each image.
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            list.add(path);
        }
        cursor.close();

        return list;
    }

    /**
     * 分组图片
     *
     * @return list
     */
    public List<FileTraversal> groupImagesByDir() { //返回listFile
        // Groups are keyed by the last folder name only, so two folders with the same name in
        // different places merge. The TreeSet makes the groups come out in natural String order.
        // Each image is checked against each group.
        List<FileTraversal> data = new ArrayList<FileTraversal>();
        List<String> allimglist = getAllImagePaths();
        List<String> retulist = new ArrayList<String>();
        if (allimglist != null) {
            Set<String> set = new TreeSet<String>(); //为了取不相同的

            for (int i = 0; i < allimglist.size(); i++) { //for 做数据切割
                retulist.add(getParentDirName(allimglist.get(i)));
            }
            for (int i = 0; i < retulist.size(); i++) { //set做集合添加
                set.add(retulist.get(i));
            }

            // set的值转成数组
            String setString[] = set.toArray(new String[0]);
            for (int i = 0; i < setString.length; i++) {
                String filename = setString[i];
                FileTraversal ftl = new FileTraversal();
                ftl.dirName = filename;
                //添加到集合
                data.add(ftl);
            }

            for (int i = 0; i < data.size(); i++) {
                for (int j = 0; j < allimglist.size(); j++) {
                    // For "/sdcard/DCIM/Camera/a.jpg" the parent name is "Camera", so the path
                    // joins the group named "Camera".
                    if (data.get(i).dirName.equals(getParentDirName(allimglist.get(j)))) {
                        data.get(i).filePaths.add(allimglist.get(j));
                    }
                }
            }
        }
        return data;
    }


    /**
     * 根据原始图的id查询对应缩略图的路径
     *
     * @param videoPath 路径
     * @return 缩略图
     */
    public Bitmap getThumbnail(String videoPath) {
        // First finds the image's _ID by exact path; an id of 0 means no match and yields null. It
        // then looks that id up in the thumbnails table and decodes the thumbnail file.
        int imgid = 0;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri uri = i.getData();
        String[] proj = {MediaStore.Images.Media._ID};
        Cursor cursor = context.getContentResolver().query(uri, proj, MediaStore.Images.Media.DATA + " = ?", new String[]{videoPath}, null);
        if (cursor.moveToNext()) {
            imgid = cursor.getInt(0);
        }
        cursor.close();
        if (imgid == 0) return null;

        String[] projection = {MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};
        String selection = MediaStore.Images.Thumbnails.IMAGE_ID + " = ?";
        // The id is turned into text because selection arguments are strings.
        cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, selection,
                new String[]{imgid + ""}, null);
        String thumbnailPath = queryImagePath(cursor);
        cursor.close();
        if (thumbnailPath != null) {
            return BitmapFactory.decodeFile(thumbnailPath);
        } else {
            return null;
        }
    }

    /**
     * 查询缩略图地址
     *
     * @param cur 查询的游标
     * @return 缩略图地址
     */
    private String queryImagePath(Cursor cur) {
        String thumbnailPath;
        // Only the first thumbnail row is used; with none the path is null.
        if (cur.moveToFirst()) {
            int column_index = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            thumbnailPath = cur.getString(column_index);
        } else {
            thumbnailPath = null;
        }
        return thumbnailPath;
    }

    /**
     * 图片载入优化
     *
     * @return 按采样率解码后的图片
     * @throws java.io.FileNotFoundException
     */
    public Bitmap decodeSampledBitmap(Uri imageFilePath, int dw, int dh) throws FileNotFoundException {
        // Decodes twice: a bounds-only pass reads the size, then a real decode uses the sample
        // size. The stream is opened anew because the first pass consumes it.
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        InputStream boundsIn = context.getContentResolver().openInputStream(imageFilePath);
        try {
            BitmapFactory.decodeStream(boundsIn, null, op); // 获取尺寸信息
        } finally {
            closeQuietly(boundsIn);
        }
        // 获得合适的压缩尺寸
        int wRatio = (int) Math.ceil(op.outWidth / (float) dw);
        int hRatio = (int) Math.ceil(op.outHeight / (float) dh);
        // 如果超出指定大小，则缩小相应ratio
        if (wRatio > 1 && hRatio > 1) {
            if (wRatio > hRatio) {
                op.inSampleSize = wRatio;
            } else {
                op.inSampleSize = hRatio;
            }
        }
        op.inJustDecodeBounds = false;
        InputStream in = context.getContentResolver().openInputStream(imageFilePath);
        try {
            return BitmapFactory.decodeStream(in, null, op); // 载入缩略图
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Accepts null and only logs a failed close, so callers can use it in finally blocks.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) return;
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 利用分割的方法获取对应文件
     * String test="abc/111.jpg"
     *
     * @param data 路径
     * @return file
     */
    public String getParentDirName(String data) {
        // Returns the second-to-last path segment: "abc/111.jpg" gives "abc". A path with no slash
        // makes the index -1 and throws ArrayIndexOutOfBoundsException.
        String filename[] = data.split("/");
        if (filename != null) {
            return filename[filename.length - 2];//中间文件名的字符串
        } else {
            return null;
        }

    }

    /**
     * Each call starts its own task; params are the image paths to decode.
     */
    public void loadImage(ImageView imageView, BitmapCallback icb, String... params) {
        BitmapLoadTask loadBitAsynk = new BitmapLoadTask(imageView, icb);
        loadBitAsynk.execute(params);
    }

    /**
     * 异步获取缩略图
     */
    public class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {
        ImageView imageView;
        BitmapCallback callback;


        BitmapLoadTask(ImageView imageView, BitmapCallback icb) {
            super();
            this.imageView = imageView;
            this.callback = icb;
        }

        /**
         * * 2.载入缩略图（大小和质量都不够）
         * 压缩原图
         *
         * @param params files paths
         * @return bitmap
         */
        protected Bitmap decodeImages(String... params) {
            // With several paths each is decoded in turn and only the last one's bitmap is
            // returned. A missing file ends the loop, and the method returns null because bitmap
            // was just set from the failed thumbnail lookup.
            Bitmap bitmap = null;
            if (params != null) {
                try {
                    for (int i = 0; i < params.length; i++) {
                        bitmap = getThumbnail(params[i]);
                        if (bitmap == null) {
                            bitmap = decodeSampledBitmap(Uri.fromFile(new File(params[i])), 200, 200);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs on a worker thread, keeping the MediaStore queries and decoding off the main
            // thread.
            Bitmap result = decodeImages(params);
            return result;
        }

        protected void deliverBitmap(Bitmap result) {
            super.onPostExecute(result);
            // A null result delivers nothing, so the ImageView is left as it was.
            if (result != null) {
                callback.onImageLoaded(imageView, result);
            }
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, so the callback may update the ImageView directly.
            deliverBitmap(result);
        }
    }
}
