package com.dorlevel.futc.homework.uitl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dorlevel.futc.homework.imagecache.CacheConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * 文件工具：工作目录、缓存目录、下载文件的命名与查找
 */
public class FileUtil {
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/futc";
    /** 图片缓存 */
    public static final String CACHE = CacheConstant.CACHE;
    /** 课程文件 */
    public static final String CACHE_LESSON = CacheConstant.CACHE_LESSON;
    /** 文件缓存：拍照、下载、画板等的工作目录（见 getPath） */
    public static final String CACHE_FILE = ROOT + "/file";
    /** 推屏图片目录，以分隔符结尾 */
    public static final String PATH_PHOTOGRAPH = CacheConstant.CACHE_PUSHSCREEN + "/";

    /**
     * 工作目录（照片、下载、画板），不存在时创建
     */
    public static String getPath() {
        File dir = new File(CACHE_FILE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return CACHE_FILE;
    }

    /**
     * Copies the picked or recorded media into the working folder under a new unique name
     * "<accounts><time>.<ext>" and returns the new absolute path (the original path if the copy
     * fails).
     */
    public static String getExtensionName(String path) {
        File src = new File(path);
        String name = src.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot) : "";
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        File dest = new File(getPath(), Const.accounts + time + ext);
        try {
            FileInputStream in = new FileInputStream(src);
            FileOutputStream out;
            try {
                out = new FileOutputStream(dest);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            copy(in, out);
            return dest.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            dest.delete();
            return path;
        }
    }

    /**
     * Absolute path of an already saved copy of fileName in the working folder, or "". Besides the
     * bare name it finds "<size>___<name>" (written by Download2Task and renameFile), but only
     * when the file is complete, i.e. its length equals the size prefix.
     */
    public static String getFiles(String fileName) {
        File dir = new File(getPath());
        File file = new File(dir, fileName);
        if (file.isFile()) {
            return file.getAbsolutePath();
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                int idx = name.indexOf("___");
                if (idx > 0 && name.substring(idx + 3).equals(fileName)
                        && name.substring(0, idx).equals(String.valueOf(f.length()))) {
                    return f.getAbsolutePath();
                }
            }
        }
        return "";
    }

    /**
     * Same lookup as getFiles (discussion attachments are saved by Download2Task as well).
     */
    public static String getFiles1(String fileName) {
        return getFiles(fileName);
    }

    /**
     * Renames a file just downloaded (by FTP) into the working folder to the name getFiles finds:
     * "<prefix><name>" (e.g. the version number), or "<size>___<name>" for an empty prefix.
     * Returns the new absolute path (the old one if renaming fails).
     */
    public static String renameFile(String fileName, String prefix) {
        File file = new File(getPath(), fileName);
        String newName = CommonUtil.isBlank(prefix) ? file.length() + "___" + fileName : prefix + fileName;
        File dest = new File(getPath(), newName);
        if (dest.exists()) {
            dest.delete();
        }
        if (file.renameTo(dest)) {
            return dest.getAbsolutePath();
        }
        return file.getAbsolutePath();
    }

    /** 文件或目录的总字节数 */
    public static long getFileSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFileSize(f);
            }
        }
        return size;
    }

    /** 文件大小的显示文本，如 "0k"、"12.5k"、"3.2M"、"1.1G" */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.#");
        if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "k";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }

    /** 目录下（含子目录）的文件个数 */
    public static long getlist(File dir) {
        long count = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                count += f.isDirectory() ? getlist(f) : 1;
            }
        }
        return count;
    }

    /** 清空目录（保留目录本身） */
    public static void delAllFile(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFile(f);
            }
        }
    }

    /** 删除文件或整个目录 */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        file.delete();
    }

    /** 删除目录下的文件（不含子目录） */
    public static void delFilesTxtName(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /** true if the url answers 200 within the timeout */
    public static boolean checkUrl(String url, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("HEAD");
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Writes a Retrofit download body to file, reporting progress after each chunk; the last call
     * has current == total. Returns false, with no file left, when there is no body or the read or
     * write fails.
     */
    public static boolean writeFile2Disk(Response<ResponseBody> response, File file, HttpCallBack httpCallBack) {
        ResponseBody body = response.body();
        if (body == null) {
            return false;
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        long total = body.contentLength();
        long current = 0;
        InputStream is = body.byteStream();
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                current += len;
                if (total > 0) {
                    httpCallBack.onLoading(current, total);
                }
            }
            os.flush();
            if (total <= 0) {
                httpCallBack.onLoading(current, current);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return false;
        } finally {
            try {
                is.close();
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Closes a stream that may not have been opened; a failure to close is only printed. */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** 读取本地图片，失败返回 null */
    public static Bitmap getLoacalBitmap(String path) {
        try {
            FileInputStream fis = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
