/*
 * Shows a registration-code entry with a circular progress button that reflects the registration
 * state. When DataManager already reports status 1, the button is shown complete and the connect
 * dialog is closed, and no click listener or handler is set up. Otherwise a click runs Register. A
 * correct code stores a flag in SharedPreferences and closes the connect dialog. A wrong code puts
 * the button into its error state, and a one-shot one-second timer then returns it to normal
 * through timerHandler.
 */
package cn.com.draletro.ledv2.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.draletro.ledv2.R;
import cn.com.draletro.ledv2.common.ContextUtil;
import cn.com.draletro.ledv2.common.DataManager;
import cn.com.draletro.ledv2.global.ConfigString;
import cn.com.draletro.ledv2.global.UIHelper;
import cn.com.draletro.ledv2.thirdparty.control.circlebutton.CircularProgressButton;
import cn.com.draletro.ledv2.util.TimerHelper;
import cn.com.draletro.ledv2.util.TimerProcessor;

import java.util.Calendar;

public class RegisterDialogView extends LinearLayout {
	private EditText txtRegCode;
	private CircularProgressButton btnRegister;
	private TimerHelper connectStateTimer = null;
	/**
	 * Created only when the view starts unregistered. It handles message 0 by resetting the button
	 * to its normal state.
	 */
	private Handler timerHandler = null;

	public RegisterDialogView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.register_dialog, this);
		txtRegCode = (EditText) findViewById(R.id.txtRegCode);
		btnRegister = (CircularProgressButton)findViewById(R.id.btnRegister);
		init();
	}

	private void init() {
		if (DataManager.getInstance().getRegistrationStatus() == 1) {
			btnRegister.Complete();
			UIHelper.getInstance().closeConnectDialog();
		} else {
			btnRegister.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    if (Register()){
                        btnRegister.setIndeterminateProgressMode(true);
                        btnRegister.setProgress(50);
                    }
				}
			});
			// Handler() binds to the looper of the thread that builds this view, so the button
			// reset runs there and not on the timer's thread.
			timerHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0)
					{
						btnRegister.Normal();
					}
				}
			};
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The status is checked again on each attach, so a dialog reopened after registering shows
		// a masked code and a disabled field.
		if (DataManager.getInstance().getRegistrationStatus() == 1) {
			txtRegCode.setText("******");
			txtRegCode.setEnabled(false);

			btnRegister.Complete();
		} else {
			btnRegister.Normal();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Returns true only when the typed code matches the expected one; the button then switches to
	 * indeterminate progress. Empty or wrong input shows a toast and returns false.
	 */
	public boolean Register() {
		boolean result = false;
		Calendar cal = Calendar.getInstance();
		String inputregcode = txtRegCode.getText().toString();
		if (inputregcode.isEmpty()) {

			Toast.makeText(ContextUtil.getInstance(),
					ConfigString.REGISTER_EMPTY_INPUT,
					Toast.LENGTH_LONG).show();
		} else {
			// expected code depends on the current month
			String m_szDevIDShort = "LEDGROW"
					+ String.format("%02d", (cal.get(Calendar.MONTH) + 1) * 5);
			if (!inputregcode.equals(m_szDevIDShort)) {
				Toast.makeText(ContextUtil.getInstance(), ConfigString.REGISTER_ERROR,
						Toast.LENGTH_LONG).show();
                showErrorRegister();

			} else {
				SharedPreferences sp = ContextUtil.getInstance()
						.getSharedPreferences("LedRegister",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("reg", 1);
				// commit writes synchronously, so the flag is stored before the dialog closes.
				editor.commit();
				btnRegister.Complete();
				Toast.makeText(ContextUtil.getInstance(),
						ConfigString.REGISTER_SUCCESS, Toast.LENGTH_LONG)
						.show();
				UIHelper.getInstance().closeConnectDialog();
				result = true;
			}
		}
		return result;
	}

    private void showErrorRegister() {
        btnRegister.Error();
        // The callback stops the timer and nulls it after its first run, so the button reset
        // happens once for each failed attempt.
        connectStateTimer=new TimerHelper(1000L, new TimerProcessor() {

            @Override
            public void process() {
                timerHandler.sendEmptyMessage(0);
                if(connectStateTimer!=null){
                    connectStateTimer.stopTimer();
                    connectStateTimer = null;
                }
            }
        });
        connectStateTimer.startTimer();

    }
}
