/*
 * Builds a popup dialog from the custom_dialog layout with a title, a text or list area, one of
 * two button rows and an optional close button. Every instance shares one static Dialog: each
 * constructor dismisses the dialog that is showing, builds a new one and stores it there, so show
 * and dismissDialog act on the most recently built popup. By default every button dismisses that
 * dialog, and the setters replace the text and click handling per button. The back key either
 * cancels the dialog, which notifies an optional Handler with message -1, or, when enabled,
 * finishes the hosting Activity.
 */
package com.norremex.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norremex.android.R;
import com.norremex.android.camera.OrientationDetector;

public class PopupDialog extends LinearLayout {
    /**
     * Shared by all instances, so only one popup is tracked at a time and a new instance replaces
     * the old reference.
     */
    private static Dialog dialog = null;
    private Context context;
    private View contentView;
    private View closeButton;

    private TextView titleView;
    private TextView mainTextView;
    private ListView listView;
    private ComponentBitmapButton firstButton;
    private ComponentBitmapButton secondButton;
    private ComponentBitmapButton thirdButton;
    private LinearLayout oneButtonLayout;
    private LinearLayout twoButtonLayout;
    private ImageView bottomLine;

    /**
     * These values are stored in styleType, which setSecondButton and setThirdButton check for
     * BUTTON_LAYOUT_TWO to pick the text colour.
     */
    public static final int BUTTON_LAYOUT_ONE = 1; // 1개 버튼
    public static final int BUTTON_LAYOUT_TWO = 2; // 2개 버튼

    /**
     * Read only by initViews, which picks the one-button row for 1, the two-button row for 2, and
     * hides both rows for any other value.
     */
    private int buttonMode = 1; // 생성되는 Dialog 버튼 개수

    public static final int BUTTON_MODE_NONE = 0; // 생성되는 Dialog 버튼 개수 0
    public static final int BUTTON_MODE_ONE = 1; // 생성되는 Dialog 버튼 개수 1
    public static final int BUTTON_MODE_TWO = 2; // 생성되는 Dialog 버튼 개수 2

    private boolean backKeyFinish = false; // backKey 입력 시 finish(true or false)
    /**
     * Cleared after its first cancel message, so one handler receives at most one -1.
     */
    private Handler backKeyHandler = null; // dialog 취소 시 메시지(-1) 전달

    protected boolean autoDismissOnTouchOutside = true;

    private int styleType = BUTTON_LAYOUT_ONE;
    /**
     * A styleType value that makes initViews show the close button and give it the default dismiss
     * action.
     */
    public static final int STYLE_CLOSE_BUTTON = 3;

    /**
     * Leaves styleType at BUTTON_LAYOUT_ONE. The order is dismiss the old dialog, inflate, build
     * the new dialog, attach listeners, then initViews, which needs contentView and buttonMode
     * already set.
     */
    public PopupDialog(Context context, int mode0) {
        super(context);

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.context = context;
        this.buttonMode = mode0;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.custom_dialog, null);

        dialog = new Dialog(getContext(), R.style.Dialog);
        dialog.setContentView(contentView);
        // Adding this view to the dialog window lets onDetachedFromWindow compare its root with
        // the dialog's decor view.
        dialog.addContentView(this, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touches outside do not close the dialog, but the back key still cancels it, which runs
        // the cancel listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (backKeyHandler != null) {
                    backKeyHandler.sendEmptyMessage(-1);
                    backKeyHandler = null;
                }

            }
        });

        dialog.setOnKeyListener(backKeyListener);

        initViews();
    }

    /**
     * styleType is set before initViews because initViews reads it to decide whether the close
     * button is shown.
     */
    public PopupDialog(Context context, int mode0, int styleType) {
        super(context);

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.context = context;
        this.buttonMode = mode0;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.styleType = styleType;
        contentView = inflater.inflate(R.layout.custom_dialog, null);

        dialog = new Dialog(getContext(), R.style.Dialog);
        dialog.setContentView(contentView);
        dialog.addContentView(this, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (backKeyHandler != null) {
                    backKeyHandler.sendEmptyMessage(-1);
                    backKeyHandler = null;
                }
            }
        });

        dialog.setOnKeyListener(backKeyListener);
        initViews();
    }

    /**
     * The rotation is applied after initViews and turns the whole content view, so with
     * REVERSED_LANDSCAPE the popup appears upside down relative to the window.
     */
    public PopupDialog(Context context, int mode0, int styleType, OrientationDetector.CameraCallback backcalldevicegravity) {
        super(context);

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.context = context;
        this.buttonMode = mode0;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.styleType = styleType;
        contentView = inflater.inflate(R.layout.custom_dialog, null);

        dialog = new Dialog(getContext(), R.style.Dialog);
        dialog.setContentView(contentView);
        dialog.addContentView(this, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (backKeyHandler != null) {
                    backKeyHandler.sendEmptyMessage(-1);
                    backKeyHandler = null;
                }
            }
        });

        dialog.setOnKeyListener(backKeyListener);
        initViews();
        if (backcalldevicegravity == OrientationDetector.CameraCallback.REVERSED_LANDSCAPE) {
            contentView.setRotation(180);
        } else {
            contentView.setRotation(0);
        }
    }

    /**
     * Works on the static dialog, i.e. the one from the latest constructor, even when called on an
     * older instance. Exceptions are printed and not rethrown.
     */
    public void show() {
        try {
            dialog.getWindow().setGravity(Gravity.CENTER);
            // dismissDialog dismisses that same static dialog, so a dialog that is not showing is
            // dismissed and then shown.
            if (!dialog.isShowing()) {
                dismissDialog();
            }

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 현재 dialog가 있으면 dismiss 한다
     */
    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * When backKeyFinish is false it returns false, so the Dialog handles the back key itself and
     * cancels, which triggers the cancel listener. When true it finishes the Activity, dismisses
     * and consumes the key; this needs the stored Context to be an Activity, as the cast shows.
     */
    private final DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
            boolean onKey = false;

            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (backKeyFinish) {
                    ((Activity) context).finish();
                    dialog.dismiss();
                    onKey = true;
                }
            }
            return onKey;
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the shared reference only when the Activity is finishing and this view sits in
        // that dialog's window, so a newer popup from another instance keeps its reference.
        if (context instanceof Activity && ((Activity) context).isFinishing()
                && dialog != null && dialog.getWindow() != null
                && dialog.getWindow().getDecorView() == getRootView()) {
            dialog = null;
        }
    }

    public void setBackKeyHandler(Handler handler) {
        this.backKeyHandler = handler;
    }

    /**
     * The close button's listener is set without a null check, so STYLE_CLOSE_BUTTON requires
     * close_button_image in the layout; the other styles just hide it when present.
     */
    private void initViews() {
        titleView = (TextView) contentView.findViewById(R.id.custom_popup_title);
        FrameLayout mainContentsLayout = (FrameLayout) contentView.findViewById(R.id.custom_popup_main_contents_layout);
        mainTextView = (TextView) contentView.findViewById(R.id.custom_popup_main_contents_txt);
        listView = (ListView) contentView.findViewById(R.id.custom_listview);
        LinearLayout mainLayout = (LinearLayout) contentView.findViewById(R.id.custom_popup_main);

        oneButtonLayout = (LinearLayout) contentView.findViewById(R.id.custom_popup_one_btn_layout);
        twoButtonLayout = (LinearLayout) contentView.findViewById(R.id.custom_popup_two_btn_layout);

        firstButton = (ComponentBitmapButton) contentView.findViewById(R.id.custom_popup_bottom_btn0);
        secondButton = (ComponentBitmapButton) contentView.findViewById(R.id.custom_popup_bottom_btn1);
        thirdButton = (ComponentBitmapButton) contentView.findViewById(R.id.custom_popup_bottom_btn2);

        bottomLine = (ImageView) contentView.findViewById(R.id.custom_listview_bottom_line);
        // The line under the list starts hidden.
        bottomLine.setVisibility(View.GONE);

        // 버튼 클릭리스너 설정
        firstButton.setOnClickListener(buttonClickListener);
        thirdButton.setOnClickListener(buttonClickListener);
        secondButton.setOnClickListener(buttonClickListener);

        // 화면에 표시되는 버튼 설정(1개, 2개)
        if (buttonMode == BUTTON_MODE_ONE) {
            oneButtonLayout.setVisibility(View.VISIBLE);
            twoButtonLayout.setVisibility(View.GONE);
        } else if (buttonMode == BUTTON_MODE_TWO) {
            oneButtonLayout.setVisibility(View.GONE);
            twoButtonLayout.setVisibility(View.VISIBLE);
        } else {
            oneButtonLayout.setVisibility(View.GONE);
            twoButtonLayout.setVisibility(View.GONE);
        }

        closeButton = contentView.findViewById(R.id.close_button_image);
        if (styleType == STYLE_CLOSE_BUTTON) {
            closeButton.setOnClickListener(buttonClickListener);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 버튼이벤트 설정 별도로 없으면 해당 dialog 사라짐
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopupDialog.dismissDialog();
        }
    };

    /**
     * popupdialog title 설정
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * popupdialog main text 설정
     */
    public void setText(CharSequence text) {
        mainTextView.setText(text);
        // Showing text hides the list view, so text and list are not shown together.
        listView.setVisibility(View.GONE);
    }

    /**
     * 1개 버튼인 것의 text 및 리스너 설정
     * 리스너가 null이면 버튼을 누를 때 dialog가 사라진다
     */
    public void setFirstButton(String text, View.OnClickListener listener) {
        // A non-null listener replaces the dismiss action, so that listener has to close the
        // dialog itself if needed.
        firstButton.setText(text);
        if (listener != null) {
            firstButton.setOnClickListener(listener);
        } else {
            firstButton.setOnClickListener(buttonClickListener);
        }
    }

    /**
     * 1개 버튼 layout 타입 버튼 및 close 버튼을 눌렀을 때 처리
     */
    public void setFirstButtonWithClose(String text, View.OnClickListener listener, View.OnClickListener closeListener) {
        // Unlike the other setters there is no null fallback: a null listener leaves that button
        // with no click action instead of the dismiss default.
        firstButton.setText(text);
        firstButton.setOnClickListener(listener);
        closeButton.setOnClickListener(closeListener);
    }

    /**
     * 2개 버튼 layout 중 btn2 버튼의 text 및 리스너 설정
     * 리스너가 null이면 버튼을 누를 때 dialog가 사라진다
     */
    public void setThirdButton(String text, View.OnClickListener listener) {
        thirdButton.setText(text);
        // The two-button style gets white text; every other style gets a fixed opaque colour.
        if (styleType == BUTTON_LAYOUT_TWO) {
            thirdButton.setTextColor(Color.WHITE);
        } else {
            thirdButton.setTextColor(0xFF05B5E5);
        }
        if (listener != null) {
            thirdButton.setOnClickListener(listener);
        } else {
            thirdButton.setOnClickListener(buttonClickListener);
        }
    }

    /**
     * 2개 버튼 layout 중 btn1 버튼의 text 및 리스너 설정
     * 리스너가 null이면 버튼을 누를 때 dialog가 사라진다
     */
    public void setSecondButton(String text, View.OnClickListener listener) {
        this.secondButton.setText(text);
        // Same colour rule as setThirdButton, with a different fixed colour for the styles other
        // than BUTTON_LAYOUT_TWO.
        if (styleType == BUTTON_LAYOUT_TWO) {
            secondButton.setTextColor(Color.WHITE);
        } else {
            secondButton.setTextColor(0xFF929292);
        }
        if (listener != null) {
            this.secondButton.setOnClickListener(listener);
        } else {
            this.secondButton.setOnClickListener(buttonClickListener);
        }
    }

    /**
     * set main text gravity
     */
    public void setMainTxtGravity(int gravity) {
        mainTextView.setGravity(gravity);
    }

    /**
     * 백버튼을 누를시에 activity 종료 여부를 설정한다.
     */
    public void setBackKeyFinish(boolean TF) {
        // Read by backKeyListener on every back key event.
        this.backKeyFinish = TF;
    }

    public void setCancleAble(Boolean TF) {
        // Acts on the shared static dialog; false stops the back key from cancelling it, so the
        // cancel listener and the Handler's -1 message are not triggered by the back key.
        dialog.setCancelable(TF);
    }
}
