/*
 * Holds one request's settings: method, charset, URLs, form fields and an attached ThreadImage.
 * putMultipartData writes these as a multipart body, using the fixed boundary "##-FUTC-CLIENT-##".
 * It writes one text part per map entry. When map's "type" value parses to a positive number, it
 * then writes a file part read from list.filePath. It ends with the closing boundary and a flush.
 * The file part's Content-Type follows type: 1 is JPEG, 2 is MPEG-4 video and 3 is audio.
 */
package com.dorlevel.futc.homework.net;

import com.dorlevel.futc.homework.model.ThreadImage;
import com.dorlevel.futc.homework.uitl.CommonUtil;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ClientParams implements Serializable {

	public static final String HTTP_UTF = "utf-8";
	public static final String HTTP_GB = "gb2312";

	public String http_method = "POST";
	public String http_grammar = HTTP_UTF;
	public String params = "";
	public String schoolUrl = "";
	public String url = "";
	public Map<String, String> map = new HashMap<String, String>();
	public ThreadImage list = new ThreadImage();
	public int key = 0;

	public void putMultipartData(OutputStream os) throws Exception, Error{
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			sb.append("--##-FUTC-CLIENT-##\r\n");
			sb.append("Content-Disposition:form-data;name=\"" + key
					+ "\"\r\n\r\n");
			// A null map value is written as the text "null".
			sb.append(map.get(key) + "\r\n");
		}
		String a = sb.toString();
		CommonUtil.log(ClientParams.class, "a:" + a);
		// The text parts are always encoded as UTF-8, whatever http_grammar holds.
		os.write(sb.toString().getBytes(HTTP_UTF));

		int type = 0;
		try {
			// A missing or non-numeric "type" throws, which is caught here, so type stays 0 and no
			// file part is written.
			type = Integer.valueOf(map.get("type"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (type > 0) {
			os.write("--##-FUTC-CLIENT-##\r\n".getBytes(HTTP_UTF));
			os.write(("Content-Disposition:form-data;name=\"file\";filename=\""
					+ list.name + "\"\r\n").getBytes(HTTP_UTF));
			switch (type) {
			case 1:
				os.write("Content-Type:image/jpeg\r\n".getBytes(HTTP_UTF));
				break;
			case 2:
				os.write("Content-Type:video/mpeg4\r\n".getBytes(HTTP_UTF));
				break;
			case 3:
				os.write("Content-Type:audio/mp1\r\n".getBytes(HTTP_UTF));
				break;
			}

			os.write("\r\n".getBytes(HTTP_UTF));
			FileInputStream fis = new FileInputStream(list.filePath);
			try {
			// Copies the file in chunks of at most 1024 bytes, each sized by fis.available(). The
			// loop stops once a read returns 0 or less. An empty file gives a read size of 0, so
			// only the part headers are written.
			int len = fis.available();
			int size = 1024;
			int readSize = Math.min(len, size);
			byte[] b = new byte[readSize];
			int l = 0;
			l = fis.read(b, 0, readSize);
			CommonUtil.log(ClientParams.class, "Image length" + len);
			if (l > 0) {
				do {
					os.write(b, 0, readSize);
					readSize = Math.min(fis.available(), size);
					l = fis.read(b, 0, readSize);
				} while (l > 0);
			}
			} finally {
				fis.close();
			}
			os.write("\r\n".getBytes(HTTP_UTF));
		}

		os.write("--##-FUTC-CLIENT-##--\r\n\r\n".getBytes(HTTP_UTF));
		os.flush();
	}
}
