/*
 * Records one spoken answer to a file named from the "id" extra and asks whether to keep it. A
 * flag tracks whether recording is running; start and stop check it, and both the go-back button
 * and the system back key refuse to leave while it is set. Start builds a MediaRecorder writing to
 * CacheConstant.CACHE_LESSON/luyin_<id>.mp3 and resets everything through luyinStartFailed if
 * setup throws. Stop releases the recorder and either returns RESULT_OK or deletes the file. The
 * back key deletes the file before leaving, while the go-back button leaves it on disk.
 */
package com.dorlevel.futc.homework.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.imagecache.CacheConstant;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.OpenVerifyStoragePermissions;

import java.io.File;
import java.io.IOException;

/**
 * 作答录音界面
 */
public class WzzyLuYinActivity extends Activity implements View.OnClickListener
{
    public ImageView luyinpagelogo;
    public Button beginluyinbutton;
    public Button endluyinbutton;
    public Button gobackbutton;
    public TextView luyinnotifycationtextview;
    /**
     * 1 while a recording runs, 0 otherwise; every button and the back key check it.
     */
    public int isluyinging=0;

    /**
     * The path of the current file, kept so a failed stop can delete it.
     */
    String filedir;
    /**
     * Exists only between a start and the next stop or failed start; otherwise it is null.
     */
    MediaRecorder mr;
    private int id;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.weizuozuoyetestanswerluyinpage);//录音界面

        OpenVerifyStoragePermissions.getPermissions(this);

        luyinnotifycationtextview=(TextView)findViewById(R.id.weizuozuoyetestanswerluyinpagebeginluyinnotifycationtextview);
        beginluyinbutton=(Button)findViewById(R.id.weizuozuoyetestanswerluyinpagebeginluyinbutton);
        endluyinbutton=(Button)findViewById(R.id.weizuozuoyetestanswerluyinpageendluyinbutton);
        gobackbutton=(Button)findViewById(R.id.weizuozuoyetestanswerluyinpagegobackbutton);

        luyinpagelogo=(ImageView)findViewById(R.id.weizuozuoyetestanswerluyinpagelogo);

        beginluyinbutton.setOnClickListener(this);
        endluyinbutton.setOnClickListener(this);
        gobackbutton.setOnClickListener(this);

        // Without the extra the id is 0, so the file becomes luyin_0.mp3 and a later recording
        // with the same id overwrites it.
        id=getIntent().getIntExtra("id",0);
    }

    @Override
    public void onClick(View view) {
        // The three checks are separate ifs, but a click comes from one view, so only one of them
        // runs.
        if(view==beginluyinbutton)
        {
            if(isluyinging==1)
            {
                Toast.makeText(this, "正在录音...", Toast.LENGTH_SHORT).show();
                return;
            }
            // The flag is set before the recorder starts, so luyinStartFailed must clear it if
            // setup fails.
            isluyinging=1;
            luyinpagelogo.setImageDrawable(this.getResources().getDrawable(R.drawable.luyinbegin));
            luyinnotifycationtextview.setVisibility(View.VISIBLE);

            File dir=new File(CacheConstant.CACHE_LESSON);

            // mkdir creates only the last folder, so CacheConstant.CACHE_LESSON's parent must
            // already exist.
            if(!dir.exists())
            {
                dir.mkdir();
            }
            File savefile=new File(CacheConstant.CACHE_LESSON+"/luyin_"+id+".mp3");
            filedir=savefile.getPath();

            if(!savefile.exists()){
                try {
                    savefile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // MediaRecorder needs these calls in this order: source, output format, encoder,
            // output file, prepare, start.
            mr=new MediaRecorder();
            try{

                mr.setAudioSource(MediaRecorder.AudioSource.MIC);    //设置音频来源，声音从哪里输入
                mr.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);  //设置声音文件的格式
                mr.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT); //设置声音编码类型
                mr.setOutputFile(savefile.getAbsolutePath());   //指定录音最终的输出文件
                mr.prepare();//准备就绪
                mr.start();//开始录制

            }catch(IOException e){
                e.printStackTrace();
                luyinStartFailed();
            }catch(Exception e){
                e.printStackTrace();
                luyinStartFailed();
            }
        }

        if(view==endluyinbutton)
        {
            if(isluyinging==0)
            {
                CommonUtil.showToast(this, "当前没有在录音...");
                return;
            }
            // The flag is cleared before stop, so even a failed stop leaves the screen able to
            // start again.
            isluyinging=0;
            luyinpagelogo.setImageDrawable(this.getResources().getDrawable(R.drawable.luyinunbegin));
            luyinnotifycationtextview.setVisibility(View.INVISIBLE);
            try {
                // stop, release and null in that order. If stop fails the file is discarded and no
                // save prompt appears.
                mr.stop();//停止录制
            }catch (Exception e){
                e.printStackTrace();
                File badfile=new File(filedir);
                if(badfile.exists())
                {
                    badfile.delete();
                }
                CommonUtil.showToast(this, "录音失败");
                return;
            }finally {
                mr.release();//释放媒体资源
                mr=null;
            }

            new AlertDialog.Builder(WzzyLuYinActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage("是否保存该段录音？")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The launching intent, with its "id" extra, is returned so
                                    // the caller can tell which answer the recording belongs to.
                                    setResult(RESULT_OK, getIntent());
                                    WzzyLuYinActivity.this.finish();
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // Cancel deletes the file but keeps this screen open, so the
                                    // user can record again.
                                    File savefile=new File(CacheConstant.CACHE_LESSON+"/luyin_"+id+".mp3");
                                    if(savefile.exists())
                                    {
                                        savefile.delete();
                                    }

                                }
                            }).show();
        }

        if(view==gobackbutton)
        {
            if(isluyinging==1)
            {
                CommonUtil.showToast(this, "正在录音中,不能返回！");
                return;
            }
            // Leaving here keeps any recording left on disk, unlike the back key below.
            finish();
        }
    }

    /**
     * Shared recovery for a failed start: it releases any recorder, clears the flag and resets the
     * logo and notice.
     */
    private void luyinStartFailed()
    {
        if(mr!=null)
        {
            mr.release();
            mr=null;
        }
        isluyinging=0;
        luyinpagelogo.setImageDrawable(this.getResources().getDrawable(R.drawable.luyinunbegin));
        luyinnotifycationtextview.setVisibility(View.INVISIBLE);
        CommonUtil.showToast(this, "录音失败");
    }

    @Override
    public void onBackPressed()
    {
        if(isluyinging==1)
        {
            CommonUtil.showToast(this, "正在录音中,不能返回！");
            return;
        }

        // The back key discards the file for this id, including one the user declined to save or
        // never recorded.
        File savefile=new File(CacheConstant.CACHE_LESSON+"/luyin_"+id+".mp3");
        if(savefile.exists())
        {
            savefile.delete();
        }
        finish();
    }
}
