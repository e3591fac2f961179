package com.cq.event.entity;

/** A photo was selected (addPic true) or unselected in the album grid. */
public class EventCustomphotoAilumActivity {
	private boolean addPic;
	private String picPath;

	public boolean isAddPic() {
		return addPic;
	}

	public void setAddPic(boolean addPic) {
		this.addPic = addPic;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}
