/*
 * Clears app-private file storage on request. Tapping ll1 shows a two-button confirmation dialog.
 * Confirming starts a background thread that walks getFilesDir() through deleteFile while a wait
 * dialog is shown, then dismisses that dialog when the walk ends. left_ll just closes the screen.
 * Views are injected from the layout named in @ContentView, and the clicks are wired in the
 * setListener override.
 */
package com.brineria.czyyyft.set;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.czyyyft.BaseActivity;
import com.brineria.czyyyft.R;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import app.core.feature.ui.GenericDialog;

@ContentView(R.layout.activity_clear)
public class ClearActivity extends BaseActivity {

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.ll1)
    private LinearLayout ll1;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;


    /**
     * Removes every regular file beneath file, recursing into subdirectories; the directories
     * themselves are never deleted, so the folder tree stays in place. listFiles returns null when
     * file is not a directory or cannot be listed, which ends that branch quietly. The result of
     * delete is ignored, so a file that cannot be removed is simply passed over.
     */
    public void deleteFile(File file){
        File[] files=file.listFiles();
        if (files == null) return;
        for (File kid:files)
        {
            String fname=file.getName();
            System.out.println(fname);

            if(kid.isDirectory())
            {
                deleteFile(kid);
            }
            else
            {
                kid.delete();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("清除缓存");
    }

    @Override
    public void setListener() {
        super.setListener();

        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The wait dialog is created here, on the UI thread, before the worker
                        // starts, so the thread can capture it as a final local; the null check
                        // later covers showWaitDialog returning nothing.
                        final Dialog waitDialog = showWaitDialog("", true, null);


                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on a separate thread because the recursive walk does disk
                                // work that grows with the number of stored files.
                                deleteFile(getApplicationContext().getFilesDir());



                                if (waitDialog != null && waitDialog.isShowing()) {
                                    waitDialog.dismiss();
                                }
                            }
                        }).start();




                    }
                };
                DialogInterface.OnClickListener quitClose = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                // Confirming runs quitListener and cancelling only dismisses; the two trailing
                // false arguments go to GenericDialog unchanged.
                GenericDialog dlg = GenericDialog.createWithTwoButtons(ClearActivity.this,
                        "缓存的存在将为您节省流量，确定要清空吗？",
                        null, null,
                        "确定", quitListener, "取消", quitClose, false, false);
                dlg.show();

            }
        });
    }


}
