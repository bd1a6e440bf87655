/*
 * Plain holder for one colour choice; callers set and read its public fields directly.
 */
package com.dorlevel.futc.homework.paint.util;

import android.widget.Button;
import android.widget.ImageView;

/**
 * 画笔颜色按钮：按钮、选中时显示的高亮图、颜色值（不带#的十六进制）和按钮id。
 */
public class Colours {
    public Button button;
    public ImageView buttonbg;
    public String name;
    public int tag;
}
