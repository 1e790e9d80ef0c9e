// Stand-in for PhotoView's attacher (not served here): pinch to zoom, drag to move.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class PhotoViewAttacher extends ScaleGestureDetector.SimpleOnScaleGestureListener
		implements View.OnTouchListener {

	private ImageView mView;
	private ScaleGestureDetector mDetector;
	private Matrix mMatrix = new Matrix();
	private float mLastX, mLastY;

	public PhotoViewAttacher(ImageView view) {
		mView = view;
		mDetector = new ScaleGestureDetector(view.getContext(), this);
		view.setOnTouchListener(this);
	}

	@Override
	public boolean onScale(ScaleGestureDetector d) {
		// Zoom has no lower or upper limit in this stub, unlike PhotoView, which only applies a
		// pinch while the scale stays between its minimum and maximum.
		float f = d.getScaleFactor();
		mMatrix.postScale(f, f, d.getFocusX(), d.getFocusY());
		mView.setImageMatrix(mMatrix);
		return true;
	}

	public boolean onTouch(View v, MotionEvent e) {
		// start from where the layout's scale type put the image
		if (mView.getScaleType() != ScaleType.MATRIX) {
			mMatrix.set(mView.getImageMatrix());
			mView.setScaleType(ScaleType.MATRIX);
			mView.setImageMatrix(mMatrix);
		}
		mDetector.onTouchEvent(e);
		int i = 0;
		if (e.getActionMasked() == MotionEvent.ACTION_POINTER_UP && e.getActionIndex() == 0)
			i = 1; // drag on with the finger that stays
		else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getPointerCount() == 1) {
			mMatrix.postTranslate(e.getX() - mLastX, e.getY() - mLastY);
			mView.setImageMatrix(mMatrix);
		}
		mLastX = e.getX(i);
		mLastY = e.getY(i);
		return true;
	}

	public void cleanup() {
		mView.setOnTouchListener(null);
	}
}
