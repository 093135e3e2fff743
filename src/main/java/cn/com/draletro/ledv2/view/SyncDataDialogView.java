/*
 * Runs a slot-by-slot synchronisation of LED mode data between a connected LED and the app's
 * DataManager, started by the dialog's button and driven by replies from ConnectManager. Each step
 * sends a ValidateData request for the current work mode and grow phase slot. OnReceive hands that
 * reply to proc, which either skips the slot or sends a pull (RecvDataFromLED) or push
 * (SendDataToLED) request, and each follow-up reply calls syncNext to move on. The slot indices,
 * progressValue and isStart are shared by all these methods, and each step waits for a reply
 * before the next request goes out.
 */
package cn.com.draletro.ledv2.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.draletro.ledv2.R;
import cn.com.draletro.ledv2.common.ConnectManager;
import cn.com.draletro.ledv2.common.DataManager;
import cn.com.draletro.ledv2.common.IDataListener;
import cn.com.draletro.ledv2.entity.CmdType;
import cn.com.draletro.ledv2.entity.ConnState;
import cn.com.draletro.ledv2.entity.ModeNode;
import cn.com.draletro.ledv2.entity.PackageId;
import cn.com.draletro.ledv2.entity.Request;
import cn.com.draletro.ledv2.entity.Response;
import cn.com.draletro.ledv2.global.ConfigString;
import cn.com.draletro.ledv2.thirdparty.control.circlebutton.CircularProgressButton;
import cn.com.draletro.ledv2.util.Logger;
import cn.com.draletro.ledv2.util.MessageUtil;

import java.util.Arrays;

public class SyncDataDialogView extends LinearLayout implements IDataListener {
    /**
     * The number of slots (3 work modes x 6 grow phases): the denominator for the progress text
     * and bar, and the count a finished run reaches.
     */
    private static final int TOTAL_MODE = 18;
    private TextView txtTips;
    private ProgressBar progressBar;
    private CircularProgressButton btnSyncData;
    /**
     * Sets the direction in proc: while true, a slot whose timestamps differ is read from the LED
     * and never pushed to it.
     */
    private boolean ONLY_SYNC_LED_TO_APP = true;
    /**
     * The slot cursor: workModeIndex runs 0 to 2 inside each growPhaseIndex 0 to 5, and
     * progressValue counts slots passed, reaching 18 only after the last slot (phase 5, mode 2).
     */
    private int workModeIndex = 0;
    private int growPhaseIndex = 0;
    private int progressValue = 0;
    /**
     * When false, start begins at work mode 1, and updateIndex skips a slot that
     * ModeNode.IsRealFixed reports; each skip adds one to progressValue so the count still matches
     * the slot grid.
     */
    private boolean bSyncAll = true;

    /**
     * isStart is true from start until over. isCompleted survives across runs, so a later click
     * shows a toast instead of syncing again, until a connection failure clears it.
     */
    private boolean isStart = false;
    private boolean isCompleted = false;
    private Logger logger = Logger.getLogger(SyncDataDialogView.class);

    public SyncDataDialogView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.sync_data_dialog, this);
        txtTips = (TextView) findViewById(R.id.txtTips);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        btnSyncData = (CircularProgressButton) findViewById(R.id.btnSyncData);
        btnSyncData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCompleted) {
                    MessageUtil.showToast(ConfigString.SYNC_FINISH);
                    return;
                }
                // The button enters indeterminate progress only when the connection check passes
                // and a run actually starts.
                if (ConnectManager.getInstance().Check(true)) {
                    start();
                    btnSyncData.setIndeterminateProgressMode(true);
                    btnSyncData.setProgress(50);
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replies reach OnReceive through this registration, so a run advances only while the view
        // is attached.
        ConnectManager.getInstance().RegisterHigh(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ConnectManager.getInstance().UnRegister(this);
    }

    /**
     * Resets the slot cursor and sends the first request; a call during a run overwrites the
     * fields and restarts from the first slot.
     */
    public void start() {
        growPhaseIndex = 0;
        if (bSyncAll) {
            workModeIndex = 0;
            progressValue = 0;
        } else {
            workModeIndex = 1;
            progressValue = 1;
        }
        isStart = true;
        sync();
    }

    /**
     * Aborts through over when the connection check fails; otherwise asks the LED to validate the
     * current slot and updates the display before the reply arrives.
     */
    private void sync() {
        if (!ConnectManager.getInstance().Check(true)) {
            over();
            return;
        }
        byte[] pkgId = PackageId.getPackageId(growPhaseIndex, workModeIndex);
        Request req = new Request();
        req.setCmdType(CmdType.ValidateData);
        req.setByteArray(pkgId);
        ConnectManager.getInstance().SendToLed(req);
        updateProgress();
    }

    /**
     * Returns true after sending the next slot's request, or false after calling over. updateIndex
     * is evaluated only while isStart is true, so a reply after stop does not move the counters.
     */
    private boolean syncNext() {
        boolean res = false;
        if (isStart && updateIndex()) {
            sync();
            res = true;
        } else {
            over();
        }
        return res;
    }

    /**
     * A missing node, a different ID or an equal timestamp skips the slot. Otherwise a transfer
     * request is sent, and its reply, handled in OnReceive, advances the run.
     */
    private void proc(ModeNode modeNode) {
        if (modeNode == null) {
            syncNext();
            return;
        }
        final ModeNode appModeNode = DataManager.getInstance().getModeNode(workModeIndex, growPhaseIndex);
        if (!Arrays.equals(modeNode.getID(), appModeNode.getID())) {
            syncNext();
            return;
        }
        if (modeNode.getUnixTime() == appModeNode.getUnixTime()) {
            syncNext();
            return;
        }
        if (modeNode.getUnixTime() < appModeNode.getUnixTime() && !ONLY_SYNC_LED_TO_APP) {
            if (isStart && !ConnectManager.getInstance().Check(true)) {
                over();
                return;
            }
            if (appModeNode.getStatus() == ModeNode.ModeNodeStatus.UNAVAILABLE) {
                syncNext();
                return;
            }
            Request req = new Request();
            req.setCmdType(CmdType.SendDataToLED);
            req.setModeNode(appModeNode);
            ConnectManager.getInstance().SendToLed(req);
        } else {
            if (modeNode.IsFixed()) {
                logger.d("update fixed mode");
            }
            if (isStart && !ConnectManager.getInstance().Check(true)) {
                over();
                return;
            }
            byte[] pkgId = PackageId.getPackageId(growPhaseIndex, workModeIndex);
            Request req = new Request();
            req.setByteArray(pkgId);
            req.setCmdType(CmdType.RecvDataFromLED);
            ConnectManager.getInstance().SendToLed(req);
        }
    }

    /**
     * Nodes without grow phase, work mode or LED data are left unsaved; OnReceive advances to the
     * next slot either way.
     */
    private void recvData(final ModeNode modeNode) {
        if (modeNode == null || modeNode.getGrowPhase() == null || modeNode.getWorkMode() == null) {
            return;
        }
        int[][] ledDataArray = modeNode.getLedDataArray();
        if (ledDataArray != null) {
            DataManager.getInstance().saveModeNode(modeNode.getGrowPhase().toInt(), modeNode.getWorkMode().toInt() - 1, ledDataArray, modeNode.getUnixTime());
        }
    }

    /**
     * From (phase 0, mode 2) with progressValue 2, this gives progressValue 3 at (phase 1, mode 0)
     * and returns true. From (phase 5, mode 2) with progressValue 17, it gives 18 and returns
     * false without moving the indices.
     */
    private boolean updateIndex() {
        boolean res = true;
        progressValue++;
        if (workModeIndex < 2) {
            workModeIndex++;
        }
        else {
            workModeIndex = 0;
            if (growPhaseIndex < 5) {
                growPhaseIndex++;
                if (!bSyncAll) {
                    // when not syncing all, skip the fixed mode
                    if (ModeNode.IsRealFixed(growPhaseIndex, workModeIndex)) {
                        workModeIndex = 1;
                        progressValue++;
                    }
                }
            }
            else {
                res = false;
            }
        }
        return res;
    }

    private void updateProgress() {
        // Shows the 1-based step, so the first slot reads 1 of 18 and the last reads 18 of 18.
        String txt = String.format(ConfigString.PROMPT_PROGRESS_FORMAT, progressValue + 1, TOTAL_MODE);
        txtTips.setText(txt);
        // Integer percent of the 1-based step, for example step 1 gives 1*100/18 = 5.
        progressBar.setProgress((progressValue + 1) * 100 / TOTAL_MODE);
    }

    private void over() {
        // Completion is recorded only when progressValue has counted every slot. Any other stop
        // returns the button to normal so the user can retry.
        isCompleted = progressValue == TOTAL_MODE;
        // The finish text and a full bar appear however the run ended; only the button state tells
        // a completed run from an interrupted one.
        txtTips.setText(ConfigString.SYNC_FINISH);
        progressBar.setProgress(100);
        isStart = false;
        if (isCompleted) {
            btnSyncData.Complete();
        } else {
            btnSyncData.Normal();
        }
    }

    /**
     * isCompleted stays false here unless every slot had already been counted.
     */
    public void stop() {
        over();
        txtTips.setText(ConfigString.SYNC_FINISH);
    }

    public boolean isSyncing() {
        return isStart;
    }

    @Override
    public void OnConnectStateChanged(ConnState connState) {
        // These states clear isCompleted so a later click can sync again. A run in progress is not
        // stopped here; its next connection check fails instead.
        switch (connState) {
            case ParamError:
            case NoWifi:
            case DisConnected:
                isCompleted = false;
                break;
        }
    }

    @Override
    public void OnReceive(Response response) {
        if (response == null) {
            return;
        }
        switch (response.getCmdType()) {
            case RecvDataFromLED:
                if (!response.IsOK()) {
                    logger.e("RecvDataFromLED failed grash:%d, index:%d", growPhaseIndex, workModeIndex);
                } else {
                    recvData(response.getModeNode());
                }
                syncNext();
                break;
            case SendDataToLED:
                if (!response.IsOK()) {
                    logger.e("SendDataToLED failed grash:%d, index:%d", growPhaseIndex, workModeIndex);
                }
                syncNext();
                break;
            case ValidateSumFailed:
            // syncNext runs before the log call, so the logged indices may already be those of the
            // next slot.
            case IDFormatError: // id format error, no use sync
                syncNext();
                if (!response.IsOK()) {
                    logger.e("ValidateSumFailed IDFormatError failed grash:%d, index:%d", growPhaseIndex, workModeIndex);
                }
                break;

            case ValidateData:
                if (!response.IsOK()) {
                    logger.e("ValidateData failed grash:%d, index:%d", growPhaseIndex, workModeIndex);
                }
                // proc runs even for a reply that is not OK; a null node there only skips the
                // slot.
                proc(response.getModeNode());
                break;
        }
    }
}
