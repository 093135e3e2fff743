/*
 * Holds a command type plus whichever argument that command takes: raw bytes, a lamp state, a mode
 * node, a flag or a number.
 */
package cn.com.draletro.ledv2.entity;

/**
 * A command for the lamp and the argument its builder takes.
 */
public class Request {
	private CmdType cmdType;
	private byte[] byteArray;
	private LampState lampState;
	private ModeNode modeNode;
	/**
	 * Left unset, this is false and intVal is 0, as with any Java field default.
	 */
	private boolean boolVal;
	private int intVal;

	public CmdType getCmdType() {
		return cmdType;
	}

	public void setCmdType(CmdType cmdType) {
		this.cmdType = cmdType;
	}

	public byte[] getByteArray() {
		return byteArray;
	}

	public void setByteArray(byte[] byteArray) {
		this.byteArray = byteArray;
	}

	public LampState getLampState() {
		return lampState;
	}

	public void setLampState(LampState lampState) {
		this.lampState = lampState;
	}

	public ModeNode getModeNode() {
		return modeNode;
	}

	public void setModeNode(ModeNode modeNode) {
		this.modeNode = modeNode;
	}

	public boolean getBoolVal() {
		return boolVal;
	}

	public void setBoolVal(boolean boolVal) {
		this.boolVal = boolVal;
	}

	public int getIntVal() {
		return intVal;
	}

	public void setIntVal(int intVal) {
		this.intVal = intVal;
	}
}
