/*
 * An image view that lays out as a square whose side equals its measured width.
 */
package fenravik.com.admin.helpingclasses;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class squareimageview extends AppCompatImageView {

    public squareimageview(Context context) {
        super(context);
    }

    public squareimageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public squareimageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measure normally first, then replace the height with the width, so whatever height the
        // parent allows is ignored.
        int width = getMeasuredWidth();

        setMeasuredDimension(width, width);
    }
}
