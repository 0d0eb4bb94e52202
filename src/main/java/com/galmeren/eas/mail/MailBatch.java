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
	
}
