/*
 * Callbacks through which ConnectManager delivers parsed responses and connection state changes.
 */
package cn.com.draletro.ledv2.common;

import cn.com.draletro.ledv2.entity.ConnState;
import cn.com.draletro.ledv2.entity.Response;

public interface IDataListener {
	
	void OnReceive(Response response);
	
	void OnConnectStateChanged(ConnState connState);
	
}
