package cn.com.draletro.ledv2.entity;

/**
 * The lamp's state as QueryState reports it, and the values SetState and PreviewMode send.
 */
public class LampState {
	public int Year;
	public byte Month;
	public byte Day;
	public byte Hour;
	public byte Minute;
	public boolean IsSwitch;
	public boolean On;
	public byte Mode;
	public byte growPhase;
	public byte White;
	public byte Blue;
	public byte Purple;
	public byte Red;
	public byte Green;
	public boolean IsFanSwitch;
	public byte Power;
}
