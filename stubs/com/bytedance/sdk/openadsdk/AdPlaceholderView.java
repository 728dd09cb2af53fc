// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): the blank ads' view, one solid colour with the word 广告.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

class AdPlaceholderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float widthDp;
    private final float heightDp;

    /** A width of 0 fills what the parent gives; otherwise the size in dp, scaled down to the width given. */
    AdPlaceholderView(Context context, float widthDp, float heightDp) {
        super(context);
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        paint.setColor(0xFF5D4037);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (widthDp <= 0) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        float width = widthDp * getResources().getDisplayMetrics().density;
        if (MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED) {
            width = Math.min(width, MeasureSpec.getSize(widthSpec));
        }
        setMeasuredDimension((int) width, (int) (width * heightDp / widthDp));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFFFD180);
        paint.setTextSize(Math.min(getHeight() / 2f, 48 * getResources().getDisplayMetrics().density));
        canvas.drawText("广告", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
