/*
 * Submission progress dialog whose title shows the url and whose visible parts depend on type. Its
 * views exist only after onCreate, so setValue, setView and setEnd must be called after the dialog
 * has been shown. The two-argument setValue moves the first bar and, while key is still 0, starts
 * a looping animation on the second bar. A Handler drives that animation on a 500 ms timer until
 * setEnd stops it. key decides which DialogOnClickListener callback the shared button fires:
 * cancel at 0, end at 1, end1 at 2.
 */
package com.dorlevel.futc.homework.uitl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;

public class MyDialog extends Dialog implements View.OnClickListener{
    private Context context;

    private Button cancel,submit,btn;
    private TextView title,tv,tv3,tv4,tv5;
    private ProgressBar pb1,pb2;
    private View view;
    private View linear;
    private DialogOnClickListener dialogOnClickListener;
    private String url;
    private int type;

    private Handler handler=new Handler();
    /**
     * Starts at 0. The two-argument setValue sets it to 1; the four-argument setValue and setEnd
     * set it to any value given. Values outside 0–2 make the shared button do nothing.
     */
    private int key=0;
    private int prolength=0;
    /**
     * Records whether the animation should run, so onStart can resume it after onStop removed the
     * pending posts.
     */
    private boolean animating=false;

    /**
     * Adds 33 per step. From 0 the bar goes to 33, 66 and 99 at 500 ms intervals. The next step
     * computes 132, which is not below 100, so the bar resets to 0 and the next step is posted at
     * once, giving 33 again.
     */
    private Runnable add=new Runnable() {
        @Override
        public void run() {
            prolength=pb2.getProgress()+33;
            pb2.setProgress(prolength);
            if(prolength<100)
                handler.postDelayed(add,500);
            else{
                pb2.setProgress(0);
                handler.post(add);
            }
        }
    };

    /**
     * The listener is called without a null check in onClick, so it must not be null.
     */
    public MyDialog(Context context, int theme,String url,int type,DialogOnClickListener dialogOnClickListener) {
        super(context,theme);
        this.context=context;
        this.dialogOnClickListener=dialogOnClickListener;
        this.url=url;
        this.type=type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog,null));

        cancel=(Button)findViewById(R.id.cancel);
        submit=(Button)findViewById(R.id.submit);
        btn=(Button)findViewById(R.id.btn);
        btn.setText(R.string.cancel);
        view=(View) findViewById(R.id.view);
        linear=(View)findViewById(R.id.linear);
        title=(TextView)findViewById(R.id.title);
        pb1=(ProgressBar)findViewById(R.id.pb1);
        pb2=(ProgressBar)findViewById(R.id.pb2);
        tv=(TextView)findViewById(R.id.tv);
        tv3=(TextView)findViewById(R.id.tv3);
        tv4=(TextView)findViewById(R.id.tv4);
        tv5=(TextView)findViewById(R.id.tv5);

        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);
        btn.setOnClickListener(this);

        title.setText(url);

        // Type 0 shows tv and linear and hides view, and type 1 does the reverse. Any other value
        // keeps the layout's own visibility.
        switch(type){
            case 0:tv.setVisibility(View.VISIBLE);
                linear.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                break;
            case 1:
                tv.setVisibility(View.GONE);
                linear.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                btn.setText(R.string.cancel);
                break;
            default:break;
        }

        tv4.setText("0%");
        pb1.setProgress(0);
        pb2.setProgress(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(animating)
            handler.post(add);
    }

    @Override
    protected void onStop() {
        // Removing the pending runnable stops the animation while the dialog is hidden. animating
        // stays unchanged, so onStart can restart it.
        handler.removeCallbacks(add);
        super.onStop();
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.cancel:
                dialogOnClickListener.cancel(this);
                break;
            case R.id.submit:
                dialogOnClickListener.submit(this);
                break;
            case R.id.btn:
                switch(key){
                    case 0:dialogOnClickListener.cancel(this);
                        break;
                    case 1:dialogOnClickListener.end(this);
                        break;
                    case 2:dialogOnClickListener.end1(this);
                        break;
                    default:break;
                }
                break;
            default:break;
        }
    }

    public void setView(){
        tv.setVisibility(View.GONE);
        linear.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        btn.setText(R.string.cancel);
    }

    /**
     * The animation starts only while key is still 0, so repeated calls do not post extra copies
     * of the runnable, which would speed it up.
     */
    public void setValue(String name,int pro1){
        tv3.setText("正在提交："+name);
        tv4.setText(pro1+"%");
        pb1.setProgress(pro1);
        tv5.setText("");
        if(key==0){
            animating=true;
            handler.post(add);
        }
        key=1;
    }

    /**
     * Sets both bars directly and stores key as given, without starting or stopping the animation.
     */
    public void setValue(String name,int pro1,int pro2,int key){
        tv3.setText("正在提交："+name);
        tv4.setText(pro1+"%");
        pb1.setProgress(pro1);
        pb2.setProgress(pro2);
        tv5.setText("");
        this.key=key;
    }

    /**
     * Stops the loop, shows full progress and gives the shared button its end label. The key given
     * here then selects end or end1.
     */
    public void setEnd(int key){
        btn.setText(R.string.end);
        this.key=key;
        animating=false;
        handler.removeCallbacks(add);
        tv4.setText("100%");
        pb1.setProgress(100);
        pb2.setProgress(100);
    }
}
