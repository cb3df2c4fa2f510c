/*
 * Holds the values parsed from the command line, with each field tagged by a CommandLineProperty
 * that gives its flag, its help text and whether it takes a value. The setters for title, content,
 * notification string and filename first try to Base64-decode their input, and keep the raw text
 * when it is not valid Base64. getLanguageCode normalizes the stored code in place on every call:
 * it maps the Chinese script tags first, then drops any region that follows an underscore.
 */
package com.dranotia.lpmc.models;

import java.util.Base64;

public class CommandLineArguments {
	@CommandLineProperty(cmdLabel = "-t", description = "Code for task to run")
	private int taskCode;
	@CommandLineProperty(cmdLabel = "-u", description = "Url for the web browser to open")
	private String url;
	@CommandLineProperty(cmdLabel = "-mt", description = "Title for alert dialog to show")
	private String messageTitle;
	@CommandLineProperty(cmdLabel = "-mc", description = "Content for alert dialog to show")
	private String messageContent;
	@CommandLineProperty(cmdLabel = "-ms", description = "Literal string content for notification")
	private String messageString;
	@CommandLineProperty(cmdLabel = "-lang", description = "Language to be used")
	private String languageCode;
	/**
	 * hasValue is false here, unlike every other field in this class, so the flag carries no value
	 * of its own.
	 */
	@CommandLineProperty(cmdLabel = "-help", description = "Shows all available commands", hasValue = false)
	private boolean help;
	@CommandLineProperty(cmdLabel = "-lu", description = "Username for the lpmc user")
	private String username;
	@CommandLineProperty(cmdLabel = "-fn", description = "Filename for the currently printed file")
	private String filename;

	/**
	 * Both steps rewrite the field itself, so later reads see the normalized value. The order
	 * matters because conversion can produce zh_tw, which the region step must then leave alone.
	 * For example, zh-Hant-TW becomes zh_tw, zh-Hans becomes zh, and en_US becomes en.
	 */
	public String getLanguageCode() {
		convertToStandardLangCode();
		removeRegionFromLanguageCode();
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	private void convertToStandardLangCode() {
		if (languageCode != null) {
			if (languageCode.toLowerCase().contains("zh-hant")) {
				languageCode = "zh_tw";
			} else if (languageCode.toLowerCase().contains("zh-hans")) {
				languageCode = "zh";
			}
		}
	}

	private void removeRegionFromLanguageCode() {
		// Only an underscore counts as a region separator, so a hyphenated code such as pt-BR is
		// returned unchanged. zh_tw is exempt because the localization bundle for traditional
		// Chinese is named that way.
		if (languageCode != null && !languageCode.equalsIgnoreCase("zh_tw") && languageCode.contains("_")) {
			languageCode = languageCode.split("_")[0];
		}
	}

	/**
	 * @return the help
	 */
	public boolean isHelp() {
		return help;
	}

	/**
	 * @param help the help to set
	 */
	public void setHelp(boolean help) {
		this.help = help;
	}

	/**
	 * @return the taskCode
	 */
	public int getTaskCode() {
		return taskCode;
	}

	/**
	 * @param taskCode the taskCode to set
	 */
	public void setTaskCode(int taskCode) {
		this.taskCode = taskCode;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the messageTitle
	 */
	public String getMessageTitle() {
		return messageTitle;
	}

	/**
	 * @param messageTitle the messageTitle to set
	 */
	public void setMessageTitle(String messageTitle) {
		try {
			// Decoding uses the platform default charset. Any text that is valid Base64, even a
			// plain four-letter word, is decoded rather than kept.
			this.messageTitle = new String(Base64.getDecoder().decode(messageTitle));
		} catch (IllegalArgumentException exception) {
			this.messageTitle = messageTitle;
		}
	}

	/**
	 * @return the messageContent
	 */
	public String getMessageContent() {
		return messageContent;
	}

	/**
	 * @param messageContent the messageContent to set
	 */
	public void setMessageContent(String messageContent) {
		try {
			this.messageContent = new String(Base64.getDecoder().decode(messageContent));
		} catch (IllegalArgumentException exception) {
			this.messageContent = messageContent;
		}
	}

	/**
	 * @return the messageString
	 */
	public String getMessageString() {
		return messageString;
	}

	/**
	 * @param messageString the messageString to set
	 */
	public void setMessageString(String messageString) {
		try {
			this.messageString = new String(Base64.getDecoder().decode(messageString));
		} catch (IllegalArgumentException exception) {
			this.messageString = messageString;
		}
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		try {
			// Same decode-or-keep rule as the message setters, so a filename that happens to be
			// valid Base64 is replaced by its decoded bytes.
			this.filename = new String(Base64.getDecoder().decode(filename));
		} catch (IllegalArgumentException exception) {
			this.filename = filename;
		}
	}

	public String getMessageString(String defaultString) {
		// Falls back to defaultString when no notification text was set or it is empty. An empty
		// input decodes to an empty string and so also yields the default.
		return (null == messageString || messageString.isEmpty()) ? defaultString : messageString;
	}

	@Override
	public String toString() {
		// Lists only the task code, URL, title and content; the other fields are left out.
		return "CommandLineArguments [taskCode=" + taskCode + ", url=" + url + ", messageTitle=" + messageTitle
				+ ", messageContent=" + messageContent + "]";
	}
}
