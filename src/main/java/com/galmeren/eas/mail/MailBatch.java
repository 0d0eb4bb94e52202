package com.galmeren.eas.mail;

/**
 * Result of one fetch. The String fields start as "" and become null only if a setter is given
 * null.
 */
public final class MailBatch {

	public int total = 0;

	public MailMessage[] messages = null;

	public boolean complete = false;

	public boolean failed = false;
	/** Set while a mail list reads this folder from the store (EmailBox). */
	public boolean loading = false;
	
	private String title = "";

	public final String getTitle() {
		return this.title;
	}

	public final void setCode(int code) {
		this.code = code;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	private String text = "";

	public final String getText() {
		return this.text;

	}

	public final void setText(String text) {
		this.text = text;

	}

	private String link = "";

	public final String getLink() {
		return this.link;

	}

	public final void setLink(String link) {
		this.link = link;

	}

	private String hint = "";

	public final String getHint() {
		return this.hint;

	}

	public final void setHint(String hint) {
		this.hint = hint;

	}

	/**
	 * Has no setter, so getExtra always returns "".
	 */
	private String extra = "";

	public final String getExtra() {
		return this.extra;

	}

	/**
	 * Starts at 0 until setCode is called.
	 */
	private int code = 0;
	
	public final int getCode() {
		return this.code;

	}	
	

	// A folder row of DB_EAS_FOLDERS read into a batch (MailStore.loadFolderList): FOLDER_NAME is
	// the hint, SERVERID the title, PARENTID the text, TYPE the link and the item count the code.
	public final String getFolderName() {
		return this.hint;
	}

	public final void setFolderName(String folderName) {
		this.hint = folderName;
	}

	public final String getServerId() {
		return this.title;
	}

	public final void setServerId(String serverId) {
		this.title = serverId;
	}

	public final String getFolderId() {
		return this.title;
	}

	public final void setParentId(String parentId) {
		this.text = parentId;
	}

	public final String getLabel() {
		return this.text;
	}

	public final void setType(String type) {
		this.link = type;
	}

	public final void setItemCount(int itemCount) {
		this.code = itemCount;
	}
}
