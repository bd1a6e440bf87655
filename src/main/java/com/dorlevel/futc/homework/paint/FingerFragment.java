/*
 * Hosts a handwriting pad: each stroke finished on FingerView comes back through handler as a
 * bitmap. The stroke is scaled to the text line height and appended to FingerEditText as a
 * one-character image. The width list holds one entry per image, so delete, clear and cropping
 * stay in step with the text. Save and send take a snapshot of the edit text's drawing cache, crop
 * it by the cursor line in getCurrentCursorLine, scale it with CommonUtil.PicZoom and write a
 * JPEG; send then passes the file path to the host activity's result. Pen settings exist only
 * after FingerView's first global layout.
 */
package com.dorlevel.futc.homework.paint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.interclass.ExploreActivity;
import com.dorlevel.futc.homework.activitys.mylesson.ExploreA;
import com.dorlevel.futc.homework.paint.util.Colours;
import com.dorlevel.futc.homework.paint.view.FingerEditText;
import com.dorlevel.futc.homework.paint.view.FingerView;
import com.dorlevel.futc.homework.prclient.Command;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 手指绘制的Fragment
 */
public class FingerFragment extends Fragment implements View.OnClickListener{

    private FingerView fingerView  = null;
    private FingerEditText fingerEditText = null;
    private View linearlayout;
    /**
     * Display width, static so every instance shares it; used as the crop width when the cursor is
     * past the first line.
     */
    private static int mWidth;
    /**
     * FingerView's height after layout, the upper limit on a multi-line crop height.
     */
    private static int mHeight;
    private final static int RECEIVE_BITMAP_TO_UPDATE_ACTIVITY = 1;

    private ImageView colourbutton;
    private Colours colour;

    private View rootView;
    private Paint mPaint;

    private Activity activity;

    /**
     * Read once in onCreateView; every inserted image is scaled to this height.
     */
    private int editTextLineHeight;

    private int width = 0;
    private int height = 0;

    private List<Colours> colours = new ArrayList<Colours>();
    /**
     * One width per inserted image character, in insertion order; width() sums it to crop a
     * first-line capture.
     */
    private List<Integer> list = new ArrayList<Integer>();

    /**
     * A no-argument Handler is bound to the looper of the thread that builds the fragment;
     * FingerView gets it through setDataHandler and sends finished strokes with what
     * RECEIVE_BITMAP_TO_UPDATE_ACTIVITY and the bitmap under the key "bitmap".
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECEIVE_BITMAP_TO_UPDATE_ACTIVITY:
                    Bundle bundle = new Bundle();
                    // The fresh Bundle is replaced at once by the message's own data.
                    bundle = msg.getData();
                    Bitmap bitmap = bundle.getParcelable("bitmap");
                    // A message without a bitmap is ignored, so the text and list stay unchanged.
                    if (bitmap != null) {
                        //调整图片高度，以和行高一样
                        Bitmap zoomBitmap = PicZoom(bitmap, editTextLineHeight);
                        // The last image's size is stored in pixels and later drives the crop in
                        // getCurrentCursorLine. list keeps one width per inserted image, in
                        // insertion order.
                        height = zoomBitmap.getHeight();// 获得调整后图片的高度。
                        width = zoomBitmap.getWidth();
                        list.add(width);
                        // The span holds the zoomed copy, which is why the original can be
                        // recycled straight after.
                        editInsertBitmap(zoomBitmap);
                        // 释放内存，回收原始bitmap
                        close(bitmap);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /** 等比例缩放bitmap。 */
    private static Bitmap PicZoom(Bitmap bitmap, int height) {
        // 取得图片的宽高。
        int width = bitmap.getWidth();
        int high = bitmap.getHeight();
        // 指定的图片高度。
        int newHeight = height;
        // 计算缩放因子。
        float heightScale = ((float) newHeight) / high;
        // 新建立矩阵。
        Matrix matrix = new Matrix();
        // One factor on both axes keeps the aspect ratio: a 200x100 stroke with line height 50
        // gives 50/100 = 0.5 and a 100x50 result.
        matrix.postScale(heightScale, heightScale);
        // 产生缩放后的Bitmap对象。
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, high,
                matrix, true);
        return resizeBitmap;
    }

    /**
     * Appends a single placeholder character covered by an ImageSpan, so each image counts as
     * exactly one character for the cursor and for deletFingerEditText. The image always goes at
     * the end of the text, not at the cursor, and ALIGN_BOTTOM lines it up with the bottom of its
     * line.
     */
    private void editInsertBitmap(Bitmap bitmap) {
        SpannableString spannableString = new SpannableString("1");
        spannableString.setSpan(new ImageSpan(bitmap, ImageSpan.ALIGN_BOTTOM), 0, 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        fingerEditText.append(spannableString);
        fingerEditText.setPadding(0, 3, 0, 0);
    }

    /** 删除fingerEditText光标前的一个字符，同时去掉list中该图片的宽度 */
    private void deletFingerEditText(){
        Editable text = fingerEditText.getText();
        int curs = fingerEditText.getSelectionEnd();//获取光标位置
        // A cursor at the very start has nothing before it, so neither the text nor the list
        // changes.
        if(curs < 1)  {
            return;
        }
        // Removes the one character in front of the cursor; the text after the cursor stays.
        CharSequence mCharSequence = TextUtils.concat(text.subSequence(0, (curs - 1)), text.subSequence(curs, text.length()));
        // setText replaces the whole content and resets the cursor, so the next line moves it back
        // to one place left of where it was.
        fingerEditText.setText(mCharSequence);
        // The width removed is chosen by the deleted character's position, clamped to the last
        // entry: cursor 3 with five widths removes index 2, with two widths removes index 1; an
        // empty list is left alone.
        fingerEditText.setSelection(curs-1);
        //只有图片才输入list
        if (list.size() > 0)
            list.remove(Math.min(curs - 1, list.size() - 1));
    }

    /** 释放内存 */
    private void close(Bitmap m) {
        // The check makes a second call on the same bitmap do nothing.
        if (!m.isRecycled()) {
            m.recycle();
            System.gc(); // 提醒系统及时回收
        }
    }

    /**
     * Inflates the layout, records sizes, gives FingerView the handler and registers click
     * listeners; the palette is built last so its buttons share this fragment as listener.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tuya_finger_layout,container,false);
        activity = getActivity();
        mWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

        fingerView = (FingerView) rootView.findViewById(R.id.fingerView);
        // FingerView has no size until it is laid out, so init, mHeight and the pen setup wait for
        // the first global layout; the listener removes itself so this runs only once, and mPaint
        // stays null until then.
        fingerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fingerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                fingerView.init(fingerView.getWidth(), fingerView.getHeight());
                mHeight = fingerView.getHeight();
                mPaint = fingerView.getmPaint();
                mPaint.setAntiAlias(true);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.SQUARE);
                mPaint.setStrokeWidth(15);
                // The starting colour has the same hex as palette entry 3, which initColourButton
                // highlights.
                mPaint.setColor(Color.parseColor("#011eff"));
            }
        });
        fingerView.setDataHandler(handler);

        fingerEditText = (FingerEditText) rootView.findViewById(R.id.fingerEditText);
        // Fixed for the life of this view; the handler scales every stroke to it.
        editTextLineHeight= fingerEditText.getLineHeight();

        colourbutton = (ImageView) rootView.findViewById(R.id.colour);
        linearlayout = rootView.findViewById(R.id.ScrollView01);

        colourbutton.setOnClickListener(this);
        rootView.findViewById(R.id.button_delete).setOnClickListener(this);
        rootView.findViewById(R.id.del).setOnClickListener(this);
        rootView.findViewById(R.id.sendbutton).setOnClickListener(this);
        rootView.findViewById(R.id.cancelbutton).setOnClickListener(this);
        rootView.findViewById(R.id.cancelbutton).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.bigtag).setVisibility(View.INVISIBLE);
        initColourButton();
        return rootView;
    }

    /**
     * Works in two passes: the switch handles the fixed buttons, then every click is also matched
     * against the palette tags, so palette clicks fall through to default and are handled below.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_delete:
                deletFingerEditText();
                break;
            case R.id.del:
                // Clearing the text also empties the width list so both stay in step.
                fingerEditText.setText("");
                list.clear();
                break;
            case R.id.savebutton:
                saveFingerBitmap();
                break;
            case R.id.sendbutton:
                sendFingerBitmap();
                break;
            case R.id.colour:
                // Toggles the colour panel; any state other than INVISIBLE, including GONE, hides
                // it.
                if (linearlayout.getVisibility() == View.INVISIBLE)
                    linearlayout.setVisibility(View.VISIBLE);
                else
                    linearlayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.cancelbutton:
                // Const.SHOWMENU decides which host activity type the fragment is cast to; the
                // cast throws ClassCastException if the host is the other type.
                if (Const.SHOWMENU) {
                    ((ExploreA) activity).result("");
                } else {
                    ((ExploreActivity) activity).result("");
                }
                break;
            default:
                break;
        }

        // pos stays -1 for any id that is not a palette button; the tags are distinct R.id values,
        // so at most one entry matches.
        int pos=-1,i;
        int size=colours.size();

        for(i=0;i<size;i++)
        {
            if(v.getId()==colours.get(i).tag)
                pos=i;
        }

        if(pos!=-1)
        {
            int size1=colours.size();
            for(i=0;i<size1;i++)
            {
                // Hides every highlight first so that only the chosen one is visible afterwards.
                colours.get(i).buttonbg.setVisibility(View.INVISIBLE);
            }
            colours.get(pos).buttonbg.setVisibility(View.VISIBLE);
            // Names are stored without '#', which parseColor needs in front.
            mPaint.setColor(Color.parseColor("#"+colours.get(pos).name));
        }
    }

    private Bitmap getCurrentCursorLine(Bitmap bitmap) {
        int currentline = -1;
        int selectionStart = Selection.getSelectionStart(fingerEditText.getText());
        Layout layout = fingerEditText.getLayout();
        if(selectionStart != -1){
            currentline = layout.getLineForOffset(selectionStart);
        }
        int curs = fingerEditText.getSelectionEnd();//获取光标位置
        if (currentline != 0) {
            int desiredHeight = height * (currentline + 1);
            int realHeight = desiredHeight > mHeight ? mHeight : desiredHeight;
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, realHeight);
        }
        else if (curs != 0) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width(), height);
        }
        return bitmap;
    }

    /**
     * Sums the stored widths of every inserted image, giving the pixel width of a single row of
     * images.
     */
    private int width() {
        int sum = 0;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            sum += list.get(i);
        }
        return sum;
    }

    /**
     * Snapshots fingerEditText, crops and scales it, and writes it as a timestamped JPEG under
     * FileUtil.getPath(). The drawing cache is only enabled and built when it is off; otherwise
     * the existing cache is read. Focusable is turned off before the capture and turned back on
     * only after a successful write.
     */
    private void saveFingerBitmap() {
        FingerEditText view = fingerEditText;
        if (!view.isDrawingCacheEnabled()) {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
        }
        view.setFocusable(false);

        // 获得控件对应的Bitmap
        Bitmap bitmap = view.getDrawingCache();
        Bitmap currentline = getCurrentCursorLine(bitmap);
        bitmap = CommonUtil.PicZoom(currentline);
        // A null from CommonUtil.PicZoom skips writing and shows the retry toast.
        if (bitmap != null)
        {
            String sdStatus = Environment.getExternalStorageState();
            // Without mounted external storage nothing is written and a toast asks for a storage
            // card.
            if(!sdStatus.equals(Environment.MEDIA_MOUNTED))
            {
                CommonUtil.showToast(activity, "请插入存储卡！");
            }
            else
            {
                FileOutputStream fos = null;
                String path = FileUtil.getPath();
                File directory = new File(path);
                if(!directory.exists()){
                    // mkdirs also creates any missing parent folders; its result is not checked.
                    directory.mkdirs();
                }
                String filepath=path+"/"+System.currentTimeMillis()+".jpg";
                try {
                    fos = new FileOutputStream(new File(filepath));
                    // Quality 100 is the top of JPEG's 0 to 100 range.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    CommonUtil.showToast(activity, "保存成功！");

                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                    Paint paint=view.getPaint();
                    paint.measureText(view.getText(), 0, view.length());

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // closeStream runs on every path, including when an exception is thrown before
                    // the explicit close.
                    FileUtil.closeStream(fos);
                }
            }
        }
        else
        {
            CommonUtil.showToast(activity, "未能发送图片，请重试！");
        }
    }

    /**
     * Same capture, crop, scale and write as saveFingerBitmap; on success the new file's path goes
     * to the host activity's result instead of a toast. Any IOException, FileNotFoundException
     * included, shows the retry toast.
     */
    private void sendFingerBitmap(){
        FingerEditText view = fingerEditText;
        if (!view.isDrawingCacheEnabled()) {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
        }
        view.setFocusable(false);

        // 获得控件对应的Bitmap
        Bitmap bitmap = view.getDrawingCache();
        Bitmap currentline = getCurrentCursorLine(bitmap);
        bitmap = CommonUtil.PicZoom(currentline);

        if (bitmap != null)
        {
            String sdStatus = Environment.getExternalStorageState();
            if(!sdStatus.equals(Environment.MEDIA_MOUNTED))
            {
                CommonUtil.showToast(activity, "请插入存储卡！");
            }
            else
            {
                FileOutputStream fos = null;
                String path = FileUtil.getPath();
                File directory = new File(path);
                if(!directory.exists()){
                    directory.mkdirs();
                }

                String filepath=path+"/"+System.currentTimeMillis()+".jpg";
                try {
                    fos = new FileOutputStream(new File(filepath));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();

                    // The same SHOWMENU switch as the cancel button selects the host type.
                    if (Const.SHOWMENU) {
                        ((ExploreA) activity).result(filepath);
                    } else {
                        ((ExploreActivity) activity).result(filepath);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    CommonUtil.showToast(activity, "未能发送图片，请重试！");
                } finally {
                    FileUtil.closeStream(fos);
                }
            }
        }
        else
        {
            CommonUtil.showToast(activity, "未能发送图片，请重试！");
        }
    }

    /**
     * Builds twelve palette entries, each pairing a button, its highlight image, a hex colour
     * without '#', and the button's id as the tag onClick matches against. Each button gets this
     * fragment as its click listener and each highlight starts hidden.
     */
    private void initColourButton()
    {
        colour=new Colours();
        colour.button=(Button)rootView.findViewById(R.id.button01);
        colour.buttonbg=(ImageView)rootView.findViewById(R.id.imageview01);
        colour.name="140c09";
        colour.tag=R.id.button01;
        colours.add(colour);

        colour=new Colours();
        colour.button=(Button)rootView.findViewById(R.id.button02);
        colour.buttonbg=(ImageView)rootView.findViewById(R.id.imageview02);
        colour.name="fe0000";
        colour.tag=R.id.button02;
        colours.add(colour);

        colour=new Colours();
        colour.button=(Button)rootView.findViewById(R.id.button03);
        colour.buttonbg=(ImageView)rootView.findViewById(R.id.imageview03);
        colour.name="ff00ea";
        colour.tag=R.id.button03;
        colours.add(colour);

        colour=new Colours();
        colour.button=(Button)rootView.findViewById(R.id.button04);
        colour.buttonbg=(ImageView)rootView.findViewById(R.id.imageview04);
        colour.name="011eff";
        colour.tag=R.id.button04;
        colours.add(colour);

        colour=new Colours();
        colour.button=(Button)rootView.findViewById(R.id.button05);
        colour.buttonbg=(ImageView)rootView.findViewById(R.id.imageview05);
        colour.name="00ccff";
        colour.tag=R.id.button05;
        colours.add(colour);

        colour=new Colours();
        colour.button=(Button)rootView.findViewById(R.id.button06);
        colour.buttonbg=(ImageView)rootView.findViewById(R.id.imageview06);
        colour.name="00641c";
        colour.tag=R.id.button06;
        colours.add(colour);

        colour=new Colours();
        colour.button=(Button)rootView.findViewById(R.id.button07);
        colour.buttonbg=(ImageView)rootView.findViewById(R.id.imageview07);
        colour.name="9bff69";
        colour.tag=R.id.button07;
        colours.add(colour);

        colour=new Colours();
        colour.button=(Button)rootView.findViewById(R.id.button08);
        colour.buttonbg=(ImageView)rootView.findViewById(R.id.imageview08);
        colour.name="f0ff00";
        colour.tag=R.id.button08;
        colours.add(colour);

        colour=new Colours();
        colour.button=(Button)rootView.findViewById(R.id.button09);
        colour.buttonbg=(ImageView)rootView.findViewById(R.id.imageview09);
        colour.name="ff9c00";
        colour.tag=R.id.button09;
        colours.add(colour);

        colour=new Colours();
        colour.button=(Button)rootView.findViewById(R.id.button10);
        colour.buttonbg=(ImageView)rootView.findViewById(R.id.imageview10);
        colour.name="ff5090";
        colour.tag=R.id.button10;
        colours.add(colour);

        colour=new Colours();
        colour.button=(Button)rootView.findViewById(R.id.button11);
        colour.buttonbg=(ImageView)rootView.findViewById(R.id.imageview11);
        colour.name="9e9e9e";
        colour.tag=R.id.button11;
        colours.add(colour);

        colour=new Colours();
        colour.button=(Button)rootView.findViewById(R.id.button12);
        colour.buttonbg=(ImageView)rootView.findViewById(R.id.imageview12);
        colour.name="f5f5f5";
        colour.tag=R.id.button12;
        colours.add(colour);

        int size=colours.size();

        for(int i=0;i<size;i++)
        {
            colours.get(i).button.setOnClickListener(this);
            colours.get(i).buttonbg.setVisibility(View.INVISIBLE);
        }

        // Entry 3 is highlighted at the start because its hex equals the pen's starting colour.
        colours.get(3).buttonbg.setVisibility(View.VISIBLE);
    }

    /**
     * Frees FingerView's resources before the base class tears down the view.
     */
    public void onDestroyView(){
        fingerView.freemem();
        super.onDestroyView();
    }

    /**
     * Only when SHOWMENU is off is the current activity stored on Command.sThread_UpImage; this is
     * done again on every resume.
     */
    public void onResume(){
        super.onResume();
        if(!Const.SHOWMENU)
        {
            Command.sThread_UpImage.mScreenActivity = getActivity();
        }
    }
}
