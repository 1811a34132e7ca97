/*
 * Carries one slide's id and image URL and is Parcelable, so slides can travel in Intent extras or
 * Bundles and be rebuilt through CREATOR.
 */
package com.jalvilio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One slide of a lecture: JSON {id, url}.
 */
public class PPtInfo implements Parcelable {
	private int id;
	private String url;

	public PPtInfo(int id, String url) {
		this.id = id;
		this.url = url;
	}

	/**
	 * Reads in the same order writeToParcel writes, id then url; changing either order alone
	 * corrupts the rebuilt slide.
	 */
	protected PPtInfo(Parcel in) {
		id = in.readInt();
		url = in.readString();
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(url);
	}

	public static final Creator<PPtInfo> CREATOR = new Creator<PPtInfo>() {
		@Override
		public PPtInfo createFromParcel(Parcel in) {
			return new PPtInfo(in);
		}

		@Override
		public PPtInfo[] newArray(int size) {
			return new PPtInfo[size];
		}
	};
}
