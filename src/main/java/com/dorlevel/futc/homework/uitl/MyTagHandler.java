/*
 * An Html.TagHandler that, when called with an img tag, makes that image clickable. It takes the
 * source of the ImageSpan on the last character of the text built so far and lays an ImageClick
 * span over the same character. On a tap, ImageClick reads the source as "kind,value". Kinds 1 and
 * 2 pass the value to CommonUtil.video, and kind 3 opens a picture at the path
 * ImageCacheManager.getPathStr derives from the value.
 */
package com.dorlevel.futc.homework.uitl;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.dorlevel.futc.homework.imagecache.ImageCacheManager;

import org.xml.sax.XMLReader;

/**
 * 类注释：获取图片点击监听
 * <p>
 */
public class MyTagHandler implements Html.TagHandler {

    private Context context;

    public MyTagHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.toLowerCase().equals("img")) {
            // The image's character is expected to be the last one in output, so the range len-1
            // to len covers exactly that character.
            int len = output.length();
            ImageSpan[] images = output.getSpans(len - 1, len, ImageSpan.class);
            String imgurl = images[0].getSource();
            // The opening flag is not checked, so both the start and the end call for a tag reach
            // this code.
            output.setSpan(new ImageClick(context, imgurl), len - 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 图片点击监听
     */
    private class ImageClick extends ClickableSpan {

        private Context context;

        private String source;

        public ImageClick(Context context, String source) {
            this.context = context;
            this.source = source;
        }

        @Override
        public void onClick(View widget) {

            if (!CommonUtil.isBlank(source) && source.contains(",")) {
                // A limit of 2 splits only at the first comma, so "3,a,b" gives kind "3" and value
                // "a,b".
                String[] urls = source.split(",", 2);
                if (urls.length != 2 || CommonUtil.isBlank(urls[0])
                        || CommonUtil.isBlank(urls[1])) {
                    // A blank kind or value makes the tap do nothing, as does a source without a
                    // comma or a kind other than 1, 2 or 3.
                    return;
                }

                if ("1".equals(urls[0])) {
                    // Kinds 1 and 2 make the same call, both with the argument 2.
                    CommonUtil.video(urls[1], context, 2);
                } else if ("2".equals(urls[0])) {
                    CommonUtil.video(urls[1], context, 2);
                } else if ("3".equals(urls[0])) {
                    CommonUtil.pic(ImageCacheManager.getPathStr(urls[1]), context);
                }

            }
        }
    }

}
