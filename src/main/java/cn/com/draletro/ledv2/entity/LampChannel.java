/*
 * One hour's levels for the five light channels. ModeNode keeps 24 of these and converts them to
 * and from a [channel][hour] int array.
 */
package cn.com.draletro.ledv2.entity;

/**
 * The five channel levels (0-100) of one hour.
 */
public class LampChannel {
	/**
	 * The levels are signed bytes, which hold the 0-100 range without reaching the sign bit.
	 */
	private byte white;
	private byte blue;
	private byte purple;
	private byte red;
	private byte green;

	public byte getWhite() {
		return white;
	}

	public void setWhite(byte white) {
		this.white = white;
	}

	public byte getBlue() {
		return blue;
	}

	public void setBlue(byte blue) {
		this.blue = blue;
	}

	public byte getPurple() {
		return purple;
	}

	public void setPurple(byte purple) {
		this.purple = purple;
	}

	public byte getRed() {
		return red;
	}

	public void setRed(byte red) {
		this.red = red;
	}

	public byte getGreen() {
		return green;
	}

	public void setGreen(byte green) {
		this.green = green;
	}
}
