/*
 * Holds a user's profile as plain fields with getters, setters and a toString that prints all of
 * them. Nothing validates or converts values, and the class is neither Serializable nor
 * Parcelable, so it cannot be put into an Intent extra as it stands. RongYunPushService compares
 * getId() with a message sender's id to ignore the current user's own typing notices.
 */
package com.jalvilio.model;

//用户信息
public class UserInfo {

	/**
	 * Stays 0 when never set, which is the id that comparison then uses.
	 */
	private int id;
	private String introduction;//用户个人资料
	/**
	 * The listen and follower counts are strings, so callers must parse them before doing
	 * arithmetic or any numeric comparison.
	 */
	private String listen_count;
	private String followers_count;
	private String avatar;
	private String nickname;
	/**
	 * The boolean flags default to false. They are read through is_lecturer() and is_vip(), not
	 * through isX-style names.
	 */
	private boolean is_lecturer;
	private boolean is_vip;
	private int liveroom_id;

	private String address;
	private String telephone;
	private String role;


	public String getAddress() {
		return address;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getFollowers_count() {
		return followers_count;
	}
	public int getId() {
		return id;
	}
	public String getIntroduction() {
		return introduction;
	}
	public String getListen_count() {
		return listen_count;
	}
	public int getLiveroom_id() {
		return liveroom_id;
	}
	public String getNickname() {
		return nickname;
	}
	public String getRole() {
		return role;
	}
	public String getTelephone() {
		return telephone;
	}
	/**
	 * The getter is named after the field rather than following the isLecturer pattern, so code
	 * that looks for conventional bean names will not find it.
	 */
	public boolean is_lecturer() {
		return is_lecturer;
	}
	public boolean is_vip() {
		return is_vip;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setFollowers_count(String followers_count) {
		this.followers_count = followers_count;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public void setIs_lecturer(boolean is_lecturer) {
		this.is_lecturer = is_lecturer;
	}
	public void setIs_vip(boolean is_vip) {
		this.is_vip = is_vip;
	}
	public void setListen_count(String listen_count) {
		this.listen_count = listen_count;
	}
	public void setLiveroom_id(int liveroom_id) {
		this.liveroom_id = liveroom_id;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	@Override
	public String toString() {
		return "UserInfo{" +
				"id=" + id +
				", introduction='" + introduction + '\'' +
				", listen_count='" + listen_count + '\'' +
				", followers_count='" + followers_count + '\'' +
				", avatar='" + avatar + '\'' +
				", nickname='" + nickname + '\'' +
				", is_lecturer=" + is_lecturer +
				", is_vip=" + is_vip +
				", liveroom_id=" + liveroom_id +
				", address='" + address + '\'' +
				", telephone='" + telephone + '\'' +
				", role='" + role + '\'' +
				'}';
	}

}
