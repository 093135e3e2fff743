package cn.com.draletro.ledv2.entity;

/**
 * 灯光节点: 24 hourly levels of the five channels for one work mode and grow phase, the package id
 * it is stored under on the lamp, and the Unix time (seconds) it was last saved.
 */
public class ModeNode {

	public enum ModeNodeStatus {
		UNAVAILABLE, ENABLE
	}

	private byte[] id = new byte[2];
	private WorkMode workMode;
	private GrowPhase growPhase;
	private LampChannel[] ledData = new LampChannel[24];
	private long unixTime = 0;
	private ModeNodeStatus status = ModeNodeStatus.UNAVAILABLE;

	public ModeNode() {
		for (int i = 0; i < ledData.length; i++) {
			ledData[i] = new LampChannel();
		}
	}

	/**
	 * The first id byte is the 0-based work mode and the second the grow phase, so both are taken
	 * from it; ids outside the 3 x 6 slots (such as the temp curve) leave them null.
	 */
	public void setID(byte[] id) {
		this.id = id;
		setWorkMode(id[0]);
		setGrowPhase(id[1]);
	}

	public byte[] getID() {
		return id;
	}

	public byte getID1() {
		return id[0];
	}

	public byte getID2() {
		return id[1];
	}

	/**
	 * @param workModeIndex 工作模式，0-2
	 */
	public void setWorkMode(int workModeIndex) {
		this.workMode = WorkMode.valueOf(workModeIndex);
	}

	public WorkMode getWorkMode() {
		return workMode;
	}

	/**
	 * @param growPhaseIndex 植物生长阶段（0-5）
	 */
	public void setGrowPhase(int growPhaseIndex) {
		this.growPhase = GrowPhase.valueOf(growPhaseIndex);
	}

	public GrowPhase getGrowPhase() {
		return growPhase;
	}

	public LampChannel[] getLedData() {
		return ledData;
	}

	public void setLedData(LampChannel[] ledData) {
		this.ledData = ledData;
	}

	/**
	 * @return 亮度等级二维数组 [channel][hour], channels white, blue, purple, red, green
	 */
	public int[][] getLedDataArray() {
		int[][] ledDataArray = new int[5][ledData.length];
		for (int hour = 0; hour < ledData.length; hour++) {
			ledDataArray[0][hour] = ledData[hour].getWhite();
			ledDataArray[1][hour] = ledData[hour].getBlue();
			ledDataArray[2][hour] = ledData[hour].getPurple();
			ledDataArray[3][hour] = ledData[hour].getRed();
			ledDataArray[4][hour] = ledData[hour].getGreen();
		}
		return ledDataArray;
	}

	public void setLedDataArray(int[][] ledDataArray) {
		LampChannel[] data = new LampChannel[ledDataArray[0].length];
		for (int hour = 0; hour < data.length; hour++) {
			data[hour] = new LampChannel();
			data[hour].setWhite((byte) ledDataArray[0][hour]);
			data[hour].setBlue((byte) ledDataArray[1][hour]);
			data[hour].setPurple((byte) ledDataArray[2][hour]);
			data[hour].setRed((byte) ledDataArray[3][hour]);
			data[hour].setGreen((byte) ledDataArray[4][hour]);
		}
		this.ledData = data;
	}

	public long getUnixTime() {
		return unixTime;
	}

	public void setUnixTime(long unixTime) {
		this.unixTime = unixTime;
	}

	public ModeNodeStatus getStatus() {
		return status;
	}

	public void setStatus(ModeNodeStatus status) {
		this.status = status;
	}

	public boolean IsFixed() {
		return growPhase != null && workMode != null && IsFixed(growPhase.toInt(), workMode.toInt() - 1);
	}

	/**
	 * 是否为固定不变的灯光节点: the first work mode, phases Clone to Fruiting.
	 */
	public static boolean IsFixed(int growPhaseIndex, int workModeIndex) {
		return IsRealFixed(growPhaseIndex, workModeIndex);
	}

	/**
	 * 是否有内置的固定灯光数据（Constants.CURVE_*1）
	 */
	public static boolean IsRealFixed(int growPhaseIndex, int workModeIndex) {
		return workModeIndex == 0 && growPhaseIndex >= 0 && growPhaseIndex <= 4;
	}
}
