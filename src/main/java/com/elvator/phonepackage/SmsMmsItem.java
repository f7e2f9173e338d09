/*
 * A list entry for one SMS or MMS message, or for the latest message of a conversation. It starts
 * as a dummy that holds only a lookup key and a date, and run fills it lazily by querying the SMS
 * or MMS provider through the owning list's content resolver. run falls back to the other message
 * type, then to the thread's newest message, stores the results through setData, and posts message
 * 2 to the list's refresh handler. getSpeakString calls run itself while the item is still a
 * dummy. The description and spoken texts are built from the loaded fields and the list's mode
 * flags.
 */
package com.elvator.phonepackage;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.elvator.common.DeviceInfo;
import com.elvator.common.ListItem;
import com.elvator.common.SpeakManager;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.regex.Pattern;

final class SmsMmsItem extends ListItem implements Runnable 
{
    /**
     * Despite its name, this holds the slot description passed as setData's last argument, not the
     * MMS subject; an MMS subject is stored in body instead.
     */
    private String subject;
    String body;
    String dateText;
    String contactName;
    String address;

    /**
     * In thread view this is matched against the thread_id column; otherwise it is matched against
     * the message _id column.
     */
    long threadId;
    long itemThreadId;
    
    /**
     * Milliseconds, compared as-is with the SMS date column; the MMS queries divide it by 1000
     * first.
     */
    long date;
    long msgId;

    boolean isMms;
    boolean selected;
    boolean loadStarted;

    boolean hasData;
    boolean isThreadView;
    /**
     * Read from the SMS type column or the MMS msg_box column; the texts treat 1 as received and 2
     * as sent.
     */
    int msgBox;
    /**
     * When true, the spoken text puts the sender after the body instead of before it.
     */
    private boolean isSpecialNotice;
    
    final MMSSMSList list;

    /**
     * The item starts as a dummy with only the lookup key and date; run fills in the rest.
     */
    SmsMmsItem(MMSSMSList mmsSMSList, long threadId, long date) 
    {
        this.list = mmsSMSList;
        this.threadId = threadId;
        this.date = date;
        isDummy = true;
    }
    
    /**
     * Returns the first non-null address column among the MMS address rows for this message. It
     * returns null when the cursor is null or empty, or when every address is null.
     */
    private String loadAddress(int msgId)
    {
        String address = null;
        
        String WHERE_MSG = new String("msg_id=" + msgId);
        Uri uri = Uri.parse(MessageFormat.format("content://mms/{0}/addr", msgId));
        Cursor cursor = list.getContentResolver().query(uri, null, WHERE_MSG, null,null);
        
        if (cursor != null)
        {
            if (cursor.moveToFirst()) 
            {
                do 
                {
                    String value = cursor.getString(cursor.getColumnIndex("address"));
                    if (value != null) 
                    {
                    	address = value;
                        try 
                        {
                            Long.parseLong(value.replace("-", ""));
                            break;
                        }
                        catch(NumberFormatException e) 
                        {
                        	break;
                        }
                    }
                } 
                while (cursor.moveToNext());
            }
        }
        
        if (cursor != null)
        {
            cursor.close();
        }

        return address;
    }
    
    /**
     * Fills the loaded fields and clears the dummy flag. A message counts as a special notice only
     * when the list is the inbox type or type 2, no contact name is known, the address is null or
     * not an 11-digit number 13x–19x with an optional 86 or +86 prefix, and the body starts with
     * 【. For example, sender 10086 with body 【Notice】… gives true, while +8613812345678 gives
     * false.
     */
    private void setData(long itemThreadId, long msgId, String address, String body, String name, int msgBox, String significance)
    {
        this.itemThreadId = itemThreadId;
        this.msgId = msgId;
        this.address = address;
        this.body = body;
        this.contactName = name;
        this.msgBox = msgBox;
        this.subject = significance;
        this.isDummy = false;
        this.hasData = true;
        
        this.isSpecialNotice = (list.invokeType == MMSSMSList.INBOX_TYPE || list.invokeType == 2) 
        && TextUtils.isEmpty(this.contactName) && (address == null || !Pattern.matches("^(\\+?86)?(1[3-9][0-9])\\d{8}$", address)) 
        && body != null && body.startsWith("【") ;
    }

    /**
     * dateText is formatted before the query, so it is set even when no row is found. With rows
     * sorted date DESC, only the newest match is used. Returns true only when a row was loaded.
     */
    private boolean loadFromSms()
    {
        dateText = DeviceInfo.formatTime(list, date, false);

        String WHERE_MSG;
        if (isThreadView)
        {
        	WHERE_MSG = "thread_id = " + threadId + " and date = " + date;
        }
        else
        {
        	WHERE_MSG = "_id = " + threadId;
        }
        
        boolean result = false;
        Cursor cursor = list.getContentResolver().query(list.smsUri, null, WHERE_MSG, null, "date DESC");
        if (cursor != null && cursor.moveToFirst())
        {
            long msgId = cursor.getLong(cursor.getColumnIndex("_id"));
            long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
            String body = cursor.getString(cursor.getColumnIndex("body"));
            int read = cursor.getInt(cursor.getColumnIndex("read"));
            int msgBox = cursor.getInt(cursor.getColumnIndex("type"));
            String address = cursor.getString(cursor.getColumnIndex("address"));
            String slot = MultipSimAdapter.getInstance().getSlotDes(list, cursor, true, list.subId);

            String name = DeviceInfo.getContactName(list, address);

            setData(threadId, msgId, address, body, name, msgBox, slot);
            
            result = true;
            cursor.close();
        }
        else
        {
            if (cursor != null) 
            {
                cursor.close();
            }
        }
        
        return result;
    }

    private boolean loadFromMms()
    {
        dateText = DeviceInfo.formatTime(list, date, false);

        String WHERE_MSG;
        if (isThreadView)
        {
        	// MMS rows store dates in seconds, so the millisecond date is divided with truncation;
        	// for example, 1234567 ms is matched as 1234.
        	WHERE_MSG = "thread_id = " + threadId + " and date = " + (date / 1000);
        }
        else
        {
            WHERE_MSG = "_id = " + threadId;
        }
        
        boolean result = false;
        Cursor cursor = list.getContentResolver().query(list.mmsUri, null, WHERE_MSG, null, "date DESC");
        if (cursor != null && cursor.moveToFirst())
        {
            long msgId = cursor.getLong(cursor.getColumnIndex("_id"));
            long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
            
            String subject = cursor.getString(cursor.getColumnIndex("sub"));
            int read = cursor.getInt(cursor.getColumnIndex("read"));
            int msgBox = cursor.getInt(cursor.getColumnIndex("msg_box"));

            if (!TextUtils.isEmpty(subject))
            {
                try 
                {
                    // Reinterprets the subject's characters as ISO-8859-1 bytes and decodes those
                    // bytes as UTF-8. An empty subject becomes the placeholder for "untitled".
                    subject = new String(subject.getBytes("iso-8859-1"), "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            } 
            else 
            {
                subject = "无标题";
            }

            // With no address found, the name stays at the placeholder for "unknown" and no
            // contact lookup is made.
            String address = loadAddress((int) msgId);
            
            String name = "未知";
            if (address != null)
            {
            	name = DeviceInfo.getContactName(list, address);
            }
            
            String slot = MultipSimAdapter.getInstance().getSlotDes(list, cursor, true, list.subId);

            setData(threadId, msgId, address, subject, name, msgBox, slot);

            result = true;
            cursor.close();
        }
        else
        {
            if (cursor != null) 
            {
                cursor.close();
            }
        }

        return result;
    }

    public final void toggleSelection()
    {
        selected = !selected;
        // In multi-select mode, the spoken string ends with a comma plus the three-character
        // selection marker. Dropping the last 4 characters removes that marker, so the fresh
        // selected or deselected prefix is not followed by the old state.
        String spokenString = getSpeakString();
        SpeakManager.getInstance().speak((selected ? "  选中" : "  取消选中") + spokenString.substring(0, spokenString.length() - 4));
    }

    @Override
    public final int compareTo(Object another) 
    {
        int result = 0;
        // Orders newer items first, using only the sign of the long difference. For example,
        // this.date 100 and another.date 200 give 1, so this item sorts after the other one.
        long longDiff = ((SmsMmsItem) another).date - date;
        if (longDiff > 0)
        {
        	result = 1;
        }
        else if (longDiff == 0)
        {
        }
        else if (longDiff < 0)
        {
        	result = -1;
        }

        return result;
    }

    @Override
    protected final String getDescription() 
    {
        StringBuffer str = new StringBuffer();
        // Builds name-or-address/date/direction and type, then adds the slot description if it is
        // present. Any msgBox other than 1 is labelled as sent.
        str.append(!TextUtils.isEmpty(contactName) ? contactName : address).append("/").append(dateText).append("/");
        str.append(msgBox == 1 ? "接收" : "发送").append(isMms ? "彩信" : "短信");
        if (!TextUtils.isEmpty(subject))
        {
            str.append("/").append(subject);
        }
        
        if (list.multiSelectMode)
        {
            str.append(",").append(selected ? "已选中" : "未选中");
        }
        
        return str.toString();
    }

    @Override
    protected final int getIconResourceId() 
    {
        return R.drawable.ic_launcher_smsmms;
    }

    @Override
    protected final String getItem()
    {
        return body;
    }

    @Override
    protected final String getSpeakString() 
    {
        // run executes synchronously here, so a dummy item does its provider queries on the
        // calling thread before any text is built.
        if (isDummy) 
        {
            run();
        }
        
        StringBuilder str = new StringBuilder();
        if (isThreadView)
        {
        	// Thread view speaks the conversation partner and the latest message's direction, type
        	// and body.
        	str.append(TextUtils.isEmpty(contactName) ? "[n1]" + address : contactName).append("的会话");
        	str.append(",最近一条").append(msgBox == 1 ? ",接收" : ",发送");
        	str.append(isMms ? "彩信" : "短信").append(",").append(body);
        }
        else
        {
            if (isMms)
            {
            	str.append("(彩信)");
            }
            
            // Inside a conversation (level 2 with invokeType 3), only a short received or sent
            // marker is given, without a name.
            if (list.level == 2 && list.invokeType == 3)
            {
                if (msgBox == 1)
                {
                    str.append("收,");
                }
                else if (msgBox == 2)
                {
                    str.append("发,");
                }
            }
            else
            {
                if (msgBox == 1)
                {
                    // A special notice leaves the sender out here and adds it after the body
                    // instead.
                    if (!isSpecialNotice)
                    {
                        str.append(!TextUtils.isEmpty(contactName) ? contactName : "[n1]" + address).append(",");
                    }
                }
                else if (msgBox == 2)
                {
                    // Sent messages look the name up again here.
                    String name = DeviceInfo.getContactName(list, address);
                    // The outbox list speaks only name-or-address with a comma, while other lists
                    // speak "to … send:". A msgBox other than 1 or 2 gets no sender prefix at all.
                    if (list.invokeType == MMSSMSList.OUTBOX_TYPE)
                    {
                        str.append(TextUtils.isEmpty(name) ? address : name).append(",");
                    }
                    else
                    {
                        str.append("给").append(TextUtils.isEmpty(name) ? address : name).append("发送:");
                    }
                }
            }

            str.append(body);
            if (msgBox == 1 && isSpecialNotice)
            {
                str.append("。来自:").append(!TextUtils.isEmpty(contactName) ? contactName : "[n1]" + address);
            }
        }
        
        // This appends the slot description held in subject, not an MMS subject.
        if (!TextUtils.isEmpty(subject))
        {
        	str.append(",").append(subject);
        }
        
        // The date always comes last, apart from the selection state that multi-select mode adds.
        str.append(",[n2]").append(dateText);
        
        if (list.multiSelectMode)
        {
            str.append(",").append(selected ? "已选中" : "未选中");
        }
        
        return str.toString();
    }

    @Override
    public final boolean isLongClickable()
    {
        return true;
    }

    @Override
    public final boolean isMultiSelectable() 
    {
        return true;
    }

    @Override
    public final boolean isSelectable() 
    {
        // Items can be selected only while the owning list is in multi-select mode.
        return list.multiSelectMode;
    }

    @Override
    public final void run()
    {
        // Each loader returns false when its query yields no row.
        boolean loaded = isMms ? loadFromMms() : loadFromSms();
        // The fallbacks run only in thread view. A failed non-thread load leaves the item a dummy,
        // so the next getSpeakString runs the queries again.
        if (!loaded && isThreadView)
        {
            // 按当前类型加载失败时改用另一种类型
            if (isMms ? loadFromSms() : loadFromMms())
            {
                // The flag is flipped so the texts name the type that actually loaded.
                isMms = !isMms;
            }
            else
            {
                // 取会话中最新的短信，若有更新的彩信则改用彩信
                String WHERE_MSG = "thread_id = " + threadId;
                
                long msgId = 0L;
                long itemThreadId = 0L;

                long smsDate = 0L;
                String smsBody = null;

                int smsReadState = 0;
                int msgBox = 0;
                String smsAddress = null;
                
                String smsSlot = null;
                // dateText keeps the item's own date even if a newer message is picked below.
                dateText = DeviceInfo.formatTime(list, date, false);
                
                Cursor smsCursor = list.getContentResolver().query(list.smsUri, null, WHERE_MSG, null, "date DESC");
                // The newest SMS of the thread is taken first as the candidate.
                if (smsCursor != null && smsCursor.getCount() > 0)
                {
                    smsCursor.moveToFirst();
                    msgId = smsCursor.getLong(smsCursor.getColumnIndex("_id"));
                    smsDate = smsCursor.getLong(smsCursor.getColumnIndex("date"));
                    itemThreadId = smsCursor.getLong(smsCursor.getColumnIndex("thread_id"));
                    smsBody = smsCursor.getString(smsCursor.getColumnIndex("body"));
                    
                    smsReadState = smsCursor.getInt(smsCursor.getColumnIndex("read"));
                    msgBox = smsCursor.getInt(smsCursor.getColumnIndex("type")); 
                    smsAddress = smsCursor.getString(smsCursor.getColumnIndex("address"));
                    smsSlot = MultipSimAdapter.getInstance().getSlotDes(list, smsCursor, true, list.subId);
                    
                    isMms = false;
                }

                
                // MMS dates are in seconds, so the SMS date is divided by 1000. For example, an
                // SMS at 5000 ms admits only MMS with a date above 5. With no SMS, smsDate stays 0
                // and any MMS in the thread qualifies, replacing the SMS values.
                String WHERE = WHERE_MSG + " and date > " + smsDate / 1000;
                Cursor mmsCursor = list.getContentResolver().query(list.mmsUri, null, WHERE, null, "date DESC");
                if (mmsCursor != null && mmsCursor.getCount() > 0)
                {
                    
                    mmsCursor.moveToFirst();
                    msgId = mmsCursor.getLong(mmsCursor.getColumnIndex("_id"));
                    mmsCursor.getLong(mmsCursor.getColumnIndex("date"));
                    itemThreadId = mmsCursor.getLong(mmsCursor.getColumnIndex("thread_id"));
                    
                    String mmsBody = mmsCursor.getString(mmsCursor.getColumnIndex("sub"));
                    int read = mmsCursor.getInt(mmsCursor.getColumnIndex("read"));
                    msgBox = mmsCursor.getInt(mmsCursor.getColumnIndex("msg_box"));

                    if (!TextUtils.isEmpty(mmsBody))
                    {
                        try 
                        {
                            mmsBody = new String(mmsBody.getBytes("iso-8859-1"), "UTF-8");
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                    } 
                    else 
                    {
                    	mmsBody = "无标题";
                    }

                    smsAddress = loadAddress((int) msgId);
                    smsSlot = MultipSimAdapter.getInstance().getSlotDes(list, mmsCursor, true, list.subId);
                    
                    smsBody = mmsBody;
                    isMms = true;
                }

                // The name falls back to the placeholder for "unknown" when no address was found.
                String smsName = (smsAddress != null) ? DeviceInfo.getContactName(list, smsAddress) : "未知";
                
                // If neither query found a row, this stores zero ids, null address and body,
                // msgBox 0 and the "unknown" name. The item is no longer a dummy, and isMms keeps
                // its prior value.
                setData(itemThreadId, msgId, smsAddress, smsBody, smsName, msgBox, smsSlot);
                
                if (smsCursor != null)
                {
                    smsCursor.close();
                }
                if (mmsCursor != null)
                {
                    mmsCursor.close();
                }
            }
        }
        
        // The refresh message is posted on every path, including failed loads.
        list.refreshHandler.sendEmptyMessage(2);
    }

    @Override
    public final String toString() 
    {
        return threadId + "," + itemThreadId + "," + msgId + "," + address;
    }
}
