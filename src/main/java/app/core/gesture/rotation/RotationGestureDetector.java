/*
 * Follows up to two pointer ids from the touch stream given to onTouchEvent and, on each move
 * while both are down, recomputes the angle through lineAngle and calls the listener. If the first
 * finger lifts, the second takes its place and the start angle is kept, so a finger that goes down
 * next becomes the new second finger and sets a fresh start angle. ACTION_UP and ACTION_CANCEL
 * clear both ids.
 */
package app.core.gesture.rotation;

import android.view.MotionEvent;

/**
 * Two-finger rotation: getAngle is the angle of the line between the fingers when the second one
 * went down minus its angle now, in degrees, within (-180, 180].
 */
public class RotationGestureDetector {

    public interface OnRotationListener {
        void onRotation(RotationGestureDetector detector);
    }

    /**
     * MotionEvent pointer ids are never negative, so -1 marks an untracked slot.
     */
    public static final int INVALID_POINTER_ID = -1;

    public OnRotationListener listener;
    public int firstPointerId = INVALID_POINTER_ID;
    public int secondPointerId = INVALID_POINTER_ID;
    public float startAngle;
    public float angle;

    public RotationGestureDetector(OnRotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // At ACTION_DOWN the only pointer is at index 0.
                firstPointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first extra finger is tracked; a third finger is ignored while two are
                // down.
                if (secondPointerId == INVALID_POINTER_ID && firstPointerId != INVALID_POINTER_ID) {
                    secondPointerId = event.getPointerId(event.getActionIndex());
                    startAngle = lineAngle(event);
                    // Zeroing the angle makes getAngle read 0 until the first move.
                    angle = 0.0f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstPointerId != INVALID_POINTER_ID && secondPointerId != INVALID_POINTER_ID) {
                    // Java's % keeps the sign of the dividend, so diff lies in (-360, 360) and is
                    // folded into (-180, 180]. Example: start 170 and now -170 gives 340, which
                    // becomes -20.
                    float diff = (startAngle - lineAngle(event)) % 360.0f;
                    if (diff <= -180.0f) {
                        diff += 360.0f;
                    } else if (diff > 180.0f) {
                        diff -= 360.0f;
                    }
                    angle = diff;
                    if (listener != null) {
                        listener.onRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // For POINTER_UP, the action index points at the finger that lifted.
                int lifted = event.getPointerId(event.getActionIndex());
                if (lifted == firstPointerId) {
                    firstPointerId = secondPointerId;
                    secondPointerId = INVALID_POINTER_ID;
                } else if (lifted == secondPointerId) {
                    secondPointerId = INVALID_POINTER_ID;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstPointerId = INVALID_POINTER_ID;
                secondPointerId = INVALID_POINTER_ID;
                break;
        }
        // The event is always consumed, whatever its action.
        return true;
    }

    /** Angle of the line from the second finger to the first, in degrees. */
    public float lineAngle(MotionEvent event) {
        // Within this class, this runs only while both ids are tracked, so neither index is -1.
        int first = event.findPointerIndex(firstPointerId);
        int second = event.findPointerIndex(secondPointerId);
        // View y grows downward, so this angle grows as the line turns clockwise on screen, and a
        // positive getAngle means a counter-clockwise turn.
        return (float) Math.toDegrees(Math.atan2(event.getY(first) - event.getY(second),
                event.getX(first) - event.getX(second)));
    }
}
