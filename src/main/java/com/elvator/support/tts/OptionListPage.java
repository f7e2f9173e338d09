/*
 * Generic list page that shows an array of TtsOption values by name. On selection it passes the
 * chosen option to the ResultCallback and goes back.
 */
package com.elvator.support.tts;

import com.elvator.common.ListItem;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;
import com.elvator.support.ui.ItemActionListener;
import com.elvator.support.ui.ResultCallback;

import java.util.List;

public final class OptionListPage extends CommonListController {
    private final TtsOption[] options;
    private final String title;

    public OptionListPage(CommonListActivity activity, TtsOption[] options, String title, ResultCallback callback) {
        super(activity, callback);
        this.options = options;
        this.title = title;
    }

    @Override
    public void loadItems(List<ListItem> list) {
        for (final TtsOption option : options) {
            list.add(new ActionItem(option.getName(), new ItemActionListener() {
                @Override
                public void onAction(ActionItem item) {
                    // With a null callback a tap does nothing and the page stays open; otherwise
                    // the callback runs before goBack.
                    if (callback != null) {
                        callback.onResult(option);
                        activity.goBack(activity);
                    }
                }
            }) {
                @Override
                protected String getSpeakString() {
                    return option.getSpeakText();
                }
            });
        }
    }

    @Override
    public String getTitle() {
        return title;
    }
}
