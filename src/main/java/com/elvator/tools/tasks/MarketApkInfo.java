/*
 * Holds one app entry from a market listing as a ListItem, with plain getters and setters for its
 * metadata. The overridden getItem, getDescription and getSpeakString supply the displayed and
 * spoken text, and the spoken form spells digits as Chinese numerals.
 */
package com.elvator.tools.tasks;

import com.elvator.common.ListItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarketApkInfo extends ListItem {

	private String name;
	private String versionname;
	private String pname;
	private boolean isNewVersionAvailable;
	private long size;
	private long updatedate;
	private String author;
	private String introduction;
	private String fileMD5;
	private String filePath;
	private String deltaPath;
	private int downloadcount;
	private int id;
	private int versioncode;
	private String mirror;
	private boolean isInstalled;
	private boolean forceUpdate;

	/**
	 * 将阿拉伯数字转换为中文数字，并把小数点替换为“点”
	 */
	private String replaceDigitToChinese(String str) {
		// Replaces digits one at a time: each digit found indexes the numeral string, then the
		// matcher is rebuilt on the new string and limited to start from the replaced position.
		// Every earlier digit is already replaced, so replaceFirst always hits the one just found.
		// For example, "版本:1.2" becomes "版本:一点二". Index 10 of the numeral string is never reached.
		Pattern pattern = Pattern.compile("[0-9]");
		Matcher matcher = pattern.matcher(str);
		while (matcher.find()) {
			int start = matcher.start();
			str = matcher.replaceFirst("" + "零一二三四五六七八九十".charAt(Integer.valueOf(str.substring(start, start + 1))));
			matcher = pattern.matcher(str);
			matcher.region(start, str.length());
		}
		return str.replace('.', '点');
	}

	public String getAuthor() {
		return author;
	}

	public String getDeltaPath() {
		return deltaPath;
	}

	@Override
	protected String getDescription() {
		// A null versionname yields the text null after the prefix, through Java string
		// concatenation.
		return "版本:" + versionname;
	}

	public int getDownloadcount() {
		return downloadcount;
	}

	public String getFileMD5() {
		return fileMD5;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getId() {
		return id;
	}

	public String getIntroduction() {
		return introduction;
	}

	@Override
	protected String getItem() {
		// The marker comes from ListItem's isMultiSelected, so the text follows the current
		// selection each time it is read.
		return name + (isMultiSelected() ? " [已选中]" : " [未选中]");
	}

	public String getMirror() {
		return mirror;
	}

	public String getName() {
		return name;
	}

	public String getPname() {
		return pname;
	}

	public long getSize() {
		return size;
	}

	@Override
	protected String getSpeakString() {
		// Only the description goes through digit conversion; digits in the name are spoken as
		// they are.
		String speakContent = getItem() + "," + replaceDigitToChinese(getDescription());
		return speakContent;
	}

	public long getUpdatedate() {
		return updatedate;
	}

	public int getVersioncode() {
		return versioncode;
	}

	public String getVersionname() {
		return versionname;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public boolean isInstalled() {
		return isInstalled;
	}

	public boolean isNewVersionAvailable() {
		return isNewVersionAvailable;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDeltaPath(String deltaPath) {
		this.deltaPath = deltaPath;
	}

	public void setDownloadcount(int downloadcount) {
		this.downloadcount = downloadcount;
	}

	public void setFileMD5(String fileMD5) {
		this.fileMD5 = fileMD5;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInstalled(boolean isInstalled) {
		this.isInstalled = isInstalled;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setMirror(String mirror) {
		this.mirror = mirror;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewVersionAvailable(boolean isNewVersionAvailable) {
		this.isNewVersionAvailable = isNewVersionAvailable;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setUpdatedate(long updatedate) {
		this.updatedate = updatedate;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}
}
