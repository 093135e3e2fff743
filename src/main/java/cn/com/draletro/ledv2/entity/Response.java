/*
 * A reply parsed from a lamp frame: the command it answers, the lamp's reply code, and the payload
 * that command returns.
 */
package cn.com.draletro.ledv2.entity;

/**
 * A parsed reply from the lamp.
 */
public class Response {
	private CmdType cmdType;
	private ReplyErrorCode replyCode;
	private byte[] byteArray;
	private LampState lampState;
	private ModeNode modeNode;
	/**
	 * Stays 0 unless set; zero is also the value for replies that carry no group count.
	 */
	private int groupNum;

	/**
	 * Only OK counts as success. A replyCode that was never set is null and gives false.
	 */
	public boolean IsOK() {
		return replyCode == ReplyErrorCode.OK;
	}

	public CmdType getCmdType() {
		return cmdType;
	}

	public void setCmdType(CmdType cmdType) {
		this.cmdType = cmdType;
	}

	public ReplyErrorCode getReplyCode() {
		return replyCode;
	}

	public void setReplyCode(ReplyErrorCode replyCode) {
		this.replyCode = replyCode;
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

	public int getGroupNum() {
		return groupNum;
	}

	public void setGroupNum(int groupNum) {
		this.groupNum = groupNum;
	}
}
