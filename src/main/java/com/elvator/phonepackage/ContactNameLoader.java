/*
 * Finds the display name of one merged call-history item, rebuilds its text and sends message 1 to
 * the history's refreshHandler so the list redraws.
 */
package com.elvator.phonepackage;

import com.elvator.common.DeviceInfo;

final class ContactNameLoader extends Thread {
   final MergedCallHistoryItem item;

   ContactNameLoader(MergedCallHistoryItem item) {
      this.item = item;
   }

   @Override
   public final void run() {
      // A non-blank contact name is shown as the name; a null or blank result falls through to the
      // number with showNumber set.
      this.item.name = DeviceInfo.getContactName(this.item.history, this.item.number);
      boolean showNumber = false;
      if(this.item.name != null) {
         if(this.item.name.trim().length() != 0) {
            this.item.setResolvedName(this.item.name, showNumber);
            this.item.history.refreshHandler.sendEmptyMessage(1);
            return;
         }
      }

      // No contact name found: fall back to the number
      this.item.name = this.item.number;
      showNumber = true;
      this.item.setResolvedName(this.item.name, showNumber);
      this.item.history.refreshHandler.sendEmptyMessage(1);
   }
}
