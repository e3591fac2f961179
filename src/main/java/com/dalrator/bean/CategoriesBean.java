/*
 * Holds a long category id and a name in private fields.
 */
package com.dalrator.bean;

/**
 * 类描述：普通bean
 */
public class CategoriesBean {
	private long id;
	private String name;
	
	
	
}
