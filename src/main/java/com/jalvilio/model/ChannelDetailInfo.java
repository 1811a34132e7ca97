/*
 * Holds one channel's details: scalar fields, a list of LectureListItemInfo entries and a nested
 * LiveroomInfo, with plain accessors and a toString. Java serialization also writes the lectures
 * list and liveroom, so their runtime types must be Serializable too, or writing fails.
 */
package com.jalvilio.model;

import java.io.Serializable;
import java.util.List;

public class ChannelDetailInfo implements Serializable {
	/**
	 * The getter returns this same list object, so a caller's edits change this record. It is null
	 * until set.
	 */
	private List<LectureListItemInfo> lectures;
	private String description;
	private String cover_url;
	private String channel_type;
	private String create_time;
	private boolean is_manager;
	private int id;
	private String name;
	private LiveroomInfo liveroom;
	
	public String getChannel_type() {
		return channel_type;
	}
	public String getCover_url() {
		return cover_url;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getDescription() {
		return description;
	}
	public int getId() {
		return id;
	}
	public List<LectureListItemInfo> getLectures() {
		return lectures;
	}
	public LiveroomInfo getLiveroom() {
		return liveroom;
	}
	public String getName() {
		return name;
	}
	/**
	 * Boolean accessor named is_manager(), paired with setIs_manager. Both read and write the same
	 * field.
	 */
	public boolean is_manager() {
		return is_manager;
	}
	public void setChannel_type(String channel_type) {
		this.channel_type = channel_type;
	}
	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIs_manager(boolean is_manager) {
		this.is_manager = is_manager;
	}
	public void setLectures(List<LectureListItemInfo> lectures) {
		this.lectures = lectures;
	}
	public void setLiveroom(LiveroomInfo liveroom) {
		this.liveroom = liveroom;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Calls toString on the list and on the liveroom, so the output grows with the number of
	 * lectures.
	 */
	@Override
	public String toString() {
		return "ChannelDetailInfo{" +
				"lectures=" + lectures +
				", description='" + description + '\'' +
				", cover_url='" + cover_url + '\'' +
				", channel_type='" + channel_type + '\'' +
				", create_time='" + create_time + '\'' +
				", is_manager=" + is_manager +
				", id=" + id +
				", name='" + name + '\'' +
				", liveroom=" + liveroom +
				'}';
	}
}
