package com.jalvilio.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for path strings, bitmap saving and stream copying; the writing methods create
 * the parent directory before opening the target file.
 */
public final class FileUtils
{

    /**
     * 从绝对路径中得到父目录路径
     * 
     * @param absolutePath
     *            the absolute path
     * @return the parent dir
     */
    public static String getParentDir(String absolutePath) {
        // A null or empty path is returned unchanged.
        String result = absolutePath;
        if (!TextUtils.isEmpty(absolutePath)) {
            // Example: "/sdcard/a/b.jpg" gives "/sdcard/a". For "/b.jpg" the index is 0, so the
            // result is the empty string.
            int index = absolutePath.lastIndexOf(File.separator);
            // A bare name such as "b.jpg" has no parent part, so the result is empty.
            if (index == -1) {
                return "";
            }
            result = absolutePath.substring(0, index);
        }
        return result;
    }
    
    /**
     * 保存Bitmap到指定路径
     * 
     * @param bitmap
     *            the bitmap
     * @param file
     *            the file
     * @return true, if successful
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        boolean result = false;
        // Null arguments return false without touching the file system.
        if (bitmap == null || file == null) {
            return result;
        }

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // The bitmap is compressed fully in memory at JPEG quality 100 before any bytes reach
            // the file.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            output.write(bos.toByteArray());
            output.close();
            bos.close();
            result = true;
        } catch (Exception e) {
            // Failures are logged and reported as false, not thrown.
            Log.e("error", "saveImage error:" + e);
        } finally {
            try {
                output.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 删除指定文件，如果file是一个目录，那么该目录将被删除，但该目录必须为空
     * 
     * @param file
     *            the file
     * @return 返回true表示成功，false表示失败
     */
    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * 从一个inputstream写入到指定file，如果file不存在，会先尝试创建。
     * 
     * @param file
     *            the file
     * @param input
     *            the inputstream
     * @param append
     *            true为追写模式，false为重写模式
     * @return 成功时返回true，失败时抛出RuntimeException
     */
    public static boolean writeStream(File file, InputStream input, boolean append) {
        boolean result = true;
        FileOutputStream fos = null;

        // 创建目录
        FileUtils.createDirs(file.getAbsolutePath());

        // Every I/O error is rethrown as RuntimeException, so this method never returns false.
        try {
            fos = new FileOutputStream(file, append);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read returns -1.
            while ((len = input.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        } catch (IOException ex) {
            throw new RuntimeException("IOException occurred. ", ex);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                // The caller's input stream is closed here as well, so it cannot be reused
                // afterwards.
                input.close();
            } catch (IOException e) {
                throw new RuntimeException("IOException occurred. ", e);
            }
        }

        return result;
    }

    /**
     * 从一个inputstream写入到指定file path，如果file path不存在，会先尝试创建，写入方式为重写模式
     * 
     * @param filePath
     *            the file path
     * @param input
     *            the inputstream
     * @return 成功时返回true，失败时抛出RuntimeException
     */
    public static boolean writeStream(String filePath, InputStream input) {
        // Overwrites the target instead of appending.
        return writeStream(filePath, input, false);
    }

    /**
     * 从一个inputstream写入到指定file path，如果file path不存在，会先尝试创建
     * 
     * @param filePath
     *            the file path
     * @param input
     *            the inputstream
     * @param append
     *            true为追写模式，false为重写模式
     * @return 成功时返回true，失败时抛出RuntimeException
     */
    public static boolean writeStream(String filePath, InputStream input, boolean append) {
        File file = null;
        // A null path is passed on as a null File.
        if (filePath != null) {
            file = new File(filePath);
        }
        return writeStream(file, input, append);
    }
    
    /**
     * <p>
     * 将一个文件拷贝到另一个文件中
     * </p>
     *
     * @param src 需要拷贝的源文件路径
     * @param dest 拷贝的目标文件路径
     *
     * @return 成功时返回true，失败时抛出RuntimeException
     */
    public static boolean copyFile(String src, String dest){
         FileInputStream fInputStream = null;
        try {
            fInputStream = new FileInputStream(src);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        }
        // The destination is overwritten, and the source stream is closed by writeStream.
        return writeStream(dest, fInputStream);
    }

    /**
     * 从一个filePath创建目录
     * 
     * @param filePath
     *            the file path
     * @return true, if successful
     */
    public static boolean createDirs(String filePath) {
        // Treats filePath as a file path and creates only its parent. Example: "/sdcard/a/b.jpg"
        // creates "/sdcard/a".
        boolean result = false;
        String parentDir = FileUtils.getParentDir(filePath);
        // Paths without a parent part, such as "b.jpg" or "/b.jpg", return false and create
        // nothing.
        if (!TextUtils.isEmpty(parentDir)) {
            File dir = new File(parentDir);
            // An existing directory counts as success. An existing plain file with that name does
            // not, and mkdirs then fails.
            if ((dir.exists() && dir.isDirectory()) || dir.mkdirs()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Checks if is dir exists.
     * 
     * @param dirPath
     *            the dir path
     * @return true, if is dir exists
     */
    public static boolean isDirExists(String dirPath) {
        boolean result = false;
        if (!TextUtils.isEmpty(dirPath)) {
            File dir = new File(dirPath);
            // An existing plain file at this path gives false.
            if (dir.exists() && dir.isDirectory()) {
                result = true;
            }
        }
        return result;
    }
}
