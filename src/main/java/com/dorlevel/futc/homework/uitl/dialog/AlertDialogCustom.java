/*
 * Static helpers that show Android alert dialogs and report the user's choice. showAlerts inflates
 * a custom layout whose two buttons both open the given file through OpenUtil and close the
 * dialog. The showAlert overloads build standard non-cancelable dialogs with one or two buttons,
 * some with an icon. They pass the choice to a CSSShowAlert callback: true for the positive
 * button, false for the negative one. One further overload shows any view, either at its natural
 * size or in a window of fixed width and height, and returns the dialog so the caller can close
 * it.
 */
package com.dorlevel.futc.homework.uitl.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.uitl.OpenUtil;

/**
 * 对话框
 */
public class AlertDialogCustom {
    /**
     * 展示打开文件对话框，两个按钮都会打开文件
     * @param act
     * @param filePath
     */
    public static void showAlerts(Activity act, final String filePath) {

        LayoutInflater layoutInflater = act.getLayoutInflater();
        View myDiaLog = layoutInflater.inflate(R.layout.mydialog, null);

        AlertDialog alertDialog = new AlertDialog.Builder(act).create();
        // show() comes before setContentView because showing builds the AlertDialog's own content
        // into the window. Setting the custom view afterwards replaces that content instead of
        // being replaced by it.
        alertDialog.show();
        alertDialog.getWindow().setContentView(myDiaLog);

        TextView textView = (TextView) myDiaLog.findViewById(R.id.textView_title_mydialog);
        Button okName = (Button) myDiaLog.findViewById(R.id.button_okName);

        Button cancelName = (Button) myDiaLog.findViewById(R.id.button_cancelName);

        // alertDialog is captured by both listeners, so each click closes the dialog it belongs to
        // after handing filePath to OpenUtil.openOffice.
        okName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenUtil.openOffice(filePath);
                alertDialog.cancel();
            }
        });

        // The second button does the same as the first: it also opens the file and then closes the
        // dialog.
        cancelName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenUtil.openOffice(filePath);
                alertDialog.cancel();
            }
        });
    }

    /**
     * 展示一个Alert
     *
     * @param context       上下文
     * @param iconId        图标资源ID
     * @param title         标题
     * @param message       提示信息
     * @param positiveLable 查看按钮标题
     * @param negativeLable 关闭按钮标题
     */
    public static void showAlert(Activity context, int iconId, String title, String message, String positiveLable, String negativeLable, final CSSShowAlert css) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // setCancelable(false) blocks back-key and outside-touch dismissal, so the dialog closes
        // only through a button and the callback always learns the choice. css may be null, in
        // which case the buttons just close the dialog.
        builder.setIcon(iconId).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(positiveLable,
                new DialogInterface.OnClickListener() {
                    // Here the callback runs before cancel, while the one-button overloads cancel
                    // first and then call back.
                    public void onClick(DialogInterface dialog, int id) {
                        if (css != null) {
                            css.onOver(true);
                        }
                        dialog.cancel();
                    }
                }).setNegativeButton(negativeLable, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (css != null) {
                    css.onOver(false);
                }
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * 展示一个Alert
     *
     * @param context       上下文
     * @param title         标题
     * @param message       提示信息
     * @param positiveLable 查看按钮标题
     */
    public static void showAlert(Activity context, String title, String message, String positiveLable, final CSSShowAlert css) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With a single positive button and no cancel path, onOver is only ever called with true.
        builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(positiveLable,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is asked to close before the choice is reported.
                        dialog.cancel();
                        if (css != null) {
                            css.onOver(true);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * 展示一个Alert
     *
     * @param context       上下文
     * @param mTitle        标题
     * @param message       提示信息
     * @param positiveLable 查看按钮标题
     * @param negativeLable 关闭按钮标题
     */
    public static void showAlert(Activity context, String mTitle, String message, String positiveLable, String negativeLable, final CSSShowAlert css) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Same as the icon variant but without an icon: positive reports true, negative reports
        // false, and both then close the dialog.
        builder.setTitle(mTitle).setMessage(message).setCancelable(false).setPositiveButton(positiveLable,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (css != null) {
                            css.onOver(true);
                        }
                        dialog.cancel();
                    }
                }).setNegativeButton(negativeLable, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (css != null) {
                    css.onOver(false);
                }
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * 展示一个Alert
     *
     * @param context       上下文
     * @param iconId        图标资源ID
     * @param title         标题
     * @param message       提示信息
     * @param positiveLable 查看按钮标题
     */
    public static void showAlert(Activity context, int iconId, String title, String message, String positiveLable, final CSSShowAlert css) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Icon variant of the one-button alert; it too reports only true.
        builder.setIcon(iconId).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(positiveLable,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (css != null) {
                            css.onOver(true);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * 展示View
     *
     * @param context 上下文
     * @param mView   视图
     * @param width   宽度
     * @param height  高度
     * @return 返回Dialog
     */
    public static AlertDialog showAlert(Activity context, View mView, int width, int height) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Both zero means natural size, so the view goes in through the builder. If only one of
        // width and height is zero, neither branch runs and mView is not attached.
        if (width == 0 && height == 0) {
            builder.setView(mView);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        // For a fixed size, the window attributes are read after show(), given width and height in
        // pixels per WindowManager.LayoutParams, and centred, and the view becomes the window
        // content. For example, 600 and 400 give a centred 600×400 window holding mView.
        if (width != 0 && height != 0) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = width;
            params.height = height;
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setContentView(mView);
        }
        return dialog;
    }

    /**
     * 自定义回调处理对话框操作结果
     *
     */
    public interface CSSShowAlert {
        /**
         * Receives true when the positive button was pressed and false for the negative button.
         */
        void onOver(boolean isOk);
    }

}
