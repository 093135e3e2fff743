package cn.com.draletro.ledv2.entity;

/**
 * Command codes, the fourth byte of a frame to or from the lamp.
 */
public enum CmdType {
	SyncTime(0x01),
	QueryState(0x03),
	SetState(0x04),
	OnOff(0x06),
	PreviewMode(0x07),
	PreViewCurve(0x08),
	StopPreview(0x09),
	AttachSub(0x10),
	QueryGroup(0x1A),
	SetGroup(0x1B),
	CheckReady(0x1C),
	SendDataToLED(0xF0),
	RecvDataFromLED(0xF1),
	ValidateData(0xF2),
	GetVersion(0xF3),
	IDFormatError(0xFD),		//灯具不认识的数据包ID
	ValidateSumFailed(0xFE),	//灯具收到的数据包校验和错误
	Unknow(0xFF);

	private int value;

	private CmdType(int value) {
		this.value = value;
	}

	public static CmdType Parse(int code) {
		for (CmdType type : values()) {
			if (type.value == code) {
				return type;
			}
		}
		return Unknow;
	}
}
