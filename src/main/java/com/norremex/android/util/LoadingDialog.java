/*
 * Wraps a modal loading popup: the layout holds a Dialog whose content is the popup_loading view
 * with an animated image. A constructor builds the dialog, show and showCancelable load the
 * animation and display it, and dismiss hides it and clears the image background. Exceptions are
 * swallowed throughout, so a failed setup leaves null fields that every method checks before use.
 */
package com.norremex.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

@SuppressLint("ViewConstructor")
public class LoadingDialog extends LinearLayout {
    /**
     * Null when the Context was null or when the constructor failed before assigning it.
     */
    Dialog loadingDialog;
    public View loadingView;
    public SimpleDraweeView loadingImage;

    /**
     * Creates the dialog with the Dialog style and the popup_loading layout, and stops touches
     * outside it from closing it. Any exception during setup is swallowed, so loadingImage can
     * stay null even when the dialog exists.
     */
    public LoadingDialog(Context context) {
        super(context);

        if (context != null) {
            try {
                loadingDialog = new Dialog(context, R.style.Dialog);
                loadingView = LayoutInflater.from(context).inflate(R.layout.popup_loading, null);
                loadingDialog.setContentView(loadingView);
                loadingDialog.setCanceledOnTouchOutside(false);

                loadingImage = (SimpleDraweeView) loadingView.findViewById(R.id.progressBar);
            } catch (Exception e) {
            }
        } else {
            loadingDialog = null;
        }
    }

    /**
     * Same setup as the Context constructor; Java picks this overload at compile time when the
     * argument's static type is Activity.
     */
    public LoadingDialog(Activity activity) {
        super(activity);

        if (activity != null) {
            try {
                loadingDialog = new Dialog(activity, R.style.Dialog);
                loadingView = LayoutInflater.from(activity).inflate(R.layout.popup_loading, null);
                loadingDialog.setContentView(loadingView);
                loadingDialog.setCanceledOnTouchOutside(false);

                loadingImage = (SimpleDraweeView) loadingView.findViewById(R.id.progressBar);
            } catch (Exception e) {
            }
        } else {
            loadingDialog = null;
        }
    }

    public void setCancelable(boolean value) {
        if (loadingDialog != null) {
            loadingDialog.setCancelable(value);
        }
    }

    /**
     * The animation is loaded again on each call, but cancelability is applied, and show called,
     * only when the dialog is not already on screen.
     */
    public void showCancelable(boolean value) {
        try {
            if (loadingImage != null) {
                PublicFunction.loadResourceImage(loadingImage, R.drawable.loading_ani);
            }

            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.setCancelable(value);
                loadingDialog.show();
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Reloads the animation before showing, and a dialog that is already visible is not shown
     * again.
     */
    public void show() {
        try {
            if (loadingImage != null) {
                PublicFunction.loadResourceImage(loadingImage, R.drawable.loading_ani);
            }

            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Clearing the image background after hiding resets the image for the next show, which loads
     * the animation again.
     */
    public void dismiss() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (loadingImage != null) {
                loadingImage.setBackground(null);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns false when no dialog exists or when the check throws.
     */
    public boolean isShowing() {
        try {
            if (loadingDialog != null) {
                return loadingDialog.isShowing();
            }
        } catch (Exception e) {
        }
        return false;
    }
}
