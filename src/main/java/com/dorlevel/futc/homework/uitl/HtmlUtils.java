/*
 * Pulls image addresses out of HTML text with two regular expressions: one finds each img tag, the
 * second reads its src attribute.
 */
package com.dorlevel.futc.homework.uitl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML 文本工具。
 */
public class HtmlUtils {

    private static final Pattern IMG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * The three alternatives cover double-quoted, single-quoted and bare values; exactly one group
     * is set on a match, e.g. src='a.png' fills group 2.
     */
    private static final Pattern SRC = Pattern.compile(
            "\\bsrc\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);

    /**
     * 按出现顺序取出 html 中所有 &lt;img&gt; 的 src 值；html 为空时返回空列表。
     */
    public static List<String> getImgStr(String html) {
        List<String> list = new ArrayList<String>();
        if (html == null) {
            return list;
        }
        Matcher img = IMG.matcher(html);
        while (img.find()) {
            Matcher src = SRC.matcher(img.group());
            // A tag without src is skipped, and only the first src in a tag counts.
            if (src.find()) {
                String value = src.group(1) != null ? src.group(1)
                        : src.group(2) != null ? src.group(2) : src.group(3);
                list.add(value);
            }
        }
        return list;
    }
}
