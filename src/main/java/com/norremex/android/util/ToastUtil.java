/*
 * Shows the given string in a short toast built from the custom_toast layout, keeping the layout's
 * own background and text colours; a null Context shows nothing.
 */
package com.norremex.android.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norremex.android.R;

public class ToastUtil {

    public static void showToast(Context ctx, String str) {
        if( ctx != null ) {
            LayoutInflater li =(LayoutInflater)ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View toastview = li.inflate( R.layout.custom_toast, null );
            // The layout must contain a text view with the id custom_toast_text, otherwise setText
            // fails on null.
            TextView toastText = (TextView)toastview.findViewById( R.id.custom_toast_text );

            toastText.setText( str );
            Toast toast = new Toast( ctx );
            toast.setDuration( Toast.LENGTH_SHORT );
            toast.setView( toastview );
            toast.show();
        }
    }
}
