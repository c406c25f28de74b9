/*
 * Helpers for reading streams and files into byte arrays, creating folders and files on external
 * storage, and measuring and clearing cache folders. Size methods walk a folder tree with
 * getFileSizeMb and round the megabyte total with BigDecimal; clear methods delete the same
 * folders with deleteRecursively. Photo paths come from StoragePaths.getCameraCachePath through
 * createPictureFile, which getPictureUri and saveBytesToPicture both call to name a new file. Most
 * methods report failure by logging and returning null, zero or nothing rather than throwing.
 */
package com.landatro.tiantanmrb.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.landatro.tiantanmrb.common.StoragePaths;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
	
	/**
	 * 读取输入流的全部内容并关闭流
	 * 
	 * @param inStream
	 * @return 读取到的字节
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies in 1024-byte chunks until read returns -1; the stream is closed only after the
		// loop ends normally.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}

	public static final int FLAG_DEFAULT = 1;

	/**
	 * 检测当前系统O（sd卡）是否可用
	 * 
	 * @return true -- 当前系统O（sd卡）存在并且可以进行读写 false -- 当前系统O（sd卡）不存在或者不能进行读写
	 */
	public static boolean isSdCardMounted() {
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

	}

	/**
	 * 提供文件路径，进行创建
	 * 
	 * @param filePath
	 *            创建文件的完整存储路径
	 */
	public static void createDirectory(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			// mkdirs also creates any missing parent folders.
			file.mkdirs();
		}
	}

	/**
	 * Resolved once at class load from the external storage root at that moment.
	 */
	public static final String ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/tiantanmrb/";

	public static final String CAMERA_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
	public static final String CACHE_IMAGES_PATH = "/cache/images/";

	/**
	 * These two are not final; LOG_FILE is built from LOG_DIR once at class load, so reassigning
	 * LOG_DIR later does not change it.
	 */
	public static String LOG_DIR = ROOT_PATH + "log/";
	public static String LOG_FILE = LOG_DIR + "log.txt";

	/**
	 * 根据文件的绝对路径获取文件内容
	 * 
	 * @param filePath
	 *            ：String
	 * @return :byte[] 文件不存在或出错时返回null
	 */
	public static byte[] readFileBytes(String filePath) {
		byte[] result = null;
		try {
			File file = new File(filePath);
			// A missing file returns null; a read error is caught and also gives null, since
			// result is set only after reading finishes.
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				int len = 1000;
				ByteArrayOutputStream bos = new ByteArrayOutputStream(len);
				byte[] b = new byte[len];
				int read = -1;
				while ((read = fis.read(b)) != -1) {
					bos.write(b, 0, read);
				}
				fis.close();
				bos.close();
				result = bos.toByteArray();
			} else {
				result = null;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 从filePath获取一个文件，不存在时创建
	 * 
	 * @param filePath
	 *            文件的存储路径
	 * @return 文件对象，创建失败时返回null
	 */
	public static File createFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			try {
				// Only an IOException, such as a missing parent folder, turns the result into
				// null; if createNewFile returns false the File is still returned.
				file.createNewFile();
			} catch (IOException e) {
				file = null;
			}
		}
		return file;
	}

	/**
	 * 获取拍照照片的信息，并生成全局性Uri
	 * 
	 * @return Uri
	 */
	public static Uri getPictureUri(Context context) {
		// createPictureFile returns null when its folder cannot be made, and Uri.fromFile needs a
		// non-null file.
		return Uri.fromFile(createPictureFile(context));
	}

	/**
	 * 在拍照缓存目录下生成图片文件，目录创建失败时返回null
	 */
	@SuppressLint("ShowToast")
	public static File createPictureFile(Context context) {
		String baseDir = StoragePaths.getCameraCachePath();
		File mediaStorageDir = new File(baseDir);
		File mediaFile = null;
		// The folder is created on demand; the picture file itself is only named, not created.
		if (!mediaStorageDir.exists()) {

			if (!mediaStorageDir.mkdirs()) {
				Log.d("zgc-debug", "failed to create directory");
				return null;
			}
		}
		// The name is IMG_ plus the current time formatted with this pattern, then .jpg.
		String timeStamp = new SimpleDateFormat("").format(new Date());

		mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");

		return mediaFile;
	}

	/**
	 * 递归删除文件
	 * 
	 * @param file
	 */
	public static void deleteRecursively(File file) {
		// A file is deleted at once; a folder has its contents removed depth first before it is
		// deleted itself.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int index = 0; index < files.length; index++) {
					deleteRecursively(files[index]);
				}
			}
			// For a folder this runs after its children are gone, since only an empty folder can
			// be deleted.
			file.delete();
		} else {
			Logger.e("delete file no exists " + file.getAbsolutePath());
		}
	}

	/**
	 * 递归计算目录大小
	 * 
	 * @param file
	 * @return 大小(MB)
	 */
	public static double getFileSizeMb(File file) {
		double ret = 0;
		if (file.exists()) {
			// A folder's size is the sum of its children; an empty folder counts as 0.
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File file2 : files) {
					ret += getFileSizeMb(file2);
				}
			} else {
				// Bytes become megabytes by dividing by 1024 twice; 3145728 bytes gives 3.0.
				ret = file.length() / 1024d / 1024d;
			}
		} else {
			Logger.e("The file need to calculate size is not exist "
					+ file.getAbsolutePath());
		}
		return ret;
	}

	/**
	 * 返回摄像头缓存大小(MB)
	 * 
	 * @return
	 */
	public static double getCameraCacheSize() {
		double ret = 0;
		String baseDir = StoragePaths.getCameraCachePath();
		File file = new File(baseDir);
		if (file.exists()) {
			double size = getFileSizeMb(file);
			BigDecimal lBigDecimal = new BigDecimal(size);
			// Rounded half-up to one decimal; 2.25 MB becomes 2.3.
			ret = lBigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
		}
		return ret;
	}

	/**
	 * 清空摄像头缓存
	 */
	public static void clearCameraCache() {
		String baseDir = StoragePaths.getCameraCachePath();
		File file = new File(baseDir);
		if (file.exists()) {
			deleteRecursively(file);
		}
	}

	/**
	 * 返回程序缓存大小(MB)
	 * 
	 * @return
	 */
	public static double getAppCacheSize(Context context) {
		double ret = 0;
		File file;
		double size;
		BigDecimal lBigDecimal;
		file = context.getCacheDir();
		if (file.exists()) {
			size = getFileSizeMb(file);
			lBigDecimal = new BigDecimal(size);
			// Each cache folder is rounded to two decimals before adding, so the total is a sum of
			// rounded parts.
			ret += lBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
		}
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The external cache is counted only while external storage is mounted.
			file = context.getExternalCacheDir();
			size = getFileSizeMb(file);
			lBigDecimal = new BigDecimal(size);
			ret += lBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
		}
		return ret;
	}

	/**
	 * 清空程序缓存
	 */
	public static void clearAppCache(Context context) {
		File file;
		file = context.getCacheDir();
		if (file.exists()) {
			// Removes the cache folder itself as well as its contents.
			deleteRecursively(file);
		}
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file = context.getExternalCacheDir();
			deleteRecursively(file);
		}
	}

	/**
	 * 返回下载目录缓存大小(MB)
	 * 
	 * @return
	 */
	public static double getDownloadApkSize() {
		double ret = 0;
		String downApkPath = StoragePaths.getDownloadApkPath();
		File file = new File(downApkPath);
		if (file.exists()) {
			double size = getFileSizeMb(file);
			BigDecimal lBigDecimal = new BigDecimal(size);
			// Rounded to one decimal, like the camera cache size.
			ret = lBigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
		}
		return ret;
	}

	/**
	 * 清除下载目录缓存
	 */
	public static void clearDownloadApk() {
		String downApkPath = StoragePaths.getDownloadApkPath();
		File file = new File(downApkPath);
		if (file.exists()) {
			deleteRecursively(file);
		}
	}

	/**
	 * save byte[] into Picture path
	 * @param bts
	 */
	public static String saveBytesToPicture(Context context, byte[] ...bts) {
		// createPictureFile only names the file; it is created below if missing.
		File file = FileUtil.createPictureFile(context);
		
		if (file == null) {
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			return null;
		}
		
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
            FileOutputStream fos = new FileOutputStream(file);
            // Only the first byte array is written and later ones are ignored; at least one must
            // be passed.
            fos.write(bts[0]);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
        	Logger.e("FileUtil.saveByteArrayToFile", "File not found: " + e.getMessage());
        } catch (IOException e) {
        	Logger.e("FileUtil.saveByteArrayToFile", "Error accessing file: " + e.getMessage());
        }
		
		// The path is returned even when writing failed, since both catch blocks only log.
		return file.getAbsolutePath();
	}
	
}
