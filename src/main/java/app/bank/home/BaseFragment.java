/*
 * Base for fragments that use xUtils to inflate their layout and fill their annotated fields, and
 * ImmersionBar to style the status bar. onViewCreated runs a fixed startup order of initData,
 * initView and then setListener, which subclasses override as empty hooks. The class keeps one
 * dialog slot shared by the show methods, and one MediaPlayer that is created in onAttach,
 * released in onDetach and used for short correct and error sounds. myuser is read from
 * MyApplication.user when the fragment is constructed.
 */
package app.bank.home;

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

import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;

import java.io.IOException;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import app.core.feature.ui.DialogFactory;
import app.book.prefs.BookSettings;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.gyf.immersionbar.ImmersionBar;

public abstract class BaseFragment extends SimpleImmersionFragment {
    public Dialog dialog;
    public View mRootView;
    /**
     * Records that onCreateView already injected the fragment, so onViewCreated does not inject it
     * a second time.
     */
    private boolean injected = false;

    public Activity mActivity;
    @ViewInject(R.id.toolbar)
    public Toolbar toolbar;
    private MediaPlayer mp;
    /**
     * Final reference taken at construction, so a later change to MyApplication.user is not seen
     * by this fragment.
     */
    public final BookSettings myuser = MyApplication.user;

    @Override
    public void initImmersionBar() {
        ImmersionBar with = ImmersionBar.with(this);
        with.statusBarDarkFont(true);
        with.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        injected = true;
        // xUtils reads the subclass's @ContentView to inflate the layout and fills its @ViewInject
        // fields, including toolbar.
        return x.view().inject(this, inflater, container);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void initData() {

    }

    public void initView() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fallback injection into the existing view when a subclass replaced onCreateView without
        // setting injected.
        if (!injected)
            x.view().inject(this, getView());
        // mActivity is set in onAttach, which runs before this callback.
        ImmersionBar.setTitleBar(mActivity, toolbar);
        // Subclasses depend on this order; for example, BankHomeFragment builds imageOptions in
        // initView, right after initData starts loading.
        initData();
        initView();
        setListener();
    }


    public void setListener() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity, which dialogs and the title bar need.
        mActivity = (Activity) context;
        mp = new MediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDetach();
    }

    public Dialog showWaitDialog(String message, boolean setCancelable, Object owner) {
        // Only one dialog is kept: while one is showing, it is returned unchanged and the new
        // message is ignored.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogFactory.createWaitDialog(mActivity, message, null, setCancelable, owner);
        }
        return dialog;
    }


    public Dialog showAlertDialog(String title, String msg, String[] buttons, DialogFactory.DialogCallback callback, boolean cancelable, boolean touchCancel, Object tag) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogFactory.createAlertDialog(mActivity, title, msg, buttons, callback, cancelable, touchCancel, tag);
        }
        return dialog;
    }

    public void playRightAudio() {
        final AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.correct);
        try {
            // Resetting first lets the one player be reused for each sound; the offset and length
            // limit playback to the raw resource's bytes inside the package.
            mp.reset();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mp.prepare();
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.start();
    }

    public void playErrorAudio() {
        // Same steps as playRightAudio, using the error sound resource.
        final AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.error);
        try {
            mp.reset();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mp.prepare();
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.start();
    }
}
