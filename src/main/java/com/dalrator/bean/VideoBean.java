package com.dalrator.bean;

/**
 * The video of a product and its thumbnail picture.
 */
public class VideoBean {
	private String video;
	private String thumbnail;

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
