/*
 * One list row for several calls from the same number, with a running count of how many were
 * merged. It starts as a dummy whose speech and description hold only the time. The first
 * getSpeakString runs ContactNameLoader, which calls setResolvedName to rebuild the text and clear
 * the dummy flag. buildText replaces the parent's layouts with a single layout that ends in the
 * count.
 */
package com.elvator.phonepackage;

import com.elvator.common.DeviceInfo;

final class MergedCallHistoryItem extends CallLogItem {
   final CallHistory history;
   /**
    * Starts at 0, and the constructor raises it to 1 for the first call; incrementCount adds one
    * for each further merged call.
    */
   int count = 0;
   /**
    * Set before the loader runs, so a nested getSpeakString call does not start a second lookup.
    */
   boolean loaded = false;
   Thread loader = new ContactNameLoader(this);

   MergedCallHistoryItem(CallHistory history, int simSlot, String number, int callType, long time, long duration, String simName) {
      super(history, true);
      this.history = history;
      this.simSlot = simSlot;
      this.number = number;
      this.name = number;
      this.callType = callType;
      this.time = time;
      this.duration = duration;
      ++this.count;
      StringBuilder speak = new StringBuilder();
      speak.append(",[n0]");
      speak.append(DeviceInfo.formatTime(history, time, true));
      this.speakText = speak.toString();
      this.description = DeviceInfo.formatTime(history, time, false);
      this.simName = simName;
   }

   public final void incrementCount() {
      ++this.count;
   }

   public final void setResolvedName(String name, boolean showNumber) {
      this.name = name;
      this.showNumber = showNumber;
      this.buildText();
      this.isDummy = false;
      this.loaded = true;
   }

   @Override
   protected final void buildText() {
      String area = PhoneCallHelper.getPhoneArea(this.number);
      StringBuilder speak = new StringBuilder();
      StringBuilder desc = new StringBuilder();
      if(!(this.activity instanceof CallHistory) || ((CallHistory)this.activity).isAllCalls()) {
         speak.append(getCallTypeLabel(this.callType)).append(":");
      }

      // With showNumber the number gets the [n1] marker; a resolved name is appended without a
      // marker.
      speak.append(",").append(this.showNumber ? "[n1]" + this.number : this.name);
      speak.append(",");
      // Unlike the parent, these checks test only for null, so an empty area or SIM name still
      // adds a separator.
      if(area != null) {
         speak.append(area).append(",");
         desc.append(area).append(",");
      }

      if(this.simName != null) {
         speak.append(this.simName).append(",");
         desc.append(this.simName).append(",");
      }

      speak.append("[n0]").append(formatDate(this.activity, this.time, true));
      StringBuilder descWithDate = desc.append(formatDate(this.activity, this.time, false));
      // Example: after two incrementCount calls the count is 3, and the spoken text ends with 3
      // and the unit label.
      speak.append(",").append(this.count + "条");
      this.speakText = speak.toString();
      this.description = descWithDate.toString();
   }

   @Override
   public final int compareTo(Object other) {
      return Long.compare(this.time, ((CallLogItem)other).time);
   }

   @Override
   protected final String getDescription() {
      // The stored description ends with the date; the count is appended on every read rather than
      // stored.
      StringBuilder builder = new StringBuilder();
      String desc = this.description;
      StringBuilder withDesc = builder.append(desc).append(",");
      int total = this.count;
      StringBuilder withCount = withDesc.append(total).append("条");
      return withCount.toString();
   }

   @Override
   protected final String getItem() {
      return this.name;
   }

   @Override
   protected final String getSpeakString() {
      if(!this.loaded) {
         this.loaded = true;
         // Calling run directly, instead of start, does the lookup on this thread before the
         // speech string is returned.
         this.loader.run();
      }

      return super.getSpeakString();
   }
}
