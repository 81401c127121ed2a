/*
 * Immutable pair of a category id and its name, both fixed in the constructor with no setters.
 */
package com.pelsarix.chinabrowserhd.entity;

/**
 * 翻译（常用语）分类
 */
public class TranslateEntity {

	// 分类ID（raw/trans 每行的第一列）
	private int cid;
	// 分类名称
	private String name;

	public TranslateEntity(int cid, String name) {
		this.cid = cid;
		this.name = name;
	}

	public int getCid() {
		return cid;
	}

	public String getName() {
		return name;
	}
}
