/*
 * Builds and shows AlertDialog prompts, using a default title and button text from resources when
 * the caller passes an empty string. Each dialog is non-cancelable, colors its buttons once shown,
 * and handles the hardware Back key through key listeners. The listener set on the dialog after
 * create replaces the builder's one, so in showAlert and showConfirm Back dismisses the dialog,
 * while in showAlertAndGoBack Back is swallowed. Only showConfirm records its dialog in
 * currentDialog, which is the dialog dismissAlert closes.
 */
package com.norremex.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.norremex.android.R;

/**
 * Alert Dialog Helper class
 */
public class DialogHelper {

    /**
     * Holds the dialog shown last by showConfirm; button defaults and the Back key set it back to
     * null when they dismiss a dialog.
     */
    private static AlertDialog currentDialog;//To handle hardware Back key

    /**
     * Shows simple Alert Dialog
     *
     * @param ctx            Current Context
     * @param title          Dialog Title
     * @param text           Main dialog message
     * @param okButtonTitle  OK button title
     * @param listenerOk     Click listener for OK button
     */
    public static void showAlert(final Context ctx, String title, String text, String okButtonTitle,OnClickListener listenerOk){
        // A null context returns without showing anything, since the builder and the resource
        // lookups need it.
        if(ctx==null){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // CommonUtils.isEmptyString decides whether the default is used, so an empty title shows
        // R.string.alert_title instead of a blank header.
        if(CommonUtils.isEmptyString(title))
            title=ctx.getResources().getString(R.string.alert_title);

        if(CommonUtils.isEmptyString(okButtonTitle))
            okButtonTitle=ctx.getResources().getString(R.string.alert_ok);

        builder.setTitle(title);
        // Non-cancelable, so Back and outside touches don't close the dialog by themselves; Back
        // is left to the key listeners.
        builder.setCancelable(false);
        builder.setMessage(text);
        // With no caller listener the OK button only dismisses; with one, the caller's listener
        // runs and AlertDialog's own button handling closes the dialog afterwards.
        if(listenerOk==null){
            builder.setPositiveButton(okButtonTitle, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    currentDialog=null;
                }
            });
        } else {
            builder.setPositiveButton(okButtonTitle, listenerOk);
        }

        // The builder applies this listener at create, and the dialog's own key listener set below
        // then replaces it, so on this dialog it has no effect.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //stop hardware keyboard propagation
                if( event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                    return true;
                } else {
                    return false;
                }
            }
        });
        final AlertDialog dialog=builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // Colors are set in onShow because the dialog's buttons exist to be returned by
                // getButton only once its content has been built on show.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ctx, R.color.color_color10));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ctx, R.color.color_color10));
            }
        });
        // Back dismisses the dialog and clears currentDialog, and returning true stops the key
        // from reaching the activity.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                //the back key dismisses the dialog
                if( event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                    dialog.dismiss();
                    currentDialog=null;
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.show();
    }


    /**
     * Shows simple Alert Dialog and goes back in the current Activity
     *
     * @param ctx            Current Context
     * @param title          Dialog Title
     * @param text           Main dialog message
     * @param okButtonTitle  OK button title
     * @param listenerOk     Click listener for OK button
     */
    public static void showAlertAndGoBack(final Context ctx, String title, String text, String okButtonTitle,OnClickListener listenerOk){
        if(ctx==null){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if(CommonUtils.isEmptyString(title))
            title=ctx.getResources().getString(R.string.alert_title);

        if(CommonUtils.isEmptyString(okButtonTitle))
            okButtonTitle=ctx.getResources().getString(R.string.alert_ok);

        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(text);
        // ctx must be an Activity: both branches cast it to call onBackPressed after the button
        // press, and a caller listener runs before that back step.
        if(listenerOk==null){
            builder.setPositiveButton(okButtonTitle, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) ctx).onBackPressed();
                }
            });
        } else {
            final OnClickListener okListener = listenerOk;
            builder.setPositiveButton(okButtonTitle, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    okListener.onClick(dialog, which);
                    ((Activity) ctx).onBackPressed();
                }
            });
        }

        // Here the builder's listener is the only key listener, so Back is consumed and the dialog
        // stays open until its button is pressed.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //stop hardware keyboard propagation
                if( event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                    return true;
                } else {
                    return false;
                }
            }
        });
        final AlertDialog dialog=builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ctx, R.color.color_color10));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ctx, R.color.color_color10));
            }
        });
        dialog.show();

    }


    /**
     * Dismiss AlertDialog
     *
     */
    public static void dismissAlert(){
        // Closes the dialog recorded by showConfirm, if any, and clears the reference; with
        // nothing recorded it does nothing.
        if(currentDialog!=null)
        currentDialog.dismiss();
        currentDialog=null;
    }

    /**
     * Shows simple Alert Dialog with YES/NO buttons.
     * A button without a handler dismisses the dialog.
     *
     * @param ctx            Current Context
     * @param title          Dialog Title
     * @param text           Main dialog message
     * @param okButtonTitle  OK button title
     * @param cancelTitle    Cancel button title
     * @param listenerOk     Click listener for OK button
     * @param listenerCancel Click listener for Cancel button
     */
    public static void showConfirm(final Context ctx, String title, String text, String okButtonTitle, String cancelTitle, OnClickListener listenerOk, OnClickListener listenerCancel) {

        // ctx must be non-null: unlike the other two methods, this one has no early return, and
        // the builder and resource lookups need the context.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if(CommonUtils.isEmptyString(title))
            title=ctx.getResources().getString(R.string.alert_title);
        if(CommonUtils.isEmptyString(okButtonTitle))
            okButtonTitle=ctx.getResources().getString(R.string.alert_ok);
        if(CommonUtils.isEmptyString(cancelTitle))
            cancelTitle=ctx.getResources().getString(R.string.alert_cancel);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(text);
        if(listenerOk==null){
            builder.setPositiveButton(okButtonTitle, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    currentDialog=null;
                }
            });
        } else {
            builder.setPositiveButton(okButtonTitle,listenerOk);
        }
        // Each button falls back to dismissing and clearing currentDialog when its listener is
        // null; with a caller listener, AlertDialog's button handling closes the dialog after that
        // listener runs.
        if(listenerCancel==null){
            builder.setNegativeButton(cancelTitle, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    currentDialog=null;
                }
            });
        } else {
            builder.setNegativeButton(cancelTitle,listenerCancel);
        }
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //stop hardware keyboard propagation
                if( event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                    return true;
                } else {
                    return false;
                }
            }
        });
        // If create or show throws, for example because the activity window is gone, the stack
        // trace is printed and currentDialog keeps its old value, since it is set only after show
        // succeeds.
        try {
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ctx, R.color.color_color10));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ctx, R.color.color_color10));
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    //the back key dismisses the dialog
                    boolean isBack = false;
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        currentDialog = null;
                        isBack = true;
                    }
                    return isBack;
                }
            });
            dialog.show();
            currentDialog = dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
