/*
 * Runs a doodle screen made of a background image view, a TuyaView drawing surface and a palette
 * of colour and brush-size buttons. Every button click arrives in onClick. From there it starts
 * the gallery picker, hands a result to the host activity, posts undo, clear, eraser or pen
 * messages to the handler, switches palette panes, or picks an entry from the colour and size
 * lists that initColourButton builds. Pen colour and stroke width live in static fields of
 * TuyaView, so this fragment writes them directly and resets them in onDestroyView. A picked image
 * comes back through onActivityResult and is decoded by loadFromSdCard, while sendTuyaBitmap
 * writes a snapshot of the top frame layout to a JPEG file. The host must be an ExploreA when
 * Const.SHOWMENU is true and an ExploreActivity otherwise, because cancel and send cast to those
 * types.
 */
package com.dorlevel.futc.homework.paint;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.interclass.ExploreActivity;
import com.dorlevel.futc.homework.activitys.mylesson.ExploreA;
import com.dorlevel.futc.homework.paint.util.BigSize;
import com.dorlevel.futc.homework.paint.util.Colours;
import com.dorlevel.futc.homework.paint.view.TuyaView;
import com.dorlevel.futc.homework.prclient.Command;
import com.dorlevel.futc.homework.uitl.BitmapUtils;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦模块的fragment
 *
 */
public class TuyaFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private FrameLayout tuyaFrameLayout = null;
    private ImageView imageview_background;
    private TuyaView tuyaView;
    private Activity activity;
    //颜色选择器的按钮集合
    private List<Colours> colours = new ArrayList<>();
    /**
     * Brush-size entries, each holding a button, its id as tag and an offset that onClick and
     * USE_PAINT add to 10 to get the stroke width.
     */
    private List<BigSize> sizes = new ArrayList<>();
    /**
     * Only scratch references that initColourButton reuses while filling the two lists; nothing
     * reads them afterwards.
     */
    private Colours colour;
    private BigSize size;
    /**
     * These are the what values of messages that onClick posts and handler.handleMessage reads;
     * REDO_PATH clears strokes and background instead of redoing anything.
     */
    private static final int UNDO_PATH = 1;// 撤销路径
    private static final int REDO_PATH = 2;// 清空路径
    private static final int USE_ERASER = 3;// 使用橡皮
    private static final int USE_PAINT = 4;// 使用画笔

    /**
     * Between messages this counter is always 0, because the undo branch resets it as soon as it
     * reaches 1, so every undo with nothing left clears the background.
     */
    private int CANCLE_BACKGROUND_IMAGE = 0;// 撤销背景图次数

    private View scrollviewbig;
    private View scrollviewcolour;
    /**
     * The container of both palette panes; its visibility decides whether colourtag and bigtag may
     * switch panes, and the pen button toggles it.
     */
    private View linearlayout;
    /**
     * Position in sizes of the highlighted brush size, starting at 4; USE_PAINT reads it to
     * restore the width after the eraser has changed it.
     */
    private int index;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tuya_layout, container, false);

        // Cached for the host casts, toasts and managedQuery; it is only valid while the fragment
        // is attached.
        activity = getActivity();

        // 得到顶层布局
        tuyaFrameLayout = (FrameLayout) rootView.findViewById(R.id.tuya_layout);

        // 得到ImageView
        imageview_background = (ImageView) rootView.findViewById(R.id.imageview_background);

        // 得到TuyaView
        tuyaView = (TuyaView) rootView.findViewById(R.id.tuyaView);

        // 布局完成后按tuyaView的大小初始化
        tuyaView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so init runs only once; getWidth and
                        // getHeight return real sizes only after the first layout pass.
                        tuyaView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        // 调用初始化方法
                        tuyaView.init(tuyaView.getWidth(), tuyaView.getHeight());
                    }
                });

        // 颜色选择器
        scrollviewcolour = rootView.findViewById(R.id.scrollviewcolour);
        scrollviewbig = rootView.findViewById(R.id.scrollviewbig);
        linearlayout = rootView.findViewById(R.id.ScrollView01);

        rootView.findViewById(R.id.button_changebg).setOnClickListener(this);// 更换背景
        rootView.findViewById(R.id.button_undo).setOnClickListener(this);// 撤销
        rootView.findViewById(R.id.button_eraser).setOnClickListener(this);// 橡皮
        rootView.findViewById(R.id.button_pen).setOnClickListener(this);// 畫筆
        rootView.findViewById(R.id.colourtag).setOnClickListener(this);// 颜色
        rootView.findViewById(R.id.bigtag).setOnClickListener(this);// size
        rootView.findViewById(R.id.sendbutton).setOnClickListener(this);// 发送
        rootView.findViewById(R.id.savebutton).setOnClickListener(this);// 保存
        rootView.findViewById(R.id.del).setOnClickListener(this);// 清除
        // The cancel button is made visible here whatever its visibility in the layout.
        View cancle = rootView.findViewById(R.id.cancelbutton);
        cancle.setVisibility(View.VISIBLE);
        cancle.setOnClickListener(this);
        // Must run after rootView is assigned, because every palette button is looked up from it.
        initColourButton();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10 is the request code that button_changebg passes, and resultCode 0 is
        // Activity.RESULT_CANCELED, so a dismissed picker changes nothing.
        if (requestCode == 10) {
            if (resultCode == 0) {
                return;
            } else if (data == null) {
                return;
            } else {
                Uri photoUri = data.getData();
                if (photoUri == null) {
                    return;
                }
                String[] proj = {MediaStore.Images.Media.DATA};
                // Resolves the returned content URI to a file path through the DATA column; each
                // missing piece (cursor, column, first row, path) returns quietly, and these early
                // returns also skip the super call.
                Cursor actualimagecursor = activity.managedQuery(photoUri,
                        proj, null, null, null);
                if (actualimagecursor == null) {
                    return;
                }
                int actual_image_column_index = actualimagecursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst()) {
                    return;
                }
                String img_path = actualimagecursor
                        .getString(actual_image_column_index);
                if (img_path == null) {
                    return;
                }

                // Only an existing file is loaded; if loadFromSdCard returns null,
                // setImageBitmap(null) leaves only the default fill colour showing.
                File file = new File(img_path);
                if (file.exists()) {
                    Bitmap bm = loadFromSdCard(img_path);
                    // 先设置ImageView背景色
                    imageview_background.setBackgroundColor(defaultColor);
                    // 再设置ImageView图片
                    imageview_background.setImageBitmap(bm);
                }
            }

        }
        // Reached for other request codes and after the image branch completes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        // Each fixed button returns from its case; any other id falls through to the colour and
        // size lookups below.
        switch (v.getId()) {
            case R.id.button_changebg: {
                // 获取外部存储照片
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // The chosen image comes back in onActivityResult under the same code 10.
                startActivityForResult(intent, 10);
                return;
            }
            case R.id.cancelbutton: {
                // Cancel hands the host an empty path, whereas send hands it the saved file path;
                // the flag picks which host class to cast to.
                if (Const.SHOWMENU) {
                    ((ExploreA) activity).result("");
                } else {
                    ((ExploreActivity) activity).result("");
                }
                return;
            }

            case R.id.savebutton: {
                sendTuyaBitmap(1);
                return;
            }
            case R.id.sendbutton: {
                sendTuyaBitmap(2);
                return;
            }
            case R.id.button_undo: {
                // Posting defers the work to handleMessage on the handler's looper, so it runs
                // after this click returns.
                handler.sendMessage(handler.obtainMessage(UNDO_PATH));
                return;
            }
            case R.id.del: {
                handler.sendMessage(handler.obtainMessage(REDO_PATH));
                return;
            }
            case R.id.button_eraser: {
                handler.sendMessage(handler.obtainMessage(USE_ERASER));
                return;
            }
            case R.id.button_pen: {
                handler.sendMessage(handler.obtainMessage(USE_PAINT));
                return;
            }
            case R.id.colourtag: {
                // Panes switch only while the palette container is visible; with it hidden the tap
                // does nothing.
                if (linearlayout.getVisibility() == View.VISIBLE) {
                    scrollviewcolour.setVisibility(View.VISIBLE);
                    scrollviewbig.setVisibility(View.GONE);
                }
                return;
            }
            case R.id.bigtag: {
                if (linearlayout.getVisibility() == View.VISIBLE) {
                    scrollviewcolour.setVisibility(View.GONE);
                    scrollviewbig.setVisibility(View.VISIBLE);
                }
                return;
            }


        }

        //颜色
        int selected = -1;
        // Ids are compared against every colour tag; if none matches, selected stays -1 and the
        // size loop runs next, while a match returns before sizes are checked.
        for (int i = 0, size = colours.size(); i < size; i++) {
            if (v.getId() == colours.get(i).tag) {
                selected = i;
            }
        }
        if (selected != -1) {
            for (int z = 0, size = colours.size(); z < size; z++) {
                // All highlights are hidden before the chosen one is shown, because USE_PAINT
                // later takes the pen colour from whichever highlight is visible.
                colours.get(z).buttonbg.setVisibility(View.INVISIBLE);
            }
            colours.get(selected).buttonbg.setVisibility(View.VISIBLE);
            // Each name is six hex digits, and the "#" prefix puts it in the form Color.parseColor
            // accepts.
            TuyaView.color = Color.parseColor("#" + colours.get(selected).name);
            return;
        }
        //画笔大小
        for (int i = 0, size = sizes.size(); i < size; i++) {
            if (v.getId() == sizes.get(i).tag) {
                selected = i;
            }
        }
        if (selected != -1) {
            for (int z = 0, size = sizes.size(); z < size; z++) {
                sizes.get(z).button.setBackgroundResource(0);
            }
            sizes.get(selected).button.setBackgroundResource(R.drawable.tuya_brushsizeselectedbg);
            // Width is offset plus 10: sizebutton02 with offset 10 gives 20, and sizebutton06 with
            // offset -10 gives 0.
            TuyaView.srokeWidth = sizes.get(selected).name + 10;
            index = selected;
        }
    }


    /**
     * 发送或保存或涂鸦截图
     */
    private void sendTuyaBitmap(int type) {
        // 获取涂鸦截图
        if (!tuyaFrameLayout.isDrawingCacheEnabled()) {
            tuyaFrameLayout.setDrawingCacheEnabled(true);
            tuyaFrameLayout.buildDrawingCache();
        }
        // A null result from PicZoom falls to the last else and shows the send-failure toast.
        Bitmap bitmap = CommonUtil.PicZoom(tuyaFrameLayout.getDrawingCache());
        if (bitmap != null) {
            // Writing happens only when external storage reports MEDIA_MOUNTED; otherwise a toast
            // asks for a storage card.
            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                // 生成图片文件
                String path = FileUtil.getPath();
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The file is named by the current time in milliseconds inside the folder
                // FileUtil.getPath returns, which is created first if absent.
                String  filePath=path + "/"
                        + System.currentTimeMillis() + ".jpg";
                try {
                    // The inner finally closes the stream even if compress or flush throws. An
                    // IOException from opening, writing or closing lands in the catch, shows the
                    // failure toast and skips the type handling.
                    FileOutputStream fos = new FileOutputStream(new File(filePath));
                    try {
                        // JPEG at quality 100; the format stores no alpha channel.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // Type 1 (save) only toasts, type 2 (send) passes the file path to the host,
                    // and any other value just leaves the file written.
                    switch (type) {
                        case 1:
                            CommonUtil.showToast(activity, "保存成功");
                            break;
                        case 2:
                            if (Const.SHOWMENU) {
                                ((ExploreA) activity).result(filePath);
                            } else {
                                ((ExploreActivity) activity).result(filePath);
                            }
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonUtil.showToast(activity, "保存失败，请重试！");
                }

            } else {
                CommonUtil.showToast(activity, "请插入存储卡！");
            }

        } else {
            CommonUtil.showToast(activity, "未能发送图片，请重试！");
        }

    }

    /**
     * 从存储卡读取图片
     */
    private Bitmap loadFromSdCard(String imagePath) {
        File file = new File(imagePath);
        try {
            // Decoding options come from BitmapUtils.sampledToFit, sized from the background
            // view's current width and height.
            BitmapFactory.Options opts = BitmapUtils.sampledToFit(imagePath, imageview_background.getWidth(),
                    imageview_background.getHeight());
            FileInputStream fis = new FileInputStream(file);
            Bitmap bitmap;
            try {
                // The stream is closed in finally; a failure to close is only logged and does not
                // change the result.
                bitmap = BitmapFactory.decodeStream(fis, null, opts);
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // decodeStream returns null for undecodable data, and the method then returns null, as
            // it also does for a missing file.
            if (bitmap != null) {
                return bitmap;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 初始化颜色和画笔大小按钮
     */
    private void initColourButton() {
        //颜色初始化
        colour = new Colours();
        // Each colour entry pairs a button, its highlight image, a hex colour name and the button
        // id used as tag for matching in onClick.
        colour.button = (Button) rootView.findViewById(R.id.button01);
        colour.buttonbg = (ImageView) rootView.findViewById(R.id.imageview01);
        colour.name = "140c09";
        colour.tag = R.id.button01;
        colours.add(colour);

        colour = new Colours();
        colour.button = (Button) rootView.findViewById(R.id.button02);
        colour.buttonbg = (ImageView) rootView.findViewById(R.id.imageview02);
        colour.name = "fe0000";
        colour.tag = R.id.button02;
        colours.add(colour);

        colour = new Colours();
        colour.button = (Button) rootView.findViewById(R.id.button03);
        colour.buttonbg = (ImageView) rootView.findViewById(R.id.imageview03);
        colour.name = "ff00ea";
        colour.tag = R.id.button03;
        colours.add(colour);

        colour = new Colours();
        colour.button = (Button) rootView.findViewById(R.id.button04);
        colour.buttonbg = (ImageView) rootView.findViewById(R.id.imageview04);
        colour.name = "011eff";
        colour.tag = R.id.button04;
        colours.add(colour);

        colour = new Colours();
        colour.button = (Button) rootView.findViewById(R.id.button05);
        colour.buttonbg = (ImageView) rootView.findViewById(R.id.imageview05);
        colour.name = "00ccff";
        colour.tag = R.id.button05;
        colours.add(colour);

        colour = new Colours();
        colour.button = (Button) rootView.findViewById(R.id.button06);
        colour.buttonbg = (ImageView) rootView.findViewById(R.id.imageview06);
        colour.name = "00641c";
        colour.tag = R.id.button06;
        colours.add(colour);

        colour = new Colours();
        colour.button = (Button) rootView.findViewById(R.id.button07);
        colour.buttonbg = (ImageView) rootView.findViewById(R.id.imageview07);
        colour.name = "9bff69";
        colour.tag = R.id.button07;
        colours.add(colour);

        colour = new Colours();
        colour.button = (Button) rootView.findViewById(R.id.button08);
        colour.buttonbg = (ImageView) rootView.findViewById(R.id.imageview08);
        colour.name = "f0ff00";
        colour.tag = R.id.button08;
        colours.add(colour);

        colour = new Colours();
        colour.button = (Button) rootView.findViewById(R.id.button09);
        colour.buttonbg = (ImageView) rootView.findViewById(R.id.imageview09);
        colour.name = "ff9c00";
        colour.tag = R.id.button09;
        colours.add(colour);

        colour = new Colours();
        colour.button = (Button) rootView.findViewById(R.id.button10);
        colour.buttonbg = (ImageView) rootView.findViewById(R.id.imageview10);
        colour.name = "ff5090";
        colour.tag = R.id.button10;
        colours.add(colour);

        colour = new Colours();
        colour.button = (Button) rootView.findViewById(R.id.button11);
        colour.buttonbg = (ImageView) rootView.findViewById(R.id.imageview11);
        colour.name = "9e9e9e";
        colour.tag = R.id.button11;
        colours.add(colour);

        colour = new Colours();
        colour.button = (Button) rootView.findViewById(R.id.button12);
        colour.buttonbg = (ImageView) rootView.findViewById(R.id.imageview12);
        colour.name = "f5f5f5";
        colour.tag = R.id.button12;
        colours.add(colour);

        // Every colour button gets this fragment as click listener and starts with its highlight
        // hidden.
        for (int i = 0, size = colours.size(); i < size; i++) {
            colours.get(i).button.setOnClickListener(this);
            colours.get(i).buttonbg.setVisibility(View.INVISIBLE);
        }
        // Entry 1 starts highlighted; its name fe0000 is the colour onDestroyView restores, so the
        // highlight and the reset pen colour agree.
        colours.get(1).buttonbg.setVisibility(View.VISIBLE);

        //画笔大小
        size = new BigSize();
        size.button = (Button) rootView.findViewById(R.id.sizebutton01);
        // Offsets for the six entries give widths 25, 20, 15, 10, 5 and 0 once 10 is added.
        size.name = 15;
        size.tag = R.id.sizebutton01;
        sizes.add(size);

        size = new BigSize();
        size.button = (Button) rootView.findViewById(R.id.sizebutton02);
        size.name = 10;
        size.tag = R.id.sizebutton02;
        sizes.add(size);

        size = new BigSize();
        size.button = (Button) rootView.findViewById(R.id.sizebutton03);
        size.name = 5;
        size.tag = R.id.sizebutton03;
        sizes.add(size);

        size = new BigSize();
        size.button = (Button) rootView.findViewById(R.id.sizebutton04);
        size.name = 0;
        size.tag = R.id.sizebutton04;
        sizes.add(size);

        size = new BigSize();
        size.button = (Button) rootView.findViewById(R.id.sizebutton05);
        size.name = -5;
        size.tag = R.id.sizebutton05;
        sizes.add(size);

        size = new BigSize();
        size.button = (Button) rootView.findViewById(R.id.sizebutton06);
        size.name = -10;
        size.tag = R.id.sizebutton06;
        sizes.add(size);

        for (int i = 0, size = sizes.size(); i < size; i++) {
            sizes.get(i).button.setOnClickListener(this);
            sizes.get(i).button.setBackgroundResource(0);
        }
        // Entry 4 (offset -5, width 5) starts selected, which matches the width 5 that the eraser
        // and onDestroyView set.
        sizes.get(4).button.setBackgroundResource(R.drawable.tuya_brushsizeselectedbg);
        index = 4;
    }

    /**
     * Used both as the background view's fill and as the eraser colour, so erased strokes take on
     * the background colour.
     */
    private final int defaultColor = Color.parseColor("#f2f2f2");
    /**
     * Built without a Looper argument, so it is bound to the thread that creates the fragment and
     * handles messages there in posting order.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UNDO_PATH://撤销涂鸦
                    // A negative result from undo() sends the tap on to the background: the
                    // counter rises to 1, case 1 clears the image and fill, and the counter drops
                    // back to 0.
                    if (tuyaView.undo() < 0) {
                        // 循环撤销背景图
                        CANCLE_BACKGROUND_IMAGE++;
                        switch (CANCLE_BACKGROUND_IMAGE) {
                            case 1:
                                // 先设置ImageView背景色,再设置ImageView图片
                                imageview_background.setBackgroundColor(defaultColor);
                                imageview_background.setImageBitmap(null);
                                CANCLE_BACKGROUND_IMAGE = 0;
                                return;
                        }
                    }
                    break;
                case REDO_PATH://清空涂鸦
                    // 清空涂鸦
                    tuyaView.clear();
                    // 先设置ImageView背景色,再设置ImageView图片为空
                    imageview_background.setBackgroundColor(defaultColor);
                    // Clearing resets strokes, background image and fill, and the undo counter
                    // together.
                    imageview_background.setImageBitmap(null);
                    CANCLE_BACKGROUND_IMAGE = 0;
                    break;
                case USE_PAINT:
                    // Pen toggles the palette container. When it opens, the colour pane shows, the
                    // width is rebuilt from index (index 4 gives -5 + 10 = 5) and the colour is
                    // taken from the visible highlight, undoing the eraser's values.
                    if (linearlayout.getVisibility() == View.GONE) {
                        linearlayout.setVisibility(View.VISIBLE);
                        scrollviewcolour.setVisibility(View.VISIBLE);
                        scrollviewbig.setVisibility(View.GONE);
                        //画笔
                        TuyaView.srokeWidth = sizes.get(index).name + 10;
                        for (int i = 0, size = colours.size(); i < size; i++) {
                            if (colours.get(i).buttonbg.getVisibility() == View.VISIBLE) {
                                TuyaView.color = Color.parseColor("#" + colours.get(i).name);
                                break;
                            }
                        }
                    } else {
                        linearlayout.setVisibility(View.GONE);
                    }
                    break;
                case USE_ERASER:
                    // Eraser hides the palette if open and draws in defaultColor at width 5.
                    if (linearlayout.getVisibility() == View.VISIBLE) {
                        linearlayout.setVisibility(View.GONE);
                    }
                    //橡皮
                    TuyaView.color = defaultColor;
                    TuyaView.srokeWidth = 5;
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Only in the non-menu mode is the current activity stored on Command.sThread_UpImage.
        if (!Const.SHOWMENU) {
            Command.sThread_UpImage.mScreenActivity = getActivity();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //还原成默认的画笔宽、颜色
        TuyaView.color = Color.parseColor("#fe0000");
        TuyaView.srokeWidth = 5;
        tuyaView.freemem();
    }
}
