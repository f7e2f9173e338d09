/*
 * A list page of actions on one extracted string. Four flags given to the constructor decide which
 * entries appear, and picking an entry dispatches on the item's position. Depending on the
 * position, the action goes to the editor (selection toggle, copy, share), to other apps through
 * intents, or to the speech manager. The replace-copy, append-copy and share entries are added on
 * every page, whatever the flags are.
 */
package com.elvator.editor;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.elvator.common.DeviceInfo;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.support.ui.ActionItem;

import java.util.List;
import java.util.regex.Pattern;

final class ContentDetailEditor$17 extends ListPage
{
    /**
     * The string every action works on. It is stored as the extra of each ActionItem and put
     * directly into the dial, SMS, browse and mail intents.
     */
    final String content;
    final boolean showBrowse;
    final boolean showCall;
    final boolean showEmail;
    final boolean showSave;

    /**
     * The arguments come in the order save, browse, content, call, email. Swapping two of the
     * booleans shows the wrong entries without any error.
     */
    ContentDetailEditor$17(ContentDetailEditor dmeditor, boolean flag, boolean flag1, String s, boolean flag2, boolean flag3)
    {
        super();
        this.editor = dmeditor;
        showSave = flag;
        showBrowse = flag1;
        content = s;
        showCall = flag2;
        showEmail = flag3;
    }

    @Override
    public final String getTitle()
    {
        return "\u63d0\u53d6\u7ed3\u679c\u64cd\u4f5c\u754c\u9762";
    }

    @Override
    public final void loadItems(List<ListItem> list)
    {
        if (showSave)
        {
            // Position -1 is the only plain MenuItem and takes its label from the editor's string
            // lookup. Every other entry is an ActionItem with a literal label.
            list.add(new MenuItem(-1, editor.getString(ActionIds.CONTINUE_SELECTION)));
        }
        if (showBrowse)
        {
            list.add(new ActionItem(3, "\u6d4f\u89c8\u7f51\u9875", content));
        }
        if (showCall)
        {
            list.add(new ActionItem(2, "\u62e8\u6253\u7535\u8bdd", content));
            list.add(new ActionItem(4, "\u53d1\u77ed\u4fe1", content));
            // The position 5 entry is added only on API level 24 or higher, while onItemSelected
            // handles position 5 whatever the level.
            if (Build.VERSION.SDK_INT >= 24)
            {
                list.add(new ActionItem(5, "\u52a0\u5fae\u4fe1\u597d\u53cb", content));
            }
        }
        if (showEmail)
        {
            list.add(new ActionItem(7, "\u53d1\u9001\u90ae\u4ef6", content));
        }
        list.add(new ActionItem(0, "\u66ff\u6362\u590d\u5236", content));
        list.add(new ActionItem(1, "\u8ffd\u52a0\u590d\u5236", content));
        list.add(new ActionItem(6, "\u5206\u4eab", content));
    }

    @Override
    public final void onItemSelected(NavigationDialog navigationdialog, MenuItem menuitem)
    {
        boolean flag = true;
        // Each case matches a position assigned in loadItems. Any other position falls to default
        // and does nothing.
        switch (menuitem.position)
        {
        case -1:
            // Only this case dismisses the dialog. The other actions leave the list open while
            // they run.
            navigationdialog.dismiss();
            editor.toggleSelectionStart();
            break;
        case 0:
        case 1:
            // item 1 appends to the clipboard, item 0 replaces it
            if (menuitem.position != 1)
            {
                flag = false;
            }
            // The flag passed to copyText is true for position 1 and false for position 0.
            EditorUtils.copyText(editor, content, flag);
            break;
        case 2:
            // If the companion phone package is installed, the number goes to its custom action in
            // the PhoneNumber extra. Otherwise the standard CALL intent is tried.
            if (DeviceInfo.isPackageInstalled(editor, "com.elvator.phonepackage"))
            {
                Intent intent1 = new Intent("com.elvator.phonepackage.makephonecall");
                intent1.putExtra("PhoneNumber", content);
                editor.startActivity(intent1);
                break;
            }
            try
            {
                // For example, content 12345 becomes the URI tel:12345. Any exception raised while
                // building or starting this intent is ignored.
                Intent intent = new Intent("android.intent.action.CALL", Uri.parse((new StringBuilder()).append("tel:").append(content).toString()));
                // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(0x10000000);
                editor.startActivity(intent);
            }
            catch (Exception exception)
            {
            }
            break;
        case 3:
        {
            Uri uri;
            if (!Pattern.matches("^http.+$", content))
            {
                uri = Uri.parse((new StringBuilder()).append("https://").append(content).toString());
            } else
            {
                uri = Uri.parse(content);
            }
            Intent intent4 = new Intent("android.intent.action.VIEW", uri);
            intent4.addFlags(0x10000000);
            // When the preferred browser package is installed it receives the intent directly.
            // Otherwise a chooser is shown.
            if (DeviceInfo.isPackageInstalled(editor, "com.elvator.browser"))
            {
                intent4.setPackage("com.elvator.browser");
                editor.startActivity(intent4);
                break;
            }
            editor.startActivity(Intent.createChooser(intent4, "\u8bf7\u9009\u62e9\u6d4f\u89c8\u5e94\u7528"));
            break;
        }
        case 4:
            // This uses the same preference as calling: the custom SMS action if its package is
            // installed, else SENDTO with an smsto: URI, with any failure ignored.
            if (DeviceInfo.isPackageInstalled(editor, "com.elvator.phonepackage"))
            {
                Intent intent2 = new Intent("com.elvator.phonepackage.sendsms");
                intent2.putExtra("PhoneNumber", content);
                intent2.addFlags(0x10000000);
                editor.startActivity(intent2);
                break;
            }
            try
            {
                Intent intent3 = new Intent("android.intent.action.SENDTO", Uri.parse((new StringBuilder()).append("smsto:").append(content).toString()));
                intent3.addFlags(0x10000000);
                editor.startActivity(intent3);
            }
            catch (Exception exception1)
            {
            }
            break;
        case 5:
            // Adding a friend is handed to the speech manager's function handler, with the content
            // as its argument.
            SpeakManager.getInstance().handleStFunction("MM_ADD_FRIEND", content);
            break;
        case 6:
            editor.shareContent(content);
            break;
        case 7:
        {
            Intent intent5 = new Intent("android.intent.action.SEND");
            // The content becomes the single recipient address in EXTRA_EMAIL. No subject or body
            // is set.
            intent5.putExtra("android.intent.extra.EMAIL", (new String[] {
                content
            }));
            intent5.setType("text/plain");
            editor.startActivity(Intent.createChooser(intent5, "\u9009\u62e9\u90ae\u4ef6\u5e94\u7528"));
            break;
        }
        default:
            break;
        }
    }

    /**
     * The host editor, assigned in the constructor before the flag fields.
     */
    final ContentDetailEditor editor;
}
