/*
 * Zooms and pans an image through one Matrix that is the image's whole transform. Every touch
 * event goes first to a ScaleGestureDetector: a pinch scales the matrix about the fingers' focus
 * point, and a one-finger move shifts it by the distance since the previous event. Each change is
 * applied with setImageMatrix.
 */
package com.ixvoro.ixvoro.utils.guestureimage;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch and pans with a drag.
 */
public class GestureImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the MATRIX scale type, setImageMatrix would not change how the image is drawn.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // During a pinch the move is left to the scale listener, so the image is not also
                // dragged. The last position is still updated, so a drag that follows does not
                // jump.
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Returning true claims the gesture from ACTION_DOWN on, so the moves and pinches that
        // follow keep arriving here.
        return true;
    }
}
