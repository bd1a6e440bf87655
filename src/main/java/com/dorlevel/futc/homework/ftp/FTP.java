/*
 * Wraps an Apache Commons Net FTPClient to upload, download and delete files, reporting each stage
 * to a listener as a status string. Upload, download and delete each open a connection through
 * openConnect, which logs in and sets passive binary mode, before touching remote files. Uploads
 * change into the given server directory and store each file under its bare name. Downloads copy
 * the remote stream in 1 KB chunks, report progress in hundredths of the remote size, and stop
 * early once stopSelf clears isRunning. One FTPClient per instance is reused for every connection.
 */
package com.dorlevel.futc.homework.ftp;

import com.dorlevel.futc.homework.uitl.ShareData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTP {
    /**
     * The host is read from ShareData under socket_host with a fallback, and every slash is
     * stripped so only a bare host reaches connect.
     */
    private String hostName = ShareData.getShareStringData("socket_host", "192.168.2.110").replace("/","");
    private int serverPort = 21;
    private String userName = "FTP_USER";
    private String password = "FTP_PASSWORD";

    /**
     * Only stopSelf writes this flag, and only to false. The download loop checks it after each
     * read, so once it is cleared every later download loop on this instance ends at once.
     */
    private boolean isRunning = true;

    private FTPClient ftpClient;

    public FTP() {
        this.ftpClient = new FTPClient();
        ftpClient.setDataTimeout(60000);       //设置传输超时时间为60秒
        ftpClient.setConnectTimeout(12000);     //连接超时为12秒
    }

    /**
     * 终止当前ftp操作
     */
    public void stopSelf() {
        isRunning = false;
    }

    /**
     * 上传文件
     *
     * @param file             需要上传的文件
     * @param remoteDir        上传到ftp服务器指定目录,如“/ftp/user”,仅支持单级目录,不支持“/ftp/user/info”
     * @param uploadListener 回调函数,用来反馈操作进度
     * @throws IOException
     */
    public void uploadSingleFile(File file, String remoteDir, UploadProgressListener uploadListener) throws IOException {
        uploadBeforeOperate(remoteDir, uploadListener);
        boolean flag;
        // The file argument tells the listener which upload the result is for; the size argument
        // is passed as 0 here.
        flag = uploadingSingle(file, uploadListener);
        if (flag) {
            uploadListener.onUploadProgress("ftp文件上传成功", 0, file);
        } else {
            uploadListener.onUploadProgress("ftp文件上传失败", 0, file);
        }
        uploadAfterOperate(uploadListener);
    }

    /**
     * 上传文件夹下的文件
     *
     * @param fileList         需要上传的文件列表
     * @param remoteDir        上传到ftp服务器指定目录,如“/ftp/user”,仅支持单级目录,不支持“/ftp/user/info”
     * @param uploadListener 回调函数,用来反馈操作进度
     * @throws IOException
     */
    public void uploadMultiFile(LinkedList<File> fileList, String remoteDir, UploadProgressListener uploadListener) throws IOException {
        uploadBeforeOperate(remoteDir, uploadListener);
        boolean flag;
        // Every file goes into the same remote directory. A false from storeFile is reported and
        // the loop moves on, while an IOException ends the whole batch.
        for (File file : fileList) {
            flag = uploadingSingle(file, uploadListener);
            if (flag) {
                uploadListener.onUploadProgress("ftp文件上传成功", 0, file);
            } else {
                uploadListener.onUploadProgress("ftp文件上传失败", 0, file);
            }
        }
        uploadAfterOperate(uploadListener);
    }

    /**
     * 上传单个文件.
     *
     * @param file             本地文件对象
     * @param uploadListener 文件进度等相关操作
     * @return true为成功,false为失败
     * @throws IOException
     */
    private boolean uploadingSingle(File file, UploadProgressListener uploadListener) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        ProgressInputStream pin = new ProgressInputStream(in, uploadListener, file);
        // storeFile writes under the bare file name into the working directory chosen in
        // uploadBeforeOperate. It returns false on a negative server reply rather than throwing.
        boolean flag = ftpClient.storeFile(file.getName(), pin);
        in.close();
        return flag;
    }

    private void uploadBeforeOperate(String remotePath, UploadProgressListener uploadListener) throws IOException {
        try {
            openConnect();
            uploadListener.onUploadProgress("ftp连接成功", 0, null);
        } catch (IOException e1) {
            e1.printStackTrace();
            uploadListener.onUploadProgress("ftp连接失败", 0, null);
            // Rethrowing means no upload step runs, and uploadAfterOperate is skipped as well.
            throw e1;
        }
        //设置上传目录
        ftpClient.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
        // The result of makeDirectory is ignored, so a directory that already exists does not stop
        // the upload.
        ftpClient.makeDirectory(remotePath);
        ftpClient.changeWorkingDirectory(remotePath);
    }

    private void uploadAfterOperate(UploadProgressListener uploadListener) throws IOException {
        closeConnect();
        uploadListener.onUploadProgress("ftp断开连接", 0, null);
    }

    /**
     * 描述：下载FTP文件
     *
     * @param remotel      远程文件路径
     * @param localPath    本地文件目录
     * @param remoteFileName 下载文件名称
     * @param downListener 监听器,用于获取当前下载进度
     * @throws Exception
     */
    public void downloadSingleFile(String remotel, String localPath, String remoteFileName, final DownLoadProgressListener downListener) throws Exception {
        // Any earlier local copy is removed before connecting. localPath must end with a
        // separator, because it is joined to the name directly.
        File delfileName = new File(localPath + remoteFileName);
        if (delfileName.exists()) {
            delfileName.delete();
        }
        try {
            openConnect();
            downListener.onDownLoadProgress("ftp连接成功", 0, null);
        } catch (IOException e1) {
            e1.printStackTrace();
            downListener.onDownLoadProgress("ftp连接失败", 0, null);
            // Unlike the upload path, a failed connection here is reported and returns without
            // throwing.
            return;
        }
        // An empty array means no match on the server; files[0] supplies the size used for
        // progress.
        FTPFile[] files = ftpClient.listFiles(remotel);
        if (files.length == 0) {
            downListener.onDownLoadProgress("ftp上文件不存在", 0, null);
            return;
        }
        File mkFile = new File(localPath);
        if (!mkFile.exists()) {
            mkFile.mkdirs();
        }
        localPath = localPath + remoteFileName;
        long lRemoteSize = files[0].getSize();
        File f = new File(localPath);
        // localSize is the length of an existing local file, or 0. It becomes the restart offset,
        // and the file is opened for append.
        long localSize;
        if (f.exists()) {
            localSize = f.length();
            if (localSize >= lRemoteSize) {
                //本地文件不小于远程文件，则删除本地文件
                File file = new File(localPath);
                file.delete();
            }
        } else {
            localSize = 0;
        }
        // One progress unit is 1/100 of the remote size, at least 1 byte. A 250,000-byte file
        // gives a step of 2500, so 10,000 downloaded bytes make nowProcess 4.
        long step = Math.max(lRemoteSize / 100, 1);		//下载文件进度记录,100为百分比
        long process = 0;
        long downloadedSize = 0;
        //断点续传
        OutputStream out = new FileOutputStream(f, true);
        ftpClient.setRestartOffset(localSize);  //移动文件指针至localSize
        InputStream in = ftpClient.retrieveFileStream(remotel);

        byte[] bytes = new byte[1024];
        int c;
        // read runs before isRunning is tested, so the loop exits either at end of stream or with
        // one chunk read but not written after stopSelf.
        while ((c = in.read(bytes)) != -1 && isRunning) {
            out.write(bytes, 0, c);
            downloadedSize += c;
            long nowProcess = downloadedSize / step;
            if (nowProcess != process) {
                // Only new values on a multiple of 5 are reported: with a step of 2500, unit 5 is
                // sent after 12,500 bytes, then 10, 15 and so on.
                if(nowProcess%5==0){
                    downListener.onDownLoadProgress("ftp文件正在下载", nowProcess, null);
                }
                process = nowProcess;
            }
        }
        out.flush();
        out.close();
        in.close();
        // completePendingCommand reads the server's final reply for the retrieve, and it must come
        // after the data stream is closed. On a negative reply the partial local file is deleted.
        if (ftpClient.completePendingCommand()) {
            downListener.onDownLoadProgress("ftp文件下载成功", 0, new File(localPath));
        } else {
            downListener.onDownLoadProgress("ftp文件下载失败", 0, null);
            if(f.exists()){
                f.delete();
            }
        }
        closeConnect();
        downListener.onDownLoadProgress("ftp断开连接", 0, null);
    }

    public void deleteSingleFile(String remoteName, DeleteFileProgressListener deleteFileProgressListener) throws Exception {
        try {
            openConnect();
            deleteFileProgressListener.onDeleteProgress("ftp连接成功");
        } catch (IOException e1) {
            e1.printStackTrace();
            deleteFileProgressListener.onDeleteProgress("ftp连接失败");
            return;
        }
        FTPFile[] files = ftpClient.listFiles(remoteName);
        if (files.length == 0) {
            deleteFileProgressListener.onDeleteProgress("ftp上文件不存在");
            return;
        }
        // A missing remote file was reported and returned on above; here the boolean from
        // deleteFile picks the message.
        boolean b = ftpClient.deleteFile(remoteName);
        if (b) {
            deleteFileProgressListener.onDeleteProgress("ftp文件删除成功");
        } else {
            deleteFileProgressListener.onDeleteProgress("ftp文件删除失败");
        }
        closeConnect();
        deleteFileProgressListener.onDeleteProgress("ftp断开连接");
    }

    /**
     * 连接ftp服务器
     *
     * @throws IOException
     */
    public void openConnect() throws IOException {
        //设置utf-8控制编码
        ftpClient.setControlEncoding("UTF-8");
        // The encoding is set before connect, so the control channel uses UTF-8 from the first
        // command.
        ftpClient.connect(hostName, serverPort);
        int reply = ftpClient.getReplyCode();
        // Connect and login each leave a reply code. Anything other than a 2xx reply disconnects
        // and throws with that code, so callers only go on with a logged-in session.
        if (!FTPReply.isPositiveCompletion(reply)) {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        } else {
            ftpClient.login(userName, password);
            reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                throw new IOException("connect fail: " + reply);
            } else {
                //按服务器系统类型配置，语言为中文
                FTPClientConfig conf = new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
                conf.setServerLanguageCode("zh");
                // The parser config is keyed by the first word of the system type, so a reply of
                // "UNIX Type: L8" selects UNIX.
                ftpClient.configure(conf);
                // 设置被动模式
                ftpClient.enterLocalPassiveMode();
                //设置以二进制方式传输
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            }
        }
    }

    /**
     * 关闭ftp连接
     *
     * @throws IOException
     */
    public void closeConnect() throws IOException {
        if (ftpClient != null) {
            ftpClient.logout();
            ftpClient.disconnect();
        }
    }

    public interface UploadProgressListener {
        void onUploadProgress(String currentStep, long uploadSize, File file);
    }

    public interface DownLoadProgressListener {
        /**
         * Within this class, downProcess is the progress unit while downloading and 0 otherwise,
         * and file is non-null only with the success step.
         */
        void onDownLoadProgress(String currentStep, long downProcess, File file);
    }

    public interface DeleteFileProgressListener {
        void onDeleteProgress(String currentStep);
    }
    /**
     * FTPUtil calls the one-argument onResult from down and upload, and the three-argument form
     * from down1.
     */
    public interface ResultListener{
        void onResult(boolean result);
        void onResult(boolean result, String fileName ,String ID);
        void onProcess(long process);

    }
}
