package com.elvator.phonepackage;

import com.elvator.common.SpeakManager;

/**
 * Runs after each SMS send and moves on to the next recipient. Before each further send it
 * installs a fresh instance of itself as the sender's sendTask, so the chain goes on until no
 * recipient remains. It then says that sending is complete, calls SmsDispatcher.notifyComposeReady
 * and stops the sender service.
 */
final class SmsSendNextTask implements Runnable {
	final SMSSender sender;
	
	SmsSendNextTask(SMSSender sender) {
		this.sender = sender;
	}
	
	@Override
	public final void run() {
		// With invokeType 5, the recipients are the shared ContactList.selectedContacts, whose
		// head is the contact just sent to. That head is removed and the new head is sent to.
		if (sender.invokeType == 5) {
			if (ContactList.selectedContacts.size() > 1) {
				ContactList.selectedContacts.remove(0);
				SpeakManager.getInstance().speakQueued("正在给下一个联系人发信息");
				this.sender.sendTask = new SmsSendNextTask(sender);
				SmsDispatcher.sendSms(sender, ContactList.selectedContacts.get(0).phoneNumber, sender.smsContent, this.sender.sendType);
			} else {
				com.elvator.phonepackage.ContactList.selectedContacts.clear();
				SpeakManager.getInstance().speakQueued("信息发送完成");
				com.elvator.phonepackage.SmsDispatcher.notifyComposeReady();
				sender.stopSelf();
			}
		} else {
			// Otherwise the recipients come from phoneNumbers, starting at sender.index. Null and
			// empty entries are skipped. Example: with ["a", null, "", "b"] and index 0, the index
			// moves to 3 and "b" is sent next. On the following run, index 3 is the last slot, so
			// the chain finishes.
			if (sender.index < sender.phoneNumbers.length - 1) {
				sender.index++;
				while (sender.index < sender.phoneNumbers.length && (sender.phoneNumbers[sender.index] == null || sender.phoneNumbers[sender.index].length() <= 0)) {
					sender.index++;
				}
				if (sender.index < sender.phoneNumbers.length) {
					SpeakManager.getInstance().speakQueued("正在给下一个联系人发信息");
					sender.sendTask = new SmsSendNextTask(sender);
					SmsDispatcher.sendSms(sender, sender.phoneNumbers[sender.index], sender.smsContent, sender.sendType);
				} else {
					SpeakManager.getInstance().speakQueued("信息发送完成");
					SmsDispatcher.notifyComposeReady();
					sender.stopSelf();
				}
			} else {
				SpeakManager.getInstance().speakQueued("信息发送完成");
				SmsDispatcher.notifyComposeReady();
				sender.stopSelf();
			}
		}
	}
}
