/*
 * Checks the wire format without any screen: frames built by CmdBuilder, replies decoded by
 * CmdParser, and ClientSocket cutting a byte stream from a plain ServerSocket into whole replies.
 * Both directions end in a checksum byte that is the low 8 bits of the sum of all bytes before it,
 * and carry a length byte after two header bytes.
 */
package cn.com.draletro.ledv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.draletro.ledv2.entity.CmdType;
import cn.com.draletro.ledv2.entity.ConnMsgType;
import cn.com.draletro.ledv2.entity.DataMessage;
import cn.com.draletro.ledv2.entity.LampState;
import cn.com.draletro.ledv2.entity.ModeNode;
import cn.com.draletro.ledv2.entity.PackageId;
import cn.com.draletro.ledv2.entity.ReplyErrorCode;
import cn.com.draletro.ledv2.entity.Request;
import cn.com.draletro.ledv2.entity.Response;
import cn.com.draletro.ledv2.net.ClientSocket;
import cn.com.draletro.ledv2.net.CmdBuilder;
import cn.com.draletro.ledv2.net.CmdParser;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	/**
	 * Sets id bytes, an int value and a new LampState on every request, whatever its command type,
	 * so one helper builds all of them.
	 */
	private static Request request(CmdType type, byte[] id, int intVal) {
		Request r = new Request();
		r.setCmdType(type);
		r.setByteArray(id);
		r.setIntVal(intVal);
		r.setLampState(new LampState());
		return r;
	}

	/**
	 * Appends the checksum, the sum of the given bytes cut to its low 8 bits by the cast. For 'e',
	 * 'C', 2, 0x1A, 42: 101 + 67 + 2 + 26 + 42 = 238, so the last byte is 0xEE.
	 */
	private static byte[] reply(int... bytes) {
		byte[] r = new byte[bytes.length + 1];
		int sum = 0;
		for (int i = 0; i < bytes.length; i++) {
			r[i] = (byte) bytes[i];
			// Masking with 0xFF counts bytes above 127 as unsigned, matching how the frame checks
			// add them.
			sum += bytes[i] & 0xFF;
		}
		r[bytes.length] = (byte) sum;
		return r;
	}

	@Test
	public void everyBuiltFrameCarriesItsLengthCommandAndChecksum() {
		List<Request> requests = new ArrayList<Request>();
		for (CmdType type : new CmdType[] { CmdType.SyncTime, CmdType.QueryState, CmdType.SetState, CmdType.OnOff,
				CmdType.PreviewMode, CmdType.PreViewCurve, CmdType.StopPreview, CmdType.AttachSub, CmdType.QueryGroup,
				CmdType.SetGroup, CmdType.CheckReady, CmdType.RecvDataFromLED, CmdType.ValidateData }) {
			requests.add(request(type, PackageId.Growing2, 42));
		}
		// SendDataToLED frames are built from a ModeNode, one for each of three ids, and must pass
		// the same checks.
		for (byte[] id : new byte[][] { PackageId.Growing2, PackageId.TempCurve, PackageId.Instant1 }) {
			ModeNode node = new ModeNode();
			node.setID(id);
			Request r = request(CmdType.SendDataToLED, null, 0);
			r.setModeNode(node);
			requests.add(r);
		}
		for (Request r : requests) {
			byte[] frame = CmdBuilder.Build(r);
			String name = r.getCmdType().name();
			assertEquals(name, 0x34, frame[0]);
			assertEquals(name, 0x56, frame[1]);
			// frame.length - 4 leaves out the two header bytes, the length byte and the checksum,
			// so the length counts the command byte and its payload.
			assertEquals(name, frame.length - 4, frame[2] & 0xFF);
			// Parsing the command byte must give back the same CmdType, so builder and parser
			// agree on every code.
			assertEquals(name, r.getCmdType(), CmdType.Parse(frame[3] & 0xFF));
			int sum = 0;
			for (int i = 0; i < frame.length - 1; i++) {
				sum += frame[i] & 0xFF;
			}
			assertEquals(name, (byte) sum, frame[frame.length - 1]);
		}
	}

	@Test
	public void parserChecksHeaderLengthChecksumAndTheLampsAnswer() {
		// Replies open with 'e', 'C'; length 2 covers the command byte 0x1A and one data byte,
		// read back as the group number.
		Response group = CmdParser.Parse(reply('e', 'C', 2, 0x1A, 42));
		assertEquals(CmdType.QueryGroup, group.getCmdType());
		assertEquals(ReplyErrorCode.OK, group.getReplyCode());
		assertEquals(42, group.getGroupNum());

		byte[] badSum = reply('e', 'C', 2, 0x1A, 42);
		// Raising the checksum byte alone gives ValidateCodeError; the next lines each break one
		// other thing: header, length, or too few bytes.
		badSum[5]++;
		assertEquals(ReplyErrorCode.ValidateCodeError, CmdParser.Parse(badSum).getReplyCode());
		assertEquals(ReplyErrorCode.HeaderError, CmdParser.Parse(reply('E', 'C', 2, 0x1A, 42)).getReplyCode());
		assertEquals(ReplyErrorCode.DataLengthError, CmdParser.Parse(reply('e', 'C', 3, 0x1A, 42)).getReplyCode());
		assertEquals(ReplyErrorCode.NotEnoughData, CmdParser.Parse(new byte[] { 'e', 'C', 1, 0x1C }).getReplyCode());
		// Well-framed replies whose content is an error must come back as their own codes: 0x1B
		// with 0 as LogicError, 0xFD with 0, 9 as IDFormatError.
		assertEquals(ReplyErrorCode.LogicError, CmdParser.Parse(reply('e', 'C', 2, 0x1B, 0)).getReplyCode());
		assertEquals(ReplyErrorCode.IDFormatError, CmdParser.Parse(reply('e', 'C', 3, 0xFD, 0, 9)).getReplyCode());
	}

	@Test
	public void socketCutsRepliesSplitOrJoinedAcrossReads() throws Exception {
		// Two valid replies; the first is sent split after 3 bytes and its tail goes out in one
		// write together with the second.
		byte[] ready = reply('e', 'C', 2, 0x1C, 0x55);
		byte[] group = reply('e', 'C', 2, 0x1A, 7);
		List<byte[]> frames = new ArrayList<byte[]>();
		// ClientSocket posts DataMessage objects to this main-looper handler; only Data messages
		// carry a whole reply and get collected.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				DataMessage data = (DataMessage) msg.obj;
				if (data.getMsgType() == ConnMsgType.Data) {
					frames.add(data.getByteArray());
				}
			}
		};
		// Port 0 takes a free port on loopback; one pending connection is all the test needs.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The client reads on its own thread and connects to the server's port.
			new Thread(new ClientSocket("127.0.0.1", server.getLocalPort(), handler)).start();
			try (Socket lamp = server.accept()) {
				OutputStream out = lamp.getOutputStream();
				out.write(ready, 0, 3);
				out.flush();
				// The pause makes the first 3 bytes arrive as a read of their own, so the socket
				// must keep them until the rest arrives.
				Thread.sleep(100);
				byte[] rest = new byte[ready.length - 3 + group.length];
				System.arraycopy(ready, 3, rest, 0, ready.length - 3);
				System.arraycopy(group, 0, rest, ready.length - 3, group.length);
				out.write(rest);
				out.flush();
				// waitFor idles the main looper so the handler runs; exactly two frames means the
				// split reply was joined and the joined pair cut apart.
				assertTrue(LampTestSupport.waitFor(() -> frames.size() == 2));
			}
		}
		assertArrayEquals(ready, frames.get(0));
		assertArrayEquals(group, frames.get(1));
	}
}
