/*
 * Makes a copy of a hover event and turns it into a touch-style event. Hover move, enter and exit
 * become move, down and up, and other actions keep their action and their own down time. Every
 * returned copy is marked as coming from a mouse, and its down time is set by reflection. A static
 * timestamp ties one hover sequence together, so moves and the closing up carry the down time
 * stamped at the enter.
 */
package com.elvator.phonepackage;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public final class MotionEventHelper 
{
    private static final Class<?> motionEventClass = MotionEvent.class;
    
    private static final Method getSourceMethod = ReflectUtils.getMethod(MotionEvent.class, "getSource");
    private static final Method setSourceMethod = ReflectUtils.getMethod(motionEventClass, "setSource", int.class);
    private static final Method setDownTimeMethod = ReflectUtils.getMethod(motionEventClass, "setDownTime", long.class);
    
    /**
     * Down time stamped by the latest hover enter, or 0 before any enter and after an exit; it is
     * static, so every call shares it.
     */
    private static long lastDownTime = 0L;
    
    /**
     * 将hover事件转换为touch事件，并做其他适配。
     * <ul>
     * <li>将ACTION_HOVER_MOVE转换为ACTION_MOVE。
     * <li>将ACTION_HOVER_ENTER转化为ACTION_DOWN。
     * <li>将ACTION_HOVER_EXIT转化为ACTION_UP。
     * </ul>
     * 
     * @param event
     */
    public static MotionEvent adjustMotionEvent(MotionEvent event) 
    {
        // The caller's event is left untouched; all changes go to the copy, which is returned.
        MotionEvent adjustedEvent = MotionEvent.obtain(event);
        // Moves and exits reuse the last enter's stamp. For an exit it is read before the reset
        // below, so the up event still carries its enter's down time. A move with no prior enter
        // gets 0.
        long downTime = lastDownTime;
        switch (adjustedEvent.getAction()) 
        {
            case MotionEvent.ACTION_HOVER_MOVE:
            {
            	adjustedEvent.setAction(MotionEvent.ACTION_MOVE);
                break;
            }
            case MotionEvent.ACTION_HOVER_ENTER:
            {
            	adjustedEvent.setAction(MotionEvent.ACTION_DOWN);
            	downTime = SystemClock.uptimeMillis();
            	lastDownTime = downTime;
                break;
            }
            case MotionEvent.ACTION_HOVER_EXIT:
            {
            	adjustedEvent.setAction(MotionEvent.ACTION_UP);
            	lastDownTime = 0;
                break;
            }
            default:
            {
            	downTime = adjustedEvent.getDownTime();
                break;
            }
        }
        
        // 将事件来源设为鼠标，并设置按下时间
        ReflectUtils.invokeMethod(adjustedEvent, setSourceMethod, InputDevice.SOURCE_MOUSE);
        ReflectUtils.invokeMethod(adjustedEvent, setDownTimeMethod, downTime);
        
        return adjustedEvent;
    }
}
