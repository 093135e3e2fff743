/*
 * Decodes reply frames from the lamp into Response objects. Parse checks the frame first: the
 * header bytes 'e' and 'C', a length byte, a command byte and a trailing checksum. It then
 * dispatches on the command type to a helper that reads the payload from index 4. needMoreData
 * runs the same header and length checks without the checksum and returns true whenever any of
 * them fails, including a wrong header. Whatever Response a helper returns, Parse afterwards
 * stamps it with the raw bytes, the command type and the final reply code.
 */
package cn.com.draletro.ledv2.net;

import cn.com.draletro.ledv2.entity.CmdType;
import cn.com.draletro.ledv2.entity.LampChannel;
import cn.com.draletro.ledv2.entity.LampState;
import cn.com.draletro.ledv2.entity.ModeNode;
import cn.com.draletro.ledv2.entity.PackageId;
import cn.com.draletro.ledv2.entity.ReplyErrorCode;
import cn.com.draletro.ledv2.entity.Response;
import cn.com.draletro.ledv2.util.Logger;

/**
 * 解析返回的命令数据
 */
public class CmdParser {

    /**
     * One shared logger serves every static method, since the class keeps no other state.
     */
    private static Logger logger = Logger.getLogger(CmdParser.class);

    /**
     * 解析返回的命令数据
     */
    public static Response Parse(byte[] content) {
        // The result is pre-filled so that each early rejection still returns the raw bytes with
        // command type Unknow.
        Response result = new Response();
        result.setCmdType(CmdType.Unknow);
        result.setByteArray(content);
        // Five bytes is the smallest possible frame: two header bytes, the length byte, the
        // command byte and the checksum, with a length of 0.
        if (content == null || content.length < 5) {
            result.setReplyCode(ReplyErrorCode.NotEnoughData);
            logger.e("返回数据长度不足，len:%d", (content == null) ? 0 : content.length);
            return result;
        }
        if (content[0] != ((byte) 'e') || content[1] != ((byte) 'C')) {
            result.setReplyCode(ReplyErrorCode.HeaderError);
            logger.e("包头不对，d1:%d,d2:%d", (int)content[0], (int)content[1]);
            return result;
        }
        // The length byte counts the payload bytes between the command and the checksum, so a
        // whole frame is nLen + 4 bytes; for example, nLen 3 gives 7 bytes with the checksum at
        // index 6. Only shorter input is rejected, so extra trailing bytes are ignored.
        int nLen = content[2] & 0xff;
        if (content.length < nLen + 4) {
            result.setReplyCode(ReplyErrorCode.DataLengthError);
            logger.e("包长度不对，len:%d", content.length);
            return result;
        }
        // The checksum covers indices 0 through nLen + 2 (header, length, command and payload).
        // For example, 0x65 0x43 0x01 0x02 0x55 sums to 256, so the checksum byte must be 0x00.
        int nChecksum = content[nLen + 3] & 0xff;
        int sum = 0;
        for (int i = 0; i < nLen + 3; i++) {
            sum += content[i] & 0xff;
        }
        // Only the low byte of the running sum is compared, so sum may grow past 255 without
        // harm.
        if ((sum & 0xff) != nChecksum) {
            result.setReplyCode(ReplyErrorCode.ValidateCodeError);
            logger.e("校验和检测失败");
            return result;
        }
        // UnKnow stays only for command values that reach the default branch.
        ReplyErrorCode replyCode = ReplyErrorCode.UnKnow;
        int rspCmd = content[3] & 0xff;
        CmdType cmdType = CmdType.Parse(rspCmd);
        // Helpers that build their own Response replace result and set only the reply code and
        // payload fields; the lines after the switch restore the rest.
        switch (cmdType) {
            case SyncTime:
                replyCode = ParseNormal(content);
                break;
            case QueryState:
                result = ParseQueryState(content);
                replyCode = result.getReplyCode();
                break;
            case SetState:
                replyCode = ParseNormal(content);
                break;
            case OnOff:
                replyCode = ParseNormal(content);
                break;
            case PreviewMode:
                replyCode = ParseNormal(content);
                break;
            case PreViewCurve:
                replyCode = ParseNormal(content);
                break;
            case StopPreview:
                replyCode = ParseNormal(content);
                break;
            case AttachSub:
                replyCode = ParseNormal(content);
                break;
            case QueryGroup:
                result = ParseQueryGroup(content);
                replyCode = result.getReplyCode();
                break;
            case SetGroup:
                replyCode = ParseNormal(content);
                break;
            case CheckReady:
                replyCode = ParseNormal(content);
                break;
            case SendDataToLED:
                result = ParseSendDataToLED(content);
                replyCode = result.getReplyCode();
                break;
            case RecvDataFromLED:
                result = ParseRecvDataFromLED(content);
                replyCode = result.getReplyCode();
                break;
            case ValidateData:
                result = ParseValidateData(content);
                replyCode = result.getReplyCode();
                break;
            // These two command values carry no payload to parse and map straight to the matching
            // reply code.
            case IDFormatError:
                replyCode = ReplyErrorCode.IDFormatError;
                logger.e("ID格式错误");
                break;
            case ValidateSumFailed:
                replyCode = ReplyErrorCode.ValidateSumFailed;
                logger.e("LED数据包校验和失败");
                break;
            default:
                break;
        }
        // This is needed because a Response created by a helper starts without the byte array or
        // the command type.
        result.setByteArray(content);
        result.setCmdType(cmdType);
        result.setReplyCode(replyCode);
        logger.i("recv data，len:%d,cmdType:%s,errorcode:%s", content.length, cmdType.toString(), replyCode.toString());
        return result;
    }

    private static Response ParseQueryGroup(byte[] content) {
        Response result = new Response();
        // The group number sits at index 4 and is stored as a signed byte, so values above 127
        // come out negative.
        if (content.length < 6) {
            result.setReplyCode(ReplyErrorCode.LogicError);
        } else {
            result.setGroupNum(content[4]);
            result.setReplyCode(ReplyErrorCode.OK);
        }
        return result;
    }

    /**
     * This returns false only once the buffer holds a full frame with a correct header. A true
     * result does not tell a short buffer from a bad header.
     */
    public static boolean needMoreData(byte[] content) {
        if (content == null || content.length < 5) {
            logger.e("返回数据长度不足，len:%d", (content == null) ? 0 : content.length);
            return true;
        }
        if (content[0] != ((byte) 'e') || content[1] != ((byte) 'C')) {
            logger.e("包头不对，d1:%d,d2:%d", (int)content[0], (int)content[1]);
            return true;
        }
        int nLen = content[2] & 0xff;
        if (content.length < nLen + 4) {
            logger.e("包长度不对，len:%d", content.length);
            return true;
        }
        return false;
    }

    private static ReplyErrorCode ParseNormal(byte[] content) {
        // The first payload byte is the status, and 0x55 means success. Any other value, or a
        // missing byte, gives LogicError.
        if (content != null && content.length > 4 && content[4] == 0x55) {
            return ReplyErrorCode.OK;
        }
        return ReplyErrorCode.LogicError;
    }

    private static Response ParseSendDataToLED(byte[] content) {
        Response result = new Response();
        // Seven bytes cover the two ID bytes and the status at indices 4 to 6. Success depends
        // only on the status being 0x55.
        if (content.length < 7) {
            result.setReplyCode(ReplyErrorCode.LogicError);
        } else {
            int nPos = 4;
            byte id1 = content[nPos++];
            byte id2 = content[nPos++];
            byte status = content[nPos++];
            if (status != ((byte) 0x55)) {
                result.setReplyCode(ReplyErrorCode.LogicError);
                return result;
            }
            ModeNode modeNode = new ModeNode();
            modeNode.setID(new byte[]{id1, id2});
            result.setReplyCode(ReplyErrorCode.OK);
        }
        return result;
    }

    private static Response ParseQueryState(byte[] content) {
        Response result = new Response();

        // The state block takes 16 bytes from index 4: a two-byte big-endian year, then month,
        // day, hour, minute, switch, mode, growPhase, five colour bytes, fan switch and power.
        int nPos = 4;
        //第一个字节为0xFF时视为无效状态
        if (content.length < nPos + 16 || content[nPos] == (byte) 0xff) {
            result.setReplyCode(ReplyErrorCode.LogicError);
        } else {
            LampState ls = new LampState();
            int nYear1 = content[nPos++] & 0xff;
            int nYear2 = content[nPos++] & 0xff;
            // The two year bytes are joined big-endian; for example, 0x01 0x02 gives 1 * 256 + 2 =
            // 258.
            ls.Year = nYear1 * 256 + nYear2;
            // The remaining fields are copied as signed bytes, while the two switch flags are true
            // for any nonzero byte.
            ls.Month = content[nPos++];
            ls.Day = content[nPos++];
            ls.Hour = content[nPos++];
            ls.Minute = content[nPos++];
            ls.IsSwitch = content[nPos++] != 0;
            ls.Mode = content[nPos++];
            ls.growPhase = content[nPos++];
            ls.Blue = content[nPos++];
            ls.White = content[nPos++];
            ls.Purple = content[nPos++];
            ls.Red = content[nPos++];
            ls.Green = content[nPos++];
            ls.IsFanSwitch = content[nPos++] != 0;
            ls.Power = content[nPos++];
            result.setLampState(ls);
            result.setReplyCode(ReplyErrorCode.OK);
        }
        return result;
    }

    private static Response ParseRecvDataFromLED(byte[] content) {
        Response result = new Response();
        if (content.length < 7) {
            result.setReplyCode(ReplyErrorCode.LogicError);
        } else {
            int nPos = 4;
            byte id1 = content[nPos++];
            byte id2 = content[nPos++];
            byte status = content[nPos++];
            // The ID pair chooses the payload layout: it matches one of the three PackageId
            // instant pairs, or it does not.
            boolean isInstant = (id1 == PackageId.Instant1[0] && id2 == PackageId.Instant1[1])
                    || (id1 == PackageId.Instant2[0] && id2 == PackageId.Instant2[1])
                    || (id1 == PackageId.Instant3[0] && id2 == PackageId.Instant3[1]);
            try {
                // There are always 24 channels, filled from either one shared colour group or one
                // group per channel.
                LampChannel[] ledData = new LampChannel[24];
                if (isInstant) {
                    //立即生效类型，后面只有一组颜色数据，用于全部24个通道
                    byte blue = content[nPos++];
                    byte white = content[nPos++];
                    byte purple = content[nPos++];
                    byte red = content[nPos++];
                    byte green = content[nPos++];
                    for (int j = 0; j < 24; j++) {
                        ledData[j] = new LampChannel();
                        ledData[j].setBlue(blue);
                        ledData[j].setWhite(white);
                        ledData[j].setPurple(purple);
                        ledData[j].setRed(red);
                        ledData[j].setGreen(green);
                    }

                } else {
                    // The normal layout reads five bytes per channel in the order blue, white,
                    // purple, red, green, which is 120 bytes, so the time follows at index 127.
                    for (int j = 0; j < 24; j++) {
                        ledData[j] = new LampChannel();
                        ledData[j].setBlue(content[nPos++]);
                        ledData[j].setWhite(content[nPos++]);
                        ledData[j].setPurple(content[nPos++]);
                        ledData[j].setRed(content[nPos++]);
                        ledData[j].setGreen(content[nPos++]);
                    }
                }
                // The time is four big-endian bytes, masked and held in long so that the top byte
                // cannot turn the value negative; for example, 0x00 0x00 0x01 0x00 gives 256.
                long data1 = content[nPos++] & 0xff;
                long data2 = content[nPos++] & 0xff;
                long data3 = content[nPos++] & 0xff;
                long data4 = content[nPos++] & 0xff;
                long unixTime = ((data1 << 24) + (data2 << 16) + (data3 << 8) + data4);

                ModeNode modeNode = new ModeNode();
                modeNode.setID(new byte[]{id1, id2});
                modeNode.setLedData(ledData);
                modeNode.setUnixTime(unixTime);
                result.setModeNode(modeNode);
                result.setReplyCode(ReplyErrorCode.OK);
            } catch (ArrayIndexOutOfBoundsException e) {
                logger.e("ArrayIndexOutOfBoundsException %s", e.toString());
                result.setReplyCode(ReplyErrorCode.LogicError);
            }
        }
        return result;
    }

    private static Response ParseValidateData(byte[] content) {
        Response result = new Response();
        // Ten bytes cover the two ID bytes at indices 4 and 5 and the four time bytes at indices 6
        // to 9.
        if (content.length < 10) {
            result.setReplyCode(ReplyErrorCode.LogicError);
        } else {
            int nPos = 4;
            byte id1 = content[nPos++];
            byte id2 = content[nPos++];
            long data1 = content[nPos++] & 0xff;
            long data2 = content[nPos++] & 0xff;
            long data3 = content[nPos++] & 0xff;
            long data4 = content[nPos++] & 0xff;
            // The time is joined the same way as in ParseRecvDataFromLED, with the most
            // significant byte first.
            long unixTime = ((data1 << 24) + (data2 << 16) + (data3 << 8) + data4);

            ModeNode modeNode = new ModeNode();
            modeNode.setID(new byte[]{id1, id2});
            modeNode.setUnixTime(unixTime);
            result.setModeNode(modeNode);
            result.setReplyCode(ReplyErrorCode.OK);
        }
        return result;
    }
}
