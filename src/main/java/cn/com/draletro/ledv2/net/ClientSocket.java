/*
 * Connects to the lamp over TCP on whatever thread runs it, then reads until the stream ends. It
 * cuts the byte stream into frames using the length byte at index 2. Writes go through a
 * single-thread executor, so they keep their order and never block the caller. Send uses the
 * output stream that run sets only after a successful connect. Everything meant for the UI goes to
 * the handler as a DataMessage with what=0.
 */
package cn.com.draletro.ledv2.net;

import android.os.Handler;
import android.os.Message;

import cn.com.draletro.ledv2.entity.ConnState;
import cn.com.draletro.ledv2.entity.DataMessage;
import cn.com.draletro.ledv2.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The TCP link to the lamp. run() connects and then reads on its own thread; every connection
 * state, log text and complete reply frame goes to the handler as a DataMessage.
 */
public class ClientSocket implements Runnable {
	/**
	 * Milliseconds connect() waits; a timeout arrives as an IOException and is reported as
	 * DisConnected.
	 */
	private static final int CONNECT_TIMEOUT = 5000;

	private final String ip;
	private final int port;
	private final Handler handler;
	/**
	 * A single thread, so writes leave in the order Send queued them; close shuts it down.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private Socket socket;
	private OutputStream out;
	/**
	 * Volatile because the reader and sender threads write it while other threads read it through
	 * IsEnable.
	 */
	private volatile boolean enable = false;

	public ClientSocket(String ip, int port, Handler handler) {
		this.ip = ip;
		this.port = port;
		this.handler = handler;
	}

	public boolean IsEnable() {
		return enable;
	}

	@Override
	public void run() {
		InputStream in;
		try {
			log("connect " + ip + ":" + port);
			socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			in = socket.getInputStream();
			out = socket.getOutputStream();
		} catch (IllegalArgumentException e) {
			log("bad address " + ip + ":" + port);
			report(ConnState.ParamError);
			return;
		} catch (NoRouteToHostException e) {
			log(e.toString());
			report(ConnState.NoWifi);
			return;
		} catch (IOException e) {
			log(e.toString());
			report(ConnState.DisConnected);
			return;
		}
		// Set before Connected is posted, so a listener handling that message already sees
		// IsEnable true.
		enable = true;
		report(ConnState.Connected);

		// Holds bytes received but not yet cut into frames; each read appends n bytes to it.
		byte[] buffer = new byte[0];
		byte[] chunk = new byte[1024];
		try {
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer = concat(buffer, chunk, n);
				// cut every complete frame off the front of the buffer
				while (!CmdParser.needMoreData(buffer)) {
					// The byte at index 2 plus 4 gives the whole frame length; for example 0x05
					// makes a 9-byte frame, and the rest stays buffered.
					int frameLen = (buffer[2] & 0xFF) + 4;
					handler.obtainMessage(0, new DataMessage(Arrays.copyOf(buffer, frameLen))).sendToTarget();
					buffer = Arrays.copyOfRange(buffer, frameLen, buffer.length);
				}
			}
		} catch (IOException e) {
			log(e.toString());
		}
		// Reached both at end of stream and after a read error; either way the socket is closed
		// and DisConnected is reported.
		close();
		report(ConnState.DisConnected);
	}

	/**
	 * Writes msg.obj (a byte[]) on the sender thread, never on the caller's.
	 */
	public void Send(Message msg) {
		// msg.obj must be a byte[]; any other type throws ClassCastException on the caller's
		// thread.
		final byte[] data = (byte[]) msg.obj;
		if (data == null) {
			return;
		}
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					out.write(data);
					out.flush();
					log("send " + StringUtil.Bytes2HexString(data));
				} catch (IOException e) {
					log(e.toString());
					close();
				}
			}
		});
	}

	/**
	 * Can run on the reader thread or the sender thread. It clears enable, stops the executor
	 * taking new writes and closes the socket.
	 */
	private void close() {
		enable = false;
		sender.shutdown();
		try {
			socket.close();
		} catch (IOException e) {
			log(e.toString());
		}
	}

	private void report(ConnState state) {
		handler.obtainMessage(0, new DataMessage(state)).sendToTarget();
	}

	private void log(String text) {
		handler.obtainMessage(0, new DataMessage(text)).sendToTarget();
	}

	/**
	 * Appends only the first tailLen bytes of tail. For example, a 3-byte head and tailLen 5 give
	 * 8 bytes.
	 */
	private static byte[] concat(byte[] head, byte[] tail, int tailLen) {
		byte[] ret = Arrays.copyOf(head, head.length + tailLen);
		System.arraycopy(tail, 0, ret, head.length, tailLen);
		return ret;
	}
}
