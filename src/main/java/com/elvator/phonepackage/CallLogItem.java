/*
 * Turns one call-log record into the three strings a list row needs: spoken text, a description
 * and the visible item text. setData copies the record and calls buildText. buildText picks one of
 * three layouts, depending on whether the host activity is a CallHistory and, if it is, whether it
 * shows missed calls or groups calls. Dates become a clock time for today, a month and day with
 * time for this year, or a full date otherwise. The bracketed markers [n0], [n1] and [n2] come
 * before the date, name and duration parts of the spoken text.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.elvator.common.DeviceInfo;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CallLogItem extends ListItem {
   String number;
   String name;
   /**
    * When true, getDisplayName returns the number instead of the name.
    */
   boolean showNumber;
   /**
    * Only 1, 2, 3 and 5 have labels and icons; for 3 and 5 the ring time is shown instead of the
    * talk time.
    */
   int callType;
   long time;
   long duration;
   /**
    * Shown in seconds, and only for call types 3 and 5.
    */
   long ringDuration;
   int simSlot;
   protected ListTouchFormActivity activity;
   String description;
   String speakText;
   String itemText;
   String simName;
   static SimpleDateFormat timeFormat = new SimpleDateFormat("H点mm分ss秒");
   static SimpleDateFormat monthDayFormat = new SimpleDateFormat("M月d号H点mm分");
   static SimpleDateFormat yearMonthDayFormat = new SimpleDateFormat("yyyy年M月d号");

   public CallLogItem(ListTouchFormActivity activity, boolean isDummy) {
      this.activity = activity;
      this.isDummy = isDummy;
   }

   /**
    * For types other than 3 and 5, splits duration, in seconds, into hours, minutes and seconds
    * and leaves out zero parts: 3725 gives 1 h, 2 min and 5 s, and 0 gives an explicit
    * zero-seconds text. For 3 and 5 it gives the ring time if positive, otherwise an empty string,
    * which callers check to skip the duration part.
    */
   private String buildDurationText() {
      StringBuilder builder = new StringBuilder();
      long hours = this.duration / 3600L;
      long minutes = this.duration % 3600L / 60L;
      long seconds = this.duration % 60L;
      if(this.callType != 3 && this.callType != 5) {
         if(hours > 0L) {
            builder.append(hours + "小时");
         }

         if(minutes > 0L) {
            builder.append(minutes + "分");
         }

         if(seconds > 0L) {
            builder.append(seconds + "秒");
         }

         if(seconds <= 0L && minutes <= 0L && hours <= 0L) {
            builder.append("0秒");
         }
      } else if(this.ringDuration > 0L) {
         builder.append("响铃").append(this.ringDuration).append("秒");
      }

      return builder.toString();
   }

   /**
    * Returns null for any type other than 1, 2, 3 or 5.
    */
   public static String getCallTypeLabel(int callType) {
      String label;
      switch (callType) {
         case 1:
            label = "已接";
            break;
         case 2:
            label = "已拨";
            break;
         case 3:
            label = "未接";
            break;
         case 5:
            label = "拒接";
            break;
         default:
            label = null;
      }

      return label;
   }

   /**
    * forSpeech only matters for today's calls, where it is passed to DeviceInfo.formatClock; older
    * dates use the same pattern for speech and display.
    */
   protected static String formatDate(Context context, long millis, boolean forSpeech) {
      Date date = new Date(millis);
      Calendar now = Calendar.getInstance();
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      String formatted;
      if(DateUtils.isToday(millis)) {
         // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND.
         int hour = calendar.get(11);
         int minute = calendar.get(12);
         formatted = DeviceInfo.formatClock(context, hour, minute, calendar.get(13), forSpeech);
      } else {
         // Date.getYear counts from 1900, so Calendar.YEAR is reduced by 1900 before comparing.
         if(date.getYear() == now.get(1) - 1900) {
            formatted = monthDayFormat.format(date);
         } else {
            formatted = yearMonthDayFormat.format(date);
         }
      }

      return formatted;
   }

   /**
    * Marks the item as real data and rebuilds all three strings; after changing any field
    * directly, buildText must run again.
    */
   public final void setData(int simSlot, String name, String number, int callType, boolean showNumber, long time, long duration, long ringDuration, String simName) {
      this.isDummy = false;
      this.simSlot = simSlot;
      this.name = name;
      this.number = number;
      this.callType = callType;
      this.showNumber = showNumber;
      this.time = time;
      this.duration = duration;
      this.ringDuration = ringDuration;
      this.simName = simName;
      this.buildText();
   }

   /**
    * The missed-call layout and the non-CallHistory layout put the name into itemText. The other
    * CallHistory layout puts the date and duration there and moves the name into the description.
    */
   protected void buildText() {
      String area = PhoneCallHelper.getPhoneArea(this.number);
      StringBuilder speak = new StringBuilder();
      StringBuilder desc = new StringBuilder();
      StringBuilder item = new StringBuilder();
      if(this.activity instanceof CallHistory) {
         if(((CallHistory)this.activity).isAllCalls()) {
            speak.append(getCallTypeLabel(this.callType)).append(":");
         }

         if(((CallHistory)this.activity).isMissedCallView()) {
            String displayName = this.getDisplayName();
            speak.append("，[n1]").append(displayName);
            item.append(displayName);
            if(!TextUtils.isEmpty(area)) {
               speak.append(area).append("，");
               desc.append(area).append("，");
            }

            if(!TextUtils.isEmpty(this.simName)) {
               String card;
               // Any SIM name that does not contain the card-one text is labeled as card two.
               if(this.simName.contains("卡一")) {
                  card = "卡一";
               } else {
                  card = "卡二";
               }

               speak.append(card).append("，");
               desc.append(card).append("，");
            }

            speak.append("[n0]").append(formatDate(this.activity, this.time, true));
            desc.append(formatDate(this.activity, this.time, false));
            String durationText = buildDurationText();
            if(!TextUtils.isEmpty(durationText)) {
               speak.append("，[n2]").append(durationText);
               item.append("，").append(durationText);
            }
         } else {
            speak.append("[n0]").append(formatDate(this.activity, this.time, true));
            item.append(formatDate(this.activity, this.time, false));
            String durationText = buildDurationText();
            if(!TextUtils.isEmpty(durationText)) {
               speak.append("，[n2]").append(durationText);
               item.append("，").append(durationText);
            }

            if(!TextUtils.isEmpty(this.simName) && this.activity instanceof CallHistory && ((CallHistory)this.activity).isGroupView()) {
               String card;
               if(this.simName.contains("卡一")) {
                  card = "卡一";
               } else {
                  card = "卡二";
               }

               speak.append(card).append("，");
               desc.append(card).append("，");
            }

            String displayName = this.getDisplayName();
            speak.append("，[n1]").append(displayName);
            desc.append(displayName);
            // In group view the number is added only when the shown name differs from it, so an
            // entry that shows only the number does not repeat it.
            if(((CallHistory)this.activity).isGroupView() && !TextUtils.equals(displayName, this.number)) {
               speak.append("，").append(this.number);
               desc.append("，").append(this.number);
            }

            // The area and the full SIM name are added only outside group view; group view gets
            // the short card label above instead.
            if(!TextUtils.isEmpty(area) && !((CallHistory)this.activity).isGroupView()) {
               speak.append("，").append(area);
               desc.append("，").append(area);
            }

            if(!TextUtils.isEmpty(this.simName) && !((CallHistory)this.activity).isGroupView()) {
               speak.append("，").append(this.simName);
               desc.append("，").append(this.simName);
            }
         }
      } else {
         // Activities other than CallHistory always get the type label first and never a duration.
         speak.append(getCallTypeLabel(this.callType)).append(":");
         String displayName = this.getDisplayName();
         speak.append("，[n1]").append(displayName);
         item.append(displayName);
         if(!TextUtils.isEmpty(area)) {
            speak.append(area).append("，");
            desc.append(area).append("，");
         }

         if(!TextUtils.isEmpty(this.simName)) {
            String card;
            if(this.simName.contains("卡一")) {
               card = "卡一";
            } else {
               card = "卡二";
            }

            speak.append(card).append("，");
            desc.append(card).append("，");
         }

         speak.append("[n0]").append(formatDate(this.activity, this.time, true));
         desc.append(formatDate(this.activity, this.time, false));
      }

      this.speakText = speak.toString();
      this.description = desc.toString();
      this.itemText = item.toString();
   }

   public final String getDisplayName() {
      String displayName;
      if(this.showNumber) {
         displayName = this.number;
      } else {
         displayName = this.name;
      }

      return displayName;
   }

   @Override
   protected String getDescription() {
      return this.description;
   }

   @Override
   protected int getIconResourceId() {
      int resId;
      switch (this.callType) {
         case 1:
            resId = R.drawable.ic_call_log_header_incoming_call;
            break;
         case 2:
            resId = R.drawable.ic_call_log_header_outgoing_call;
            break;
         case 3:
         case 5:
            resId = R.drawable.ic_call_log_header_missed_call;
            break;
         default:
            resId = 0;
      }

      return resId;
   }

   @Override
   protected String getItem() {
      return this.itemText;
   }

   @Override
   protected String getSpeakString() {
      // A dummy item asks its CallHistory to refresh it each time it is spoken, yet still returns
      // its current speakText for this call.
      if(this.isDummy && this.activity instanceof CallHistory) {
         ((CallHistory)this.activity).notifyItemChanged(this);
      }

      return this.speakText;
   }

}
