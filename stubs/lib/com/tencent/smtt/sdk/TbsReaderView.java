// Stand-in for Tencent TBS's com.tencent.smtt.sdk.TbsReaderView, the in-app document viewer. The
// TBS jars served on Maven Central (44xxx) throw "Current SDK not support TbsReaderView" from its
// constructor, so this class, compiled ahead of the jar on the class path, takes its place.
// It shows the documents Android can render itself: PDF pages (android.graphics.pdf.PdfRenderer)
// and plain text, one below the other in a scrolling column.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TbsReaderView extends FrameLayout {

    /** Told of reader events; this stand-in sends none. */
    public interface ReaderCallback {
        void onCallBackAction(Integer actionId, Object obj1, Object obj2);
    }

    private final LinearLayout pages;
    private PdfRenderer renderer;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        ScrollView scroll = new ScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** True when a file of this extension can be shown. */
    public boolean preOpen(String fileExt, boolean unused) {
        return "pdf".equalsIgnoreCase(fileExt) || "txt".equalsIgnoreCase(fileExt);
    }

    /** Shows the file named by "filePath" ("tempPath" is the real reader's scratch folder). */
    public void openFile(Bundle bundle) {
        onStop();
        pages.removeAllViews();
        File file = new File(bundle.getString("filePath", ""));
        try {
            if (file.getName().toLowerCase().endsWith(".pdf")) {
                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    PdfRenderer.Page page = renderer.openPage(i);
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    page.close();
                    ImageView iv = new ImageView(getContext());
                    iv.setAdjustViewBounds(true);
                    iv.setImageBitmap(bitmap);
                    pages.addView(iv);
                }
            } else {
                TextView tv = new TextView(getContext());
                tv.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                pages.addView(tv);
            }
        } catch (IOException | RuntimeException e) {
            Log.e("TbsReaderView", "cannot open " + file, e);
        }
    }

    /** Releases the open document. */
    public void onStop() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }
}
