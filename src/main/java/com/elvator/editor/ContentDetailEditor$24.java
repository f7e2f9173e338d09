/*
 * A background task callback that translates text over HTTP and reports the result. getResultCode
 * runs the request and stores the joined translation. shouldAbort reads that stored value, copies
 * it to the clipboard, and then speaks it or logs it depending on translate_mode. If nothing is
 * stored, shouldAbort logs a warning instead.
 */
package com.elvator.editor;

import android.text.TextUtils;

import com.elvator.common.AppUtils;
import com.elvator.common.SpeakManager;
import com.elvator.support.AppConfig;
import com.elvator.support.dialog.TaskCallback;
import com.elvator.support.net.HttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ContentDetailEditor$24
    implements TaskCallback
{

    @Override
    public final boolean shouldAbort()
    {
        // A null or empty translation, whether from a failed request or from a body with no tgt
        // field, only logs a warning.
        if (!TextUtils.isEmpty(translation))
        {
            AppUtils.copyToClipboard(translation, editor);
            // translate_mode defaults to 1, and only mode 0 speaks the translation. The mode is
            // set to 1 while speaking and restored by $24$1 when the id returned here is reported
            // back.
            int i = SpeakManager.getInstance().getInt("translate_mode", 1);
            if (i == 0)
            {
                SpeakManager.getInstance().setInt("translate_mode", 1);
                requestId = SpeakManager.getInstance().speakWithCallback(0, (new StringBuilder()).append("\u3002").append(translation).toString(), new ContentDetailEditor$24$1(this, i));
            } else
            {
                AppConfig.log(translation);
            }
        } else
        {
            AppConfig.logWarning("\u7ffb\u8bd1\u5931\u8d25");
        }
        // shouldAbort returns true in every case, and shouldRetry always returns false.
        return true;
    }

    @Override
    public final boolean shouldRetry(int i)
    {
        return false;
    }

    @Override
    public final void onCancelled()
    {
    }

    @Override
    public final Integer getResultCode()
    {
        HttpRequest httprequest;
        try
        {
            // The text is appended as it is after the i= parameter of the base URL.
            httprequest = HttpRequest.create((new StringBuilder()).append(baseUrl).append(text).toString());
            // The connect and read timeouts are each 10000 ms.
            httprequest.setConnectTimeout(10000);
            httprequest.setReadTimeout(10000);
            if (httprequest.isSuccess())
            {
                String s = httprequest.getBody();
                Matcher matcher = tgtPattern.matcher(s);
                StringBuilder stringbuilder = new StringBuilder();
                // Every "tgt":"..." value in the body is joined in order, with no separator. For
                // example, values "Hello" and "world" give "Helloworld"; the non-greedy .+? stops
                // each value at the next quote.
                while (matcher.find())
                {
                    stringbuilder.append(matcher.group(1));
                }
                translation = stringbuilder.toString();
                // Returns 200 on a successful response even when no tgt value was found. Returns
                // -1 on an unsuccessful response or on any exception.
                return Integer.valueOf(200);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return Integer.valueOf(-1);
        }
        return Integer.valueOf(-1);
    }

    private String translation;
    final ContentDetailEditor editor;
    final String baseUrl = "http://fanyi.youdao.com/translate?&doctype=json&type=AUTO&i=";
    /**
     * Holds -1 until speaking starts, then the id returned by speakWithCallback.
     */
    int requestId;
    final String text;
    final Pattern tgtPattern = Pattern.compile("\"tgt\":\"(.+?)\"");

    ContentDetailEditor$24(ContentDetailEditor contentdetaileditor, String s)
    {
        editor = contentdetaileditor;
        text = s;
        requestId = -1;
    }
}
