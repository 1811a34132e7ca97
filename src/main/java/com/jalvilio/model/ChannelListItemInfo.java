/*
 * Holds a channel summary: name, cover, type, creation time, id and a nested LatestLecture that
 * carries only a name. It has plain accessors and a toString, and nothing is validated.
 */
package com.jalvilio.model;

import java.io.Serializable;

public class ChannelListItemInfo implements Serializable {
	
	/**
	 * Static, so it needs no outer instance. Serializable, because the outer class keeps it in a
	 * non-transient field that Java serialization writes.
	 */
	public static class LatestLecture implements Serializable{
		private  String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return "LatestLecture{" +
					"name='" + name + '\'' +
					'}';
		}
	}

	private String name;
	/**
	 * Null until set. toString then prints latest_lecture=null, and otherwise the nested toString
	 * output.
	 */
	private LatestLecture latest_lecture;
	private String cover_url;
	private String channel_type;
	private String create_time;
	private int id;
	
	public String getChannel_type() {
		return channel_type;
	}
	public String getCover_url() {
		return cover_url;
	}
	public String getCreate_time() {
		return create_time;
	}
	public int getId() {
		return id;
	}
	public LatestLecture getLatest_lecture() {
		return latest_lecture;
	}
	public String getName() {
		return name;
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
	public void setId(int id) {
		this.id = id;
	}
	public void setLatest_lecture(LatestLecture latest_lecture) {
		this.latest_lecture = latest_lecture;
	}
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "ChannelListItemInfo{" +
				"name='" + name + '\'' +
				", latest_lecture=" + latest_lecture +
				", cover_url='" + cover_url + '\'' +
				", channel_type='" + channel_type + '\'' +
				", create_time='" + create_time + '\'' +
				", id=" + id +
				'}';
	}
}
