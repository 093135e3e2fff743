package cn.com.draletro.ledv2.thirdparty.control.dialog;

/**
 * How a NiftyDialogBuilder dialog enters the screen.
 */
public enum Effectstype {
	/** 从顶部滑入 */
	Slidetop
}
