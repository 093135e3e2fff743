package cn.com.draletro.ledv2.entity;

/**
 * What a DataMessage from the socket carries: a connection state, a reply frame, or a log text.
 */
public enum ConnMsgType {
	Conn, Data, Log
}
