/*
 * Hosts a five-tab bottom bar in which each tab shows one lazily created fragment in
 * main_flyt_content, and the other fragments are hidden rather than destroyed. A tab click begins
 * a fresh FragmentTransaction in the shared field, records the tab in chooseIndex and calls
 * tabBgChange. That method recolors the five labels, then either adds the first fragment or lets
 * switchContent hide the current one and add or show the new one, committing the transaction. The
 * chosen index and a recreation flag pass through saved state so onResume can reselect the tab.
 * onCreate picks the starting tab, and a second back press within one second exits.
 */
package com.brineria.czyyyft;

import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brineria.czyyyft.application.MyApplication;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import app.bank.home.BankHomeFragment;
import app.bank.home.WrongQuestionsFragment;
import app.bank.home.FavoriteFolderFragment;
import app.bank.home.SpkHomeFragment;
import app.bank.main.home.UserCenterFragment;
import app.core.feature.ui.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    /**
     * Tab label views; for each valid index, tabBgChange gives exactly one of the five labels the
     * chosen color and the rest the unchosen color.
     */
    @ViewInject(R.id.kyu_ctk_tv)
    public TextView kyu_ctk_tv;
    @ViewInject(R.id.kyu_scj_tv)
    public TextView kyu_scj_tv;
    @ViewInject(R.id.kyu_bank_tv)
    public TextView kyu_bank_tv;
    @ViewInject(R.id.kyu_my_tv)
    public TextView kyu_my_tv;
    /**
     * Tab containers kept as fields so onCreate can show or hide the spk tab and pass the views to
     * the click handlers directly.
     */
    @ViewInject(R.id.kyu_bank)
    public LinearLayout kyu_bank;
    @ViewInject(R.id.kyu_spk)
    public LinearLayout kyu_spk;
    @ViewInject(R.id.kyu_spk_tv)
    public TextView kyu_spk_tv;

    /**
     * 当前选择
     */
    private int chooseIndex = -1;

    /**
     * 再来一次退出
     */
    private long firstTime = 0;
    /**
     * Fragment控制相关
     */
    private Fragment mfragment;
    /**
     * Shared by the click handlers, tabBgChange and switchContent; each handler begins a new
     * transaction before tabBgChange runs, because a FragmentTransaction can be committed only
     * once.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * One instance per tab, created on first selection and reused afterwards, so a hidden tab's
     * fragment is shown again rather than rebuilt.
     */
    private BankHomeFragment homeBankFragment;
    private WrongQuestionsFragment homeCtkFragment;
    private FavoriteFolderFragment homeScjFragment;
    private UserCenterFragment homeMyFragment;
    private SpkHomeFragment homeSpkFragment;

    /**
     * All five handlers follow one pattern with indexes 0 spk, 1 bank, 2 ctk, 3 scj and 4 my;
     * tapping the tab already selected begins a transaction that is never committed and changes
     * nothing.
     */
    @Event(R.id.kyu_scj)
    private void kyu_scj(View v) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (chooseIndex != 3) {
            chooseIndex = 3;
            tabBgChange(3);
        }
    }

    @Event(R.id.kyu_ctk)
    private void kyu_ctk(View v) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (chooseIndex != 2) {
            chooseIndex = 2;
            tabBgChange(2);
        }
    }

    @Event(R.id.kyu_bank)
    private void kyu_bank(View v) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (chooseIndex != 1) {
            chooseIndex = 1;
            tabBgChange(1);
        }
    }


    @Event(R.id.kyu_my)
    private void kyu_my(View v) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (chooseIndex != 4) {
            chooseIndex = 4;
            tabBgChange(4);
        }
    }


    @Event(R.id.kyu_spk)
    private void kyu_spk(View v) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (chooseIndex != 0) {
            chooseIndex = 0;
            tabBgChange(0);
        }
    }

    /**
     * 切换界面
     *
     * @param index
     */
    private void tabBgChange(int index) {
        // Example: with bank (1) showing, tapping ctk calls this with 2, colors kyu_ctk_tv as
        // chosen, creates WrongQuestionsFragment if needed, and since mfragment holds the bank
        // fragment, switchContent hides it and adds or shows the new one.
        switch (index) {
            case 0:
                kyu_spk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_choose));
                kyu_bank_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_ctk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_scj_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_my_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                //屏幕中间的内容界面
                if (homeSpkFragment == null)
                    homeSpkFragment = new SpkHomeFragment();
                // mfragment is null only before any tab has been shown, so the fragment is added
                // without hiding anything and the transaction is committed here.
                if (mfragment == null) {
                    fragmentTransaction.add(R.id.main_flyt_content, homeSpkFragment);
                    fragmentTransaction.commit();
                    mfragment = homeSpkFragment;
                } else {
                    switchContent(mfragment, homeSpkFragment);
                }
                break;
            case 1:
                kyu_spk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_bank_tv.setTextColor(getResources().getColor(R.color.kyu_tab_choose));
                kyu_ctk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_scj_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_my_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                //屏幕中间的内容界面
                if (homeBankFragment == null)
                    homeBankFragment = new BankHomeFragment();
                if (mfragment == null) {
                    fragmentTransaction.add(R.id.main_flyt_content, homeBankFragment);
                    fragmentTransaction.commit();
                    mfragment = homeBankFragment;
                } else {
                    switchContent(mfragment, homeBankFragment);
                }
                break;
            case 2:
                kyu_spk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_bank_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_ctk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_choose));
                kyu_scj_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_my_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                //屏幕中间的内容界面
                if (homeCtkFragment == null)
                    homeCtkFragment = new WrongQuestionsFragment();
                if (mfragment == null) {
                    fragmentTransaction.add(R.id.main_flyt_content, homeCtkFragment);
                    fragmentTransaction.commit();
                    mfragment = homeCtkFragment;
                } else {
                    switchContent(mfragment, homeCtkFragment);
                }
                break;
            case 3:
                kyu_spk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_bank_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_ctk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_scj_tv.setTextColor(getResources().getColor(R.color.kyu_tab_choose));
                kyu_my_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                //屏幕中间的内容界面
                if (homeScjFragment == null)
                    homeScjFragment = new FavoriteFolderFragment();
                if (mfragment == null) {
                    fragmentTransaction.add(R.id.main_flyt_content, homeScjFragment);
                    fragmentTransaction.commit();
                    mfragment = homeScjFragment;
                } else {
                    switchContent(mfragment, homeScjFragment);
                }
                break;
            case 4:
                kyu_spk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_bank_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_ctk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_scj_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_my_tv.setTextColor(getResources().getColor(R.color.kyu_tab_choose));
                //屏幕中间的内容界面
                if (homeMyFragment == null)
                    homeMyFragment = new UserCenterFragment();
                if (mfragment == null) {
                    fragmentTransaction.add(R.id.main_flyt_content, homeMyFragment);
                    fragmentTransaction.commit();
                    mfragment = homeMyFragment;
                } else {
                    switchContent(mfragment, homeMyFragment);
                }
                break;
            // Any other index, including the initial -1, changes no colors or fragments and leaves
            // the transaction uncommitted.
            default:
                break;
        }
    }

    /**
     * 切换显示的Fragment
     *
     * @param from
     * @param to
     */
    public void switchContent(Fragment from, Fragment to) {
        // Selecting the fragment already on screen commits nothing; mfragment is updated first so
        // the next switch hides this one, and callers always pass mfragment as from.
        if (mfragment != to) {
            mfragment = to;
            // isAdded tells whether the fragment entered the container on an earlier visit: a new
            // one is added and a known one only shown, so no tab fragment is added twice.
            if (!to.isAdded()) {
                // 隐藏当前的fragment，add下一个到Activity中
                fragmentTransaction.hide(from);
                fragmentTransaction.add(R.id.main_flyt_content, to);
            } else {
                // 隐藏当前的fragment，显示下一个
                fragmentTransaction.hide(from);
                fragmentTransaction.show(to);
            }
            // This commit consumes the transaction the caller began, so a new one must be begun
            // before each call.
            fragmentTransaction.commit();
        }
    }


    @Override
    public void initImmersionBar() {
        //设置共同沉浸式样式
        ImmersionBar immersionBar = ImmersionBar.with(this);
        // Requests light, non-dark navigation icons and status bar text; nothing takes effect
        // until init.
        immersionBar.navigationBarDarkIcon(false);
        immersionBar.statusBarDarkFont(false);
        immersionBar.init();
    }

    /**
     * 再按一次退出
     */
    @Override
    public void onBackPressed() {
        // Example: presses at 5000 ms and 5800 ms differ by 800, so the second exits; presses at
        // 5000 and 6200 differ by 1200, so the toast shows again and the window restarts.
        long secondTime = System.currentTimeMillis();
        // firstTime starts at 0, so the first press always lands here, since current epoch time
        // far exceeds one second.
        if (secondTime - firstTime > 1000) {
            ToastUtil.show("再按一次退出" + getString(R.string.app_name));
            firstTime = secondTime;
        } else {
            MyApplication.getInstance().exit();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setListener() {

    }

    /**
     * Set only from restored state, so it is false on a fresh launch and true after the system
     * recreates the activity.
     */
    private boolean isRecycle = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writing true marks any bundle restored later as coming from recreation; the saved
        // chooseIndex lets onResume reselect the same tab.
        outState.putBoolean("isRecycle", true);
        outState.putInt("chooseIndex", chooseIndex);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isRecycle = savedInstanceState.getBoolean("isRecycle");
        // Restores only the index, without touching labels or fragments; onResume, which runs
        // after this, acts on it.
        chooseIndex = savedInstanceState.getInt("chooseIndex");
    }

    @Override
    public void onResume() {
        super.onResume();
        // isRecycle stays true for the rest of the activity's life, so this block runs on every
        // later resume as well.
        if (isRecycle) {
            // After recreation no click handler has run yet, so there may be no transaction to
            // use.
            if (fragmentTransaction == null) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
            }
            // The tab fragments that the FragmentManager restored give way to the one added below.
            if (mfragment == null) {
                // The removals go into the same transaction that tabBgChange then commits, so they
                // take effect together with the add of the chosen tab.
                for (Fragment restored : getSupportFragmentManager().getFragments()) {
                    if (restored instanceof app.bank.home.BaseFragment) fragmentTransaction.remove(restored);
                }
            }
            // With mfragment null this takes the add path; a saved index of -1 reaches the default
            // case, so nothing is committed.
            tabBgChange(chooseIndex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // myuser comes from the base class; when its spkEnabled flag is off, the spk tab depends
        // on the has_gh intent extra.
        if (!myuser.spkEnabled) {
            String has_gh = getIntent().getStringExtra("has_gh");
            // has_gh holds a number as a string: "2" shows and selects the spk tab, while null,
            // empty, "0" or a negative value hide it and select bank; a non-numeric value makes
            // parseInt throw NumberFormatException.
            if (!TextUtils.isEmpty(has_gh) && Integer.parseInt(has_gh) > 0) {
                kyu_spk.setVisibility(View.VISIBLE);
                // On recreation, onResume picks the tab from the saved index, so no click is
                // simulated here.
                if (savedInstanceState != null)
                    return;
                // Calls the click handler directly, as if the tab were tapped, so it begins the
                // transaction tabBgChange needs.
                kyu_spk(kyu_spk);
                return;
            } else {
                kyu_spk.setVisibility(View.GONE);
                if (savedInstanceState != null)
                    return;
                kyu_bank(kyu_bank);
            }
            return;
        }
        // With spkEnabled set, the spk tab keeps its layout visibility and is the starting tab on
        // a fresh launch.
        if (savedInstanceState != null)
            return;
        kyu_spk(kyu_spk);
    }
}
