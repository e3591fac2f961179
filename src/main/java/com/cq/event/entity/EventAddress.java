package com.cq.event.entity;

import com.dalrator.bean.AddressBeanNew;

/** An address changed; opt 0 means bean replaces the address with the same id. */
public class EventAddress {
	public int opt;
	public AddressBeanNew bean;
}
