/*
 * Shows a short toast from the custom_toast layout, forcing a color_color10 background and white
 * text on it; nothing happens when the Context is null.
 */
package com.norremex.android.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norremex.android.R;

public class StyledToastUtil {
    // white text on color_color10 background
    public static void showStyledToast(Context ctx, String str) {
        if( ctx != null ) {
            LayoutInflater li =(LayoutInflater)ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View toastview = li.inflate( R.layout.custom_toast, null );
            toastview.setBackgroundResource( R.color.color_color10 );
            // The toast view is built by hand, so the layout's text view must have the id
            // custom_toast_text or setText fails.
            TextView toastText = (TextView)toastview.findViewById( R.id.custom_toast_text );
            toastText.setText( str );
            toastText.setTextColor( Color.parseColor("#FFFFFF"));
            Toast toast = new Toast( ctx );
            toast.setDuration( Toast.LENGTH_SHORT );
            toast.setView( toastview );
            toast.show();
        }
    }

}
