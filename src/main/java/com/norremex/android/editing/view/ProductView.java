/*
 * Builds one product tile whose layout, placeholder image and sale-badge size depend on an integer
 * type fixed at construction. The type picks the inflated layout and is stored on the tile's
 * clickable layout as a view tag, next to the tile's index. In edit mode a click reads both tags
 * back and starts ProductSearchActivity for a result, telling it which slot and type to fill. The
 * other setters fill the title, image and badge, and two sizing methods switch between a compact
 * and a large set of dimensions.
 */
package com.norremex.android.editing.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.editing.ProductSearchActivity;
import com.norremex.android.util.CommonUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ProductView extends LinearLayout {
    /**
     * Placeholder images pair the types as 1-2, 3-4, 5-6, 7-8 and 9-10, while badge sizes group
     * them as 1-2, 3-4 and 5 to 10.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;

    /**
     * Key of the type tag on productLayout; the index tag uses key -1. View.setTag(int, Object)
     * rejects keys whose top byte is below 2, and both negative keys have top byte 0xFF, so they
     * pass.
     */
    private static final int TAG_TYPE_KEY = -100;

    private int productType = -1;

    private TextView titleText = null;
    private RelativeLayout productLayout = null;
    private SimpleDraweeView productImage = null;
    private ImageView onSaleBadge = null;

    /**
     * Slot position, -1 until setIndex runs; mirrored into productLayout's -1 tag, which is what
     * the click handler reads.
     */
    private int index = -1;

    private boolean editMode = false;

    /**
     * productType must be assigned before initViews, because initViews chooses the layout from it.
     */
    public ProductView(Context context, int productType) {
        super(context);
        this.productType = productType;
        initViews();
    }

    /**
     * Every layout must hold product_layout and product_txt inside a RelativeLayout, and the
     * product_img_onsale badge as well; the sizing methods cast their params and use them without
     * null checks.
     */
    public void initViews() {
        int layoutResId = 0;
        if(productType == ProductView.TYPE_1) {
            layoutResId = R.layout.product_type1_layout;
        } else if(productType == ProductView.TYPE_2) {
            layoutResId = R.layout.product_type2_layout;
        } else if(productType == ProductView.TYPE_3) {
            layoutResId = R.layout.product_type3_layout;
        } else if(productType == ProductView.TYPE_4) {
            layoutResId = R.layout.product_type4_layout;
        } else if(productType == ProductView.TYPE_5) {
            layoutResId = R.layout.product_type5_layout;
        } else if(productType == ProductView.TYPE_6) {
            layoutResId = R.layout.product_type6_layout;
        } else if(productType == ProductView.TYPE_7) {
            layoutResId = R.layout.product_type7_layout;
        } else if(productType == ProductView.TYPE_8) {
            layoutResId = R.layout.product_type8_layout;
        } else if(productType == ProductView.TYPE_9) {
            layoutResId = R.layout.product_type9_layout;
        } else if(productType == ProductView.TYPE_10) {
            layoutResId = R.layout.product_type10_layout;
        } else {
            // A type outside 1 to 10 still gets the type-1 layout, but setProductImg leaves its
            // image untouched and the sizing methods skip its badge, since their switches have no
            // default.
            layoutResId = R.layout.product_type1_layout;
        }

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResId, this, true);

        titleText = (TextView)findViewById(R.id.product_txt);
        productLayout = (RelativeLayout)findViewById(R.id.product_layout);
        productImage = (SimpleDraweeView)findViewById(R.id.product_img);
        onSaleBadge = (ImageView)findViewById(R.id.product_img_onsale);

        // Set here so a click works even if setIndex is never called; the index tag then holds -1.
        productLayout.setTag(-1, index);
        productLayout.setTag(TAG_TYPE_KEY, productType);
        productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode clicks do nothing; the listener stays attached, so setEditMode
                // can change at any time.
                if(editMode) {
                    int position = (int)v.getTag(-1);
                    int type = (int)v.getTag(TAG_TYPE_KEY);
                    // The (int) casts unbox the Integer tags. The context must be an Activity or
                    // the click throws ClassCastException; the result returns to that Activity's
                    // onActivityResult with request code 10006.
                    Intent intent = new Intent(getContext(), ProductSearchActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("product_type", type);
                    ((Activity)getContext()).startActivityForResult(intent, 10006);
                }
            }
        });
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * The tag is updated along with the field because the click handler reads the tag.
     */
    public void setIndex(int index) {
        this.index = index;

        if(productLayout != null) {
            productLayout.setTag(-1, this.index);
        }
    }

    public void setProducTitle(String title) {
        if(titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Null or empty URLs get the type pair's placeholder; other URLs go to
     * PublicFunction.loadImage. Example: type 4 with "" shows bg_product_02, while type 4 with a
     * URL clears the background and loads the image.
     */
    public void setProductImg(String imgUrl) {
        switch(productType) {
            case ProductView.TYPE_1 :
            case ProductView.TYPE_2 :
                if(imgUrl == null || "".equals(imgUrl)) {
                    productImage.setBackgroundResource(R.drawable.bg_product_01);
                } else {
                    // Removes any placeholder left by an earlier call on this tile.
                    productImage.setBackground(null);
                    PublicFunction.loadImage(productImage, imgUrl);
                }
                break;

            case ProductView.TYPE_3 :
            case ProductView.TYPE_4 :
                if(imgUrl == null || "".equals(imgUrl)) {
                    productImage.setBackgroundResource(R.drawable.bg_product_02);
                } else {
                    productImage.setBackground(null);
                    PublicFunction.loadImage(productImage, imgUrl);
                }
                break;

            case ProductView.TYPE_5 :
            case ProductView.TYPE_6 :
                if(imgUrl == null || "".equals(imgUrl)) {
                    productImage.setBackgroundResource(R.drawable.bg_product_03);
                } else {
                    productImage.setBackground(null);
                    PublicFunction.loadImage(productImage, imgUrl);
                }
                break;

            case ProductView.TYPE_7 :
            case ProductView.TYPE_8 :
                if(imgUrl == null || "".equals(imgUrl)) {
                    productImage.setBackgroundResource(R.drawable.bg_product_04);
                } else {
                    productImage.setBackground(null);
                    PublicFunction.loadImage(productImage, imgUrl);
                }
                break;

            case ProductView.TYPE_9 :
            case ProductView.TYPE_10 :
                if(imgUrl == null || "".equals(imgUrl)) {
                    productImage.setBackgroundResource(R.drawable.bg_product_05);
                } else {
                    productImage.setBackground(null);
                    PublicFunction.loadImage(productImage, imgUrl);
                }
                break;
        }
    }

    /**
     * GONE means a hidden badge takes no layout space; a layout without the badge is skipped.
     */
    public void setOnSale(boolean isOnSale) {
        if(isOnSale) {
            if(this.onSaleBadge != null) {
                onSaleBadge.setVisibility(View.VISIBLE);
            }
        } else {
            if(this.onSaleBadge != null) {
                onSaleBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Orientation 1 applies the compact sizes, the same as setCompactOrientation; any other value
     * applies the large ones. All numbers go through CommonUtils.dpToPx: the compact tile is 75 by
     * 101 with an 8 dip title, the large one 133 by 180 with a 15 dip title.
     */
    public void setProductOrientation(int orientation) {
        if(orientation == 1) {
            // The params are edited in place and then set again, because setLayoutParams is what
            // requests a new layout pass.
            RelativeLayout.LayoutParams productLayoutParams = (RelativeLayout.LayoutParams)productLayout.getLayoutParams();
            productLayoutParams.width = CommonUtils.dpToPx(getContext(), 75);
            productLayoutParams.height = CommonUtils.dpToPx(getContext(), 101);
            productLayoutParams.leftMargin = CommonUtils.dpToPx(getContext(), 16);
            productLayoutParams.rightMargin = CommonUtils.dpToPx(getContext(), 16);
            productLayoutParams.bottomMargin = CommonUtils.dpToPx(getContext(), 56);
            productLayout.setLayoutParams(productLayoutParams);

            RelativeLayout.LayoutParams productTextParams = (RelativeLayout.LayoutParams)titleText.getLayoutParams();
            productTextParams.width = CommonUtils.dpToPx(getContext(), 67);
            productTextParams.height = CommonUtils.dpToPx(getContext(), 39);
            productTextParams.bottomMargin = CommonUtils.dpToPx(getContext(), 13);
            productTextParams.topMargin = CommonUtils.dpToPx(getContext(), 13);
            titleText.setLayoutParams(productTextParams);
            // COMPLEX_UNIT_DIP scales the text with screen density but not with the user's
            // font-scale setting.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);

            // Badge shape depends on the type group: a square for types 1 and 2, a wider one for 3
            // and 4, and a third shape shared by 5 to 10.
            switch(productType) {
                case ProductView.TYPE_1 :
                case ProductView.TYPE_2 :
                    RelativeLayout.LayoutParams productOnsaleParams = (RelativeLayout.LayoutParams)onSaleBadge.getLayoutParams();
                    productOnsaleParams.width = CommonUtils.dpToPx(getContext(), 21);
                    productOnsaleParams.height = CommonUtils.dpToPx(getContext(), 21);
                    onSaleBadge.setLayoutParams(productOnsaleParams);
                    break;

                case ProductView.TYPE_3 :
                case ProductView.TYPE_4 :
                    productOnsaleParams = (RelativeLayout.LayoutParams)onSaleBadge.getLayoutParams();
                    productOnsaleParams.width = CommonUtils.dpToPx(getContext(), 17);
                    productOnsaleParams.height = CommonUtils.dpToPx(getContext(), 8);
                    onSaleBadge.setLayoutParams(productOnsaleParams);
                    break;

                case ProductView.TYPE_5 :
                case ProductView.TYPE_6 :
                case ProductView.TYPE_7 :
                case ProductView.TYPE_8 :
                case ProductView.TYPE_9 :
                case ProductView.TYPE_10 :
                    productOnsaleParams = (RelativeLayout.LayoutParams)onSaleBadge.getLayoutParams();
                    productOnsaleParams.width = CommonUtils.dpToPx(getContext(), 24);
                    productOnsaleParams.height = CommonUtils.dpToPx(getContext(), 13);
                    onSaleBadge.setLayoutParams(productOnsaleParams);
                    break;
            }
        } else {
            // The large values are about 1.8 times the compact ones: width 75 becomes 133 and
            // height 101 becomes 180.
            RelativeLayout.LayoutParams productLayoutParams = (RelativeLayout.LayoutParams)productLayout.getLayoutParams();
            productLayoutParams.width = CommonUtils.dpToPx(getContext(), 133);
            productLayoutParams.height = CommonUtils.dpToPx(getContext(), 180);
            productLayoutParams.leftMargin = CommonUtils.dpToPx(getContext(), 30);
            productLayoutParams.rightMargin = CommonUtils.dpToPx(getContext(), 30);
            productLayoutParams.bottomMargin = CommonUtils.dpToPx(getContext(), 100);
            productLayout.setLayoutParams(productLayoutParams);

            RelativeLayout.LayoutParams productTextParams = (RelativeLayout.LayoutParams)titleText.getLayoutParams();
            productTextParams.width = CommonUtils.dpToPx(getContext(), 120);
            productTextParams.height = CommonUtils.dpToPx(getContext(), 70);
            productTextParams.bottomMargin = CommonUtils.dpToPx(getContext(), 23);
            productTextParams.topMargin = CommonUtils.dpToPx(getContext(), 23);
            titleText.setLayoutParams(productTextParams);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            RelativeLayout.LayoutParams productOnsaleParams ;

            // Large badge sizes are 37 square for types 1-2, 30 by 14 for 3-4 and 43 by 23 for 5
            // to 10, against 21, 17 by 8 and 24 by 13 when compact.
            switch(productType) {
                case ProductView.TYPE_1 :
                case ProductView.TYPE_2 :
                    productOnsaleParams = (RelativeLayout.LayoutParams)onSaleBadge.getLayoutParams();
                    productOnsaleParams.width = CommonUtils.dpToPx(getContext(), 37);
                    productOnsaleParams.height = CommonUtils.dpToPx(getContext(), 37);
                    onSaleBadge.setLayoutParams(productOnsaleParams);
                    break;

                case ProductView.TYPE_3 :
                case ProductView.TYPE_4 :
                    productOnsaleParams = (RelativeLayout.LayoutParams)onSaleBadge.getLayoutParams();
                    productOnsaleParams.width = CommonUtils.dpToPx(getContext(), 30);
                    productOnsaleParams.height = CommonUtils.dpToPx(getContext(), 14);
                    onSaleBadge.setLayoutParams(productOnsaleParams);
                    break;

                case ProductView.TYPE_5 :
                case ProductView.TYPE_6 :
                case ProductView.TYPE_7 :
                case ProductView.TYPE_8 :
                case ProductView.TYPE_9 :
                case ProductView.TYPE_10 :
                    productOnsaleParams = (RelativeLayout.LayoutParams)onSaleBadge.getLayoutParams();
                    productOnsaleParams.width = CommonUtils.dpToPx(getContext(), 43);
                    productOnsaleParams.height = CommonUtils.dpToPx(getContext(), 23);
                    onSaleBadge.setLayoutParams(productOnsaleParams);
                    break;
            }

        }
    }

    /**
     * Repeats the compact branch of setProductOrientation value for value; a change to one set of
     * numbers has to be copied to the other to keep them the same.
     */
    public void setCompactOrientation() {
        RelativeLayout.LayoutParams productLayoutParams = (RelativeLayout.LayoutParams)productLayout.getLayoutParams();
        productLayoutParams.width = CommonUtils.dpToPx(getContext(), 75);
        productLayoutParams.height = CommonUtils.dpToPx(getContext(), 101);
        productLayoutParams.leftMargin = CommonUtils.dpToPx(getContext(), 16);
        productLayoutParams.rightMargin = CommonUtils.dpToPx(getContext(), 16);
        productLayoutParams.bottomMargin = CommonUtils.dpToPx(getContext(), 56);
        productLayout.setLayoutParams(productLayoutParams);

        RelativeLayout.LayoutParams productTextParams = (RelativeLayout.LayoutParams)titleText.getLayoutParams();
        productTextParams.width = CommonUtils.dpToPx(getContext(), 67);
        productTextParams.height = CommonUtils.dpToPx(getContext(), 39);
        productTextParams.bottomMargin = CommonUtils.dpToPx(getContext(), 13);
        productTextParams.topMargin = CommonUtils.dpToPx(getContext(), 13);
        titleText.setLayoutParams(productTextParams);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);

        // The variable declared in the first case stays in scope for the later cases because all
        // cases share one switch block; each case assigns it before use.
        switch(productType) {
            case ProductView.TYPE_1 :
            case ProductView.TYPE_2 :
                RelativeLayout.LayoutParams productOnsaleParams = (RelativeLayout.LayoutParams)onSaleBadge.getLayoutParams();
                productOnsaleParams.width = CommonUtils.dpToPx(getContext(), 21);
                productOnsaleParams.height = CommonUtils.dpToPx(getContext(), 21);
                onSaleBadge.setLayoutParams(productOnsaleParams);
                break;

            case ProductView.TYPE_3 :
            case ProductView.TYPE_4 :
                productOnsaleParams = (RelativeLayout.LayoutParams)onSaleBadge.getLayoutParams();
                productOnsaleParams.width = CommonUtils.dpToPx(getContext(), 17);
                productOnsaleParams.height = CommonUtils.dpToPx(getContext(), 8);
                onSaleBadge.setLayoutParams(productOnsaleParams);
                break;

            case ProductView.TYPE_5 :
            case ProductView.TYPE_6 :
            case ProductView.TYPE_7 :
            case ProductView.TYPE_8 :
            case ProductView.TYPE_9 :
            case ProductView.TYPE_10 :
                productOnsaleParams = (RelativeLayout.LayoutParams)onSaleBadge.getLayoutParams();
                productOnsaleParams.width = CommonUtils.dpToPx(getContext(), 24);
                productOnsaleParams.height = CommonUtils.dpToPx(getContext(), 13);
                onSaleBadge.setLayoutParams(productOnsaleParams);
                break;
        }
    }
}
