/*
 * Adds bookmark sync timestamps, a data-type code and history grouping flags to BaseEntity and
 * only stores them; the int updatetime is separate from the inherited String update_time and long
 * date.
 */
package com.pelsarix.chinabrowserhd.entity;

/**
 * 书签表
 * 
 */
public class BookmarkEntity extends BaseEntity {

	// 书签更新时间
	private int updatetime;
	// 同步时间
	private int syncUpdatetime;

	// 数据类型
	private int dataType;
	// 历史记录分组
	private boolean hisInterval = false;
	private int hisIntervalId;

	public int getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}

	public int getSyncUpdatetime() {
		return syncUpdatetime;
	}

	public void setSyncUpdatetime(int syncUpdatetime) {
		this.syncUpdatetime = syncUpdatetime;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getHisIntervalId() {
		return hisIntervalId;
	}

	public void setHisIntervalId(int hisIntervalId) {
		this.hisIntervalId = hisIntervalId;
	}

	/**
	 * hisInterval starts false; hisIntervalId has no initializer and reads 0 until set.
	 */
	public boolean isHisInterval() {
		return hisInterval;
	}

	public void setHisInterval(boolean hisInterval) {
		this.hisInterval = hisInterval;
	}

}
