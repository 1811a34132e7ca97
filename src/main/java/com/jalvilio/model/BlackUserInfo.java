/*
 * Read-only record of one blacklisted user: id, avatar, nickname and introduction; no member sets
 * them, so they default to 0 and null.
 */
package com.jalvilio.model;

/**
 * A user on the lecturer's blacklist.
 */
public class BlackUserInfo {
	private int id;
	private String avatar;
	private String nickname;
	private String introduction;

	public int getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getIntroduction() {
		return introduction;
	}
}
