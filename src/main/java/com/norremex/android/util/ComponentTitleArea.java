/*
 * Builds a reusable title bar with a left back or close area, a title in the middle and a right
 * side that holds an image button, a text button or an alarm badge. Both constructors store the
 * context, title and type, then inflate the layout, bind every child view and wire the click
 * handlers in initViews. The integer type picks one preset in updateLayout, which sets icons,
 * visibility and colors. The three listener fields are only read when a tap happens, so callers
 * may set them before or after construction. setTextBtnEnabled reuses the same type to pick a
 * dimmed or normal color for the text button.
 */
package com.norremex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.FragmentStackManager;
import com.norremex.android.MainActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.membership.LoginInfo;
import com.facebook.drawee.view.SimpleDraweeView;


/**
 * Each TYPE_ constant selects one branch of updateLayout and setTextBtnEnabled. TYPE_PLAIN has no
 * branch of its own, so it gets the default look.
 */
public class ComponentTitleArea extends RelativeLayout {
    private final String logTag = "ComponentTitleArea";
    public static final int TYPE_DEFAULT = -1;
    public static final int TYPE_PLAIN = 0;
    public static final int TYPE_UPLOAD = 1;
    public static final int TYPE_SAVE = 2;
    public static final int TYPE_SAVE_WHITE = 3;
    public static final int TYPE_CLOSE = 4;
    public static final int TYPE_CLOSE_SIMPLE = 5;
    public static final int TYPE_DONE = 6;
    public static final int TYPE_SEND = 7;
    public static final int TYPE_SAVE_CLOSE = 8;
    public static final int TYPE_LEFT_ALIGNED = 9;
    public static final int TYPE_APPLY = 10;
    public static final int TYPE_CLOSE_ONLY = 11;

    /**
     * Only copied into the middle TextView once, during initViews. Later setmTxtMiddleTitle calls
     * change the view but not this field.
     */
    private String title = "";

    /**
     * Read by updateLayout and setTextBtnEnabled each time they run, so it decides both the layout
     * preset and the enabled and disabled colors.
     */
    private int type = TYPE_PLAIN;
    private int lastType = TYPE_DEFAULT;

    private Context context;

    private RelativeLayout totalArea;
    private LinearLayout leftArea;
    private ImageView leftImageButton;
    private RelativeLayout rightArea;
    private ImageView rightImageButton;
    private TextView rightTextButton;

    private RelativeLayout middleArea;
    private TextView middleTitle;
    private RelativeLayout rightAlarmArea;
    private ImageView alarmButton;
    private TextView alarmCountText;
    private FrameLayout leftUserImageArea;
    private SimpleDraweeView leftUserImage;

    /**
     * Shared by the right image button and the right alarm area, so both forward their taps to the
     * same handler.
     */
    private OnClickListener menuClickListener;

    /**
     * Fired by taps anywhere on the right area. The text button's own visibility does not change
     * which listener runs.
     */
    private OnClickListener textBtnClickListener;

    /**
     * Consulted only when the host context is not a MainActivity. Otherwise the fragment stack
     * handles the back action.
     */
    private OnClickListener leftBtnClickListener;


    /**
     * Used when the bar is created in code. The given type is applied at once because initViews
     * ends with updateLayout.
     */
    public ComponentTitleArea(Context context, String title,
                              int type) {
        super(context);

        this.context = context;
        this.title = title;
        this.type = type;

        initViews();
    }

    public ComponentTitleArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The styleable's attributes are read by position: index 0 is the title and index 1 is the
        // type.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ComponentTitleArea);

        title = ta.getString(0);
        // With no type attribute the default is -1, which is TYPE_DEFAULT, so an XML bar with only
        // a title shows the right image button and no left button.
        type = ta.getInt(1, -1);
        ta.recycle();

        initViews();
    }

    private void initViews() {
        if (context == null)
            return;

        final LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaching to this view as root makes the findViewById calls below search the inflated
        // children.
        inflater.inflate(R.layout.component_title_area, this, true);

        totalArea = (RelativeLayout) findViewById(R.id.component_total_area);
        rightArea = (RelativeLayout) findViewById(R.id.component_right_area);
        rightAlarmArea = (RelativeLayout) findViewById(R.id.component_right_alarm_area);
        middleTitle = (TextView) findViewById(R.id.component_middle_title);
        middleTitle.setText(title);
        middleArea = (RelativeLayout) findViewById(R.id.component_middle_area);
        leftImageButton = (ImageView) findViewById(R.id.component_left_imgbtn);
        leftArea = (LinearLayout) findViewById(R.id.component_left_area);
        // The left tap works through three choices in order: the fragment stack back action inside
        // MainActivity, then the custom listener, then finishing a plain Activity. For example, in
        // MainActivity goBack runs even if a left listener is set. The listener receives null
        // instead of the tapped view.
        leftArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof MainActivity) {
                    FragmentStackManager.INSTANCE.goBack();
                } else {
                    if (leftBtnClickListener != null) {
                        leftBtnClickListener.onClick(null);
                    } else {
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                }
            }
        });
        leftUserImageArea = (FrameLayout) findViewById(R.id.component_left_imguser_area);
        leftUserImage = (SimpleDraweeView) findViewById(R.id.component_left_img_user);
        rightImageButton = (ImageView) findViewById(R.id.component_right_imgbtn);
        rightImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null) {
                    menuClickListener.onClick(v);
                }
            }
        });
        rightTextButton = (TextView) findViewById(R.id.component_right_txtbtn);
        // The listener sits on the whole right container rather than the text view, so the tap
        // target is the full right area.
        rightArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textBtnClickListener != null) {
                    textBtnClickListener.onClick(v);
                }
            }
        });

        alarmButton = (ImageView) findViewById(R.id.component_right_alarm_btn);
        // Alarm taps go to menuClickListener, the same handler as the right image button.
        rightAlarmArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null)
                    menuClickListener.onClick(v);
            }
        });

        alarmCountText = (TextView) findViewById(R.id.component_right_alarm_count);

        // This runs last because every case in updateLayout touches view fields bound above.
        updateLayout();
    }

    /**
     * Only stores the value. The bar keeps its old look until updateLayout is called, but
     * setTextBtnEnabled uses the new type right away.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Each case sets only the properties it names, and everything else keeps its current state.
     * Calling this again with a new type can carry over old settings, for example rightArea
     * staying GONE after TYPE_CLOSE when switching to TYPE_SAVE. It returns early with no context
     * because the color lookups need one.
     */
    public void updateLayout() {
        if (context == null)
            return;

        switch (type) {
            // This is the only preset that hides the left button and shows the right image button.
            case TYPE_DEFAULT:
                leftImageButton.setBackgroundResource(R.drawable.btn_act_arr);
                leftImageButton.setVisibility(GONE);
                rightImageButton.setVisibility(VISIBLE);
                rightTextButton.setVisibility(GONE);

                totalArea.setBackgroundColor(ContextCompat.getColor(context, R.color.color_color01));
                middleTitle.setTextColor(ContextCompat.getColor(context, R.color.color_color03));
                break;

            case TYPE_UPLOAD:
                leftImageButton.setBackgroundResource(R.drawable.btn_act_arr);
                leftImageButton.setVisibility(VISIBLE);
                rightImageButton.setVisibility(GONE);
                rightTextButton.setVisibility(VISIBLE);
                rightTextButton.setText(getResources().getString(R.string.title_txtbtn_upload));
                rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_color10));

                totalArea.setBackgroundColor(ContextCompat.getColor(context, R.color.color_color01));
                break;

            case TYPE_SAVE:
                leftImageButton.setBackgroundResource(R.drawable.btn_act_arr);
                leftImageButton.setVisibility(VISIBLE);
                rightImageButton.setVisibility(GONE);
                rightTextButton.setVisibility(VISIBLE);
                rightTextButton.setText(getResources().getString(R.string.title_txtbtn_save));
                rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_color10));

                totalArea.setBackgroundColor(ContextCompat.getColor(context, R.color.color_color01));
                break;

            case TYPE_SAVE_WHITE:
                leftImageButton.setBackgroundResource(R.drawable.btn_act_arr_w);
                leftImageButton.setVisibility(VISIBLE);
                rightImageButton.setVisibility(GONE);
                rightTextButton.setVisibility(VISIBLE);
                rightTextButton.setText(getResources().getString(R.string.title_txtbtn_save));
                rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_color01));

                middleTitle.setTextColor(ContextCompat.getColor(context, R.color.color_color01));
                totalArea.setBackgroundColor(ContextCompat.getColor(context, R.color.color_1f232b));
                break;

            // The alarm area follows the login state at the moment this runs. A later login or
            // logout is not seen until updateLayout or setAlarmCount runs again.
            case TYPE_CLOSE:
                if (LoginInfo.getInstance().isLoggedIn())
                    rightAlarmArea.setVisibility(View.VISIBLE);
                else
                    rightAlarmArea.setVisibility(View.GONE);
                rightArea.setVisibility(GONE);
                leftImageButton.setVisibility(VISIBLE);
                leftImageButton.setBackgroundResource(R.drawable.btn_close);

                totalArea.setBackgroundColor(ContextCompat.getColor(context, R.color.color_color01));
                break;

            case TYPE_CLOSE_SIMPLE:
                rightArea.setVisibility(GONE);
                leftImageButton.setVisibility(VISIBLE);
                leftImageButton.setBackgroundResource(R.drawable.btn_close);

                totalArea.setBackgroundColor(ContextCompat.getColor(context, R.color.color_color01));
                break;

            // TYPE_DONE and TYPE_SEND leave the left icon as it already is, either the inflated
            // one or whatever the previous preset set.
            case TYPE_DONE:
                leftImageButton.setVisibility(VISIBLE);
                rightImageButton.setVisibility(GONE);
                rightTextButton.setVisibility(VISIBLE);
                rightTextButton.setText(getResources().getString(R.string.title_txtbtn_done));
                rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_color10));

                totalArea.setBackgroundColor(ContextCompat.getColor(context, R.color.color_color01));
                break;

            case TYPE_SEND:
                leftImageButton.setVisibility(VISIBLE);
                rightImageButton.setVisibility(GONE);
                rightTextButton.setVisibility(VISIBLE);
                rightTextButton.setText(getResources().getString(R.string.title_txtbtn_send));
                rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_color10));

                totalArea.setBackgroundColor(ContextCompat.getColor(context, R.color.color_color01));
                break;

            case TYPE_SAVE_CLOSE:
                leftImageButton.setVisibility(VISIBLE);
                rightImageButton.setVisibility(GONE);
                rightTextButton.setVisibility(VISIBLE);
                rightTextButton.setText(getResources().getString(R.string.title_txtbtn_save));
                leftImageButton.setBackgroundResource(R.drawable.btn_close);
                rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_color10));

                totalArea.setBackgroundColor(ContextCompat.getColor(context, R.color.color_color01));
                break;

            // The whole left area is hidden and the title block is pinned to the parent's left
            // edge. The ALIGN_PARENT_LEFT rule is added to the existing layout params and no other
            // case removes it.
            case TYPE_LEFT_ALIGNED:

                leftArea.setVisibility(GONE);
                rightImageButton.setVisibility(GONE);
                rightTextButton.setVisibility(GONE);
                RelativeLayout.LayoutParams middleLp = (RelativeLayout.LayoutParams) middleArea.getLayoutParams();
                middleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                middleArea.setLayoutParams(middleLp);

                totalArea.setBackgroundColor(ContextCompat.getColor(context, R.color.color_color01));

                break;

            case TYPE_APPLY:
                leftImageButton.setBackgroundResource(R.drawable.btn_act_arr);
                leftImageButton.setVisibility(VISIBLE);
                rightImageButton.setVisibility(GONE);
                rightTextButton.setVisibility(VISIBLE);
                rightTextButton.setText(getResources().getString(R.string.product_search_txtbtn_apply));
                rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_color10));

                totalArea.setBackgroundColor(ContextCompat.getColor(context, R.color.color_color01));
                break;

            // This sets no background color, so the bar keeps its previous or inflated background.
            case TYPE_CLOSE_ONLY:
                rightArea.setVisibility(GONE);
                leftImageButton.setVisibility(VISIBLE);
                leftImageButton.setBackgroundResource(R.drawable.btn_close);
                break;

            // Handles TYPE_PLAIN (0) and any value with no case of its own. For example, a type of
            // 0 lands here and shows only the back arrow and the title.
            default:
                rightArea.setVisibility(GONE);
                leftImageButton.setBackgroundResource(R.drawable.btn_act_arr);
                leftImageButton.setVisibility(VISIBLE);
                rightImageButton.setVisibility(GONE);
                rightTextButton.setVisibility(GONE);
                rightAlarmArea.setVisibility(GONE);

                totalArea.setBackgroundColor(ContextCompat.getColor(context, R.color.color_color01));
                middleTitle.setTextColor(ContextCompat.getColor(context, R.color.color_color03));
                break;
        }

    }

    /**
     * Skips loading when the user image view was never bound.
     */
    public void setUserImg(String url) {
        if(leftUserImage != null) {
            PublicFunction.loadImage(leftUserImage, url);
        }
    }

    /**
     * Expects a View visibility constant such as VISIBLE or GONE. It applies to the frame around
     * the user image.
     */
    public void setUserImgVisible(int visible) {
        leftUserImageArea.setVisibility(visible);
    }

    public void setOnMenuClickListener(OnClickListener listener) {
        menuClickListener = listener;
    }

    public void setOnTextBtnClickListener(OnClickListener listener) {
        textBtnClickListener = listener;
    }

    public void setOnLeftBtnClickListener(OnClickListener listener) {
        leftBtnClickListener = listener;
    }

    /**
     * Changes only the shown text. The stored title field is left as it is.
     */
    public void setmTxtMiddleTitle(String title) {
        middleTitle.setText(title);
    }

    /**
     * Shows the alarm area only for a logged-in user. The count badge is hidden for null, an empty
     * string or "0". For example, "3" is shown and "0" is hidden, though the text is still set in
     * the second case.
     */
    public void setAlarmCount(String alarmcount) {
        if (LoginInfo.getInstance().isLoggedIn()) {
            rightAlarmArea.setVisibility(View.VISIBLE);
        } else {
            rightAlarmArea.setVisibility(View.GONE);
        }
        if (alarmcount == null) {
            alarmCountText.setVisibility(View.GONE);
        } else {
            alarmCountText.setText(alarmcount);
            if ("".equals(alarmcount) || "0".equals(alarmcount)) {
                alarmCountText.setVisibility(View.GONE);
            } else {
                alarmCountText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Changes only the text color. The right area's click listener still fires when the button is
     * disabled. Types with a text button get a translucent color when disabled: dark for most
     * types and white for TYPE_SAVE_WHITE. Enabling restores the same color updateLayout sets for
     * that type. Types without a text button are left unchanged.
     */
    public void setTextBtnEnabled(boolean enabled) {
        if(!enabled) {
            switch (type) {
                case TYPE_UPLOAD:
                    rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_33000000));
                    break;

                case TYPE_SAVE:
                    rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_33000000));
                    break;

                case TYPE_SAVE_WHITE:
                    rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_33ffffff));
                    break;

                case TYPE_DONE:
                    rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_33000000));
                    break;

                case TYPE_SEND:
                    rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_33000000));
                    break;

                case TYPE_APPLY:
                case TYPE_SAVE_CLOSE:
                    rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_33000000));
                    break;
            }

        } else {
            switch (type) {
                case TYPE_UPLOAD:
                    rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_color10));
                    break;

                case TYPE_SAVE:
                    rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_color10));
                    break;

                case TYPE_SAVE_WHITE:
                    rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_color01));
                    break;

                case TYPE_DONE:
                    rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_color10));
                    break;

                case TYPE_SEND:
                    rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_color10));
                    break;

                case TYPE_APPLY:
                case TYPE_SAVE_CLOSE:
                    rightTextButton.setTextColor(ContextCompat.getColor(context, R.color.color_color10));
                    break;
            }
        }
    }
}
