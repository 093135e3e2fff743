/*
 * Owns the single socket link to the LED controller: it sends commands and passes incoming events
 * on to registered listeners. Connect runs a ClientSocket on its own thread, and that thread
 * reports back through recvHandler. A Connected event starts a CheckReady poll that stops once the
 * LED answers OK or the link drops. Check lets a send through only when the socket is enabled and
 * the ready flag is set. Data responses go to the high list whenever it has members and to the
 * normal list otherwise. Connection changes go only to the normal list.
 */
package cn.com.draletro.ledv2.common;

import android.os.Handler;
import android.os.Message;

import cn.com.draletro.ledv2.entity.CmdType;
import cn.com.draletro.ledv2.entity.ConnMsgType;
import cn.com.draletro.ledv2.entity.ConnState;
import cn.com.draletro.ledv2.entity.DataMessage;
import cn.com.draletro.ledv2.entity.Request;
import cn.com.draletro.ledv2.entity.Response;
import cn.com.draletro.ledv2.global.ConfigString;
import cn.com.draletro.ledv2.net.ClientSocket;
import cn.com.draletro.ledv2.net.CmdBuilder;
import cn.com.draletro.ledv2.net.CmdParser;
import cn.com.draletro.ledv2.util.Logger;
import cn.com.draletro.ledv2.util.MessageUtil;
import cn.com.draletro.ledv2.util.TimerHelper;
import cn.com.draletro.ledv2.util.TimerProcessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectManager {

	/**
	 * Created lazily inside getInstance under the class lock, so every caller shares one socket
	 * and one pair of listener lists.
	 */
	private static ConnectManager inst;
	
	ClientSocket clientSocket = null;
	
	private Logger logger = Logger.getLogger(ConnectManager.class);

	/**
	 * CopyOnWriteArrayList lets recvHandler iterate while other code registers or unregisters,
	 * without a ConcurrentModificationException.
	 */
	List<IDataListener> dataListenerList = new CopyOnWriteArrayList<IDataListener>();
	
	/**
	 * While non-empty, this list takes every data response in place of dataListenerList; it is
	 * never told of connection state changes.
	 */
	List<IDataListener> dataListenerList_High = new CopyOnWriteArrayList<IDataListener>();
	
	private ConnectManager(){
	}
	
	public static ConnectManager getInstance() {
		synchronized (ConnectManager.class) {
			if(inst == null){
				inst = new ConnectManager();
			}
			return inst;
		}
	}
	
	/**
	 * Null and duplicate listeners are ignored, so registering twice still gives one callback per
	 * event.
	 */
	public void Register(IDataListener listener){
		if(listener != null && !dataListenerList.contains(listener)){
			dataListenerList.add(listener);
		}
	}
	
	public void RegisterHigh(IDataListener listener){
		if(listener != null && !dataListenerList_High.contains(listener)){
			dataListenerList_High.add(listener);
		}		
	}
	
	/**
	 * Removes the listener from both lists, whichever one it was registered in.
	 */
	public void UnRegister(IDataListener listener){
		if(listener != null){
			
			if(dataListenerList.contains(listener))
			{
				dataListenerList.remove(listener);
			}
			
			if(dataListenerList_High.contains(listener))
			{
				dataListenerList_High.remove(listener);
			}
		}		
	}
	
	/**
	 * True only when connected and the LED has reported ready; with showTips the toast names the
	 * first check that failed.
	 */
	public boolean Check(boolean showTips)
	{
		boolean result = false;
		if(!IsConnected())
		{
			if(showTips)
			{
			   MessageUtil.showToast(ConfigString.P_CONN_LED); 
			}
		}
		else if(!IsLedReady())
		{
			if(showTips)
			{
			   MessageUtil.showToast(ConfigString.LED_NOT_READY);
			}
		}
		else
		{
			result = true;
		}
		
		return result;
	}
	
	public boolean IsConnected() {
		// False before the first Connect, and after the socket reports itself disabled.
		return clientSocket != null && clientSocket.IsEnable();
	}
	
	/**
	 * Set from the result of each CheckReady response and cleared on any connection state other
	 * than Connected.
	 */
	private boolean bLedReady = false;
	
	public boolean IsLedReady()
	{
		return bLedReady;
	}
	
	/**
	 * Synchronized so two concurrent calls cannot both start a socket; a call while already
	 * connected does nothing, even with a different ip or port.
	 */
	public synchronized void Connect(String ip, int port) {
		if (!IsConnected()) {
			clientSocket = new ClientSocket(ip, port, recvHandler);
			Thread socketThread = new Thread(clientSocket);
			socketThread.start();
		}
	}
	
	/**
	 * Dropped without notice when not connected; CmdBuilder turns the request into the byte frame
	 * that is handed over.
	 */
	public void SendToLed(Request request) {
		if (IsConnected()) {		
			Message msg = new Message();
			byte[] cmd = CmdBuilder.Build(request);
			msg.obj = cmd;
			clientSocket.Send(msg);
		}
	}
	
	/**
	 * Sends already-built bytes unchanged, under the same connected-only rule.
	 */
	public void SendToLed(byte[] cmd) {
		if (IsConnected()) {		
			Message msg = new Message();
			msg.obj = cmd;
			clientSocket.Send(msg);
		}
	}	

	private Handler recvHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {

			
			// Every message from ClientSocket is expected to carry a DataMessage in obj.
			DataMessage dataMsg = (DataMessage) msg.obj;

			switch (dataMsg.getMsgType()) {
			case Conn:
				ConnState connState = dataMsg.getConnState();
				
				if(connState == ConnState.Connected)
				{		
					// The readiness poll starts before listeners hear of the connection, so a
					// CheckReady may already be queued when they react.
					StartCheckLed();
				}
				else
				{
					bLedReady = false;
					StopCheckLed();
				}

				for (IDataListener listner : dataListenerList) {
					listner.OnConnectStateChanged(connState);
				}
				break;
			case Data:
				// rsp can be null if parsing fails, and it is still passed to OnReceive, so
				// listeners must accept null.
				Response rsp = CmdParser.Parse(dataMsg.getByteArray());
				
				if(rsp != null && rsp.getCmdType() == CmdType.CheckReady){
					
					bLedReady = rsp.IsOK();
					
					if(bLedReady)
					{
						StopCheckLed();
					}
				}
				
				// With one high listener registered, a response reaches only that listener; once
				// it unregisters, normal listeners receive responses again.
				if(!dataListenerList_High.isEmpty())
				{
					for (IDataListener dataListner : dataListenerList_High) {
						dataListner.OnReceive(rsp);
					}
				}					
				else
				{
					for (IDataListener dataListner : dataListenerList) {
						dataListner.OnReceive(rsp);
					}
				}
				break;
			case Log:
				logger.d(dataMsg.getText());
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Non-null only while polling; StopCheckLed nulls it, so the next StartCheckLed builds a fresh
	 * timer.
	 */
	TimerHelper checkLedTimer = null;
	
	/**
	 * 10,000 ms between readiness checks.
	 */
	final int checkInterval = 1000 * 10;
	
	private void StartCheckLed()
	{		
		if(checkLedTimer == null)
		{
			// TimerHelper is given 1000 and checkInterval; each tick sends a CheckReady request.
			checkLedTimer = new TimerHelper(1000, checkInterval, new TimerProcessor() {

				@Override
				public void process() {
					checkLedReady();
				}

			});			
		}
		// Also called when a timer already exists, for example on a repeated Connected message.
		checkLedTimer.startTimer();			
	}
	
	private void StopCheckLed()
	{
		if(checkLedTimer != null)
		{
			checkLedTimer.stopTimer();
			checkLedTimer = null;
		}
	}
	

	/**
	 * 向LED发送就绪检查命令
	 */
	private void checkLedReady() {		
		Request req = new Request();
		req.setCmdType(CmdType.CheckReady);		
		// Uses SendToLed rather than Check, because Check would refuse while the LED is not yet
		// ready.
		SendToLed(req);
	}
	
}
