/*
 * Carries one of three payloads, picked by the constructor used: a connection state, a reply frame
 * or a log text. Only the field for that payload is set, and msgType says which one it is. The
 * other two fields stay null.
 */
package cn.com.draletro.ledv2.entity;

/**
 * Posted by the socket thread to the receiving handler.
 */
public class DataMessage {
	private ConnMsgType msgType;
	private ConnState connState;
	private byte[] byteArray;
	private String text;

	public DataMessage(ConnState connState) {
		this.msgType = ConnMsgType.Conn;
		this.connState = connState;
	}

	public DataMessage(byte[] byteArray) {
		this.msgType = ConnMsgType.Data;
		this.byteArray = byteArray;
	}

	public DataMessage(String text) {
		this.msgType = ConnMsgType.Log;
		this.text = text;
	}

	public ConnMsgType getMsgType() {
		return msgType;
	}

	public ConnState getConnState() {
		return connState;
	}

	public byte[] getByteArray() {
		return byteArray;
	}

	public String getText() {
		return text;
	}
}
