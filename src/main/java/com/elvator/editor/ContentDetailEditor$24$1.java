/*
 * The callback handed to the speech manager along with the spoken translation. When the reported
 * id equals the request id stored by $24, it writes back the translate_mode value that was saved
 * before speaking.
 */
package com.elvator.editor;

import com.elvator.common.IndexChangeListener;
import com.elvator.common.SpeakManager;

final class ContentDetailEditor$24$1
    implements IndexChangeListener
{

    @Override
    public final void onSelectionChanged(int i, int j)
    {
        // restore the translate mode once the translation has been spoken
        if (parent.requestId == i)
        {
            SpeakManager.getInstance().setInt("translate_mode", mode);
        }
    }

    final ContentDetailEditor$24 parent;
    /**
     * The translate_mode value from before $24 set it to 1. $24 creates this callback only when
     * that value was 0.
     */
    final int mode;

    ContentDetailEditor$24$1(ContentDetailEditor$24 callback, int i)
    {
        parent = callback;
        mode = i;
    }
}
