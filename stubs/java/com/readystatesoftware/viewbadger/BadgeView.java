// A stand-in for ViewBadger's BadgeView (com.readystatesoftware.viewbadger), because no package
// registry serves that library. The app only declares a field of this type, so this is just a
// small badge: white bold text on a red rounded background, hidden until shown.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(100);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTypeface(getTypeface(), android.graphics.Typeface.BOLD);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }
}
