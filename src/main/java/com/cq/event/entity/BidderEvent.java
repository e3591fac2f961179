package com.cq.event.entity;

/** A bid was created or changed. */
public class BidderEvent {
	public long bidId;
	public int state;
}
