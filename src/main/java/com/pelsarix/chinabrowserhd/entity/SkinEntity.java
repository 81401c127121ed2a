/*
 * Holder for one skin: id, display name, file name, and the def, used and used_n flags. Only name
 * starts non-null, as an empty string; filename stays null until set, and the int flags start at
 * 0.
 */
package com.pelsarix.chinabrowserhd.entity;

/**
 * A row of CommonDao's tb_skin; used_n is the in-memory copy of used for a pending choice.
 */
public class SkinEntity {
	private long id;
	private String name = "";
	private String filename;
	private int def;
	private int used;
	private int used_n;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getDef() {
		return def;
	}

	public void setDef(int def) {
		this.def = def;
	}

	public int getUsed() {
		return used;
	}

	public void setUsed(int used) {
		this.used = used;
	}

	public int getUsed_n() {
		return used_n;
	}

	public void setUsed_n(int used_n) {
		this.used_n = used_n;
	}
}
