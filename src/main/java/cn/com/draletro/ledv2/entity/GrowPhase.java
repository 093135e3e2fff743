/*
 * Six plant grow phases. Each phase's 0-based value equals its position in values(), so
 * valueOf(int) can index values() directly.
 */
package cn.com.draletro.ledv2.entity;

public enum GrowPhase {
	Clone(0), Seedling(1), Growing(2), Flowering(3), Fruiting(4), SelfDef(5);
	private final static int GROW_PHASE_NUM = 6; //生长阶段个数

	private int value;

	private GrowPhase(int value) {
		this.value = value;
	}

	/**
	 * 从0开始的值
	 */
	public int toInt() {
		return value;
	}

	/**
	 * 下标是否越界
	 */
	public boolean outOfBound() {
		return value < 0 || value >= GROW_PHASE_NUM;
	}

	/**
	 * 传入从0开始的值，越界时返回null
	 */
	public static GrowPhase valueOf(int growPhaseIndex) {
		// Overloads the built-in valueOf(String). For example, valueOf(3) gives Flowering, while
		// valueOf(6) or valueOf(-1) give null.
		return growPhaseIndex >= 0 && growPhaseIndex < GROW_PHASE_NUM ? values()[growPhaseIndex] : null;
	}
}
