package com.synorel.junzhuan.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Gives Html.fromHtml an empty drawable for each picture at once, and puts the picture in once it
 * is loaded.
 */
public class URLImageParser implements Html.ImageGetter {
	private final TextView mTextView;

	public URLImageParser(TextView textView) {
		mTextView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		final LevelListDrawable drawable = new LevelListDrawable();
		String url = source.startsWith("http") ? source : Constants.baseUrl + source;
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				drawable.addLevel(1, 1, new BitmapDrawable(mTextView.getResources(), loadedImage));
				drawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
				drawable.setLevel(1);
				// Setting the same text again lays the TextView out with the picture's size.
				mTextView.setText(mTextView.getText());
			}
		});
		return drawable;
	}
}
