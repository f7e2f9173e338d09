/*
 * Keeps a single SQLite table of blocked phone numbers and answers whether a number is blocked for
 * calls, messages or both. Every number is stored and looked up without a leading +86. Inserts
 * fill in details from the contacts provider, matching the number with or without that prefix.
 * getInstance must run before any static method, because getDatabase opens the shared writable
 * handle from the stored instance. Blocked calls are handled by silencing the ringer, ending the
 * call and deleting the new call-log row a few seconds later, while observeSms installs an
 * observer that deletes one matching incoming message.
 */
package com.elvator.phonepackage;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public final class BlacklistDatabase extends SQLiteOpenHelper {
   Context context = null;
   /**
    * When true, silenceAndDeleteCall does nothing; this one static switch is shared by every
    * caller in the process.
    */
   public static boolean silenceCalls = false;
   /**
    * Created once by getInstance; getDatabase reads it without a null check, so it must already
    * exist.
    */
   private static BlacklistDatabase instance;
   /**
    * Opened lazily on first use and then kept open; every static method shares this one handle.
    */
   private static SQLiteDatabase writableDb;

   private BlacklistDatabase(Context context) {
      // Schema version 1; onUpgrade is empty, so raising this number would leave the old table
      // unchanged.
      super(context, "blacklistdatabase.db", null, 1);
      this.context = context;
   }

   /**
    * Stores number with the given type and returns the entry, or null when the insert throws. Both
    * the name and the remark columns take the contact name found by buildContact, which is null
    * when no contact matches. blacklist_id takes the contact row id, or the current time in
    * milliseconds.
    */
   public final BlacklistEntry insert(String number, int type) {
      // Strip the +86 prefix so "+86123" is stored as "123", the form that isBlocked and
      // getBlockType query.
      if(number.startsWith("+86")) {
         number = number.substring(3, number.length());
      }

      BlacklistEntry entry;
      try {
         ContentValues values = new ContentValues();
         entry = this.buildContact(number);
         entry.setType(type);
         values.put("blacklist_id", Long.valueOf(entry.getId()));
         values.put("blacklist_name", entry.getName());
         values.put("blacklist_number", number);
         values.put("blacklist_remark", entry.getName());
         values.put("blacklist_type", Integer.valueOf(type));
         getDatabase().insertOrThrow("blacklist_table", null, values);
      } catch (SQLException e) {
         return null;
      }

      return entry;
   }

   /**
    * Reads every row in table order; a SQLException returns whatever was collected so far, an
    * empty list at worst.
    */
   public final List<BlacklistEntry> getAll() {
      List<BlacklistEntry> entries = new ArrayList<>();

      try {
         Cursor cursor = getDatabase().query("blacklist_table", null, null, null, null, null, null);
         if(cursor != null && cursor.getCount() > 0) {
            while(cursor.moveToNext()) {
               long id = cursor.getLong(cursor.getColumnIndex("blacklist_id"));
               String name = cursor.getString(cursor.getColumnIndex("blacklist_name"));
               String number = cursor.getString(cursor.getColumnIndex("blacklist_number"));
               String remark = cursor.getString(cursor.getColumnIndex("blacklist_remark"));
               int type = cursor.getInt(cursor.getColumnIndex("blacklist_type"));
               // A row with no remark is looked up in contacts again; if a contact now matches,
               // the entry from buildContact replaces the stored row in the result, carrying the
               // contact's id and name instead of the row's own values.
               if(remark == null && number != null) {
                  BlacklistEntry contact = this.buildContact(number);
                  if(contact.getRemark() != null) {
                     entries.add(contact);
                     continue;
                  }
               }

               entries.add(new BlacklistEntry(id, name, number, remark, type));
            }
         }
      } catch (SQLException e) {
         ;
      }

      return entries;
   }

   /**
    * Matches the number against contact phone data in both its bare and +86 forms. When several
    * rows match, each loop pass overwrites id, name and remark, so the last row wins. With no
    * match only the number is set, and the id falls back to System.currentTimeMillis().
    */
   private BlacklistEntry buildContact(String number) {
      BlacklistEntry entry = new BlacklistEntry();
      entry.setNumber(number);
      String selection = "data1 = ? or data1 = ?";
      Cursor cursor = this.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"_id", "display_name"}, selection, new String[]{number, "+86" + number}, null);
      if(cursor != null && cursor.getCount() != 0) {
         while(cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
            entry.setId(id);
            entry.setName(displayName);
            entry.setRemark(displayName);
         }

         cursor.close();
         return entry;
      } else {
         entry.setId(System.currentTimeMillis());
         return entry;
      }
   }

   /**
    * Works like insert, but a non-empty name replaces the contact name for the stored name and
    * remark; a null or empty name hands the whole job to insert. The id still comes from the
    * contact lookup.
    */
   public final BlacklistEntry insertWithName(String number, String name, int type) {
      BlacklistEntry result;
      if(name == null || name.length() == 0) {
         result = this.insert(number, type);
      } else {
         if(number.startsWith("+86")) {
            number = number.substring(3, number.length());
         }

         try {
            ContentValues values = new ContentValues();
            result = this.buildContact(number);
            result.setName(name);
            result.setRemark(name);
            result.setType(type);
            values.put("blacklist_id", Long.valueOf(result.getId()));
            values.put("blacklist_name", name);
            values.put("blacklist_number", number);
            values.put("blacklist_remark", name);
            values.put("blacklist_type", Integer.valueOf(type));
            getDatabase().insertOrThrow("blacklist_table", null, values);
         } catch (SQLException e) {
            result = null;
         }
      }

      return result;
   }

   /**
    * Lazy, unsynchronized singleton; the context passed on the first call is kept for every later
    * lookup.
    */
   public static BlacklistDatabase getInstance(Context context) {
       if (null == instance)
       {
           instance = new BlacklistDatabase(context);
       }

       return instance;
   }

    private static SQLiteDatabase getDatabase() {
        if (null == writableDb) {
            writableDb = instance.getWritableDatabase();
        }
        return writableDb;
    }

   /**
    * Returns the label of the first row stored for the number, or null when the number is not
    * listed. Type 0 maps to the telephone label, 1 to the message label, and any other value,
    * including 2, to the all label.
    */
   public static String getBlockType(String number) {
      String stripped;
      if(number.startsWith("+86")) {
         stripped = number.substring(3, number.length());
      } else {
         stripped = number;
      }

      Cursor cursor = getDatabase().query("blacklist_table", null, "blacklist_number = ?", new String[]{stripped}, null, null, null);
      String label = null;
      if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
         int type = cursor.getInt(cursor.getColumnIndex("blacklist_type"));
         switch (type) {
            case 0:
               label = BlockType.TELEPHONE.getLabel();
               break;
            case 1:
               label = BlockType.MESSAGE.getLabel();
               break;
            default:
               label = BlockType.ALL.getLabel();
         }
      }

      return label;
   }

   /**
    * Registers a new SmsDeleteObserver on the whole SMS provider, descendants included. Each call
    * adds one more observer, and each stays registered until it deletes its message.
    */
   public final void observeSms(long sentTime) {
      SmsDeleteObserver observer = new SmsDeleteObserver(this, new Handler(), sentTime);
      this.context.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, observer);
   }

   /**
    * A null number is never blocked. Type -1 matches a row of any type; any other type matches
    * rows of that type or of type 2. Example: isBlocked("+86123", 0) queries "123" with
    * blacklist_number = ? and (blacklist_type = 0 or blacklist_type = 2).
    */
   public static boolean isBlocked(String number, int type) {
      if(number == null) {
         return false;
      } else {
         Cursor cursor;
         if(number.startsWith("+86")) {
            number = number.substring(3, number.length());
         }

         String selection;
         if(type == -1) {
            selection = "blacklist_number = ?";
         } else {
            StringBuilder builder = new StringBuilder();
            builder.append("blacklist_number = ?");
            builder.append(" and ");
            builder.append("(");
            builder.append("blacklist_type = ");
            // type is an int, so appending it straight into the SQL adds only digits; only the
            // number is bound as an argument.
            builder.append(type);
            builder.append(" or ");
            builder.append("blacklist_type = 2");
            builder.append(")");
            selection = builder.toString();
         }

         cursor = getDatabase().query("blacklist_table", null, selection, new String[]{number}, null, null, null);
         boolean blocked;
         if(cursor != null && cursor.getCount() > 0) {
            blocked = true;
         } else {
            blocked = false;
         }

         if(cursor != null) {
            cursor.close();
         }

         return blocked;
      }
   }

   /**
    * Removes every row stored under the stripped number. Returns 0 whether or not a row was
    * removed, and -1 only when the delete throws.
    */
   public static int deleteByNumber(String number) {
      int result = 0;
      if(number.startsWith("+86")) {
         number = number.substring(3, number.length());
      }

      try {
         getDatabase().delete("blacklist_table", "blacklist_number = ?", new String[]{number});
         return result;
      } catch (Exception e) {
         result = -1;
         return result;
      }
   }

   /**
    * Deletes by the stored blacklist_id, not the table's own primary key; returns 0 on success or
    * no match, -1 on an exception.
    */
   public static int deleteById(long id) {
      int result = 0;

      try {
         getDatabase().delete("blacklist_table", "blacklist_id = ?", new String[]{String.valueOf(id)});
      } catch (Exception e) {
         result = -1;
      }

      return result;
   }

   /**
    * Records the ring and music volumes and the ringer mode, silences the ringer, ends the current
    * call and schedules the call-log cleanup. It then restores the saved mode and volumes straight
    * away, before the delayed cleanup runs.
    */
   public static void silenceAndDeleteCall(final Context context, final String number) {
      if(!silenceCalls) {
         AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
         int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
         int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
         int ringerMode = audioManager.getRingerMode();
         audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
         PhoneCallHelper.endCurrentCall(context, false);
         // The ended call is logged after it ends, so its entry is removed 3.5 s later.
         new Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
               deleteRecentCallLog(context, number);
            }
         }, 3500L);
         audioManager.setRingerMode(ringerMode);
         audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
         audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
      }
   }

   @TargetApi(17)
   public static void deleteRecentCallLog(Context context, String number) {
      try {
         // Only missed or rejected calls from the last 15 minutes
         long since = System.currentTimeMillis() - 900000L;
         ContentResolver resolver = context.getContentResolver();
         // The time cutoff is concatenated into the SQL as a number; only the phone number is
         // bound as an argument.
         String selection = "number=? and " + "(" + CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " or " + CallLog.Calls.TYPE + "=" + CallLog.Calls.REJECTED_TYPE + ") and " + CallLog.Calls.DATE + " >=" + since;
         String[] projection = new String[]{CallLog.Calls._ID};
         String[] selectionArgs = new String[]{number};
         Cursor cursor;
         // From API 23 the row limit goes through the limit query parameter; older versions get
         // LIMIT 1 appended to the sort order.
         if(Build.VERSION.SDK_INT >= 23) {
            cursor = resolver.query(CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter("limit", "1").build(), projection, selection, selectionArgs, CallLog.Calls.DEFAULT_SORT_ORDER);
         } else {
            cursor = resolver.query(CallLog.Calls.CONTENT_URI, projection, selection, selectionArgs, CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT 1");
         }

         if(cursor.getCount() > 0 && cursor.moveToFirst()) {
            int callId = cursor.getInt(0);
            resolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{String.valueOf(callId)});
         }

         cursor.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Needs a non-null entry with a non-zero id, and rewrites name, number, remark and type in rows
    * with that blacklist_id. Returns 0 even when no row matched, and -1 for a missing entry, a
    * zero id or a SQLException. The number is written as given, without stripping +86.
    */
   public static int update(BlacklistEntry entry) {
      int result = 0;
      if(entry != null && entry.getId() != 0L) {
         try {
            ContentValues values = new ContentValues();
            values.put("blacklist_name", entry.getName());
            values.put("blacklist_number", entry.getNumber());
            values.put("blacklist_remark", entry.getRemark());
            values.put("blacklist_type", Integer.valueOf(entry.getType()));
            getDatabase().update("blacklist_table", values, "blacklist_id = ?", new String[]{String.valueOf(entry.getId())});
            return result;
         } catch (SQLException e) {
            result = -1;
            return result;
         }
      } else {
         result = -1;
         return result;
      }
   }

   @Override
   public final void onCreate(SQLiteDatabase database) {
      StringBuilder builder = new StringBuilder();
      builder.append("CREATE TABLE IF NOT EXISTS blacklist_table (");
      builder.append("id INTEGER PRIMARY KEY, ");
      builder.append("blacklist_id INTEGER, ");
      builder.append("blacklist_name TEXT, ");
      builder.append("blacklist_number TEXT, ");
      builder.append("blacklist_type INTEGER, ");
      builder.append("blacklist_remark TEXT ");
      builder.append(")");
      database.execSQL(builder.toString());
   }

   @Override
   public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {}
}
