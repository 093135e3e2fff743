/*
 * Connection outcomes that ClientSocket reports to the UI as DataMessages.
 */
package cn.com.draletro.ledv2.entity;

public enum ConnState {
	NoWifi, DisConnected, Connected, ParamError
}
