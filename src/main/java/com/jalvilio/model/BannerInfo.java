/*
 * Holds a banner's image address and the numeric id of its target object, with plain accessors and
 * a toString.
 */
package com.jalvilio.model;

public class BannerInfo {
	private String image_url;
	private int object_id;
	
	public String getImage_url() {
		return image_url;
	}
	public int getObject_id() {
		return object_id;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public void setObject_id(int object_id) {
		this.object_id = object_id;
	}
	
	@Override
	public String toString() {
		return "BannerInfo{" +
				"image_url='" + image_url + '\'' +
				", object_id=" + object_id +
				'}';
	}
}
