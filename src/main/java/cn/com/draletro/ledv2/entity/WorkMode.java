/*
 * Lists three work modes whose values run from 1 to 3, while valueOf takes a zero-based index. For
 * example, valueOf(0) gives FIRST_ONLY_READ, whose toInt() is 1 and whose toName() is "Mode 1".
 */
package cn.com.draletro.ledv2.entity;

public enum WorkMode {
	FIRST_ONLY_READ(1), SECOND(2), THREE(3);
	public final static int WORK_MODE_NUM = 3; 	 //工作模式个数
	public final static int START_INDEX = 1; 	 //工作模式开始下标
	public final static int MAX_INDEX = 3; 	 //工作模式最大下标

	private int value;

	public int toInt() {
		return value;
	}

	private WorkMode(int value) {
		this.value = value;
	}
	
	/**
	 * 下标是否越界
	 */
	public boolean outOfBound() {
		return value > MAX_INDEX || value < START_INDEX;
	}
	
	/**
	 * 传入从0开始的值
	 */
	public static WorkMode valueOf(int workModeIndex) {
		// An index below 0 or above WORK_MODE_NUM - 1 (that is, 2) returns null instead of
		// throwing.
		return workModeIndex >= 0 && workModeIndex <= (WORK_MODE_NUM - 1)
				? values()[workModeIndex]
				: null;
	}
	
	public String toName(){return "Mode "+toInt();
	}
}
