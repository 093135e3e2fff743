/*
 * Builds the byte frames for lamp commands from a Request. Build switches on the request's CmdType
 * and hands the one field that type needs to a private static builder: a byte array, LampState,
 * boolean, int or ModeNode. Each frame Build returns starts with 0x34 0x56, then a length byte, a
 * command code and the payload, and ends with a checksum from Sum over all earlier bytes. The
 * class holds no state, and only the time-sync frame reads the clock, through Calendar.
 */
package cn.com.draletro.ledv2.net;

import cn.com.draletro.ledv2.entity.CmdType;
import cn.com.draletro.ledv2.entity.LampChannel;
import cn.com.draletro.ledv2.entity.LampState;
import cn.com.draletro.ledv2.entity.ModeNode;
import cn.com.draletro.ledv2.entity.PackageId;
import cn.com.draletro.ledv2.entity.Request;

import java.util.Calendar;

public class CmdBuilder {

    // 命令头部附加长度
    private static final int ADDTION_LENGTH = 4;

    public CmdBuilder() {

    }

    /**
     * Picks the builder for the request's type and returns its frame unchanged. The ValidateData,
     * RecvDataFromLED and SetState builders can yield null, and Build passes that null on to the
     * caller.
     */
    public static byte[] Build(Request cmd) throws IllegalArgumentException {
        CmdType type = cmd.getCmdType();
        byte[] ret = null;
        switch (type) {
            case ValidateData:
                ret = CreateValidateDataCmd(cmd.getByteArray());
                break;
            case CheckReady:
                ret = CreateCheckReadyCmd();
                break;
            case QueryState:
                ret = CreateQueryStateCmd();
                break;
            case SyncTime:
                ret = CreateSyncTimeCmd();
                break;
            case SetState:
                ret = CreateSetStateCmd(cmd.getLampState());
                break;
            case OnOff:
                ret = CreateSetOnOffCmd(cmd.getBoolVal());
                break;
            case PreviewMode:
                ret = CreatePreviewCmd(cmd.getLampState());
                break;
            case PreViewCurve:
                ret = CreatePreviewCurveCmd(cmd.getIntVal());
                break;
            case StopPreview:
                ret = CreateStopPreviewCmd();
                break;
            case AttachSub:
                ret = CreateAttachSubCmd();
                break;
            case QueryGroup:
                ret = CreateQueryGroupCmd();
                break;
            case SetGroup:
                ret = CreateSetGroupCmd(cmd.getIntVal());
                break;
            case SendDataToLED:
                ret = CreateCurveDataToLedCmd(cmd.getModeNode());
                break;
            case RecvDataFromLED:
                ret = CreateRecvDataFromLEDCmd(cmd.getByteArray());
                break;
            case GetVersion:

                break;
            default:
                // Any CmdType without a case here makes Build throw instead of returning.
                throw new IllegalArgumentException("god bless you");
        }

        return ret;
    }


    // 同步时间
    private static byte[] CreateSyncTimeCmd() {
        // Calendar.getInstance gives the current time in the default time zone, so the lamp is
        // sent local wall-clock time.
        Calendar cld = Calendar.getInstance();
        byte[] ret = new byte[11];
        ret[0] = 0x34;
        ret[1] = 0x56;
        // The value 7 counts the command code plus six payload bytes: two for the year and one
        // each for month, day, hour and minute.
        ret[2] = 0x07;
        ret[3] = 0x01;
        // 年
        int n = cld.get(Calendar.YEAR);
        // The year is written high byte first into two bytes. The month written next adds 1
        // because Calendar numbers months from 0.
        int n1 = (n & 0xFF00) >> 8;
        int n2 = n & 0xFF;
        ret[4] = (byte) n1;
        ret[5] = (byte) n2;
        // 月
        ret[6] = (byte) (cld.get(Calendar.MONTH) + 1);
        // 日
        ret[7] = (byte) (cld.get(Calendar.DAY_OF_MONTH));
        // 时
        ret[8] = (byte) (cld.get(Calendar.HOUR_OF_DAY));
        // 分
        ret[9] = (byte) (cld.get(Calendar.MINUTE));
        // Sum
        ret[10] = Sum(ret, 0, 9);
        return ret;
    }

    // 查询灯具状态
    private static byte[] CreateQueryStateCmd() {
        byte[] ret = new byte[5];
        ret[0] = 0x34;
        ret[1] = 0x56;
        ret[2] = 0x01;
        // With no payload the checksum is 0x34+0x56+0x01+0x03 = 142, which is stored as 0x8E.
        ret[3] = 0x03;
        // Sum
        ret[4] = Sum(ret, 0, 3);
        return ret;
    }

    // 创建开关命令
    private static byte[] CreateSetOnOffCmd(boolean isOn) {
        byte[] ret = new byte[6];
        ret[0] = 0x34;
        ret[1] = 0x56;
        ret[2] = 0x02;
        ret[3] = 0x06;
        // The lamp receives 1 for on and 0 for off in the single payload byte.
        int n = isOn ? 1 : 0;
        ret[4] = (byte) n;
        // Sum
        ret[5] = Sum(ret, 0, 4);
        return ret;
    }

    // 预览曲线
    private static byte[] CreatePreviewCurveCmd(int id) {
        byte[] ret = new byte[6];
        ret[0] = 0x34;
        ret[1] = 0x56;
        ret[2] = 0x02;
        ret[3] = 0x08;
        // Only the low 8 bits of id are kept, so 300 is sent as 0x2C.
        ret[4] = (byte) id;
        // Sum
        ret[5] = Sum(ret, 0, 4);
        return ret;
    }

    // 创建预览命令
    private static byte[] CreatePreviewCmd(LampState ls) {
        // Unlike CreateSetStateCmd, a missing state throws here rather than returning null.
        if (ls == null) {
            throw new IllegalArgumentException("missing lampstate argument");
        }
        byte[] ret = new byte[10];
        ret[0] = 0x34;
        ret[1] = 0x56;
        ret[2] = 0x06;
        ret[3] = 0x07;
        // Channels go in the order blue, white, purple, red, green, the same order the curve
        // frames use.
        ret[4] = ls.Blue;
        ret[5] = ls.White;
        ret[6] = ls.Purple;
        ret[7] = ls.Red;
        ret[8] = ls.Green;
        ret[9] = Sum(ret, 0, 8);
        return ret;
    }

    private static byte[] CreateCurveDataToLedCmd(ModeNode modeNode) {
        if (modeNode == null)
            throw new IllegalArgumentException("missing ModeNode argument");
        // A node counts as the temp curve only when both ID bytes match PackageId.TempCurve.
        // Instant IDs match in pairs, since && binds tighter than ||.
        final boolean isTempCurve = modeNode.getID1() == PackageId.TempCurve[0]
                && modeNode.getID2() == PackageId.TempCurve[1];

        // 临时曲线不判断即时模式
        final boolean isInstant = !isTempCurve
                && (modeNode.getID1() == PackageId.Instant1[0]
                && modeNode.getID2() == PackageId.Instant1[1]
                || modeNode.getID1() == PackageId.Instant2[0]
                && modeNode.getID2() == PackageId.Instant2[1]
                || modeNode.getID1() == PackageId.Instant3[0]
                && modeNode.getID2() == PackageId.Instant3[1]);

        // A normal curve has 7 header bytes, 120 channel bytes, 4 time bytes and a checksum, 132
        // in all. The temp curve drops the time, giving 128. An instant frame holds one 5-byte
        // channel plus time, giving 17.
        int len = isTempCurve ? 128 : 132;
        len = isInstant ? 17 : len;
        byte[] ret = new byte[len];
        int offset = 0;
        ret[offset++] = 0x34;
        ret[offset++] = 0x56;
        // This stores 128, 124 or 13 for the three frame sizes.
        ret[offset++] = (byte) (ret.length - ADDTION_LENGTH);
        ret[offset++] = (byte) 0xF0;
        ret[offset++] = modeNode.getID1();
        ret[offset++] = modeNode.getID2();

        // Counts the bytes between this byte and the checksum: 124 (120 channel bytes plus 4 time
        // bytes), 120, or 9 for an instant frame.
        ret[offset++] = (byte) (ret.length - 8); // 数据长度

        if (!isInstant) {
            LampChannel[] lcs = modeNode.getLedData();
            int i;
            // The frame has room for exactly 24 channels of 5 bytes. More entries overrun the
            // array, and fewer put the checksum early and leave zero bytes after it.
            for (i = 0; i < lcs.length; i++) {
                ret[offset++] = lcs[i].getBlue();
                ret[offset++] = lcs[i].getWhite();
                ret[offset++] = lcs[i].getPurple();
                ret[offset++] = lcs[i].getRed();
                ret[offset++] = lcs[i].getGreen();
            }
            if (!isTempCurve) {
                long second = modeNode.getUnixTime();
                // Writes the low 32 bits of the time high byte first; each mask picks one byte
                // before the shift moves it down.
                ret[offset++] = (byte) ((second & 0xFF000000) >> 24);
                ret[offset++] = (byte) ((second & 0x00FF0000) >> 16);
                ret[offset++] = (byte) ((second & 0x0000FF00) >> 8);
                ret[offset++] = (byte) (second & 0x000000FF);
            }
            //Sum
            ret[offset] = Sum(ret, 0, offset - 1);
        } else {
            // An instant frame sends only the first channel, so getLedData must hold at least one
            // entry.
            LampChannel[] lcs = modeNode.getLedData();
            ret[offset++] = lcs[0].getBlue();
            ret[offset++] = lcs[0].getWhite();
            ret[offset++] = lcs[0].getPurple();
            ret[offset++] = lcs[0].getRed();
            ret[offset++] = lcs[0].getGreen();
            long second = modeNode.getUnixTime();
            ret[offset++] = (byte) ((second & 0xFF000000) >> 24);
            ret[offset++] = (byte) ((second & 0x00FF0000) >> 16);
            ret[offset++] = (byte) ((second & 0x0000FF00) >> 8);
            ret[offset++] = (byte) (second & 0x000000FF);
            //Sum
            ret[offset] = Sum(ret, 0, offset - 1);
        }

        return ret;
    }

    //这是接收数据使用。
    private static byte[] CreateRecvDataFromLEDCmd(byte[] id) {
        byte[] ret = null;
        // Any id that is null or not exactly two bytes long makes this return null.
        if (id != null && id.length == 2) {
            ret = new byte[7];
            ret[0] = 0x34;
            ret[1] = 0x56;
            ret[2] = 0x03;
            ret[3] = (byte) 0xF1;
            ret[4] = id[0];
            ret[5] = id[1];
            ret[6] = Sum(ret, 0, 5);
        }
        return ret;
    }

    // 停止预览
    private static byte[] CreateStopPreviewCmd() {
        byte[] ret = new byte[5];
        ret[0] = 0x34;
        ret[1] = 0x56;
        ret[2] = 0x01;
        ret[3] = 0x09;
        ret[4] = Sum(ret, 0, 3);
        return ret;
    }

    // 查询SN
    private static byte[] CreateQuerySNCmd() {
        byte[] ret = new byte[5];
        ret[0] = 0x34;
        ret[1] = 0x56;
        ret[2] = 0x01;
        ret[3] = (byte) 0xF7;
        ret[4] = (byte) 0x82;
        return ret;
    }

    // 检查准备状态
    private static byte[] CreateCheckReadyCmd() {
        byte[] ret = new byte[5];
        ret[0] = 0x34;
        ret[1] = 0x56;
        ret[2] = 0x01;
        ret[3] = 0x1C;
        ret[4] = Sum(ret, 0, 3);
        return ret;
    }

    private static byte[] CreateAttachSubCmd() {
        byte[] ret = new byte[5];
        ret[0] = 0x34;
        ret[1] = 0x56;
        ret[2] = 0x01;
        ret[3] = 0x10;
        ret[4] = Sum(ret, 0, 3);
        return ret;
    }


    // 查询组别状态
    private static byte[] CreateQueryGroupCmd() {
        byte[] ret = new byte[5];
        ret[0] = 0x34;
        ret[1] = 0x56;
        ret[2] = 0x01;
        ret[3] = 0x1A;
        ret[4] = Sum(ret, 0, 3);
        return ret;
    }

    // 设置组别
    private static byte[] CreateSetGroupCmd(int group) {
        byte[] ret = new byte[6];
        ret[0] = 0x34;
        ret[1] = 0x56;
        ret[2] = 0x02;
        ret[3] = 0x1B;
        ret[4] = (byte) group;
        ret[5] = Sum(ret, 0, 4);
        return ret;
    }

    private static byte[] CreateCheckHardWareCmd() {
        byte[] ret = new byte[5];
        ret[0] = 0x34;
        ret[1] = 0x56;
        ret[2] = 0x01;
        ret[3] = (byte) 0xF4;
        ret[4] = Sum(ret, 0, 3);
        return ret;
    }


    // 校验数据
    private static byte[] CreateValidateDataCmd(byte[] id) {
        byte[] ret = null;
        // As with the receive frame, only a two-byte id yields a frame, and anything else returns
        // null.
        if (id != null && id.length == 2) {
            int offset = 0;
            ret = new byte[7];
            ret[offset++] = 0x34;
            ret[offset++] = 0x56;
            // Stores 3: the 0xF2 code plus the two id bytes.
            ret[offset++] = (byte) (ret.length - ADDTION_LENGTH);
            ret[offset++] = (byte) 0xF2;
            ret[offset++] = id[0];
            ret[offset++] = id[1];
            ret[offset++] = Sum(ret, 0, 5);
        }
        return ret;
    }

    // 查询暴风模式状态
    private static byte[] CreateQueryStormCmd() {
        byte[] ret = new byte[5];
        ret[0] = 0x34;
        ret[1] = 0x56;
        ret[2] = 0x01;
        ret[3] = 0x0A;
        ret[4] = Sum(ret, 0, 3);
        return ret;
    }

    // 设置状态
    private static byte[] CreateSetStateCmd(LampState ls) {
        if (ls == null) {
            // A null state returns null, which Build hands straight back to its caller.
            return null;
        }
        int offset = 0;
        byte[] ret = new byte[8];
        ret[offset++] = 0x34;
        ret[offset++] = 0x56;
        // Stores 4, covering the 0x04 code, the on flag, Mode and growPhase.
        ret[offset++] = (byte) (ret.length - ADDTION_LENGTH);
        ret[offset++] = 0x04;
        int n = ls.On ? 1 : 0;
        ret[offset++] = (byte) n;
        ret[offset++] = ls.Mode;
        ret[offset++] = ls.growPhase;
        // Here offset is 7, so the checksum covers bytes 0 to 6 and lands in the last slot.
        ret[offset++] = Sum(ret, 0, offset - 1);
        return ret;
    }

    private static byte[] CreateUpdateHardwareCmd() {

        byte[] ret = new byte[5];
        return ret;
    }

    private static byte Sum(byte[] data, int start, int end) {
        byte ret = 0;
        // A negative start or a range that runs backwards gives a checksum of 0.
        if (start < 0 || start > end) {
            return ret;
        }
        int sum = 0;
        // end is inclusive, and the loop also stops at the array's end, so an end past the last
        // index only sums what exists.
        for (int i = start; i <= end && i < data.length; i++) {
            // The mask reads each byte as unsigned, so 0xF0 adds 240 rather than -16.
            sum += (data[i] & 0xFF);
        }
        // Only the low 8 bits of the total are kept: a total of 386 becomes 0x82.
        ret = (byte) (sum & 0xFF);
        return ret;
    }
}
