/*
 * Base class for the app's fragments. It sets up views, a shared dialog and feedback sounds.
 * onAttach keeps the host Activity and creates a MediaPlayer, and onCreateView lets xUtils inflate
 * the layout and fill the ViewInject fields. onViewCreated then fits the toolbar under the status
 * bar and calls the initData, initView and setListener hooks in that order. Subclasses override
 * those hooks. One dialog field is shared by the show and dismiss methods. One MediaPlayer is
 * reused by both sound methods and released in onDetach.
 */
package com.brineria.czyyyft.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;
import app.book.prefs.BookSettings;
import app.core.feature.ui.DialogFactory;

import java.io.IOException;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public abstract class BaseFragment extends SimpleImmersionFragment {

    @ViewInject(R.id.toolbar)
    Toolbar toolbar;
//    实例化fragment时所在的Activity
    protected Activity mActivity;
    /**
     * Only one dialog is tracked here. While it is showing, a later show call returns it unchanged
     * and ignores the new arguments.
     */
    protected Dialog dialog;
    protected View mRootView;
    /**
     * Exists only between onAttach and onDetach, so the play methods must be called inside that
     * window.
     */
    private MediaPlayer mp;
    /**
     * Set by onCreateView so that onViewCreated does not inject a second time. If onCreateView is
     * overridden without setting it, injection falls back to the existing root view.
     */
    private boolean injected = false;
    //    从application获取的用户扩展信息
    public final BookSettings myuser = MyApplication.user;

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    protected void initView() {
    }

    protected void setListener() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a Context that is not
        // an Activity.
        mActivity = (Activity) context;
//        实例化媒体播放器
        mp = new MediaPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
//        通过xUtils注解注入控件并生成根视图
        injected = true;
        // Passing the inflater lets xUtils inflate the layout named by the subclass's ContentView
        // annotation and bind its ViewInject fields in one step.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!injected) {
            x.view().inject(this, this.getView());
        }
        // Must run after injection, because toolbar is filled by the ViewInject annotation above.
        ImmersionBar.setTitleBar(mActivity, toolbar);
        // Subclasses rely on this order: data requests start first, views are configured next and
        // listeners are attached last.
        initData();
        initView();
        setListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 显示正在加载的dialog
     */
    public Dialog showWaitDialog(String message, boolean cancel, Object canceler) {

//        调用DialogMaker里定义的方法实例化出一个dialog对象
        if (dialog == null || !dialog.isShowing()) {
            // A new dialog is built only when none exists or the old one has closed.
            dialog = DialogFactory.createWaitDialog(mActivity, message,
                    null, cancel, canceler);
        }
        return dialog;
    }

    /**
     * 显示普通信息的dialog
     */
    public Dialog showAlertDialog(String title, String message, String[] items,
                                  DialogFactory.DialogCallback callBack, boolean cancelable, boolean canceledOnTouchOutside,
                                  Object canceler) {

        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogFactory.createAlertDialog(mActivity, title,
                    message, items, callBack, cancelable,
                    canceledOnTouchOutside, canceler);
        }

        return dialog;
    }

    /**
     * 答对题目时播放正确的音频
     */
    public void playRightAudio() {
        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.correct);
        try {
            // reset puts the shared player back into its idle state, which is the only state where
            // setDataSource is accepted. A sound still playing is cut off.
            mp.reset();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // prepare()同步加载会阻塞程序的运行
            mp.prepare();
            // The descriptor is closed once the player has been prepared from it.
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.start();
    }

    /**
     * 答错题目时播放错误的音频
     */
    public void playErrorAudio() {
        // Same steps as playRightAudio but with the error clip, on the same player, so either
        // sound interrupts the other.
        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.error);
        try {
            mp.reset();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // prepare()同步加载会阻塞程序的运行
            mp.prepare();
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.start();
    }

    /**
     *dialog设置消失
     */
    public void dismissDialog() {
//        如果dialog存在
        if (dialog != null) {
//            如果dialog正在展示
            if (dialog.isShowing()) {
//                dialog消失
                dialog.dismiss();
            }
        }
    }


    @Override
    public void initImmersionBar() {
        // Enables the immersion bar's keyboard handling so input fields are not covered by the
        // soft keyboard.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init();
    }

    @Override
    public void onDetach() {
//        释放媒体播放器占用的资源
        if (mp != null) {
            mp.release();
            // Nulling the field keeps a repeated detach from releasing the player twice.
            mp = null;
        }
        super.onDetach();
    }
}
