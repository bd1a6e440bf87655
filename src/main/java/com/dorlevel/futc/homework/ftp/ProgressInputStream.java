/*
 * Wraps another stream and counts bytes as they are read. It turns the count into a whole-number
 * percentage of the file's length and calls the listener only when that percentage changes. close
 * and available pass straight through to the wrapped stream.
 */
package com.dorlevel.futc.homework.ftp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传用的输入流：按读出的字节数向监听器报告进度（百分比，每变化一次报告一次）。
 */
public class ProgressInputStream extends InputStream {
    private final InputStream in;
    private final FTP.UploadProgressListener listener;
    private final File file;
    /**
     * File length at construction, at least 1, so an empty file does not cause division by zero.
     */
    private final long step;
    private long readSize = 0;
    private long process = 0;

    public ProgressInputStream(InputStream in, FTP.UploadProgressListener listener, File file) {
        this.in = in;
        this.listener = listener;
        this.file = file;
        this.step = Math.max(file.length(), 1);
    }

    @Override
    public int read() throws IOException {
        int c = in.read();
        if (c != -1) {
            progress(1);
        }
        return c;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int c = in.read(b, off, len);
        // Only positive counts are progress; -1 at end of stream and 0 add nothing.
        if (c > 0) {
            progress(c);
        }
        return c;
    }

    private void progress(int n) {
        readSize += n;
        // Integer division: 512 bytes of a 2048-byte file give 25, and later reads that leave the
        // value at 25 send no callback.
        long now = readSize * 100 / step;
        if (now != process) {
            process = now;
            if (listener != null) {
                listener.onUploadProgress("ftp文件正在上传", process, file);
            }
        }
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
