/*
 * Plain holder whose public fields are set and read directly by callers.
 */
package com.dorlevel.futc.homework.paint.util;

import android.widget.Button;

/**
 * 画笔大小按钮：按钮、大小值（画笔宽度 = name + 10）和按钮id。
 */
public class BigSize {
    public Button button;
    public int name;
    public int tag;
}
