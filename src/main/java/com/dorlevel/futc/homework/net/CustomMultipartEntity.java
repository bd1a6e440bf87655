/*
 * Extends Apache HttpMime's MultipartEntity so that writing the entity reports progress. writeTo
 * wraps the target stream in a CountingOutputStream. That stream forwards each write to the real
 * stream and then passes the running byte total to the ProgressListener. Each of the three
 * constructors matches a parent constructor and stores the listener.
 */
package com.dorlevel.futc.homework.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity{
	private final ProgressListener listener;
	public CustomMultipartEntity(final ProgressListener listener){
		super();
		this.listener = listener;
	}
	
	public CustomMultipartEntity(final HttpMultipartMode mode,final ProgressListener listener){
		super(mode);
		this.listener = listener;
	}
	
	public CustomMultipartEntity(final HttpMultipartMode mode, 
			 final String boundary, final Charset charset, final ProgressListener listener){
		super(mode, boundary, charset);
		this.listener = listener;
	}

	public void writeTo(final OutputStream outState) throws IOException{
		super.writeTo(new CountingOutputStream(outState, this.listener));
	}
	
	
	public static interface ProgressListener {
        void transferred(long num);
    }
 
    public static class CountingOutputStream extends FilterOutputStream {
 
        private final ProgressListener listener;
        /**
         * Bytes written so far through this stream; starts at 0 and only grows.
         */
        private long transferred;
 
        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }
 
        /**
         * Overridden so a block passes through in one call and is counted as len.
         * FilterOutputStream's inherited version would send it byte by byte through write(int).
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            // The listener is called with no null check, so a non-null listener is required.
            this.listener.transferred(this.transferred);
        }
 
        public void write(int b) throws IOException {
        	out.write(b);
        	this.transferred ++;
        	this.listener.transferred(this.transferred);
        }    
}
}
