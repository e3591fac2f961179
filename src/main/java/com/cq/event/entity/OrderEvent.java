package com.cq.event.entity;

import com.dalrator.bean.OrderBean;

import java.util.List;

/** Orders whose state changed: opt is the kind of change, state/state2 the tabs concerned. */
public class OrderEvent {
	public List<OrderBean> list;
	public int opt;
	public String state;
	public String state2;
}
