/*
 * Shows a wrap-content popup list whose rows come from MenuAdapter. The constructor inflates the
 * layout and sets the window flags, then initView attaches the adapter and registers this popup as
 * the row click listener. A tap on a row sends its position to the CSSGetBaseMenuOnClick callback
 * and then closes the popup.
 */
package com.dorlevel.futc.homework.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.adapter.MenuAdapter;

public class BasePopupMenu extends PopupWindow implements AdapterView.OnItemClickListener {
    private Activity context;
    private View popup;
    ListView lvMenu;//菜单的ListView
    CSSGetBaseMenuOnClick css;//接口为了获取点击时候的数据
    public BasePopupMenu(Activity context, CSSGetBaseMenuOnClick css) {
        super(context);
        this.css = css;
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        popup = inflater.inflate(R.layout.basepopup_menu, null, false);
        this.setContentView(this.popup);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable with a background drawable lets a tap outside the
        // list, or the back key, close the popup.
        this.setBackgroundDrawable(new ColorDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        initView();
    }

    private void initView() {
        lvMenu = (ListView) popup.findViewById(R.id.listMenu);
        MenuAdapter ma = new MenuAdapter(context);
        lvMenu.setAdapter(ma);
        //给listView的item设置监听
        lvMenu.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The callback runs before dismiss, so the popup is still showing while it runs; position
        // is the zero-based row index.
        css.menuOnClick(position);
        this.dismiss();
    }

    /**
     * 菜单点击的接口，为了获取点击时候的数据
     */
    public interface CSSGetBaseMenuOnClick {
        void menuOnClick(int position);
    }
}
