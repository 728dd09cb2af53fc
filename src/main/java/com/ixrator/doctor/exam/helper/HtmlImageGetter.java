/*
 * Supplies images for Html-parsed TextView text. getDrawable returns an empty placeholder at once
 * and loads the source as a bitmap through Glide. When the load finishes, the callback stores a
 * full-size copy in the placeholder, sizes its bounds to that bitmap and resets the TextView's
 * text so the layout is rebuilt around it.
 */
package com.ixrator.doctor.exam.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class HtmlImageGetter implements Html.ImageGetter {

	private TextView textView;
	private Context context;

	public HtmlImageGetter(Context context,TextView textView) {
		this.textView = textView;
		this.context=context;
	}


	/**
	 * 按原尺寸复制图片
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		//图片实际大小

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
        Log.e("width","width:"+width);
		Log.e("height","height:"+height);
		//定义预转换尺寸
		float newWidth = width;
		float newHeight = height;

		//计算缩放比例
		float scaleWidth =  newWidth/width;
		float scaleHeight = newHeight/height;


		//取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		//得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		Log.e("newWidth","newWidth"+newbm.getWidth());
		Log.e("newHeight","newHeight"+newbm.getHeight());
		return newbm;
	}




	@Override
	public Drawable getDrawable(String source) {

		// Its bounds start empty, so the image takes up no space until the load completes.
		final ImageDrawable drawable = new ImageDrawable();

		RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();

		builder.load(source);
		builder.into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
              drawable.bitmap=scaleBitmap(resource);
				drawable.setBounds(0, 0, scaleBitmap(resource).getWidth(), scaleBitmap(resource).getHeight());
			textView.invalidate();
			// invalidate alone only redraws; setting the same text again makes the view lay out
			// its spans with the new bounds.
			textView.setText(textView.getText());
			}
		});



		return drawable;
	}

	public class ImageDrawable extends BitmapDrawable {
		public Bitmap bitmap;
		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			if(bitmap!=null) {
				// Draws the loaded bitmap at the drawable's top-left corner using the drawable's
				// own paint.
				canvas.drawBitmap(bitmap, 0, 0, getPaint());

			}

		}

	}
}
