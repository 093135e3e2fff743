package cn.com.draletro.ledv2.entity;

public enum ReplyErrorCode {
	//自定义错误代码
	OK(0), 			//OK
	NotEnoughData(1), //数据不够
	HeaderError(2), 	//包头错误，正常长度，校验正确，但是帧头不正确。
	DataLengthError(3), 	//数据长度错误
	ValidateCodeError(4), 	//校验码错误
	TimeOut(5),				//超时
	LogicError(6), 			//业务逻辑错误
	UnKnow(7), 				//未知错误
	IDFormatError(8),		//Mac账号错误
	ValidateSumFailed(9);	//CRC校验错误
	private int value;

	private ReplyErrorCode(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}
}
