/*
 * Shortcut methods that set up and show PopupDialog instances with one or two buttons. Each method
 * stops early on a null context, returning null where it would return a dialog. It skips setTitle
 * and setText for null values, and for a null button listener it installs one that only dismisses
 * the dialog. showConfirmDialog and showConfirmDialogWithType fill in resource strings and funnel
 * into showTwoButtonDialogWithType; showConfirmDialogText goes through showTwoButtonDialogText.
 * Exceptions while showing are swallowed everywhere except showDialogAndGoBack, so a returned
 * dialog may not be on screen.
 */
package com.norremex.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.norremex.android.R;
import com.norremex.android.camera.OrientationDetector;

public class DialogUtil {
    /**
     * Same as showSingleDialogWithType with type 1.
     */
    public static PopupDialog showSingleDialog(Context context, String title, String msg,
                                               String buttonMsg, OnClickListener listener) {
        return showSingleDialogWithType(context, title, msg, buttonMsg, listener, 1);
    }

    /**
     * The dialog is returned even when show throws, so the caller gets an object whether or not it
     * appeared.
     */
    public static PopupDialog showSingleDialogWithType(Context mContext, String title, String msg,
                                               String buttonMsg, OnClickListener listener, int type) {

        if (mContext == null) return null;

        // Single-button dialogs pass 1 as the second constructor argument and fill the first
        // button slot.
        final PopupDialog dialog = new PopupDialog(mContext, 1, type);

        if (title != null) {
            dialog.setTitle(title);
        }

        if (msg != null) {
            dialog.setText(msg);
        }

        if (listener == null)
            dialog.setFirstButton(buttonMsg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismissDialog();
                }
            });
        else
            dialog.setFirstButton(buttonMsg, listener);

        try {
            dialog.show();
        } catch (Exception ex) {

        }
        return dialog;
    }

    /**
     * When finish is true, closing the dialog also finishes the hosting Activity, and
     * setBackKeyFinish(true) is always set.
     */
    public static PopupDialog showSingleDialogWithTypeAndFinish(final Context mContext, String title, String msg,
                                               String buttonMsg, OnClickListener listener, int type,
                                               final boolean finish) {

        if (mContext == null) return null;

        final PopupDialog dialog = new PopupDialog(mContext, 1, type);

        if (title != null) {
            dialog.setTitle(title);
        }

        if (msg != null) {
            dialog.setText(msg);
        }

        // With no listener, both the button and the close control finish the Activity when finish
        // is true, casting mContext without a check, so mContext must then be an Activity. With a
        // caller listener, the button runs only that listener, and the close control checks
        // instanceof before finishing.
        if (listener == null)
            dialog.setFirstButtonWithClose(buttonMsg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finish)
                        ((Activity) mContext).finish();
                    dialog.dismissDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finish)
                        ((Activity) mContext).finish();
                    dialog.dismissDialog();
                }
            });
        else
            dialog.setFirstButtonWithClose(buttonMsg, listener, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mContext instanceof Activity && finish)
                        ((Activity) mContext).finish();
                    dialog.dismissDialog();
                }
            });

        dialog.setBackKeyFinish(true);

        try {
            dialog.show();
        } catch (Exception ex) {

        }
        return dialog;
    }

    /**
     * Like showTwoButtonDialogWithType with type 1, but it hands the camera callback to the
     * four-argument PopupDialog constructor. Setup and show share one try, so a failing setter is
     * swallowed and the partly set-up dialog is still returned.
     */
    public static PopupDialog showTwoButtonDialogWithCallback(Context mContext, String title, String msg,
                                                         String confirmText, String cancelText,
                                                         OnClickListener confirmListener,
                                                         OnClickListener cancelListener,
                                                         OrientationDetector.CameraCallback callback) {

        if (mContext == null) return null;

        final PopupDialog dialog = new PopupDialog(mContext, 2, 1, callback);

        try {
            if (title != null) {
                dialog.setTitle(title);
            }

            if (msg != null) {
                dialog.setText(msg);
            }

            // Confirm goes in the third button slot and cancel in the second, the same layout as
            // the other two-button methods.
            if (confirmListener == null)
                dialog.setThirdButton(confirmText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismissDialog();
                    }
                });
            else
                dialog.setThirdButton(confirmText, confirmListener);

            if (cancelListener == null)
                dialog.setSecondButton(cancelText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismissDialog();
                    }
                });
            else
                dialog.setSecondButton(cancelText, cancelListener);

            dialog.show();
        } catch (Exception ex) {

        }
        return dialog;
    }

    /**
     * msg is a CharSequence, so styled text such as a Spanned reaches setText with its spans.
     */
    public static PopupDialog showSingleDialogText(Context mContext, String title, CharSequence msg,
                                               String buttonMsg, OnClickListener listener, int type) {

        if (mContext == null) return null;

        final PopupDialog dialog = new PopupDialog(mContext, 1, type);

        if (title != null) {
            dialog.setTitle(title);
        }

        if (msg != null) {
            dialog.setText(msg);
        }

        if (listener == null)
            dialog.setFirstButton(buttonMsg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismissDialog();
                }
            });
        else
            dialog.setFirstButton(buttonMsg, listener);

        try {
            dialog.show();
        } catch (Exception ex) {

        }
        return dialog;
    }

    /**
     * Returns nothing, unlike the other single-button methods, and uses the two-argument
     * constructor with no type, turning on setBackKeyFinish before the content is set.
     */
    public static void showSingleDialogFinish(final Context mContext, String title, String msg,
                                               String buttonMsg, OnClickListener listener) {

        if (mContext == null) return;

        final PopupDialog dialog = new PopupDialog(mContext, 1);
        dialog.setBackKeyFinish(true);

        if (title != null) {
            dialog.setTitle(title);
        }

        if (msg != null) {
            dialog.setText(msg);
        }

        if (listener == null)
            dialog.setFirstButton(buttonMsg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismissDialog();
                }
            });
        else
            dialog.setFirstButton(buttonMsg, listener);

        try {
            dialog.show();
        } catch (Exception ex) {

        }

    }

    /**
     * show is outside any try here, so a failure to show reaches the caller. After the button
     * press, the hosting Activity, if mContext is one, gets onBackPressed. The dialog is dismissed
     * here only in the no-listener branch, and a caller listener runs before the back step.
     */
    public static PopupDialog showDialogAndGoBack(final Context mContext, String title, String msg,
                                               String buttonMsg, OnClickListener listener) {

        if (mContext == null) return null;

        final PopupDialog dialog = new PopupDialog(mContext, 1);

        if (title != null) {
            dialog.setTitle(title);
        }

        if (msg != null) {
            dialog.setText(msg);
        }

        if (listener == null)
            dialog.setFirstButton(buttonMsg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismissDialog();
                    if (mContext instanceof Activity)
                        ((Activity) mContext).onBackPressed();
                }
            });
        else {
            // Copied to a final local so the anonymous class can capture it.
            final OnClickListener clickListener = listener;
            dialog.setFirstButton(buttonMsg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onClick(view);
                    if (mContext instanceof Activity)
                        ((Activity) mContext).onBackPressed();
                }
            });
        }

        dialog.show();

        return dialog;
    }

    /**
     * Uses R.string.alert_title, alert_ok and alert_cancel for the title and buttons and goes
     * through showTwoButtonDialog, so the type is 1.
     */
    public static PopupDialog showConfirmDialog(Context context, String msg, OnClickListener confirmListener, OnClickListener cancelListener) {

        if (context == null) return null;

        return showTwoButtonDialog(context, context.getString(R.string.alert_title), msg, context.getString(R.string.alert_ok), context.getString(R.string.alert_cancel),
                confirmListener, cancelListener);
    }

    /**
     * Same resource defaults as showConfirmDialog, but with the caller's type.
     */
    public static PopupDialog showConfirmDialogWithType(Context context, String msg, OnClickListener confirmListener,
                                                        OnClickListener cancelListener, int type) {

        if (context == null) return null;

        return showTwoButtonDialogWithType(context, context.getString(R.string.alert_title), msg, context.getString(R.string.alert_ok),
                context.getString(R.string.alert_cancel), confirmListener, cancelListener, type);
    }

    /**
     * Delegates with type 1; the callee makes the same null check.
     */
    public static PopupDialog showTwoButtonDialog(Context mContext, String title, String msg,
                                               String confirmText, String cancelText,
                                               OnClickListener confirmListener, OnClickListener cancelListener) {

        if (mContext == null) return null;

        return showTwoButtonDialogWithType(mContext, title, msg, confirmText, cancelText, confirmListener, cancelListener, 1);
    }

    /**
     * Base of the two-button family: second constructor argument 2, confirm on the third button,
     * cancel on the second. Any exception during setup or show is swallowed and the dialog is
     * still returned.
     */
    public static PopupDialog showTwoButtonDialogWithType(Context mContext, String title, String msg,
                                               String confirmText, String cancelText,
                                               OnClickListener confirmListener, OnClickListener cancelListener, int type) {

        if (mContext == null) return null;

        final PopupDialog dialog = new PopupDialog(mContext, 2, type);

        try {
            if (title != null) {
                dialog.setTitle(title);
            }

            if (msg != null) {
                dialog.setText(msg);
            }

            if (confirmListener == null)
                dialog.setThirdButton(confirmText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismissDialog();
                    }
                });
            else
                dialog.setThirdButton(confirmText, confirmListener);

            if (cancelListener == null)
                dialog.setSecondButton(cancelText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismissDialog();
                    }
                });
            else
                dialog.setSecondButton(cancelText, cancelListener);

            dialog.show();
        } catch (Exception ex) {

        }
        return dialog;
    }

    /**
     * Delegates with type 1 and relies on the callee's null check.
     */
    public static PopupDialog showTwoButtonBackDialog(Context mContext, String title, String msg,
                                               String confirmText, String cancelText,
                                               OnClickListener confirmListener, OnClickListener cancelListener) {

        return showTwoButtonBackDialogWithType(mContext, title, msg, confirmText, cancelText, confirmListener, cancelListener, 1);
    }

    public static PopupDialog showTwoButtonBackDialogWithType(Context mContext, String title, String msg,
                                                              String confirmText, String cancelText,
                                                              OnClickListener confirmListener,
                                                              OnClickListener cancelListener, int type) {

        if (mContext == null) return null;

        final PopupDialog dialog = new PopupDialog(mContext, 2, type);
        // setBackKeyFinish(true) is the only difference from showTwoButtonDialogWithType.
        dialog.setBackKeyFinish(true);

        try {
            if (title != null) {
                dialog.setTitle(title);
            }

            if (msg != null) {
                dialog.setText(msg);
            }

            if (confirmListener == null)
                dialog.setThirdButton(confirmText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismissDialog();
                    }
                });
            else
                dialog.setThirdButton(confirmText, confirmListener);

            if (cancelListener == null)
                dialog.setSecondButton(cancelText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismissDialog();
                    }
                });
            else
                dialog.setSecondButton(cancelText, cancelListener);

            dialog.show();
        } catch (Exception ex) {

        }
        return dialog;
    }

    /**
     * CharSequence counterpart of showConfirmDialog; it routes to showTwoButtonDialogText, which
     * passes no type.
     */
    public static PopupDialog showConfirmDialogText(Context context, CharSequence msg, OnClickListener confirmListener, OnClickListener cancelListener) {

        if (context == null) return null;

        return showTwoButtonDialogText(context, context.getString(R.string.alert_title), msg, context.getString(R.string.alert_ok), context.getString(R.string.alert_cancel),
                confirmListener, cancelListener);
    }

    /**
     * Same flow as showTwoButtonDialogWithType, except msg keeps any styling as a CharSequence and
     * the two-argument constructor is used.
     */
    public static PopupDialog showTwoButtonDialogText(Context mContext, String title, CharSequence msg,
                                                      String confirmText, String cancelText,
                                                      OnClickListener confirmListener, OnClickListener cancelListener) {

        if (mContext == null) return null;

        final PopupDialog dialog = new PopupDialog(mContext, 2);

        try {
            if (title != null) {
                dialog.setTitle(title);
            }

            if (msg != null) {
                dialog.setText(msg);
            }

            if (confirmListener == null)
                dialog.setThirdButton(confirmText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismissDialog();
                    }
                });
            else
                dialog.setThirdButton(confirmText, confirmListener);

            if (cancelListener == null)
                dialog.setSecondButton(cancelText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismissDialog();
                    }
                });
            else
                dialog.setSecondButton(cancelText, cancelListener);

            dialog.show();
        } catch (Exception ex) {

        }
        return dialog;
    }

    /**
     * Delegates to the static PopupDialog.dismissDialog; it takes no dialog, so PopupDialog
     * decides which one closes.
     */
    public static void dismissDialog() {
        PopupDialog.dismissDialog();
    }
}
