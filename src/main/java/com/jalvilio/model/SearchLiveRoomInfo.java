/*
 * Read-only record of one live room found by search: id, name, description and avatar URL; no
 * member of the class assigns them.
 */
package com.jalvilio.model;

/**
 * A live room found by search.
 */
public class SearchLiveRoomInfo {
	private int id;
	private String name;
	private String description;
	private String avatar_url;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getAvatar_url() {
		return avatar_url;
	}
}
