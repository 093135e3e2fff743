/*
 * Provides a test screen for the LED protocol: the user types an address and port to connect, then
 * picks one of a fixed list of prepared requests from a spinner and sends it. The activity
 * registers with ConnectManager as a data listener in onCreate and unregisters in onDestroy.
 * Between those calls, connection changes show as toasts, and each received response is appended
 * to the log as command type, reply code and hex payload. The request list is built once before
 * the spinner's adapter wraps it, and the spinner shows each entry by its name.
 */
package cn.com.draletro.ledv2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.draletro.ledv2.R;
import cn.com.draletro.ledv2.common.ConnectManager;
import cn.com.draletro.ledv2.common.IDataListener;
import cn.com.draletro.ledv2.entity.CmdType;
import cn.com.draletro.ledv2.entity.ConnState;
import cn.com.draletro.ledv2.entity.GrowPhase;
import cn.com.draletro.ledv2.entity.LampChannel;
import cn.com.draletro.ledv2.entity.LampState;
import cn.com.draletro.ledv2.entity.ModeNode;
import cn.com.draletro.ledv2.entity.PackageId;
import cn.com.draletro.ledv2.entity.Request;
import cn.com.draletro.ledv2.entity.Response;
import cn.com.draletro.ledv2.util.StringUtil;

import java.util.ArrayList;
import java.util.Random;

public class ProtocolActivity extends Activity implements IDataListener {
    EditText tbIPAddress;
    EditText tbPort;
    Button btnConnect;
    Button btnSend;
    EditText tbSend;
    TextView txtLog;
    Button btnClearLog;
    Spinner spinnerCmd;

    String buffer = "";

    ArrayAdapter<CmdEntity> adapter;

    ArrayList<CmdEntity> cmdList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_protocol);

        tbIPAddress = (EditText) findViewById(R.id.tbIP);
        tbPort = (EditText) findViewById(R.id.tbPort);

        btnConnect = (Button) findViewById(R.id.button1);
        btnSend = (Button) findViewById(R.id.button2);
        tbSend = (EditText) findViewById(R.id.tbSend);
        txtLog = (TextView) findViewById(R.id.txtLog);

        btnClearLog = (Button) findViewById(R.id.dummy_button);

        spinnerCmd = (Spinner) findViewById(R.id.spinner1);
        
        // Paired with UnRegister in onDestroy, so the activity receives callbacks only while it
        // exists.
        ConnectManager.getInstance().Register(this);

        // Must run before the adapter is created, since the adapter is handed cmdList.
        BuildAllCmd();

        adapter = new ArrayAdapter<CmdEntity>(this,
                android.R.layout.simple_spinner_item, cmdList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCmd.setAdapter(adapter);

        spinnerCmd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clears the send box when the spinner loses its selection.
                tbSend.setText("");
                parent.setVisibility(View.VISIBLE);
            }
        });

        spinnerCmd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the spinner's normal handling.
                return false;
            }
        });

        spinnerCmd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int port;
                try {
                    // An empty or non-numeric port ends the click here without connecting or any
                    // message.
                    port = Integer.parseInt(tbPort.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }

                String ip = tbIPAddress.getText().toString();
                
                ConnectManager.getInstance().Connect(ip, port);
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the request object prepared when the list was built, so repeated sends of
                // one entry carry the same contents.
                CmdEntity cmd = (CmdEntity) spinnerCmd.getSelectedItem();
                ConnectManager.getInstance().SendToLed(cmd.Request);
            }
        });

        btnClearLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtLog.setText("");
            }
        });



    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectManager.getInstance().UnRegister(this);
    }

    @Override
    public void OnConnectStateChanged(ConnState connState) {
        String str = null;
        // Maps each connection state to a message shown in a long toast.
        switch (connState) {
        case NoWifi:
            str = "没有连接WIFI";
            break;
        case DisConnected:
            str = "没有连接LED,WIFI正常";
            break;
        case Connected:
            str = "连接LED成功";
            break;
        }
        Toast.makeText(getBaseContext(), "连接提示: " + str, Toast.LENGTH_LONG).show();
    }

    @Override
    public void OnReceive(Response response) {
        if (response != null) {
            // A response without a payload logs the text NULL instead of hex.
            String s = response.getByteArray() == null ? "NULL" : StringUtil.Bytes2HexString(response.getByteArray());
            txtLog.append("命令类型：" + response.getCmdType().toString() + " " + response.getReplyCode().toString() + "\n Data:" + s + "\n");
            
            LampState ls = response.getLampState();
            // Lamp date fields are logged only for state query replies that carry a lamp state.
            if(response.getCmdType() == CmdType.QueryState && ls != null)
            {
                txtLog.append(String.format("date:%d %d %d %d \n", ls.Year, ls.Month,ls.Day,ls.Minute));
            }
        }
    }

    private void BuildAllCmd() {
        // Twelve entries in a fixed order; both download entries use SendDataToLED and are told
        // apart by name in BuildCmd.
        cmdList = new ArrayList<CmdEntity>();
        cmdList.add(BuildCmd("检查就绪", CmdType.CheckReady));
        cmdList.add(BuildCmd("同步时间", CmdType.SyncTime));
        cmdList.add(BuildCmd("查询LED状态", CmdType.QueryState));
        cmdList.add(BuildCmd("设置LED状态(FLower1)", CmdType.SetState));
        cmdList.add(BuildCmd("预览曲线", CmdType.PreViewCurve));
        cmdList.add(BuildCmd("预览模式", CmdType.PreviewMode));
        cmdList.add(BuildCmd("停止预览", CmdType.StopPreview));
        cmdList.add(BuildCmd("开灯", CmdType.OnOff, true));
        cmdList.add(BuildCmd("关灯", CmdType.OnOff, false));
        cmdList.add(BuildCmd("下载曲线数据到单片机", CmdType.SendDataToLED));
        cmdList.add(BuildCmd("下载预览曲线数据到单片机", CmdType.SendDataToLED));
        cmdList.add(BuildCmd("上传曲线数据到平板端", CmdType.RecvDataFromLED));
    }

    /**
     * Overload for commands that carry only a flag, used by the two OnOff entries with true and
     * false.
     */
    private CmdEntity BuildCmd(String name, CmdType cmdType, boolean bVal) {
        Request req = new Request();
        req.setCmdType(cmdType);
        req.setBoolVal(bVal);
        return new CmdEntity(name, req);
    }
    
    private CmdEntity BuildCmd(String name, CmdType cmdType) {
        Request req = new Request();
        req.setCmdType(cmdType);
        // Each call seeds a new Random with 100, so every call draws the same sequence: the first
        // draw becomes White in the preview mode request and White of ledData[0] in both download
        // requests, which therefore carry identical channel values.
        Random random = new Random(100);
        // Each branch fills only the payload its command type needs; any other type sends just the
        // command type.
        if(cmdType == CmdType.SetState){
            LampState ls = new LampState();
            ls.On = true;
            // Fixed state: on, fruiting phase, mode 1.
            ls.growPhase = (byte) GrowPhase.Fruiting.toInt();
            ls.Mode = 1;
            req.setLampState(ls);
        }else if (cmdType == CmdType.PreviewMode) {
            LampState ls = new LampState();
            // nextInt(100) yields 0 to 99, which fits in a byte without wrapping.
            ls.White = (byte) random.nextInt(100);
            ls.Red = (byte) random.nextInt(100);
            ls.Green = (byte) random.nextInt(100);
            ls.Blue = (byte) random.nextInt(100);
            ls.Purple = (byte) random.nextInt(100);
            req.setLampState(ls);
        }
        else if (cmdType == CmdType.RecvDataFromLED) {
            // The package id is passed as the request's byte payload.
            req.setByteArray(PackageId.Flowering1);
        }
        else if (cmdType == CmdType.SendDataToLED) {
            ModeNode modeNode = new ModeNode();
            // The entry name picks the package id, since both download entries share one command
            // type.
            if(name.equals("下载预览曲线数据到单片机"))
            {
                modeNode.setID(PackageId.TempCurve);
            }
            else{
                modeNode.setID(PackageId.Flowering1);
            }
            // Twenty-four channel entries, each given five random levels drawn in the order white,
            // blue, purple, red, green.
            LampChannel[]ledData = new LampChannel[24];
            for(int i = 0; i < 24; i++){
                ledData[i] = new LampChannel();
                ledData[i].setWhite((byte) random.nextInt(100));
                ledData[i].setBlue((byte) random.nextInt(100));
                ledData[i].setPurple((byte) random.nextInt(100));
                ledData[i].setRed((byte) random.nextInt(100));
                ledData[i].setGreen((byte) random.nextInt(100));
            }
            modeNode.setLedData(ledData);
            req.setModeNode(modeNode);
        }
        return new CmdEntity(name, req);
    }

}
