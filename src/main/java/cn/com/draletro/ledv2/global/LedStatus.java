/*
 * Keeps the LED's current grow phase and work mode as process-wide static values, together with a
 * flag that callers set when the mode changes.
 */
package cn.com.draletro.ledv2.global;

public class LedStatus {
	private static final int MAXGROWPHASE = 6;
	private static final int MAXWORKMODE = 2;
	private static final int MINGROWPHASE = 0;
	private static final int MINWORKMODE = 0;
	/**
	 * -1 means the value has not been set yet. It can only be seen before the first setter call,
	 * because both setters clamp into range.
	 */
	private static int ledGrowPhase = -1; // 状态，默认为-1
	private static int ledWorkMode = -1; // 工作模式
	private static boolean isModeChanged=false;  //工作模式是否被更改

	public static boolean isModeChanged() {
		return isModeChanged;
	}

	public static void setModeChanged(boolean isModeChanged) {
		LedStatus.isModeChanged = isModeChanged;
	}

	public static int getLedGrowPhase() {
		return ledGrowPhase;
	}

	/**
	 * Out-of-range input is clamped rather than rejected: 9 is stored as 6 and -3 as 0.
	 */
	public static void setLedGrowPhase(int gp) { // 使之不越界
		if (gp <= MAXGROWPHASE && gp >= MINGROWPHASE) {
			ledGrowPhase = gp;
		} else {
			ledGrowPhase = gp > MAXGROWPHASE ? MAXGROWPHASE : MINGROWPHASE;
		}
	}

	public static int getLedWorkMode() {
		return ledWorkMode;
	}

	/**
	 * Clamps the same way with bounds 0 to 2, so 5 is stored as 2 and -1 as 0.
	 */
	public static void setLedWorkMode(int wm) {
		if (wm <= MAXWORKMODE && wm >= MINWORKMODE) {
			ledWorkMode = wm;
		} else {
			ledWorkMode = wm > MAXWORKMODE ? MAXWORKMODE : MINWORKMODE;
		}
	}

}
