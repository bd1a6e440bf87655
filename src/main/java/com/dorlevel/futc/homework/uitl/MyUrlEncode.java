/*
 * Percent-encodes only spaces and non-ASCII characters, leaving every other ASCII character as it
 * is.
 */
package com.dorlevel.futc.homework.uitl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL 编码：只编码中文等非 ASCII 字符和空格，保留 URL 的结构字符（: / ? & = %）
 */
public class MyUrlEncode {

    public static String URLencoding(String url, String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == ' ') {
                sb.append("%20");
            } else if (c > 127) {
                // keeps a surrogate pair together
                int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
                sb.append(URLEncoder.encode(url.substring(i, end), charset));
                // Skips the low surrogate already encoded, since the loop adds one.
                i = end - 1;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
