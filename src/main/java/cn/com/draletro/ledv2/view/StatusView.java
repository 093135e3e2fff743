/*
 * Shows an LED lamp's status page: the lamp clock, a grow-phase/work-mode icon, the group number
 * and a 25-point line chart of five light channels. The constructor inflates the layout, wires the
 * buttons, seeds the chart with zero series and registers for connection events. Replies arrive
 * through OnReceive and are chained. A QueryState reply updates the labels and then asks for the
 * mode's data package. That RecvDataFromLED reply redraws the chart and then queries the group,
 * and a SetState reply starts a new QueryState. Every chart series is collected in the shared
 * dataSets list, which callers clear before a full rebuild.
 */
package cn.com.draletro.ledv2.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.draletro.ledv2.R;
import cn.com.draletro.ledv2.common.ConnectManager;
import cn.com.draletro.ledv2.common.ContextUtil;
import cn.com.draletro.ledv2.common.IDataListener;
import cn.com.draletro.ledv2.common.LedProxy;
import cn.com.draletro.ledv2.entity.CmdType;
import cn.com.draletro.ledv2.entity.ConnState;
import cn.com.draletro.ledv2.entity.LampChannel;
import cn.com.draletro.ledv2.entity.LampState;
import cn.com.draletro.ledv2.entity.LedAttr;
import cn.com.draletro.ledv2.entity.ModeNode;
import cn.com.draletro.ledv2.entity.PackageId;
import cn.com.draletro.ledv2.entity.ReplyErrorCode;
import cn.com.draletro.ledv2.entity.Request;
import cn.com.draletro.ledv2.entity.Response;
import cn.com.draletro.ledv2.entity.ViewIndex;
import cn.com.draletro.ledv2.global.ConfigString;
import cn.com.draletro.ledv2.global.LedStatus;
import cn.com.draletro.ledv2.global.LocalPhoneParms;
import cn.com.draletro.ledv2.global.RunManager;
import cn.com.draletro.ledv2.global.ScalerHelper;
import cn.com.draletro.ledv2.global.UIHelper;
import cn.com.draletro.ledv2.myinterface.ISwitchPageIndex;
import cn.com.draletro.ledv2.util.MessageUtil;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;

import java.util.ArrayList;

public class StatusView extends LinearLayout implements ISwitchPageIndex,
		OnChartValueSelectedListener, IDataListener {
	/**
	 * Series shown by the chart. setData appends to this list and hands the whole list to the
	 * chart, so a rebuild that skips clearing it first would stack extra series on top of the five
	 * channels.
	 */
	ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>(5);
	private LineChart mChart;
	private PopupWindow spPopup;
	private FontAwesomeText iconConn;

	private BootstrapButton tvDate;
	private BootstrapButton tvGrowNo;
	private BootstrapButton tvInfo;
	private ImageButton spWorkingMode;



	private int[] currentGrowPhase = { R.string.grow_phase_option1,
			R.string.grow_phase_option2, R.string.grow_phase_option3,
			R.string.grow_phase_option4, R.string.grow_phase_option5,
			R.string.grow_phase_option6, R.string.grow_phase_option7 };

	/**
	 * Mode icons indexed as [growPhase][Mode]. There are six rows and three columns, matching the
	 * ranges freshStatus accepts; for example growPhase 2 with Mode 1 selects cmode_3_2.
	 */
	private int[][] currentMode = {
	        { R.drawable.cmode_1_1, R.drawable.cmode_1_2, R.drawable.cmode_1_3 },
	        { R.drawable.cmode_2_1, R.drawable.cmode_2_2, R.drawable.cmode_2_3 },
	        { R.drawable.cmode_3_1, R.drawable.cmode_3_2, R.drawable.cmode_3_3 },
	        { R.drawable.cmode_4_1, R.drawable.cmode_4_2, R.drawable.cmode_4_3 },
	        { R.drawable.cmode_5_1, R.drawable.cmode_5_2, R.drawable.cmode_5_3 },
	        { R.drawable.cmode_6_1, R.drawable.cmode_6_2, R.drawable.cmode_6_3 }};
	
	 private int[]       currentWorkMode      = { R.string.working_mode_option1, 
	         R.string.working_mode_option2, R.string.working_mode_option3};

	/**
	 * False only while initChart runs. In that window setData empties dataSets right after
	 * building each LineData, so the next zero series starts from an empty list; once true,
	 * consecutive setData calls accumulate.
	 */
	private boolean isInit = false;

	/**
	 * Order matters here: initView assigns tvDate, which initSyncTimeButton uses, and initChart
	 * must run before isInit becomes true.
	 */
	public StatusView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.status, this);
		initView();
		initChart();
		isInit = true;
		initRefreshButton();
		initSyncTimeButton();
		ConnectManager.getInstance().Register(this);
	}
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.i("Status", "Status onAttachedToWindow");
		refreshIconConn();
		RunManager.clearStatus();
	}
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.i("Status", "Status onDetachedFromWindow");
	}
	private void initIconConn(){
		iconConn = (FontAwesomeText) findViewById(R.id.iconConn);
		// The icon is scaled to size 32, and a tap opens the connect dialog.
		ScalerHelper.getInstance().ScalerFontAwesomeText(iconConn, 32);
		refreshIconConn();
		iconConn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.getInstance().showConnectDialog( getContext());
			}
		});
	}
	
	 /**
	  * A connected link stops any flashing; without a link the icon flashes at medium speed until
	  * a later refresh sees a connection.
	  */
	 private void refreshIconConn(){
	     if(iconConn != null){
	         if(ConnectManager.getInstance().IsConnected()){
	             Log.i("conn", "link");
	             iconConn.clearAnimation();
	             iconConn.stopAnimation();
	         } else {
	             Log.i("conn", "unlink");
	             iconConn.startFlashing(getContext(), true, FontAwesomeText.AnimationSpeed.MEDIUM);
	         }
	     }
	 }
	 
	private void initView() {
		initIconConn();
		tvDate = (BootstrapButton) findViewById(R.id.tvDate);
		tvGrowNo = (BootstrapButton) findViewById(R.id.tvGrowNo);
		tvInfo = (BootstrapButton) findViewById(R.id.btnInfo);
		spWorkingMode = (ImageButton) findViewById(R.id.tvWorkingMode);
		spWorkingMode.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
            @Override
			public void onClick(View v) {
				// The popup is created once and reused, while its content is rebuilt on each tap.
				// Its size is three quarters of the screen with integer division first, so a width
				// of 1080 gives 1080/4 = 270, times 3 = 810.
				if (spPopup == null) {
					spPopup = new PopupWindow(null, LocalPhoneParms.getPhoneWidth()/4*3, LocalPhoneParms.getPhoneHeight()/4*3,
					        true);
					spPopup.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.ndialog_dialog_bg));
					spPopup.setFocusable(true);
					// Dismissing the popup restores the full window opacity that was dimmed when
					// it opened.
					spPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							backgroundAlpha(1f);
						}
					});
                }
				
				ModeSelectionView modeSelectionView = new ModeSelectionView(getContext());
				modeSelectionView.setOnItemSelectedListener(onItemSelectedListener);
		        spPopup.setContentView(modeSelectionView);
                spPopup.showAsDropDown(spWorkingMode);
                // Dims the main activity window while the mode picker is showing.
                backgroundAlpha(0.4f);
				
			}
		});
		
		tvInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.getInstance().showAboutDialog(RunManager.getMainActivity());
			}
		});
		
		tvGrowNo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.getInstance().showGroupDialog(RunManager.getMainActivity());
			}
		});

	}
	/**
	 * Acts only when ConnectManager.Check(true) passes. The grid id is split into column (id %
	 * CLUMNS) and row (id / CLUMNS), and both are sent as bytes; for id = CLUMNS + 1 that gives 1
	 * and 1. A negative id shows the select-mode toast and leaves the popup open.
	 */
	private ModeSelectionView.OnItemSelectedListener onItemSelectedListener = new ModeSelectionView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int id) {
            if(ConnectManager.getInstance().Check(true)){
                if(id >= 0){
                    LedProxy.SetState((byte) (id % ModeSelectionView.CLUMNS), (byte) (id / ModeSelectionView.CLUMNS));
                    // The SetState reply handled in OnReceive then triggers a fresh state query
                    // that redraws the page.
                    spPopup.dismiss();
                } else {
                    MessageUtil.showToast(ConfigString.P_SELECT_MODE);
                }
            }
        }
    };
	/**
	 * Changes the alpha of the main activity's whole window, not just this view; 1 is fully
	 * opaque.
	 */
	public void backgroundAlpha(float bgAlpha)
	{
	        WindowManager.LayoutParams lp = RunManager.getMainActivity().getWindow().getAttributes();
	        lp.alpha = bgAlpha; //0.0-1.0
	        RunManager.getMainActivity().getWindow().setAttributes(lp);
	}

	private void initSyncTimeButton() {
		// The sync button opens the sync dialog, while tapping the date label directly sends a
		// bare SyncTime request. The reply to that request produces a success or failure toast in
		// OnReceive.
		BootstrapButton btnSyncTime = (BootstrapButton) findViewById(R.id.btnSync);
		btnSyncTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(ConnectManager.getInstance().Check(true)){
					UIHelper.getInstance().showSyncDialog(RunManager.getMainActivity());
				}
				
			}
		});
		tvDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (ConnectManager.getInstance().Check(true)) {
					Request request = new Request();
					request.setCmdType(CmdType.SyncTime);
					ConnectManager.getInstance().SendToLed(request);
				}
			}
		});
	}

	private void initRefreshButton() {
		BootstrapButton btnRefresh = (BootstrapButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the series first lets the chart rebuild that follows the state reply
				// start from an empty list.
				dataSets.clear();
				LedProxy.QueryState();
			}
		});
	}

	private void initChart() {
		mChart = (LineChart) findViewById(R.id.chart1);
		mChart.setOnChartValueSelectedListener(this);
		mChart.setDrawGridBackground(false);
		mChart.setDrawYValues(true);
		mChart.setHighlightEnabled(true);

		// enable touch gestures
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		mChart.setPinchZoom(false);
		// The Y axis is fixed to 0–100, and each channel starts as a flat zero line until real
		// data arrives.
		mChart.setYRange(0, 100, true);
		setData(getResources().getString(R.string.ch1_title), 0, getZeroData());
		setData(getResources().getString(R.string.ch2_title), 1, getZeroData());
		setData(getResources().getString(R.string.ch3_title), 2, getZeroData());
		setData(getResources().getString(R.string.ch4_title), 3, getZeroData());
		setData(getResources().getString(R.string.ch5_title), 4, getZeroData());
		Legend l = mChart.getLegend();
		// modify the legend ...
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
	}

	/**
	 * Returns 25 points with x from 0 to 24 and every value 0, the same length that setData labels
	 * and freshStatusChart fills.
	 */
	public static ArrayList<Entry> getZeroData() {
		ArrayList<Entry> values = new ArrayList<Entry>();
		for (int i = 0; i < 25; i++) {
			values.add(new Entry(0, i));
		}
		return values;
	}

	/**
	 * Drops the series at that index and redraws; an index outside the list throws.
	 */
	private void removeData(int i) {
		dataSets.remove(i);
		mChart.invalidate();
	}

	/**
	 * Builds the x labels "0" to "24", colours the series from LedAttr.mColorsFul using colorIndex
	 * modulo the array length, and appends it to dataSets. The chart then gets a LineData over the
	 * whole list, so the last call decides what is drawn.
	 */
	public void setData(String colorLine, int colorIndex, ArrayList<Entry> values) {
		int count = 25;

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			xVals.add(i + "");
		}

		LineDataSet d = new LineDataSet(values, colorLine);
		d.setLineWidth(1.6f);
		d.setCircleSize(1.5f);
		int color = getResources().getColor(
				LedAttr.mColorsFul[colorIndex % LedAttr.mColorsFul.length]);
		d.setColor(color);
		d.setCircleColor(color);
		dataSets.add(d);

		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);

		if (!isInit) {
			dataSets.clear();
		}

		mChart.getXLabels().setPosition(XLabels.XLabelPosition.BOTTOM);
		mChart.setDescription("");
		// set data
		mChart.setData(data);
		mChart.invalidate();
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {
		Log.i("VAL SELECTED",
				"Value: " + e.getVal() + ", xIndex: " + e.getXIndex()
						+ ", DataSet index: " + dataSetIndex);
	}

	@Override
	public void onNothingSelected() {
	}

	/**
	 * Prints each series' simple string to standard output and returns null.
	 */
	public String serializeToString() {

		LineData data = mChart.getDataCurrent();

		ArrayList<LineDataSet> set = data.getDataSets();

		for (LineDataSet lds : set)
			System.out.println(lds.toSimpleString());

		return null;
	}

	/**
	 * 将界面布局切换到其他页面
	 */
	@Override
	public void leave() {
	    // When moving to another page, the mode-setting page's table grid height is recalculated.
	    RunManager.getMainActivity().getModeSettingView().refreshTableGridHeight();
	}

	/**
	 * 从其他界面切换到当前界面
	 */
	@Override
	public void into(ViewIndex oldIndex) {
	    // The lamp is queried again only when the mode-changed flag is set; freshStatus clears
	    // that flag once a state reply arrives.
	    refreshIconConn();
	    if(LedStatus.isModeChanged()){
	        LedProxy.QueryState();
	    }
	}
    @Override
    public void OnConnectStateChanged(ConnState connState) {
        // Only these four states change the icon; any other state is ignored.
        switch (connState) {
        case ParamError:
        case NoWifi:
        case DisConnected:
        case Connected:
            refreshIconConn();
            break;

        default:
            break;
        }
    }
    
    /**
     * Formats the lamp time as year-month-day hour:minute with zero padding, so month 3, day 7,
     * hour 9 and minute 5 become "-03-07 09:05". The grow phase is stored only when it is 0–5. The
     * icon and work mode change only when the mode is also 0–2, so out-of-range values keep the
     * previous image.
     */
    private void freshStatus(LampState ls){
        LedStatus.setModeChanged(false);
        String timeStr = new StringBuilder().append(String.format("%04d", ls.Year)).append("-")
                .append(String.format("%02d", ls.Month)).append("-")
                .append(String.format("%02d", ls.Day)).append(" ")
                .append(String.format("%02d", ls.Hour)).append(":")
                .append(String.format("%02d", ls.Minute)).toString();
        tvDate.setText(timeStr);
        Log.i("status", "-------- gorwphase:"+ls.growPhase+"mode:"+ls.Mode);
        if(ls.growPhase >= 0 && ls.growPhase <= 5){
        	LedStatus.setLedGrowPhase(ls.growPhase);
            if(ls.Mode >= 0 && ls.Mode < 3){
                spWorkingMode.setImageResource(currentMode[ls.growPhase][ls.Mode]);
                LedStatus.setLedWorkMode(ls.Mode);
            }
        }
    }
    
    /**
     * Point i reads channel entry i % 24, so point 24 repeats hour 0 and closes the day's curve;
     * this needs at least 24 entries. The series are rebuilt in the order white, blue, purple,
     * red, green, with colour indices 0–4.
     */
    private void freshStatusChart(ModeNode mn){
        LampChannel[] lc = mn.getLedData();
        dataSets.clear();
        int len = 25;
        ArrayList<Entry> whiteValues = new ArrayList<Entry>();
        for (int i = 0; i < len; i++) {
            whiteValues.add(new Entry(lc[i % 24].getWhite(), i));
        }
        setData(getResources().getString(R.string.ch1_title), 0, whiteValues);
        
        ArrayList<Entry> blueValues = new ArrayList<Entry>();
        for (int i = 0; i < len; i++) {
            blueValues.add(new Entry(lc[i % 24].getBlue(), i));
        }
        setData(getResources().getString(R.string.ch2_title), 1, blueValues);
        
        ArrayList<Entry> purpleValues = new ArrayList<Entry>();
        for (int i = 0; i < len; i++) {
            purpleValues.add(new Entry(lc[i % 24].getPurple(), i));
        }
        setData(getResources().getString(R.string.ch3_title), 2, purpleValues);
        
        ArrayList<Entry> redValues = new ArrayList<Entry>();
        for (int i = 0; i < len; i++) {
            redValues.add(new Entry(lc[i % 24].getRed(), i));
        }
        setData(getResources().getString(R.string.ch4_title), 3, redValues);
        
        ArrayList<Entry> greenValues = new ArrayList<Entry>();
        for (int i = 0; i < len; i++) {
            greenValues.add(new Entry(lc[i % 24].getGreen(), i));
        }
        setData(getResources().getString(R.string.ch5_title), 4, greenValues);
    }
    
    @Override
    public void OnReceive(Response response) {
        // A null response is ignored, and so are command types not listed here.
        if (response != null) {
            switch (response.getCmdType()) {
                case SyncTime:
                    if(response.getReplyCode()==ReplyErrorCode.OK){
                      Toast.makeText(ContextUtil.getInstance(),
                              ConfigString.SYNC_TIME_SUCC, Toast.LENGTH_LONG).show();
                    } else{
                      Toast.makeText(ContextUtil.getInstance(), ConfigString.SYNC_TIME_FAIL, Toast.LENGTH_LONG).show();
                    }
                    break;
                case QueryState:
                    if(response.getReplyCode()==ReplyErrorCode.OK){
                        LampState ls = response.getLampState();
                        freshStatus(ls);
                        refreshIconConn();
                        // The data package id is derived from the reported phase and mode. A null
                        // id means no package matches, so a failure toast is shown and no chart
                        // request is sent.
                        byte[] pckId = PackageId.getPackageId(ls.growPhase, ls.Mode);
                        if(pckId == null){
                            Toast.makeText(ContextUtil.getInstance(),
                                    ConfigString.GET_LED_STATUS_FAIL, Toast.LENGTH_LONG).show();
                        } else {
                            Request request = new Request();
                            request.setByteArray(pckId);
                            request.setCmdType(CmdType.RecvDataFromLED);
                            if(ConnectManager.getInstance().Check(true)){
                                ConnectManager.getInstance().SendToLed(request);
                            }
                        }
                    } else {
                        Toast.makeText(ContextUtil.getInstance(),
                                ConfigString.GET_LED_STATUS_FAIL, Toast.LENGTH_LONG).show();
                    }
                    break;
                case SetState:
                    if(response.getReplyCode()==ReplyErrorCode.OK){
                        // A successful mode change restarts the chain: clear the series, query
                        // state, fetch the package, then query the group.
                        dataSets.clear();
                        LedProxy.QueryState();
                    }
                    break;
                    
                case QueryGroup:
                    if(response.getReplyCode()==ReplyErrorCode.OK){
                        tvGrowNo.setText(String.valueOf(response.getGroupNum()));
                    }
                    break;
                    
                case RecvDataFromLED:
                    if(response.getReplyCode()==ReplyErrorCode.OK){
                        // The chart is redrawn first and the group number is queried last, which
                        // ends the refresh chain.
                        freshStatusChart(response.getModeNode());
                        LedProxy.QueryGroup();
                    } else {
                        Toast.makeText(ContextUtil.getInstance(),
                                ConfigString.GET_LED_DATA_FAIL, Toast.LENGTH_LONG).show();
                    }
                    break;
                    
                default:
                    break;
            }
        }
    }
}
