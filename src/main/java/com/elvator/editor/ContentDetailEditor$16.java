/*
 * Page for pulling matches of one kind out of the editor's text: web addresses, email addresses,
 * or one of three kinds of number. Each entry's position is also the string resource id for its
 * label, and that id decides which pattern runs. The pattern is run over the whole text and each
 * match is kept with its start offset. A non-empty result opens ContentDetailEditor$16$1;
 * otherwise a notice is logged.
 */
package com.elvator.editor;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ContentDetailEditor$16 extends ListPage {
    final ContentDetailEditor editor;

    ContentDetailEditor$16(ContentDetailEditor contentDetailEditor) {
        this.editor = contentDetailEditor;
    }

    @Override
    public final String getTitle() {
        return "提取内容界面";
    }

    @Override
    public final void onItemSelected(NavigationDialog dialog, MenuItem item) {
        String regex;
        String validateReg = null;
        if (item.position == ActionIds.url) {
            regex = "((http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?)";
        } else if (item.position == ActionIds.email) {
            regex = "[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+";
        } else {
            regex = "(([1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12][0-9]|3[01])\\d{3}[0-9xX])|([1-9]{1})(\\d{18}|\\d{15})|(((1[3-9][0-9])\\d{8})|((\\(?(\\d{3,4})\\)?[- ]?)?(\\d{3,4})[- ]?(\\d{4,5}))|(\\d{5,6})))";
            // the number pattern matches all kinds; narrow each match down to the chosen kind
            if (item.position == ActionIds.id_card) {
                validateReg = "[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12][0-9]|3[01])\\d{3}[0-9xX]";
            } else if (item.position == ActionIds.bank_card) {
                validateReg = "([1-9]{1})(\\d{18}|\\d{15})";
            } else if (item.position == ActionIds.phone_number) {
                validateReg = "((1[3-9][0-9])\\d{8})|((\\(?(\\d{3,4})\\)?[- ]?)?(\\d{3,4})[- ]?(\\d{4,5}))|(\\d{5,6})";
            }
        }
        // In chunk mode the stored fullText is searched instead of the edit field, so the offsets
        // refer to that text.
        Matcher matcher = Pattern.compile(regex).matcher(this.editor.chunkMode ? this.editor.fullText : this.editor.editText.getText());
        ArrayList arrayList = new ArrayList();
        while (matcher.find()) {
            String match = matcher.group();
            // Pattern.matches needs the whole match to fit the narrower pattern. For example,
            // "13800000000" passes the phone_number check but fails bank_card, which needs 16 or
            // 19 digits.
            if (validateReg == null || Pattern.matches(validateReg, match)) {
                MenuItem data = new MenuItem();
                data.position = matcher.start();
                data.item = match;
                arrayList.add(data);
            }
        }
        // An empty result keeps the current page open and only logs a notice.
        if (arrayList.isEmpty()) {
            AppConfig.log("提取不到相关内容");
        } else {
            dialog.navigateTo(new ContentDetailEditor$16$1(this, arrayList));
        }
    }

    @Override
    public final void loadItems(List<ListItem> list) {
        // getString turns each id into the visible label, so the same id serves as the label
        // source and as the choice checked in onItemSelected.
        list.add(new MenuItem(ActionIds.phone_number, this.editor.getString(ActionIds.phone_number)));
        list.add(new MenuItem(ActionIds.url, this.editor.getString(ActionIds.url)));
        list.add(new MenuItem(ActionIds.email, this.editor.getString(ActionIds.email)));
        list.add(new MenuItem(ActionIds.id_card, this.editor.getString(ActionIds.id_card)));
        list.add(new MenuItem(ActionIds.bank_card, this.editor.getString(ActionIds.bank_card)));
    }
}
