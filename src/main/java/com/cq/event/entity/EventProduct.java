package com.cq.event.entity;

import com.dalrator.bean.ProductBean;

/** A product was deleted (opt 1), modified (2) or added (3). */
public class EventProduct {
	public int opt;
	public ProductBean product;
}
