package com.jalvilio.model;

/**
 * A user who came in through someone's share of a lecture.
 */
public class ShareMembersInfo {
	private String headimgurl;
	private String nickname;

	public String getHeadimgurl() {
		return headimgurl;
	}

	public String getNickname() {
		return nickname;
	}
}
