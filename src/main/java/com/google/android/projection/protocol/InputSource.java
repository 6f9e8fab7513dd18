package com.google.android.projection.protocol;

import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

/**
 * Control Android Auto input sources such as touchscreen, buttons, keycodes
 * and rotary inputs.
 */
public class InputSource implements CarServiceProvider, InputSourceCallbacks {
    private final static String TAG = "AHU.INPUT";
    /**
     * Constant false, so any trace logging guarded by it is compiled out.
     */
    private final static boolean DBG_TRACE = false;

    /**
     * Set and read by native code under this exact name, so it must not be renamed or removed.
     */
    @UsedByNative
    private long mNativeInputSource;

    public final static int FEEDBACK_EVENT_SELECT =
            Protos.FeedbackEvent.FEEDBACK_SELECT.getNumber();
    public final static int FEEDBACK_EVENT_FOCUS_CHANGE =
            Protos.FeedbackEvent.FEEDBACK_FOCUS_CHANGE.getNumber();
    public final static int FEEDBACK_EVENT_DRAG_SELECT =
            Protos.FeedbackEvent.FEEDBACK_DRAG_SELECT.getNumber();
    public final static int FEEDBACK_EVENT_DRAG_START =
            Protos.FeedbackEvent.FEEDBACK_DRAG_START.getNumber();
    public final static int FEEDBACK_EVENT_DRAG_END =
            Protos.FeedbackEvent.FEEDBACK_DRAG_END.getNumber();

    public static final int TOUCHSCREEN_TYPE_CAPACITIVE =
            Protos.TouchScreenType.CAPACITIVE.getNumber();
    public static final int TOUCHSCREEN_TYPE_RESISTIVE =
            Protos.TouchScreenType.RESISTIVE.getNumber();

    /**
     * Callback interface for Injecting human input recorded from a
     * previous session. (Used in integration tests)
     */
    public interface InputInjector {
        void onKeyEvent(KeyEvent keyEvent);
        void onMotionEvent(MotionEvent ev);
        void onRelativeEvent(int keycode, int delta);
    };

    /**
     * Callback interface for listening to input feedback.
     */
    public interface OnInputFeedbackListener {
        void onInputFeedback(int feedback);
    }

    /**
     * Only one feedback listener is held; each registration replaces the previous one.
     */
    private OnInputFeedbackListener mFeedbackListener;
    @Nullable
    private final InputInjector mInputInjector;

    /**
     * Set by injectForTest and cleared by the next sendTouchEvent, both under this object's
     * monitor, so that call uses the injected event's own time.
     */
    private boolean mOverrideMotionEvent;

    public InputSource(@Nullable InputInjector inputInjector) {
        mInputInjector = inputInjector;
    }

    /**
     * Rebuilds Android input events from a recorded report and hands them to the injector. The
     * touch, key and relative parts are independent, so one report can produce several callbacks.
     * Nothing is sent when there is no injector.
     */
    public void injectForTest(Protos.InputReport ir) {
        Log.d(TAG,"Received an input report");
        if (mInputInjector == null) {
          Log.d(TAG,"Input Injector is null.");
          return;
        }
        // A touch event with no pointers is skipped entirely, because MotionEvent.obtain needs at
        // least one pointer.
        if (ir.getTouchEvent().getPointerDataCount() > 0) {
            // Use the 'action' field to create the Motion Event
            int action =  ir.getTouchEvent().getAction().getNumber();
            int action_index =  ir.getTouchEvent().getActionIndex();
            int count = ir.getTouchEvent().getPointerDataCount();
            MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[count];
            MotionEvent.PointerProperties[] pointerProperties =
                    new MotionEvent.PointerProperties[count];
            for (int i=0; i<count; i++) {
                MotionEvent.PointerCoords pCoords =
                        new MotionEvent.PointerCoords();
                pCoords.x = ir.getTouchEvent().getPointerData(i).getX();
                pCoords.y = ir.getTouchEvent().getPointerData(i).getY();
                pointerCoords[i] = pCoords;

                MotionEvent.PointerProperties pProp = new MotionEvent.PointerProperties();
                // Without a recorded id, the pointer keeps the id from the PointerProperties
                // constructor.
                if (ir.getTouchEvent().getPointerData(i).hasPointerId()) {
                    pProp.id = ir.getTouchEvent().getPointerData(i)
                            .getPointerId();
                }
                pointerProperties[i] = pProp;
            }
            // Packs the pointer index above the low 8 bits, as
            // MotionEvent.ACTION_POINTER_INDEX_SHIFT does. For example, index 1 with action 5
            // gives (1 << 8) + 5 = 261.
            action = (action_index << 8) + action;
            MotionEvent ev = MotionEvent.obtain(
                    /* downTime= */ ir.getTimestamp(), /* eventTime= */
                    ir.getTimestamp(),
                    /* action= */ action,
                    count, /* pointerProperties= */
                    pointerProperties,
                    /* pointerCoords= */ pointerCoords, /* metaState= */
                    0, /* buttonState= */ 0, /* xPrecision= */
                    1.0f,
                    /* yPrecision= */ 1.0f, /* deviceId= */ 0,
                    /* edgeFlags= */ 0,
                    /* source= */ InputDevice.SOURCE_TOUCHSCREEN,
                    /* flags= */ 0);
            // Holds the same monitor as sendTouchEvent, so the override flag and the event it
            // applies to cannot be split by another touch sender. Java monitors are reentrant, so
            // the injector may call sendTouchEvent on this thread.
            synchronized (InputSource.this) {
                mOverrideMotionEvent = true;
                mInputInjector.onMotionEvent(ev);
            }
            // The event is recycled as soon as the injector returns, so the injector must not keep
            // a reference to it.
            ev.recycle();
        }

        if (ir.getKeyEvent().getKeysCount() > 0) {
            // A report with more than one key is reduced to a single BACK key-down. The relative
            // data in that report is then dropped by the early return.
            if (ir.getKeyEvent().getKeysCount() > 1) {
                mInputInjector.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK));
                return;
            }
            Protos.KeyEvent.Key key = ir.getKeyEvent().getKeys(0);
            int action = key.getDown() ?
                    KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
            KeyEvent ev = new KeyEvent(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), action,
                    key.getKeycode(), 0 /*repeat*/, key.getMetastate());
            mInputInjector.onKeyEvent(ev);
        }

        if (ir.getRelativeEvent().getDataCount() > 0) {
            // Each relative entry becomes its own callback, in report order.
            for (Protos.RelativeEvent.Rel rel :
                    ir.getRelativeEvent().getDataList()) {
                int keycode = rel.getKeycode();
                int delta = rel.getDelta();
                mInputInjector.onRelativeEvent(keycode, delta);
            }
        }

        if (ir.getAbsoluteEvent().getDataCount() > 0) {
        }
    }

    /**
     * Called from JNI when there is feedback for an input event.
     */
    @Override
    public void onInputFeedback(int event) {
        // The field is read once so that a listener replaced between the null check and the call
        // cannot be dereferenced as null.
        OnInputFeedbackListener listener = mFeedbackListener;
        if (listener != null) {
            listener.onInputFeedback(event);
        }
    }

    /**
     * Register the events to listen for.
     */
    public void registerFeedbackEvents(int[] eventTypes,
            OnInputFeedbackListener listener) {
        // The listener is stored before native registration, so feedback that arrives during
        // registration can reach it. A null listener silently drops feedback.
        mFeedbackListener = listener;
        nativeRegisterFeedbackEvents(eventTypes);
    }

    /**
     * Tell the remote connected device what keycodes to expect.  All of the
     * keycodes in KeyEvent are not necessarily handled by Android Auto as not
     * all keyboards have all of these types of keys.
     */
    public void registerKeyCodes(int[] keys) {
        // The caller's array is rewritten in place with the translated keycodes before it is
        // passed to native code.
        for (int i = 0; i < keys.length; ++i) {
            keys[i] = translateKeycode(keys[i]);
        }
        nativeRegisterKeyCodes(keys);
    }

    /**
     * The destination may want to use the trackpad/hard keys/buttons for other usage when flags is turned on.
     */
    public void registerTouchPad(int id, int type, boolean isSecondary, int ppi, final int keysToBeGrabbed, boolean handleTouchpadAsTouchEvent, boolean skipFeed) {
        nativeRegisterTouchPad(id, type, isSecondary, ppi, keysToBeGrabbed, handleTouchpadAsTouchEvent, skipFeed);
    }


    /**
     * Tell the remote connected device what touch screen charactistics to
     * expect.
     */
    public void registerTouchScreen(int type, int width, int height) {
        nativeRegisterTouchScreen(type, width, height);
    }

    /**
     * Tell the remote connected device which display to send events to.
     */
    public void setDisplayId(int displayId) {
        nativeSetDisplayId(displayId);
    }

    @Override
    public boolean create(int protocolVersion, long protocolHandler) {
        // The native layer returns 0 on success; any other value maps to false.
        return nativeInit(protocolVersion, protocolHandler) == 0;
    }

    @Override
    public void destroy() {
      nativeShutdown();
    }

    @Override
    public long getNativeInstance() {
      return mNativeInputSource;
    }

    /**
     * Send an absolute event.
     */
    @CanIgnoreReturnValue
    public boolean sendAbsoluteEvent(int keyCode, int value) {
        return nativeSendAbsoluteEvent(SystemClock.elapsedRealtimeNanos(),
                keyCode, value) == 0;
    }

    /**
     * Send a device back button as a key down followed by a key up.
     */
    @CanIgnoreReturnValue
    public boolean sendBackEvent() {
        int keycode = translateKeycode(KeyEvent.KEYCODE_BACK);
        // Key-up is sent even if key-down failed. The result is true only when both sends return
        // 0.
        int success1 = nativeSendKeyEvent(SystemClock.elapsedRealtimeNanos(),
                keycode, true, 0);
        int success2 = nativeSendKeyEvent(SystemClock.elapsedRealtimeNanos(),
                keycode, false, 0);
        return success1 == 0 && success2 == 0;
    }

    /**
     * Send a key event to be handled by Android Auto.  This is how Android
     * Auto explicitly accepts keyboard inputs
     * @param ev The Android key event.  The keycode will be remapped as
     *           necessary.
     */
    @CanIgnoreReturnValue
    public boolean sendKeyEvent(KeyEvent ev) {
        // Any action other than ACTION_DOWN is sent as a key release.
        int keycode = translateKeycode(ev.getKeyCode());
        return nativeSendKeyEvent(SystemClock.elapsedRealtimeNanos(), keycode,
                ev.getAction() == KeyEvent.ACTION_DOWN,
                ev.getMetaState()) == 0;
    }

    /**
     * Send a keycode long press
     */
    @CanIgnoreReturnValue
    public boolean sendKeyLongEvent(KeyEvent ev) {
        int keycode = translateKeycode(ev.getKeyCode());
        return nativeSendKeyLongEvent(SystemClock.elapsedRealtimeNanos(),
                keycode, ev.getMetaState()) == 0;
    }

    /**
     * Send a relative event.
     */
    @CanIgnoreReturnValue
    public boolean sendRelativeEvent(int keycode, int direction) {
        return nativeSendRelativeEvent(SystemClock.elapsedRealtimeNanos(),
                keycode, direction) == 0;
    }

    /**
     * Send a touch event to be rendered and received by Android Auto.  This
     * is used to control the local display.
     */
    @CanIgnoreReturnValue
    public synchronized boolean sendTouchEvent(MotionEvent ev) {
        long eventTime = SystemClock.elapsedRealtimeNanos();
        // The flag is consumed here, before the action is checked, so a rejected event still
        // clears it.
        if (mOverrideMotionEvent) {
            eventTime = ev.getEventTime();
            mOverrideMotionEvent = false;
        }
        int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                int pointer_count = ev.getPointerCount();
                int[] x = new int[pointer_count];
                int[] y = new int[pointer_count];
                int[] pointer_ids = new int[pointer_count];
                for (int i = 0; i < pointer_count; ++i) {
                    // Coordinates are truncated toward zero by the int cast, so 10.9 becomes 10.
                    x[i] = (int) ev.getX(i);
                    y[i] = (int) ev.getY(i);
                    pointer_ids[i] = ev.getPointerId(i);
                }
                return nativeSendTouchEvent(eventTime, pointer_ids, x, y,
                        action, ev.getActionIndex()) == 0;
            }
            // ACTION_CANCEL and any other action are not sent and report failure.
            default:
                return false;
        }
    }

    /**
     * Send a touch event to be rendered and received by Android Auto.  This
     * is used to control the local display.
     *
     * Support MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE,
     * MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_POINTER_DOWN,
     * MotionEvent.ACTION_DOWN only.
     */
    @CanIgnoreReturnValue
    public boolean sendTouchPadEvent(MotionEvent ev) {
        // Unlike sendTouchEvent, this method does not take the monitor and ignores the
        // injected-time override, so it always uses the current time.
        long eventTime = SystemClock.elapsedRealtimeNanos();

        int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                int pointer_count = ev.getPointerCount();
                int[] x = new int[pointer_count];
                int[] y = new int[pointer_count];
                int[] pointer_ids = new int[pointer_count];
                for (int i = 0; i < pointer_count; ++i) {
                    x[i] = (int) ev.getX(i);
                    y[i] = (int) ev.getY(i);
                    pointer_ids[i] = ev.getPointerId(i);
                }
                return nativeSendTouchPadEvent(eventTime, pointer_ids, x, y,
                        action, ev.getActionIndex()) == 0;
            }
            default:
                return false;
        }
    }

    /**
     * Keycodes are currently passed through unchanged.
     */
    private int translateKeycode(int keycode) {
        return keycode;
    }

    private native int nativeInit(int protocolVersion,
            long protocolHandler);
    private native void nativeShutdown();
    private native void nativeRegisterKeyCodes(int[] keys);
    private native void nativeRegisterTouchScreen(int type, int width,
            int height);
    private native void nativeRegisterTouchPad(int id, int type, boolean isSecondary, int ppi, int keysToBeGrabbed, boolean handleTouchpadAsTouchEvent, boolean skipFeed);
    private native void nativeRegisterFeedbackEvents(int[] events);
    private native void nativeSetDisplayId(int displayId);
    private native int nativeSendAbsoluteEvent(long e, int i, int j);
    private native int nativeSendKeyEvent(long e, int keycode, boolean keyDown,
            int metaState);
    private native int nativeSendKeyLongEvent(long e, int keycode,
            int metaState);
    private native int nativeSendRelativeEvent(long e, int i, int j);
    private native int nativeSendTouchEvent(long e, int[] pointer_id, int[] x,
            int[] y, int maskAction, int actionIndex);

    private native int nativeSendTouchPadEvent(long e, int[] pointer_id, int[] x,
                                               int[] y, int maskAction, int actionIndex);

}
