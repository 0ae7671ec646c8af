/*
 * Html.fromHtml calls getDrawable once for each image. The method returns an empty
 * LevelListDrawable at once, and Glide fills it in later. When the bitmap arrives, it becomes
 * level 1 at its own pixel size, and setting the text view's text again makes it measure and draw
 * the image.
 */
package com.mibetia.mathfunm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mibetia.mathfunm.util.Prefs;

/**
 * Loads the images of an HTML title; the text is laid out again as each one arrives. Relative
 * paths are on the web server.
 */
public class TextImageGetter implements Html.ImageGetter {
    private TextView textView;
    private Context context;

    public TextImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable drawable = new LevelListDrawable();
        // Sources starting with "http" are used as they are. Others, such as "img/a.png", become
        // the web server URL + "/img/a.png".
        String url = source.startsWith("http") ? source : Prefs.getPrefs().getWebServerUrl() + "/" + source;
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                drawable.addLevel(1, 1, new BitmapDrawable(context.getResources(), bitmap));
                // Until these bounds are set the drawable has zero size, so the image takes no
                // space in the text.
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                drawable.setLevel(1);
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        return drawable;
    }
}
