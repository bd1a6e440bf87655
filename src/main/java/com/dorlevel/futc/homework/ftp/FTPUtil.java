/*
 * Runs FTP transfers for callers and turns the status strings of FTP's download listener, or the
 * boolean of an upload, into ResultListener calls. down, down1 and upload start a new thread and
 * return at once, so their listener calls arrive on that worker thread; upload_out does the same
 * work on the caller's thread. Downloads go through FTP.downloadSingleFile and return the FTP
 * instance so the caller can call stopSelf on it. Uploads go through FtpUtils.uploadFile.
 */
package com.dorlevel.futc.homework.ftp;

import java.io.File;

/**
 * FTP上传下载工具
 */
public class FTPUtil {

    /**
     * 在后台线程下载单个文件
     *
     * @param path 本地目录
     * @param name 文件名
     * @return 执行下载的FTP对象，可用于终止下载
     */
    public static FTP down(final String path, final String name, final FTP.ResultListener listener){
        final FTP ftp =new FTP();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The remote file is /name, and a separator is added to path because
                    // downloadSingleFile joins the directory and the name directly.
                    ftp.downloadSingleFile("/" + name, path + "/", name, new FTP.DownLoadProgressListener() {
                        @Override
                        public void onDownLoadProgress(String currentStep, long downProcess, File file) {
                            // Success becomes onResult(true) and progress becomes onProcess. The
                            // connect and disconnect steps are ignored, and every other step
                            // (connect failure, missing file, failed download) becomes
                            // onResult(false).
                            if (currentStep.equals("ftp文件下载成功")) {
                                listener.onResult(true);
                            }else if(currentStep.equals("ftp文件正在下载")){
                                listener.onProcess(downProcess);
                            }else if(!currentStep.equals("ftp连接成功") && !currentStep.equals("ftp断开连接")){
                                listener.onResult(false);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A thrown error, such as an I/O failure in mid-transfer, also reports false.
                    listener.onResult(false);
                    e.printStackTrace();
                }
            }
        }).start();
        // Returned before the thread finishes, so calling stopSelf on it can end the copy loop
        // early.
        return ftp;
    }

    public static FTP down1(final String path, final String name, final String pushid, final FTP.ResultListener listener){
        final FTP ftp =new FTP();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The remote file lives under /tuiping/, and path is used unchanged, so it
                    // must already end with a separator. On success, path+name and the given
                    // pushid are passed back.
                    ftp.downloadSingleFile("/tuiping/" + name, path, name, new FTP.DownLoadProgressListener() {
                        @Override
                        public void onDownLoadProgress(String currentStep, long downProcess, File file) {
                            if (currentStep.equals("ftp文件下载成功")) {
                                listener.onResult(true ,path+name, pushid);
                            }else if(currentStep.equals("ftp文件正在下载")){
                                listener.onProcess(downProcess);
                            }else if(!currentStep.equals("ftp连接成功") && !currentStep.equals("ftp断开连接")){
                                // Failures carry empty strings for both the file name and the id.
                                listener.onResult(false ,"", "");
                            }
                        }
                    });
                } catch (Exception e) {
                    listener.onResult(false ,"", "");
                    e.printStackTrace();
                }
            }
        }).start();
        return ftp;
    }


    /**
     * 在后台线程上传单个文件
     *
     * @param path 远程目录
     * @param name 本地文件路径
     */
    public static void upload(final String path, final String name, final FTP.ResultListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // file only supplies the bare name used as the remote file name; name itself is
                // passed as the local path.
                File file = new File(name);
                try {
                    FtpUtils ftpUtils = new FtpUtils();
                    boolean isSueecss = ftpUtils.uploadFile(path,name,file.getName());
                    if (isSueecss) {
                        listener.onResult(true);
                    }else {
                        listener.onResult(false);
                    }
                } catch (Exception e) {
                    listener.onResult(false);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 在当前线程上传单个文件
     *
     * @param path 远程目录
     * @param name 本地文件路径
     */
    public static void upload_out(final String path, final String name, final FTP.ResultListener listener){
                // This works like upload but blocks: the listener has already been called by the
                // time this returns.
                File file = new File(name);
                try {
                    FtpUtils ftpUtils = new FtpUtils();
                    boolean isSueecss = ftpUtils.uploadFile(path , name, file.getName());
                    if (isSueecss) {
                        listener.onResult(true);
                    }else {
                        listener.onResult(false);
                    }
                } catch (Exception e) {
                    listener.onResult(false);
                    e.printStackTrace();
                }
    }
}
