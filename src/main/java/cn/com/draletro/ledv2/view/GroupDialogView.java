/*
 * Lets the user read and change the connected LED device's group number. When the view is
 * attached, it registers for replies and asks the device for its current group. Replies arrive in
 * OnReceive, which either fills the text field or reports how a set went. A click checks the
 * entry, sends it and spins the button until the SetGroup reply resets it. Bad input shows the
 * button's error state, and a one-second timer clears it by posting to timerHandler.
 */
package cn.com.draletro.ledv2.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.draletro.ledv2.R;
import cn.com.draletro.ledv2.common.ConnectManager;
import cn.com.draletro.ledv2.common.ContextUtil;
import cn.com.draletro.ledv2.common.IDataListener;
import cn.com.draletro.ledv2.common.LedProxy;
import cn.com.draletro.ledv2.entity.ConnState;
import cn.com.draletro.ledv2.entity.ReplyErrorCode;
import cn.com.draletro.ledv2.entity.Response;
import cn.com.draletro.ledv2.global.ConfigString;
import cn.com.draletro.ledv2.thirdparty.control.circlebutton.CircularProgressButton;
import cn.com.draletro.ledv2.util.TimerHelper;
import cn.com.draletro.ledv2.util.TimerProcessor;

public class GroupDialogView extends LinearLayout implements IDataListener
{
    private EditText txtGroupNo;
    private CircularProgressButton btnSet;

    /**
     * Timer that takes the button out of its error look; null when no reset is pending.
     */
    private TimerHelper connectStateTimer = null;
    /**
     * Built in init on the constructing thread; it is the route the timer uses to reset the
     * button.
     */
    private Handler timerHandler = null;

    public GroupDialogView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.group_dialog, this);
        txtGroupNo = (EditText) findViewById(R.id.txtGroupNo);
        btnSet = (CircularProgressButton) findViewById(R.id.btnSet);
        init();
    }

    private void init()
    {
        btnSet.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // SetGroupNo runs only when Check passes, and the spinner starts only when the
                // command was really sent. Progress 50 in indeterminate mode keeps the button
                // spinning until a reply arrives.
                if (ConnectManager.getInstance().Check(true)
                        && SetGroupNo()) {
                    btnSet.setIndeterminateProgressMode(true);
                    btnSet.setProgress(50);
                }
            }
        });

        // Message 0 returns the button to normal; any other code is ignored.
        timerHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        btnSet.Normal();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registers before sending the query, so the QueryGroup reply can reach OnReceive.
        ConnectManager.getInstance().RegisterHigh(this);
        LedProxy.QueryGroup();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // After this, replies no longer reach a view that has left the window.
        ConnectManager.getInstance().UnRegister(this);
    }

    /**
     * Returns true only when the text parses as an integer from 1 to 100 and SetGroup was sent.
     * For example, "101" or "abc" shows the error state and the error toast. Empty text shows a
     * different toast and no error state.
     */
    public boolean SetGroupNo()
    {
        boolean result = false;
        String groupno = txtGroupNo.getText().toString();
        if (groupno.isEmpty()) {
            Toast.makeText(ContextUtil.getInstance(), ConfigString.GROUPNO_EMPTY_INPUT, Toast.LENGTH_LONG).show();
        } else {
            int gno = 0;
            try {
                gno = Integer.parseInt(groupno);
            } catch (Exception e) {
                showErrorSet();
                Toast.makeText(ContextUtil.getInstance(), ConfigString.GROUPNO_ERROR_INPUT, Toast.LENGTH_LONG).show();
                return result;
            }
            // Both bounds are inclusive, so 1 and 100 are accepted.
            if (gno >= 1 && gno <= 100) {
                LedProxy.SetGroup(gno);
                result = true;
            } else {
                showErrorSet();
                Toast.makeText(ContextUtil.getInstance(), ConfigString.GROUPNO_ERROR_INPUT, Toast.LENGTH_LONG).show();
            }
        }
        return result;
    }

    public void OnConnectStateChanged(ConnState connState)
    {
    }

    private void showErrorSet() {
        btnSet.Error();

        // A timer still pending from an earlier error is replaced by this one.
        if (connectStateTimer != null) {
            connectStateTimer.stopTimer();
        }
        this.connectStateTimer = new TimerHelper(1000, new TimerProcessor() {
            @Override
            public void process() {
                // After posting the reset, the timer stops itself and clears the field, so a later
                // error starts from no pending timer.
                timerHandler.sendEmptyMessage(0);
                if (connectStateTimer != null) {
                    connectStateTimer.stopTimer();
                    connectStateTimer = null;
                }
            }
        });
        this.connectStateTimer.startTimer();
    }

    @Override
    public void OnReceive(Response response) {
        // A null response is ignored.
        if (response == null) {
            return;
        }
        switch (response.getCmdType()) {
            case QueryGroup:
                if (response.getReplyCode() == ReplyErrorCode.OK) {
                    txtGroupNo.setText(Integer.toString(response.getGroupNum()));
                } else {
                    // A failed query clears the field rather than leaving old text in it.
                    txtGroupNo.setText("");
                }
                break;
            case SetGroup:
                // Any SetGroup reply, OK or not, stops the spinner before the result toast is
                // shown.
                btnSet.Normal();
                if (response.getReplyCode() == ReplyErrorCode.OK) {
                    Toast.makeText(ContextUtil.getInstance(), ConfigString.SET_GROUP_SUCCESS, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ContextUtil.getInstance(), ConfigString.SET_GROUP_ERROR, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }
}
