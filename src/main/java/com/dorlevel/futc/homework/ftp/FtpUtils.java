/*
 * Uploads and downloads single files over FTP through one Apache Commons Net FTPClient held by
 * each instance. Each public transfer connects on demand through initFTPSetting, then switches to
 * passive binary mode and moves the file. It then logs out and disconnects, so every call works in
 * its own session. The type field is state shared between uploadFile and its recursive retry and
 * limits that retry to one. Progress and stack traces go to LogUtil.saveFtp and CommonUtil.log.
 */
package com.dorlevel.futc.homework.ftp;

import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.LogUtil;
import com.dorlevel.futc.homework.uitl.ShareData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUtils {
    /**
     * The platform separator, used only to build the local save path in downloadFile, not remote
     * paths.
     */
    private static final String dirChar = File.separator;
    private final String tag = "FTP Log";
    private FTPClient ftpClient = null;

    /**
     * Retry state for uploadFile: 1 is the normal start, 2 is set after a first exception to force
     * a reconnect on the retry, and 3 marks a reconnect in progress so a second exception ends
     * with false instead of retrying again.
     */
    private int type = 1;

    //ftp 连接初始化
    FtpUtils() {
        // The client is created once and reused; connect and disconnect happen per transfer, so it
        // is never null after construction.
        ftpClient = new FTPClient();
    }

    // 初始化ftp服务器
    private boolean initFTPSetting() {
        // The host comes from shared settings under socket_host, with a fallback default; the port
        // is fixed at 21.
        String ip = ShareData.getShareStringData("socket_host", "192.168.2.110");
        try {
            ftpClient.setDataTimeout(1 * 60 * 1000);// 设置传输超时时间为1分钟
            ftpClient.setConnectTimeout(12 * 1000);// 连接超时为12秒
            ftpClient.connect(ip, 21);/**建立ftp连接 */
            ftpClient.login("FTP_USER", "FTP_PASSWORD");/**登录ftp服务器 */

            // This reply code is from the login command. A reply outside the 2xx range
            // disconnects, so the next call's isConnected check reconnects from scratch.
            int reply = ftpClient.getReplyCode(); // 是否成功登录服务器
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                CommonUtil.log(FtpUtils.class, "ftp服务器连接失败");
                return false;
            } else {
                CommonUtil.log(FtpUtils.class, "ftp服务器连接成功");
                return true;
            }
        } catch (SocketException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 向Ftp服务器上传文件

    /**
     * @param path       目标路径
     * @param localFile  本地路径
     * @param remoteFile 目标名称
     * @return 是否成功
     */
    public boolean uploadFile(String path, String localFile, String remoteFile) {
        boolean isSuccess = false;// 上传结果
        if (ftpClient == null) {
            LogUtil.saveFtp("上传操作----ftp对象为空----常量:" + type);
            return false;
        } else if (!ftpClient.isConnected() || type == 2) {
            LogUtil.saveFtp("上传操作----对ftp进行初始化连接----常量:" + type);
            type = 3;
            if (!initFTPSetting()) {
                type = 1;
                LogUtil.saveFtp("上传操作----对ftp初始化连接，结果：失败----常量:" + type);
                return false;
            } else {
                LogUtil.saveFtp("上传操作----对ftp初始化连接，结果：成功----常量:" + type);
            }
        }
        FileInputStream in = null;
        try {

            LogUtil.saveFtp("ftp开始上传数据---设置存储路径----常量:" + type);
            // makeDirectory returns false when the directory already exists; that is not treated
            // as an error, and changeWorkingDirectory then selects it.
            ftpClient.makeDirectory(path);// 在ftp中重建工作目录
            ftpClient.changeWorkingDirectory(path);// 改变ftp上传工作目录
            LogUtil.saveFtp("ftp开始上传数据---设置上传文件需要的一些基本信息----常量:" + type);

            ftpClient.setBufferSize(1024);// 设置缓冲区
            ftpClient.setControlEncoding("UTF-8");// 编码
            ftpClient.enterLocalPassiveMode(); // 本地被动模式
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);// 设置文件传输的类型为二进制文件

            LogUtil.saveFtp("上传操作----ftp开始上传数据---文件上传----常量:" + type);
            in = new FileInputStream(localFile);
            // A false result here means the server refused the store; it is returned as is and
            // does not trigger the retry, which only exceptions do.
            isSuccess = ftpClient.storeFile(remoteFile, in);// 将文件上传至ftp服务器工作目录下
            CommonUtil.log(FtpUtils.class, "tag:" + tag);
            LogUtil.saveFtp("ftp上传完成-----关闭文件流----常量:" + type);
            in.close();

            LogUtil.saveFtp("ftp上传完成-----退出登陆FTP，关闭ftp对象的连接----常量:" + type);
            ftpClient.logout();
            ftpClient.disconnect();// 关闭ftp的连接
        } catch (Exception e) {
            e.printStackTrace();

            LogUtil.saveFtp("ftp上传过程中抛异常----" + formatStackTrace(e) + "---常量:" + type);
            // Example: the first call throws with type 1, so type becomes 2 and uploadFile
            // recurses. The retry reconnects with type 3. If it throws again, type goes back to 1
            // and false is returned.
            if (type == 1) {// 异常重连
                type = 2;
                isSuccess = uploadFile(path, localFile, remoteFile);
            } else {
                type = 1;
                isSuccess = false;
            }
        } finally {
            // This runs after any retry as well; the nested call has already closed its own stream
            // and connection.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (IOException e) {

                }
            }
        }

        // Reset so the next upload starts with a retry available.
        type = 1;
        LogUtil.saveFtp("上传操作----ftp上传完成 ，上传结果：" + isSuccess);
        CommonUtil.log(FtpUtils.class, "ftp上传:成功与否：" + isSuccess);
        return isSuccess;
    }

    //从Ftp服务器下载文件
    public boolean downloadFile(String dnFileName, String savePath) {
        boolean success = false;
        if (ftpClient == null) {
            LogUtil.saveFtp("下载操作----ftp对象为空");
            return false;
        }

        // Unlike upload, there is no retry state here; an exception during download simply yields
        // false.
        if (!ftpClient.isConnected()) {
            LogUtil.saveFtp("下载操作----ftp对象没有连接---对其初始化连接");

            if (!initFTPSetting()) {
                CommonUtil.log(FtpUtils.class, "ftp下载:连接失败");
                LogUtil.saveFtp("下载操作----对ftp初始化连接，结果：失败");
                return false;
            } else {
                LogUtil.saveFtp("下载操作----对ftp初始化连接，结果：成功");
            }
        }

        OutputStream outStream = null;
        File file = null;
        try {
            LogUtil.saveFtp("连接成功开始下载操作----设置下载文件需要的一些基本信息");
            ftpClient.setControlEncoding("UTF-8");
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

            //判断文件是否存在
            FTPFile[] files = ftpClient.listFiles(dnFileName);
            LogUtil.saveFtp("-连接成功开始下载操作----文件上传是否有文件：" + (files.length > 0));
            if (files.length > 0) {
                // 创建保存文件夹
                File file_down_dn_path = new File(savePath);//下载文件路径
                if (!file_down_dn_path.exists()) {
                    // mkdir creates only the last path level, so savePath's parent must already
                    // exist.
                    file_down_dn_path.mkdir();
                }


                // 创建保存文件
                String DownFilePath = savePath + dirChar + dnFileName;//下载文件储存路径 = 下载路径+下载文件名
                LogUtil.saveFtp("连接成功开始下载操作----下载的文件名：" + DownFilePath);
                file = new File(DownFilePath);
                if (!file.exists()) {
                    file.createNewFile();
                }

                outStream = new FileOutputStream(file);
                // 下载文件
                success = ftpClient.retrieveFile(dnFileName, outStream);
                // A failed retrieve deletes the local file so no partial or empty file is left
                // behind.
                if (!success) {
                    file.delete();
                }
            }
            LogUtil.saveFtp("下载完成----退出登陆FTP，关闭ftpCLient的连接");
            ftpClient.logout();// 退出登录
            ftpClient.disconnect();//关闭ftpClient的连接
        } catch (Exception e) {
            // 下载失败，删除文件
            if (file != null && file.exists()) {
                file.delete();
            }

            String s = formatStackTrace(e);

            LogUtil.saveFtp("下载过程中抛异常：" + s);
            String dnException = e.getMessage();
            CommonUtil.log(FtpUtils.class, "dnException= " + dnException);

        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    CommonUtil.log(FtpUtils.class, "dn outstream close dn error");
                }
            }
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (IOException e) {

                }
            }
        }

        String dnResult = success ? "dnload file success!" : "dnload file failed!";
        CommonUtil.log(FtpUtils.class, "FTP info" + dnResult);
        LogUtil.saveFtp("ftp下载结果：" + success);
        CommonUtil.log(FtpUtils.class, "ftp下载:成功:" + success);
        return success;
    }


    /**
     * Turns an exception into one string for the FTP log, starting with its own printed trace.
     */
    private String formatStackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        Throwable cause = e.getCause();
        // Walks the cause chain until null, appending each cause's printed trace to the same
        // writer.
        while (cause!=null)
        {
            cause.printStackTrace(pw);
            cause=cause.getCause();
        }
        pw.close();
        return  sw.toString();
    }
}
