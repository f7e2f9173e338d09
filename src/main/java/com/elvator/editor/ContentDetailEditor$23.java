/*
 * Handles gestures on the editor view. It maps the command codes given to handleCommand to editor
 * actions and adds drag navigation. onTouch records where a touch starts and clears the direction
 * locks when the finger lifts, then passes every event on to GestureHandler. Command 25 measures
 * the current point against that start. All drag state belongs to this handler and is reset only
 * by touch events.
 */
package com.elvator.editor;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.gesture.GestureHandler;

final class ContentDetailEditor$23 extends GestureHandler
{
    /**
     * The start point of the current drag. It is set on touch down and moved to the current point
     * after each successful step, so the next step needs another move of more than 50 pixels.
     */
    private int startX;
    private int startY;
    /**
     * The most recent position read while handling command 25.
     */
    private int curX;
    private int curY;
    /**
     * Direction locks: once a horizontal step is taken, vertical steps are blocked, and the
     * reverse, until touch up.
     */
    private boolean horizontalLocked;
    private boolean verticalLocked;

    ContentDetailEditor$23(ContentDetailEditor dmeditor, Context context, View view)
    {
        super(context, view);
        editor = dmeditor;
    }

    @Override
    protected final void handleCommand(int i, MotionEvent motionevent)
    {
        switch (i)
        {
        case -13:
            DMEditorSettings.start(editor, false);
            editor.openSettings();
            break;
        case -11:
        case -10:
            // Command -10 passes 1 to switchSplitMode and -11 passes -1.
            editor.textNavigator.switchSplitMode(i != -10 ? -1 : 1);
            break;
        case -9:
            editor.clearCurrentSelection();
            break;
        case -8:
            editor.speakCurrentLine(null);
            break;
        case 1:
            editor.moveLine(-1);
            break;
        case 2:
            editor.moveLine(1);
            break;
        case 3:
            editor.onBackPressed();
            break;
        case 4:
            editor.toggleMark();
            break;
        case 20:
            // The same command copies when text is selected and starts a selection otherwise.
            // Repeating it therefore starts a selection, then copies it.
            if (editor.hasSelection())
            {
                editor.copySelection();
                break;
            }
            editor.startSelection();
            break;
        case 21:
            // The empty prompt is spoken only when its text is set.
            if (!TextUtils.isEmpty(editor.emptyPromptText))
            {
                editor.speakEmptyPrompt(false);
            }
            break;
        case 23:
            editor.openMenu();
            break;
        case 25:
            // Dragging: a mainly horizontal move steps sideways, a mainly vertical one steps by line;
            // the first direction taken locks out the other until the finger is lifted.
            curX = (int)motionevent.getX();
            curY = (int)motionevent.getY();
            // The move is horizontal only when the x distance exceeds both the y distance and 50.
            // For example, start (100,100) and now (170,120) give dx 70 and dy 20, so the editor
            // steps one place right.
            if (Math.abs(curY - startY) < Math.abs(curX - startX) && Math.abs(curX - startX) > 50)
            {
                // A horizontal-dominant move always breaks here, even while horizontal is locked,
                // so it never reaches the vertical check.
                if (!horizontalLocked)
                {
                    verticalLocked = true;
                    int k;
                    if (curX > startX)
                    {
                        k = 1;
                    } else
                    {
                        k = -1;
                    }
                    if (editor.moveHorizontal(k))
                    {
                        // The start point advances only when the editor reports that the move
                        // succeeded. A failed move is tried again on the next event, over a larger
                        // distance.
                        startX = curX;
                    }
                }
                break;
            }
            // Moves of 50 pixels or less on the dominant axis do nothing, and so does a move where
            // dx equals dy.
            if (Math.abs(curY - startY) > Math.abs(curX - startX) && Math.abs(curY - startY) > 50 && !verticalLocked)
            {
                horizontalLocked = true;
                int j;
                if (curY > startY)
                {
                    j = 1;
                } else
                {
                    j = -1;
                }
                if (editor.moveLine(j))
                {
                    startY = curY;
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // Action 0 is ACTION_DOWN and action 1 is ACTION_UP. Other actions go only to the
        // superclass.
        if (motionevent.getAction() == 0)
        {
            startX = (int)motionevent.getX();
            startY = (int)motionevent.getY();
        } else
        if (motionevent.getAction() == 1)
        {
            horizontalLocked = false;
            verticalLocked = false;
        }
        // Every event is passed to the superclass, including down and up.
        return super.onTouch(view, motionevent);
    }

    final ContentDetailEditor editor;
}
