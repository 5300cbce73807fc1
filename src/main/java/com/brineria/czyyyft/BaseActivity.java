/*
 * Sets up every screen the same way. onCreate registers the screen with MyApplication, injects the
 * xUtils views, then calls the four empty hooks that subclasses override, in a fixed order, before
 * marking the screen ready. Screens share helpers for one wait dialog at a time, a reused
 * MediaPlayer for the right and wrong sounds, and a permission request whose single pending
 * callback is answered once. onDestroy undoes this: it closes the dialog, frees the player and
 * drops the screen from the application's list.
 */
package com.brineria.czyyyft;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brineria.czyyyft.application.MyApplication;

import java.io.IOException;

import org.xutils.x;

import com.gyf.immersionbar.ImmersionBar;

import app.book.prefs.BookSettings;
import app.core.feature.ui.DialogFactory;

/**
 * Injects the views of @ContentView, then runs initImmersionBar, initView, initData and
 * setListener. Holds one shared dialog and one sound player; registers the screen with
 * MyApplication while it lives.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public Dialog dialog;
    /**
     * Read once, when the screen object is made. Application.onCreate has already run by then, so
     * the field holds the settings loaded there.
     */
    public final BookSettings myuser = MyApplication.user;
    private MediaPlayer mp;
    private PermissionCallback permissionCallback;
    private boolean ready;

    public interface PermissionCallback {
        void onPermissionResult(int requestCode, int[] results);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // Injection comes before the hooks so the @ViewInject fields are set when initView and the
        // later hooks use them.
        x.view().inject(this);
        initImmersionBar();
        initView();
        initData();
        setListener();
        ready = true;
    }

    /**
     * Whether this screen has been set up (its views injected and its hooks run).
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Places the screen's toolbar below the status bar.
     */
    public void setupToolbar() {
        ImmersionBar.setTitleBar(this, findViewById(R.id.toolbar));
    }

    protected void initImmersionBar() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void setListener() {
    }

    public Dialog showWaitDialog(String message, boolean setCancelable, Object owner) {
        // While a dialog is showing it is returned as it is, and the new message and cancelable
        // are ignored. No callback is passed, so a cancel only closes the dialog.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogFactory.createWaitDialog(this, message, null, setCancelable, owner);
        }
        return dialog;
    }

    public Dialog showLoadingDialog(String message, boolean setCancelable, Object owner) {
        return showWaitDialog(message, setCancelable, owner);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void playRightAudio() {
        play(R.raw.correct);
    }

    public void playErrorAudio() {
        play(R.raw.error);
    }

    private void play(int rawId) {
        if (mp == null) {
            mp = new MediaPlayer();
        }
        try (AssetFileDescriptor afd = getResources().openRawResourceFd(rawId)) {
            // reset returns the reused player to its idle state, which setDataSource needs when a
            // sound has been played before.
            mp.reset();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            // A failed load is only logged: no sound plays and the screen goes on.
            e.printStackTrace();
        }
    }

    /**
     * Asks for the permissions that are not granted yet; the callback gets the results, at once
     * when all are granted already.
     */
    public void requestPermission(int requestCode, PermissionCallback callback, String... permissions) {
        int[] results = new int[permissions.length];
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(this, permissions[i]);
            // granted stays true only if every permission is granted. With no permissions at all
            // it is true, and the callback runs at once with an empty array.
            granted &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onPermissionResult(requestCode, results);
        } else {
            // Only one callback is kept, so a second request made before the first is answered
            // replaces it.
            permissionCallback = callback;
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionCallback != null) {
            permissionCallback.onPermissionResult(requestCode, grantResults);
            // Cleared after one delivery, so a later result with no pending request reaches
            // nobody.
            permissionCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the shared dialog so it does not outlive its screen's window.
        dismissDialog();
        if (mp != null) {
            mp.release();
            mp = null;
        }
        MyApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
