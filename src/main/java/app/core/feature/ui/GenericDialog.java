/*
 * Builds a dialog from one fixed layout with a title area, a content area holding either a message
 * or a caller's view, and a bottom bar of up to three buttons. The static create() makes a new
 * dialog, stores it in the shared instance field and fills each area. The bottom bar is shown only
 * when at least one button has both text and a listener. Button clicks all come to onClick, which
 * passes the stored listener for that button the index 0, 1 or 2. The constructor must inflate the
 * layout before looking up views and must look them up before wiring listeners.
 */
package app.core.feature.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.czyyyft.R;

/**
 * 用来设置/替换Dialog内容的按钮/文字/标题的区域
 */
public class GenericDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds the dialog most recently built by create().
     */
    public static GenericDialog instance;

    /**
     * create() removes all existing children of this layout before adding a custom view, so
     * whatever it held is dropped.
     */
    public LinearLayout contentLayout;

    public LinearLayout rootLayout;
    public LinearLayout titleLayout;
    public LinearLayout bottomLayout;
    public Button button1;
    public Button button2;
    public Button button3;

    public View leftDivider;
    public View rightDivider;

    public TextView titleView;
    public TextView messageView;

    /**
     * These stay null until setButtonN gets both a text and a listener; while null, a click on
     * that button does nothing.
     */
    public OnClickListener button1Listener;
    public OnClickListener button2Listener;
    public OnClickListener button3Listener;

    /**
     * Cancelable and touch-outside cancel start as true here, and create() then overwrites both
     * with the caller's values.
     */
    public GenericDialog(Context context) {
        super(context, R.style.Base_Theme_AppCompat_Dialog);
        setContentView(R.layout.common_dialog_generic);
        initViews();
        setListeners();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        // A button whose listener is null is ignored; this code never dismisses the dialog itself,
        // so a listener must do that if it is wanted.
        int id = view.getId();
        if (id == R.id.dialog_generic_btn_button1) {
            if (button1Listener == null) return;
            button1Listener.onClick(this, 0);
        } else if (id == R.id.dialog_generic_btn_button2) {
            if (button2Listener == null) return;
            button2Listener.onClick(this, 1);
        } else if (id == R.id.dialog_generic_btn_button3) {
            if (button3Listener == null) return;
            button3Listener.onClick(this, 2);
        }
    }


    /**
     * Each call replaces the shared instance, so it always refers to the latest dialog. cancelable
     * and canceledOnTouchOutside are unboxed to boolean, so they must not be null.
     */
    public static GenericDialog create(Context context, CharSequence title,
                                       CharSequence message, View view, CharSequence text1, OnClickListener listener1,
                                       CharSequence text2, OnClickListener listener2, CharSequence text3, OnClickListener listener3,
                                       Boolean cancelable, Boolean canceledOnTouchOutside) {

        instance = new GenericDialog(context);
        instance.setTitle(title);
        // A null message leaves the content area at whatever visibility the layout gives it.
        if (message != null) {
            instance.contentLayout.setVisibility(View.VISIBLE);
            instance.setMessage(message);
        }

        if (view != null) {
            if (instance.contentLayout.getChildCount() > 0) {
                instance.contentLayout.removeAllViews();
            }
            instance.contentLayout.setVisibility(View.VISIBLE);
            instance.contentLayout.addView(view);
        }
        // The buttons are only configured when at least one pair is complete. For example, text1
        // "OK" with a listener and all else null shows the bar and button1, and hides button2 and
        // button3. When no pair is complete, the bar is hidden and the buttons are left untouched.
        boolean canSet = instance.updateButtons(text1, listener1, text2, listener2,
                text3, listener3);
        if (canSet) {
            instance.setButton1(text1, listener1);
            instance.setButton2(text2, listener2);
            instance.setButton3(text3, listener3);
        }
        // These calls come last so that they override the defaults set in the constructor.
        instance.setCancelable(cancelable);
        instance.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return instance;
    }

    // 只设置第一和第三个按钮
    public static GenericDialog createWithTwoButtons(Context context,
                                                     CharSequence title, CharSequence message,
                                                     View contentView,
                                                     CharSequence text1, OnClickListener listener1,
                                                     CharSequence text2, OnClickListener listener2,
                                                     Boolean cancelable, Boolean canceledOnTouchOutside) {
        // text2 and listener2 fill the third slot, so a click on that button reports index 2, not
        // 1.
        return create(context, title, message, contentView, text1, listener1, null, null,
                text2, listener2, cancelable, canceledOnTouchOutside);
    }

    // 只设置第一和第三个按钮，可取消
    public static GenericDialog createDefault(Context context,
                                              CharSequence title, CharSequence message, View contentView,
                                              CharSequence text1, OnClickListener listener1,
                                              CharSequence text2, OnClickListener listener2) {
        // Same as createWithTwoButtons, with back-press and touch-outside cancel both fixed to
        // true.
        return create(context, title, message, contentView, text1, listener1, null, null,
                text2, listener2, true, true);
    }

    /**
     * Must run after setContentView. Each cast assumes the layout declares that id with that
     * widget type.
     */
    public final void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_root);
        titleLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_title);
        titleView = (TextView) findViewById(R.id.dialog_generic_htv_title);
        contentLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_content);
        messageView = (TextView) findViewById(R.id.dialog_generic_htv_message);
        bottomLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_bottom);
        button1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
        button2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
        button3 = (Button) findViewById(R.id.dialog_generic_btn_button3);
        leftDivider = findViewById(R.id.left_dividing_line);
        rightDivider = findViewById(R.id.right_dividing_line);

        // The root is forced visible whatever the layout's default is.
        rootLayout.setVisibility(View.VISIBLE);
    }

    public final void setListeners() {
        // All three buttons report to this dialog, which routes each click by view id in onClick.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
    }

    // 判断是否存在按钮， 如果存在，将bottom视图显示出来
    public boolean updateButtons(CharSequence text1, OnClickListener listener1,
                                 CharSequence text2, OnClickListener listener2,
                                 CharSequence text3, OnClickListener listener3
    ) {
        // A button counts only when both its text and its listener are non-null. For example,
        // text2 set with listener2 null does not count.
        boolean canSet = (text1 != null && listener1 != null)
                || (text2 != null && listener2 != null)
                || (text3 != null && listener3 != null);
        if (canSet) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        return canSet;
    }

    /**
     * Does not call the superclass version, so the text goes only to titleView. A null title hides
     * the whole title area.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (title != null) {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null message hides the whole content area, including any custom view added to it.
     */
    public void setMessage(CharSequence message) {
        if (message != null) {
            contentLayout.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    public void setButton1(CharSequence text1, OnClickListener listener1) {
        // On success this also shows the bottom bar, even when called outside create(). On failure
        // it only hides the button and leaves the bar and any earlier listener as they were.
        if (text1 != null && listener1 != null) {
            bottomLayout.setVisibility(View.VISIBLE);
            button1.setVisibility(View.VISIBLE);
            button1.setText(text1);
            button1Listener = listener1;
        } else {
            button1.setVisibility(View.GONE);
        }
    }

    public void setButton2(CharSequence text2, OnClickListener listener2) {
        // The hiding path does not change leftDivider's visibility.
        if (text2 != null && listener2 != null) {
            bottomLayout.setVisibility(View.VISIBLE);
            leftDivider.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            button2.setText(text2);
            button2Listener = listener2;
        } else {
            button2.setVisibility(View.GONE);
        }
    }

    public void setButton3(CharSequence text3, OnClickListener listener3) {
        // The hiding path does not change rightDivider's visibility.
        if (text3 != null && listener3 != null) {
            bottomLayout.setVisibility(View.VISIBLE);
            rightDivider.setVisibility(View.VISIBLE);
            button3.setVisibility(View.VISIBLE);
            button3.setText(text3);
            button3Listener = listener3;
        } else {
            button3.setVisibility(View.GONE);
        }
    }
}
