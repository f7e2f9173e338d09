/*
 * Removes one blocked incoming message that it identifies by its sent timestamp, then stops
 * watching. BlacklistDatabase.observeSms registers it with the time to match. Every change
 * anywhere under the SMS provider makes it check the inbox again, and after one delete it
 * unregisters itself.
 */
package com.elvator.phonepackage;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * Deletes the newest inbox message when its sent time matches the watched timestamp.
 */
final class SmsDeleteObserver extends ContentObserver {
   final BlacklistDatabase owner;
   final long callTime;

   SmsDeleteObserver(BlacklistDatabase owner, Handler handler, long callTime) {
      super(handler);
      this.owner = owner;
      this.callTime = callTime;
   }

   @Override
   public final void onChange(boolean selfChange) {
      ContentResolver resolver = this.owner.context.getContentResolver();
      // Sorting by _id descending makes the first row the most recently stored message; column 2
      // is date_sent.
      Cursor cursor = resolver.query(Uri.parse("content://sms/inbox"), new String[]{"_id", "body", "date_sent"}, null, null, "_id desc");
      long messageId = -1L;
      long sentTime = 0L;
      if(cursor.getCount() > 0 && cursor.moveToFirst()) {
         messageId = cursor.getLong(0);
         sentTime = cursor.getLong(2);
      }

      // A match needs exact equality in milliseconds; without one the observer stays registered
      // and checks again on the next change.
      if(messageId != -1L && sentTime == this.callTime) {
         Uri smsUri = Uri.parse("content://sms");
         StringBuilder where = new StringBuilder();
         where.append("_id = ?");
         String selection = where.toString();
         String[] selectionArgs = new String[]{String.valueOf(messageId)};
         resolver.delete(smsUri, selection, selectionArgs);
         // the blocked message is gone: this observer has done its work
         resolver.unregisterContentObserver(this);
      }

      cursor.close();
   }
}
