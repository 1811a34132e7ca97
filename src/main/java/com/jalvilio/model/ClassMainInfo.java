/*
 * Holds an id, nickname, avatar, introduction, two flags, a follower count, a listen count and a
 * list of LecturesBean items. It is not Serializable, unlike ClassDetailInfo, so it cannot go
 * through Java serialization as it stands.
 */
package com.jalvilio.model;

import java.util.List;

public class ClassMainInfo {
	private String avatar;
	private int followers_count;
	private int id;
	private String introduction;
	private boolean is_lecturer;
	private boolean is_vip;
	private List<LecturesBean> lectures;
	/**
	 * A String, unlike the int followers_count, so it must be parsed before any arithmetic.
	 */
	private String listen_count;
	private String nickname;

	public String getAvatar() {
		return avatar;
	}

	public int getFollowers_count() {
		return followers_count;
	}

	public int getId() {
		return id;
	}

	public String getIntroduction() {
		return introduction;
	}

	/**
	 * Returns the stored list itself, which is null until set.
	 */
	public List<LecturesBean> getLectures() {
		return lectures;
	}

	public String getListen_count() {
		return listen_count;
	}

	public String getNickname() {
		return nickname;
	}

	public boolean isIs_lecturer() {
		return is_lecturer;
	}

	public boolean isIs_vip() {
		return is_vip;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setFollowers_count(int followers_count) {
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

	public void setLectures(List<LecturesBean> lectures) {
		this.lectures = lectures;
	}

	public void setListen_count(String listen_count) {
		this.listen_count = listen_count;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Static nested and likewise not Serializable. Its current_status accessors come after the
	 * others but work the same way.
	 */
	public static class LecturesBean {
		private String cover;
		private int lecid;
		private String name;
		private int ordered_count;
		/**
		 * Raw text. DateUtils.parseDateTime accepts only yyyy-MM-dd HH:mm:ss and yields 0
		 * otherwise.
		 */
		private String start_time;
		/**
		 * Free text. Nothing here restricts its values.
		 */
		private String current_status;

		public String getCover() {
			return cover;
		}

		public int getLecid() {
			return lecid;
		}

		public String getName() {
			return name;
		}

		public int getOrdered_count() {
			return ordered_count;
		}

		public String getStart_time() {
			return start_time;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}

		public void setLecid(int lecid) {
			this.lecid = lecid;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setOrdered_count(int ordered_count) {
			this.ordered_count = ordered_count;
		}

		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}

		public String getCurrent_status() {
			return current_status;
		}

		public void setCurrent_status(String current_status) {
			this.current_status = current_status;
		}
	}
}
