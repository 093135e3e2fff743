/*
 * Stand-in for the grow light's Wi-Fi controller (a device that cannot be had here): a small TCP
 * server on 127.0.0.1 that speaks the lamp's frame protocol and keeps the state it is sent.
 *
 * Frames in:  0x34 0x56 len cmd payload... sum
 * Frames out: 'e'  'C'  len cmd payload... sum
 * len is the frame size less 4; sum is the low byte of the sum of every byte before it.
 *
 * Run: java -cp target/classes led.LampServer [port]   (default 8080)
 */
package led;

import cn.com.draletro.ledv2.entity.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LampServer implements AutoCloseable {
	static final int SYNC_TIME = 0x01, QUERY_STATE = 0x03, SET_STATE = 0x04, ON_OFF = 0x06,
			PREVIEW_MODE = 0x07, PREVIEW_CURVE = 0x08, STOP_PREVIEW = 0x09, ATTACH_SUB = 0x10,
			QUERY_GROUP = 0x1A, SET_GROUP = 0x1B, CHECK_READY = 0x1C, SEND_DATA = 0xF0,
			RECV_DATA = 0xF1, VALIDATE_DATA = 0xF2, ID_FORMAT_ERROR = 0xFD, VALIDATE_SUM_FAILED = 0xFE;
	static final int OK = 0x55, FAIL = 0x00;
	static final int TEMP_CURVE = 0x0300;

	private final ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

	// the lamp's clock runs from 2015-01-01 00:00 until SyncTime sets it
	private long clockOffsetSeconds = LocalDateTime.now().until(LocalDateTime.of(2015, 1, 1, 0, 0), ChronoUnit.SECONDS);
	private boolean on = true;
	private int mode = 0;
	private int phase = 0;
	private int group = 1;
	/** Levels in wire order blue, white, purple, red, green while a preview runs, else null. */
	private byte[] previewLevels = null;
	private boolean previewingCurve = false;
	/** Curve bytes (wire order, 24 x 5, or 5 for an instant id) and their time, by package id. */
	private final Map<Integer, byte[]> curves = new HashMap<Integer, byte[]>();
	private final Map<Integer, Long> curveTimes = new HashMap<Integer, Long>();

	{
		// the built-in curves of ids {0,0} to {0,4}, at the time the app gives its fixed slots
		byte[][] builtIn = { Constants.CURVE_Clone1, Constants.CURVE_Seedling1, Constants.CURVE_Growing1,
				Constants.CURVE_Flowering1, Constants.CURVE_Fruiting1 };
		for (int id = 0; id < builtIn.length; id++) {
			byte[] wire = builtIn[id].clone();
			for (int hour = 0; hour < 24; hour++) {
				wire[hour * 5] = builtIn[id][hour * 5 + 1];
				wire[hour * 5 + 1] = builtIn[id][hour * 5];
			}
			curves.put(id, wire);
			curveTimes.put(id, 1420041600L);
		}
	}

	public LampServer(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Thread acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "lamp-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public static void main(String[] args) throws Exception {
		LampServer lamp = new LampServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("lamp listening on 127.0.0.1:" + lamp.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Stops listening and drops every link. */
	@Override
	public void close() throws IOException {
		server.close();
		for (Socket client : clients) {
			client.close();
		}
	}

	public synchronized LocalDateTime getClock() {
		return LocalDateTime.now().plusSeconds(clockOffsetSeconds);
	}

	public synchronized int getMode() {
		return mode;
	}

	public synchronized int getPhase() {
		return phase;
	}

	public synchronized int getGroup() {
		return group;
	}

	/** Preview levels as white, blue, purple, red, green, or null when no preview runs. */
	public synchronized int[] getPreviewLevels() {
		if (previewLevels == null) {
			return null;
		}
		byte[] p = previewLevels;
		return new int[] { p[1], p[0], p[2], p[3], p[4] };
	}

	public synchronized boolean isPreviewingCurve() {
		return previewingCurve;
	}

	/** The curve held for an id as [channel][hour] (white, blue, purple, red, green), or null. */
	public synchronized int[][] getCurve(int id1, int id2) {
		byte[] data = curves.get(id1 << 8 | id2);
		if (data == null || data.length < 120) {
			return null;
		}
		int[][] levels = new int[5][24];
		for (int hour = 0; hour < 24; hour++) {
			levels[0][hour] = data[hour * 5 + 1];
			levels[1][hour] = data[hour * 5];
			levels[2][hour] = data[hour * 5 + 2];
			levels[3][hour] = data[hour * 5 + 3];
			levels[4][hour] = data[hour * 5 + 4];
		}
		return levels;
	}

	public synchronized Long getCurveTime(int id1, int id2) {
		return curveTimes.get(id1 << 8 | id2);
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			final Socket client;
			try {
				client = server.accept();
			} catch (IOException e) {
				return;
			}
			clients.add(client);
			Thread reader = new Thread(new Runnable() {
				@Override
				public void run() {
					serve(client);
				}
			}, "lamp-client");
			reader.setDaemon(true);
			reader.start();
		}
	}

	private void serve(Socket client) {
		try {
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			byte[] buffer = new byte[0];
			byte[] chunk = new byte[512];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer = Arrays.copyOf(buffer, buffer.length + n);
				System.arraycopy(chunk, 0, buffer, buffer.length - n, n);
				while (true) {
					// skip bytes until a frame header
					int start = 0;
					while (start < buffer.length && (buffer[start] != 0x34
							|| (start + 1 < buffer.length && buffer[start + 1] != 0x56))) {
						start++;
					}
					buffer = Arrays.copyOfRange(buffer, start, buffer.length);
					if (buffer.length < 4 || buffer.length < (buffer[2] & 0xFF) + 4) {
						break;
					}
					int size = (buffer[2] & 0xFF) + 4;
					byte[] reply = handle(Arrays.copyOf(buffer, size));
					buffer = Arrays.copyOfRange(buffer, size, buffer.length);
					if (reply != null) {
						out.write(reply);
						out.flush();
					}
				}
			}
		} catch (IOException e) {
			// the link is gone
		} finally {
			clients.remove(client);
			try {
				client.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** Acts on one whole frame and returns the reply, or null for a command it does not know. */
	synchronized byte[] handle(byte[] f) {
		int cmd = f[3] & 0xFF;
		System.out.println(String.format("lamp: got cmd 0x%02X %s", cmd, hex(f)));
		if (sum(f, f.length - 1) != f[f.length - 1]) {
			return reply(VALIDATE_SUM_FAILED);
		}
		switch (cmd) {
		case SYNC_TIME: {
			LocalDateTime t = LocalDateTime.of((f[4] & 0xFF) << 8 | (f[5] & 0xFF), f[6], f[7], f[8], f[9]);
			clockOffsetSeconds = LocalDateTime.now().until(t, ChronoUnit.SECONDS);
			return reply(cmd, OK);
		}
		case QUERY_STATE: {
			LocalDateTime t = getClock();
			byte[] p = previewLevels == null ? new byte[5] : previewLevels;
			return reply(cmd, t.getYear() >> 8, t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(),
					t.getMinute(), on ? 1 : 0, mode, phase, p[0], p[1], p[2], p[3], p[4], 0, on ? 100 : 0);
		}
		case SET_STATE:
			on = f[4] != 0;
			mode = f[5];
			phase = f[6];
			return reply(cmd, OK);
		case ON_OFF:
			on = f[4] != 0;
			return reply(cmd, OK);
		case PREVIEW_MODE:
			previewLevels = Arrays.copyOfRange(f, 4, 9);
			return reply(cmd, OK);
		case PREVIEW_CURVE:
			previewingCurve = curves.containsKey(TEMP_CURVE);
			return reply(cmd, previewingCurve ? OK : FAIL);
		case STOP_PREVIEW:
			previewLevels = null;
			previewingCurve = false;
			return reply(cmd, OK);
		case ATTACH_SUB:
		case CHECK_READY:
			return reply(cmd, OK);
		case QUERY_GROUP:
			return reply(cmd, group);
		case SET_GROUP:
			group = f[4] & 0xFF;
			return reply(cmd, OK);
		case SEND_DATA: {
			int id = (f[4] & 0xFF) << 8 | (f[5] & 0xFF);
			int dataLen = f[6] & 0xFF;
			boolean timed = id != TEMP_CURVE;
			curves.put(id, Arrays.copyOfRange(f, 7, 7 + dataLen - (timed ? 4 : 0)));
			if (timed) {
				int t = 7 + dataLen - 4;
				curveTimes.put(id, (f[t] & 0xFFL) << 24 | (f[t + 1] & 0xFFL) << 16 | (f[t + 2] & 0xFFL) << 8 | (f[t + 3] & 0xFFL));
			}
			return reply(cmd, f[4], f[5], OK);
		}
		case RECV_DATA:
		case VALIDATE_DATA: {
			int id = (f[4] & 0xFF) << 8 | (f[5] & 0xFF);
			if (!curves.containsKey(id) || !curveTimes.containsKey(id)) {
				return reply(ID_FORMAT_ERROR, f[4], f[5]);
			}
			long time = curveTimes.get(id);
			int[] t = { (int) (time >> 24), (int) (time >> 16), (int) (time >> 8), (int) time };
			if (cmd == VALIDATE_DATA) {
				return reply(cmd, f[4], f[5], t[0], t[1], t[2], t[3]);
			}
			byte[] data = curves.get(id);
			int[] payload = new int[3 + data.length + 4];
			payload[0] = f[4];
			payload[1] = f[5];
			payload[2] = OK;
			for (int i = 0; i < data.length; i++) {
				payload[3 + i] = data[i];
			}
			System.arraycopy(t, 0, payload, 3 + data.length, 4);
			return reply(cmd, payload);
		}
		default:
			return null;
		}
	}

	private static byte[] reply(int cmd, int... payload) {
		byte[] r = new byte[payload.length + 5];
		r[0] = 'e';
		r[1] = 'C';
		r[2] = (byte) (r.length - 4);
		r[3] = (byte) cmd;
		for (int i = 0; i < payload.length; i++) {
			r[4 + i] = (byte) payload[i];
		}
		r[r.length - 1] = sum(r, r.length - 1);
		return r;
	}

	private static byte sum(byte[] data, int count) {
		int s = 0;
		for (int i = 0; i < count; i++) {
			s += data[i] & 0xFF;
		}
		return (byte) s;
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X ", b & 0xFF));
		}
		return sb.toString().trim();
	}
}
