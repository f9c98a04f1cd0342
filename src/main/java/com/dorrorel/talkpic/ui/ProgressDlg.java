/*
 * Builds a non-cancelable full-screen dialog with a half-transparent black backdrop and a centred
 * 70 dp loading image spinning once every 800 ms; the caller shows and dismisses it.
 */
package com.dorrorel.talkpic.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrorel.talkpic.R;
import com.dorrorel.talkpic.util.CommonUtil;
import com.dorrorel.talkpic.util.SupportDepractedUtil;

public class ProgressDlg {

    public static Dialog progressDlgImage( Context context ) {

        Dialog dialog = new Dialog(context);
        dialog.getWindow().getContext().setTheme(android.R.style.Theme_Translucent_NoTitleBar);

        RelativeLayout container = new RelativeLayout(context);
        dialog.setContentView(container);
        // The container has layout params only after setContentView attaches it, so the sizing
        // must follow that call.
        container.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Alpha 128 of 255 gives roughly 50% opacity over whatever is behind.
        container.setBackgroundColor(Color.argb(128, 0, 0, 0));

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(
                SupportDepractedUtil.getDrawable( context, R.drawable.loading ));
        container.addView(imageView);

        // The params exist after addView and are RelativeLayout params because the parent is a
        // RelativeLayout, which is what allows CENTER_IN_PARENT.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.width = CommonUtil.PixelFromDP(context, 70);
        params.height = CommonUtil.PixelFromDP(context, 70);

        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotate);

        // Back presses and outside touches do not close it, so it stays until the caller dismisses
        // it.
        dialog.setCancelable(false);

        return dialog;
    }
}
