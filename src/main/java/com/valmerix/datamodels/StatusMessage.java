package com.valmerix.datamodels;

/** The server's answer to a call that does something: a status (200 = done), its message and extras. */
public class StatusMessage {

	private int status;
	private String message;
	private String headerText;
	private String url;
	private String forumId;
	private boolean blocked;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getHeaderText() {
		return headerText;
	}

	public String getUrl() {
		return url;
	}

	public String getForumId() {
		return forumId;
	}

	public boolean isBlocked() {
		return blocked;
	}
}
