/*
 * Static helpers that each build one LED Request and send it through ConnectManager after Check
 * confirms the link is connected and the LED is ready. The preview, state and query helpers show a
 * toast when that check fails, while QueryGroup and SetGroup fail silently. Only Preview reports
 * whether it sent anything.
 */
package cn.com.draletro.ledv2.common;

import cn.com.draletro.ledv2.entity.CmdType;
import cn.com.draletro.ledv2.entity.LampState;
import cn.com.draletro.ledv2.entity.Request;

public class LedProxy {
	public static boolean Preview(int[] point, boolean showTips) {
		boolean result = false;
		// point holds five levels in the order white, blue, purple, red, green; null or any other
		// length returns false without sending.
		if(point != null && point.length == 5){

            if(ConnectManager.getInstance().Check(showTips)){
                Request req = new Request();
                req.setCmdType(CmdType.PreviewMode);
                LampState ls = new LampState();
                // The byte cast keeps only the low 8 bits, so 300 becomes 44.
                ls.White = (byte)point[0];
                ls.Red = (byte)point[3];
                ls.Green= (byte)point[4];
                ls.Blue = (byte)point[1];
                ls.Purple = (byte)point[2];
                req.setLampState(ls);
                
                ConnectManager.getInstance().SendToLed(req);
                // True means the request was handed to SendToLed, not that the LED acknowledged
                // it.
                result = true;
            }				
		}
		return result;
	}
	
	public static void StopPreview() {
		if(ConnectManager.getInstance().Check(true)){
			Request request = new Request();
			request.setCmdType(CmdType.StopPreview);
			ConnectManager.getInstance().SendToLed(request);
		}
	}

	public static void PreviewCurve() {
		if(ConnectManager.getInstance().Check(true)) {
			Request request = new Request();
			// The curve preview always carries the integer value 0.
			request.setIntVal(0);
			request.setCmdType(CmdType.PreViewCurve);
			ConnectManager.getInstance().SendToLed(request);
		}
	}
	
	public static void SetState(byte growPhase, byte modeIndex) {
		if(ConnectManager.getInstance().Check(true)) {
			Request request = new Request();
			LampState ls = new LampState();
			// The lamp is always switched on along with the new phase and mode.
			ls.On = true;
			ls.growPhase = growPhase;
			ls.Mode = modeIndex;
			request.setLampState(ls);
			request.setCmdType(CmdType.SetState);
			ConnectManager.getInstance().SendToLed(request);
		}
	}
	
	public static void QueryState() {
		if(ConnectManager.getInstance().Check(true)){
			Request request = new Request();
			request.setCmdType(CmdType.QueryState);
			ConnectManager.getInstance().SendToLed(request);
		}
	}
	
	public static void QueryGroup() {
		if(ConnectManager.getInstance().Check(false)){
			Request req = new Request();
			req.setCmdType(CmdType.QueryGroup);
			ConnectManager.getInstance().SendToLed(req);
		}			
	}	
	

	public static void SetGroup(int groupNum) {
		if(ConnectManager.getInstance().Check(false)){
			Request req = new Request();
			req.setIntVal(groupNum);
			req.setCmdType(CmdType.SetGroup);
			ConnectManager.getInstance().SendToLed(req);
		}			
	}		
	
}
