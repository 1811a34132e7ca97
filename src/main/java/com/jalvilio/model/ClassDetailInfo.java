/*
 * Holds a serializable detail record keyed by lecid: flat fields plus four static nested beans for
 * the live room, share info, account and a list of lecturers. Every member is a field with a plain
 * getter and setter, so values are only as consistent as whatever filled them. Unset fields keep
 * Java defaults: false for flags, 0 for numbers, and null for strings, lists and beans. Each
 * nested bean is also Serializable, so an instance with any of them set can be written.
 */
package com.jalvilio.model;

import java.io.Serializable;
import java.util.List;

public class ClassDetailInfo implements Serializable {
	/**
	 * Read through isIs_lecturer, where the getter adds "is" to a field name that already starts
	 * with it.
	 */
	private boolean is_lecturer;
	private int lecid;
	/**
	 * The getter returns this same list, not a copy, so a caller's edits change this record.
	 * rewards and share_top_3 behave the same.
	 */
	private List<LecturersBean> lecturers;
	private LiveroomBean liveroom;
	/**
	 * need_signup and signuped, like need_money with money_paid and need_password with
	 * password_passed, are independent fields. Nothing here ties a need flag to its matching done
	 * flag, so any combination can be set.
	 */
	private boolean need_signup;
	private boolean signuped;
	/**
	 * The size is not checked here; the list holds whatever was set, of any length.
	 */
	private List<String> share_top_3;
	private boolean show_reward_message;
	private String current_status;
	private ShareInfoBean share_info;
	private AccountBean account;
	private boolean need_money;
	private int money;
	private String name;
	private boolean need_password;
	private String password;
	private int popular;
	private String cover;
	private boolean publish_automatically;
	private int discuss_num;
	private int relay_lecture_id;
	/**
	 * Boxed elements. Unboxing a null element into an int throws NullPointerException.
	 */
	private List<Integer> rewards;
	private String description;
	/**
	 * Kept as raw text. DateUtils.parseDateTime accepts only yyyy-MM-dd HH:mm:ss and yields 0 for
	 * anything else.
	 */
	private String start_time;
	private boolean allow_comment;
	private String image_mode;
	private int duration;
	private boolean money_paid;
	private boolean password_passed;
	private boolean subscribed;//true, false 是否已订阅
	private int subscriber_count;//订阅人次

	public AccountBean getAccount() {
		return account;
	}

	public String getCover() {
		return cover;
	}

	public String getCurrent_status() {
		return current_status;
	}

	public String getDescription() {
		return description;
	}

	public int getDiscuss_num() {
		return discuss_num;
	}

	public int getDuration() {
		return duration;
	}

	public String getImage_mode() {
		return image_mode;
	}

	public int getLecid() {
		return lecid;
	}

	public List<LecturersBean> getLecturers() {
		return lecturers;
	}

	public LiveroomBean getLiveroom() {
		return liveroom;
	}

	public int getMoney() {
		return money;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public int getPopular() {
		return popular;
	}

	public int getRelay_lecture_id() {
		return relay_lecture_id;
	}

	public List<Integer> getRewards() {
		return rewards;
	}

	public ShareInfoBean getShare_info() {
		return share_info;
	}

	public List<String> getShare_top_3() {
		return share_top_3;
	}

	public String getStart_time() {
		return start_time;
	}

	public int getSubscriber_count() {
		return subscriber_count;
	}

	public boolean isAllow_comment() {
		return allow_comment;
	}

	public boolean isIs_lecturer() {
		return is_lecturer;
	}

	public boolean isMoney_paid() {
		return money_paid;
	}

	public boolean isNeed_money() {
		return need_money;
	}

	public boolean isNeed_password() {
		return need_password;
	}

	public boolean isNeed_signup() {
		return need_signup;
	}

	public boolean isPassword_passed() {
		return password_passed;
	}

	public boolean isPublish_automatically() {
		return publish_automatically;
	}

	public boolean isShow_reward_message() {
		return show_reward_message;
	}

	public boolean isSignuped() {
		return signuped;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setAccount(AccountBean account) {
		this.account = account;
	}

	public void setAllow_comment(boolean allow_comment) {
		this.allow_comment = allow_comment;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCurrent_status(String current_status) {
		this.current_status = current_status;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDiscuss_num(int discuss_num) {
		this.discuss_num = discuss_num;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setImage_mode(String image_mode) {
		this.image_mode = image_mode;
	}

	public void setIs_lecturer(boolean is_lecturer) {
		this.is_lecturer = is_lecturer;
	}

	public void setLecid(int lecid) {
		this.lecid = lecid;
	}

	public void setLecturers(List<LecturersBean> lecturers) {
		this.lecturers = lecturers;
	}

	public void setLiveroom(LiveroomBean liveroom) {
		this.liveroom = liveroom;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setMoney_paid(boolean money_paid) {
		this.money_paid = money_paid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNeed_money(boolean need_money) {
		this.need_money = need_money;
	}

	public void setNeed_password(boolean need_password) {
		this.need_password = need_password;
	}

	public void setNeed_signup(boolean need_signup) {
		this.need_signup = need_signup;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPassword_passed(boolean password_passed) {
		this.password_passed = password_passed;
	}

	public void setPopular(int popular) {
		this.popular = popular;
	}

	public void setPublish_automatically(boolean publish_automatically) {
		this.publish_automatically = publish_automatically;
	}

	public void setRelay_lecture_id(int relay_lecture_id) {
		this.relay_lecture_id = relay_lecture_id;
	}

	public void setRewards(List<Integer> rewards) {
		this.rewards = rewards;
	}

	public void setShare_info(ShareInfoBean share_info) {
		this.share_info = share_info;
	}

	public void setShare_top_3(List<String> share_top_3) {
		this.share_top_3 = share_top_3;
	}

	public void setShow_reward_message(boolean show_reward_message) {
		this.show_reward_message = show_reward_message;
	}

	public void setSignuped(boolean signuped) {
		this.signuped = signuped;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public void setSubscriber_count(int subscriber_count) {
		this.subscriber_count = subscriber_count;
	}

	/**
	 * Static like the other three nested beans, so it needs no outer instance. Serializable, so it
	 * is written along with the outer object.
	 */
	public static class LiveroomBean implements Serializable {
		private int account_id;//老师id
		private String avatar_url;//直播间头像
		private String description;//直播间简介
		private int id;//老师直播间id
		private String name;//直播间名

		public int getAccount_id() {
			return account_id;
		}

		public String getAvatar_url() {
			return avatar_url;
		}

		public String getDescription() {
			return description;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setAccount_id(int account_id) {
			this.account_id = account_id;
		}

		public void setAvatar_url(String avatar_url) {
			this.avatar_url = avatar_url;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}
	}


	/**
	 * Wraps a single share_url string, which is null until set.
	 */
	public static class ShareInfoBean implements Serializable {
		private String share_url;

		public String getShare_url() {
			return share_url;
		}

		public void setShare_url(String share_url) {
			this.share_url = share_url;
		}
	}

	/**
	 * A separate type from LecturersBean, though both carry an id and a nickname. A value of one
	 * cannot be passed where the other is expected.
	 */
	public static class AccountBean implements Serializable {
		private String headimgurl;
		private int id;
		private String nickname;

		public String getHeadimgurl() {
			return headimgurl;
		}

		public int getId() {
			return id;
		}

		public String getNickname() {
			return nickname;
		}

		public void setHeadimgurl(String headimgurl) {
			this.headimgurl = headimgurl;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
	}

	/**
	 * Element type of lecturers. None of its fields are checked when set.
	 */
	public static class LecturersBean implements Serializable {
		private String avatar;
		private int id;
		private String introduction;
		private String nickname;
		private String title;

		public String getAvatar() {
			return avatar;
		}

		public int getId() {
			return id;
		}

		public String getIntroduction() {
			return introduction;
		}

		public String getNickname() {
			return nickname;
		}

		public String getTitle() {
			return title;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setIntroduction(String introduction) {
			this.introduction = introduction;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
