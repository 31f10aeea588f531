/*
 * Builds an untitled Dialog that holds an icon and a text side by side. Callers show() it before
 * work starts and dismiss() it when the work is done, as SearchActivity does around each
 * translation.
 */
package com.galrivia.translatecnen.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A loading dialog that shows an icon beside a text.
 */
public class KyLoadingBuilder {
    private final Dialog mDialog;
    private final ImageView mIcon;
    private final TextView mText;

    public KyLoadingBuilder(Activity mActivity) {
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps cannot close it; only dismiss() does, so each path that ends the
        // work must call it.
        mDialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        mIcon = new ImageView(mActivity);
        mText = new TextView(mActivity);
        layout.addView(mIcon);
        layout.addView(mText);
        mDialog.setContentView(layout);
    }

    public void setIcon(int mResId) {
        mIcon.setImageResource(mResId);
    }

    public void setText(String mString) {
        mText.setText(mString);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
