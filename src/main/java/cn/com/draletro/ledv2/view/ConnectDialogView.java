/*
 * Checks the entered port, then the IP, saves valid values and hands them to ConnectManager. While
 * connecting, the button shows its plain in-progress text. A Connected result marks the button
 * complete and closes the dialog through UIHelper. Failures show the button's error state and a
 * toast, and leave the dialog open for another try. Results arrive only while the view is
 * attached, because it registers with ConnectManager in onAttachedToWindow and unregisters on
 * detach.
 */
package cn.com.draletro.ledv2.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.draletro.ledv2.R;
import cn.com.draletro.ledv2.common.ConnectManager;
import cn.com.draletro.ledv2.common.ContextUtil;
import cn.com.draletro.ledv2.common.IDataListener;
import cn.com.draletro.ledv2.entity.ConnState;
import cn.com.draletro.ledv2.entity.Response;
import cn.com.draletro.ledv2.global.ConfigString;
import cn.com.draletro.ledv2.global.UIHelper;
import cn.com.draletro.ledv2.net.NetworkHelper;
import cn.com.draletro.ledv2.thirdparty.control.circlebutton.CircularProgressButton;
import cn.com.draletro.ledv2.util.MessageUtil;

/**
 * Dialog body for connecting to the lamp: shows the Wi-Fi name and the lamp's IP and port, saved
 * in LedPreference; listens for the connection state while attached to a window.
 */
public class ConnectDialogView extends LinearLayout implements IDataListener {
	private EditText tbIP;
	private EditText tbPort;
	private CircularProgressButton btnConnect;

	public ConnectDialogView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.connect_dialog, this);
		TextView txtWifi = (TextView) findViewById(R.id.txt_wifi);
		tbIP = (EditText) findViewById(R.id.tbIP);
		tbPort = (EditText) findViewById(R.id.tvPort);
		btnConnect = (CircularProgressButton) findViewById(R.id.btnConnect);

		SharedPreferences sp = getPreferences();
		txtWifi.setText(NetworkHelper.GetWifiName());
		tbIP.setText(sp.getString("ip", "192.168.16.254"));
		tbPort.setText(String.valueOf(sp.getInt("port", 8080)));

		btnConnect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Connect();
			}
		});
	}

	/**
	 * The file name and the keys "ip" and "port" are read in the constructor and written in
	 * Connect, so these must change together.
	 */
	private SharedPreferences getPreferences() {
		return ContextUtil.getInstance().getSharedPreferences("LedPreference", Context.MODE_PRIVATE);
	}

	/**
	 * Saves the IP and port and connects; a port that is not 1-65535 or an empty IP only shows
	 * its toast.
	 */
	private void Connect() {
		int port;
		try {
			// Trimmed first, so " 8080 " parses. Text that is not a number becomes -1 and fails
			// the range check.
			port = Integer.parseInt(tbPort.getText().toString().trim());
		} catch (NumberFormatException e) {
			port = -1;
		}
		String ip = tbIP.getText().toString().trim();
		// The port is checked before the IP, so when both are wrong only the port toast shows.
		if (port < 1 || port > 65535) {
			MessageUtil.showToast(ConfigString.PLEASE_INPUT_RIGHT_PORT);
		} else if (ip.isEmpty()) {
			MessageUtil.showToast(ConfigString.CONN_ARGS_ERROR);
		} else {
			// Only values that pass both checks are saved, so bad input leaves the stored ones
			// unchanged; commit writes synchronously.
			getPreferences().edit().putString("ip", ip).putInt("port", port).commit();
			// In indeterminate mode, any value from 1 to 99 shows the plain in-progress text; 50
			// is one such value.
			btnConnect.setIndeterminateProgressMode(true);
			btnConnect.setProgress(50);
			ConnectManager.getInstance().Connect(ip, port);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		ConnectManager.getInstance().Register(this);
		// A dialog opened while already connected shows complete at once, without waiting for a
		// state event.
		if (ConnectManager.getInstance().IsConnected()) {
			btnConnect.Complete();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering stops state callbacks from reaching a view that is no longer in a window.
		ConnectManager.getInstance().UnRegister(this);
	}

	@Override
	public void OnConnectStateChanged(ConnState connState) {
		switch (connState) {
		case Connected:
			btnConnect.Complete();
			MessageUtil.showToast(ConfigString.CONN_LED_SUCC);
			UIHelper.getInstance().closeConnectDialog();
			break;
		case NoWifi:
			btnConnect.Error();
			MessageUtil.showToast(ConfigString.WITHOUT_CONN_WIFI);
			break;
		case DisConnected:
			btnConnect.Error();
			MessageUtil.showToast(ConfigString.WITHOUT_LED);
			break;
		case ParamError:
			btnConnect.Error();
			MessageUtil.showToast(ConfigString.CONN_ARGS_ERROR);
			break;
		}
	}

	/**
	 * Replies are not used by this view.
	 */
	@Override
	public void OnReceive(Response response) {
	}
}
