/*
 * Edits a daily light curve of five LED channels, with 24 hourly values each, for one grow phase
 * and work mode, draws it on a line chart and sends it to the device. The constructor loads the
 * stored or default curve into ledDataArray and wires the chart and buttons. The setting dialog,
 * reset and the add methods change that array, redraw the chart and raise the shared
 * RunManager.dataChanged flag. Save writes the array through DataManager and then to the LED,
 * while preview sends it as a temporary curve. The view hears ConnectManager replies only while
 * attached, and bInPreviewCmd tells OnReceive whether a SendDataToLED reply answers a preview or a
 * save.
 */
package cn.com.draletro.ledv2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.draletro.ledv2.R;
import cn.com.draletro.ledv2.activity.MainActivity;
import cn.com.draletro.ledv2.common.ConnectManager;
import cn.com.draletro.ledv2.common.ContextUtil;
import cn.com.draletro.ledv2.common.DataManager;
import cn.com.draletro.ledv2.common.IDataListener;
import cn.com.draletro.ledv2.common.LedProxy;
import cn.com.draletro.ledv2.entity.CmdType;
import cn.com.draletro.ledv2.entity.ConnState;
import cn.com.draletro.ledv2.entity.GrowPhase;
import cn.com.draletro.ledv2.entity.LedAttr;
import cn.com.draletro.ledv2.entity.ModeNode;
import cn.com.draletro.ledv2.entity.PackageId;
import cn.com.draletro.ledv2.entity.ReplyErrorCode;
import cn.com.draletro.ledv2.entity.Request;
import cn.com.draletro.ledv2.entity.Response;
import cn.com.draletro.ledv2.entity.ViewIndex;
import cn.com.draletro.ledv2.entity.WorkMode;
import cn.com.draletro.ledv2.global.ConfigString;
import cn.com.draletro.ledv2.global.RunManager;
import cn.com.draletro.ledv2.global.ScalerHelper;
import cn.com.draletro.ledv2.global.UIHelper;
import cn.com.draletro.ledv2.myinterface.ISwitchPageIndex;
import cn.com.draletro.ledv2.thirdparty.control.dialog.Effectstype;
import cn.com.draletro.ledv2.thirdparty.control.dialog.NiftyDialogBuilder;
import cn.com.draletro.ledv2.util.MessageUtil;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;

import java.util.ArrayList;

public class ModeSettingView extends LinearLayout implements ISwitchPageIndex, IDataListener {
	private LineChart mChart;
	/**
	 * Channels 0 to 4 sit at their own indices and the all-channels button at index 5, matching
	 * the index each listener reports.
	 */
	private FontAwesomeText[] chanelButtons = new FontAwesomeText[6];
	/**
	 * The curve being edited, indexed [channel][hour]: five channels by 24 hourly values, all zero
	 * until initLedDatas copies data in.
	 */
	private int[][] ledDataArray = new int[5][24];
	/**
	 * X-axis labels shared by every LineData; initXLabel fills 25 of them, 0 to 24, so the
	 * wrap-around point at x 24 also has a label.
	 */
	ArrayList<String> xVals = new ArrayList<String>(24);
	private PopupWindow popupWin;
	int[] growPhaseStrId = new int[] { R.string.grow_phase_option1, R.string.grow_phase_option2, R.string.grow_phase_option3,
			R.string.grow_phase_option4, R.string.grow_phase_option5, R.string.grow_phase_option6, R.string.grow_phase_option7 };
	int[] workModeStrId = new int[] { R.string.working_mode_option1, R.string.working_mode_option2, R.string.working_mode_option3 };
	protected boolean isPositive;
	/**
	 * Field initializers run after super(context), so getContext() already returns the activity
	 * here.
	 */
	PopuModeSettingView popuModeSettingView = new PopuModeSettingView(getContext(), this);
	/**
	 * True while no preview runs, so the preview button starts one; false while a preview plays,
	 * so the button stops it.
	 */
	boolean isShowPreviewBtn = true;
	NiftyDialogBuilder dialogBuilder = null;
	private int workModeIndex = 0;//default the first one
	private int growPhaseIndex = 0;//default the first one
	private BootstrapButton btnSetting, btnSave, btnReset;
	/**
	 * Set when preview data is sent and cleared on the PreViewCurve reply or on stop; saveData
	 * refuses to run while it is set.
	 */
	private boolean bInPreviewCmd = false; //当前是预览命令
	/**
	 * The channel picked last, 0 to 4 for one channel or 5 for all; it is handed to the setting
	 * popup.
	 */
	private int channelIndex = 5;
	private MainActivity mainActivity = null;

	public ModeSettingView(Context context, WorkMode workMode, GrowPhase growPhase) {
		super(context);
		// The context must be a MainActivity, which is later asked to refresh its mode view on
		// exit.
		this.mainActivity = (MainActivity) context;

		this.growPhaseIndex = growPhase.toInt();
		// WorkMode numbers start at 1, so a toInt() of 1 gives index 0, the first workModeStrId
		// entry.
		this.workModeIndex = workMode.toInt() - 1;

		LayoutInflater.from(context).inflate(R.layout.mode_setting, this);
		// Runs after inflating because it writes the phase and mode labels through findViewById,
		// and before init so the chart's first draw shows the loaded curve.
		initLedDatas(growPhase, workMode);
		init();
		// Needs the buttons that init looked up.
		setVisableButton();
		// Freshly loaded data counts as unchanged.
		setDataChanged(false);
	}
	
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Replies reach OnReceive only between attach and detach.
		ConnectManager.getInstance().Register(this);
	}

	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ConnectManager.getInstance().UnRegister(this);
	}
	
	private void init() {
		initChart();
		initSettingButton();
		initChannels();
		initPreviewImagButton();
		initResetButton();
		initSaveButton();
		initBackButton();
		initListener();
	}

	private void initListener(){
		this.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// The listener removes itself on the first back key it sees, so it acts only
					// once.
					ModeSettingView.this.setOnKeyListener(null);
					// With no popup set, the key falls through and false is returned.
					if (popupWin != null) {
						CheckToExit();
						return true;// 自己处理返回键，不返回上一层
					} 
				}

				return false;
			}
		});
	}

	// The frame of a focusable PopupWindow closes the popup on the back key before the key reaches
	// this view, so the back key is handed to the key listener above before that.
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && dispatchKeyEvent(event)) {
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
	
	private void initBackButton(){
		FontAwesomeText iconBack = (FontAwesomeText) findViewById(R.id.iconBack);
		ScalerHelper.getInstance().ScalerFontAwesomeText(iconBack, 36);
		
		iconBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CheckToExit();
			}
		});
	}
	
	public void CheckToExit() {
		// A running preview is stopped on the device before leaving, whatever the save choice.
		if(isShowPreviewBtn==false){
			LedProxy.StopPreview();
		}
		// With unsaved edits the user is asked first; otherwise the popup, which must already be
		// set through setPopupWindow, closes and the activity refreshes.
		if(RunManager.dataChanged==true){
			checkDataStatus();
		}else{
			popupWin.dismiss();
			mainActivity.refreshModeSettingFace();
		}
	}
	
	private void checkDataStatus() {
		// The positive button saves, then closes even when saveData returned early, for example
		// while not connected or during a preview.
		OnClickListener button1Listener = new OnClickListener() {
			public void onClick(View v) {
				saveData();

				popupWin.dismiss();
				mainActivity.refreshModeSettingFace();
			}
		};
		// The negative button closes without saving and leaves RunManager.dataChanged as it is.
		OnClickListener button2Listener = new OnClickListener() {
			public void onClick(View v) {
				popupWin.dismiss();
				mainActivity.refreshModeSettingFace();
			}
		};
		String title = getResources().getString(R.string.confirmDialogTitle);
		String msg = getResources().getString(R.string.confirmDialogMessage);
		String button1Text = getResources().getString(R.string.confirmDialogPositiveButtonText);
		String button2Text = getResources().getString(R.string.confirmDialogNegativeButtonText);
		UIHelper.getInstance().showTwoButtonDialog(getContext(), title, msg, button1Text, button2Text, button1Listener, button2Listener);
	}
	
	private void initChannels() {
		// Button ids map to indices by channel number minus one, so btnCh3 goes to 2 and btnAllCh
		// to 5; the lookup order doesn't matter.
		chanelButtons[5] = (FontAwesomeText) findViewById(R.id.btnAllCh);
		float buttonFontSize = 24;
		ScalerHelper.getInstance().ScalerFontAwesomeText(chanelButtons[5],buttonFontSize);
		
		chanelButtons[0] = (FontAwesomeText) findViewById(R.id.btnCh1);
		ScalerHelper.getInstance().ScalerFontAwesomeText(chanelButtons[0],buttonFontSize);
		
		chanelButtons[1] = (FontAwesomeText) findViewById(R.id.btnCh2);
		ScalerHelper.getInstance().ScalerFontAwesomeText(chanelButtons[1],buttonFontSize);

		chanelButtons[4] = (FontAwesomeText) findViewById(R.id.btnCh5);
		ScalerHelper.getInstance().ScalerFontAwesomeText(chanelButtons[4],buttonFontSize);
		
		chanelButtons[3] = (FontAwesomeText) findViewById(R.id.btnCh4);
		ScalerHelper.getInstance().ScalerFontAwesomeText(chanelButtons[3],buttonFontSize);

		chanelButtons[2] = (FontAwesomeText) findViewById(R.id.btnCh3);
		ScalerHelper.getInstance().ScalerFontAwesomeText(chanelButtons[2],buttonFontSize);

		for (int i = 0; i < chanelButtons.length; i++) {
			chanelButtons[i].setOnClickListener(new MyChanelButtonListener(i));
		}
	}

	private class MyChanelButtonListener implements OnClickListener {
		private int chanelIndex;

		public MyChanelButtonListener(int chanelIndex) {
			this.chanelIndex = chanelIndex;
		}

		@Override
		public void onClick(View v) {
			// Updates the outer channelIndex so that the setting popup opens on the channel last
			// shown.
			channelIndex = chanelIndex;
			// Index 5 redraws all five curves, while 0 to 4 shows only that channel's curve.
			if (chanelIndex == 5) {
				resetLedData(ledDataArray);
			} else {
				showOneChannelData(chanelIndex, ledDataArray[chanelIndex]);
			}
		}
	}

	protected void showOneChannelData(int ledIndex, int[] ledRecod) {
		// Builds a single dataset of 25 points for one channel.
		ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>(5);

			ArrayList<Entry> yVals = new ArrayList<Entry>();
				for (int hourMinuteIndex = 0; hourMinuteIndex < 24; hourMinuteIndex++) {// 24
					Entry entry = new Entry(ledRecod[hourMinuteIndex], hourMinuteIndex);
					yVals.add(entry);
				}
				
				// Repeats the hour-0 value at x 24 to close the day: if the channel reads 30 at
				// 0:00, the last point is (24, 30).
				yVals.add(new Entry(ledRecod[0],24));
			LineDataSet setData = new LineDataSet(yVals, "");
			setData.setLineWidth(1.6f); // 线宽
			setData.setCircleSize(1.5f);// 显示的圆形大小
			disableCircles(lineDataSets);
			// Uses the same colour index as resetLedData, so a channel keeps its colour when it is
			// shown alone.
			int color = getResources().getColor(LedAttr.mColorsFul[ledIndex]);
			setData.setColor(color);// 显示颜色
			setData.setCircleColor(color);// 圆形的颜色

			lineDataSets.add(setData); // 添加一组数据

		LineData data = new LineData(xVals, lineDataSets);
		mChart.setData(data);
		mChart.invalidate();
	}

	// 检测入口条件
	private void setVisableButton() {
		// Out-of-range indices only produce a toast; the checks below still run.
		if (5 < growPhaseIndex || workModeIndex > 3) {
			MessageUtil.showToast(new StringBuilder(getContext().getString(R.string.outOfIndexGrowPhase)).append(" or ").append(getContext().getString(R.string.outOfIndexWorkMode)).toString());
		}

		// Only the FIRST_ONLY_READ work mode can hide the editing buttons; every other mode shows
		// them.
		if (WorkMode.values()[workModeIndex] != WorkMode.FIRST_ONLY_READ) {
			btnSetting.setVisibility(View.VISIBLE);
			btnSave.setVisibility(View.VISIBLE);
			btnReset.setVisibility(View.VISIBLE);
		} else {
			switch (GrowPhase.values()[growPhaseIndex]) {
			case Clone:
			case Seedling:
			case Growing:
			case Flowering:
			case Fruiting: {
				// For the five preset phases the buttons are hidden only when ModeNode reports
				// this phase and mode as fixed.
				if (ModeNode.IsFixed(growPhaseIndex, workModeIndex)) {
					btnSetting.setVisibility(View.GONE);
					btnSave.setVisibility(View.GONE);
					btnReset.setVisibility(View.GONE);
				} else {
					btnSetting.setVisibility(View.VISIBLE);
					btnSave.setVisibility(View.VISIBLE);
					btnReset.setVisibility(View.VISIBLE);
				}

				break;
			}
			// The self-defined phase stays editable even in FIRST_ONLY_READ.
			case SelfDef: {
				btnSetting.setVisibility(View.VISIBLE);
				btnSave.setVisibility(View.VISIBLE);
				btnReset.setVisibility(View.VISIBLE);
				break;
			}
			default:
				MessageUtil.showToast(getContext().getString(R.string.outOfIndexGrowPhase));
				break;
			}
		}
	}

	private void initSaveButton() {
		btnSave = (BootstrapButton) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				saveData();
			}
		});
	}

	private void saveData() {
		// When not connected, it returns without a message and without saving locally.
		if (!ConnectManager.getInstance().IsConnected()) {
			return;
		}
		if (bInPreviewCmd) {
			MessageUtil.showToast(ConfigString.PLEASE_STOP_PREVIEW);
			return;
		}
		// Stores the curve locally first; the device upload below follows only a successful local
		// save.
		if (!DataManager.getInstance().saveModeNode(growPhaseIndex, workModeIndex, ledDataArray)) {
			MessageUtil.showToast(ConfigString.SAVE_LED_DATA_ERROR);
			return;
		}

		// Because the flag is cleared after the local save, leaving won't ask again even if the
		// upload fails.
		setDataChanged(false);

		if (ledDataArray != null) {
			// The local copy is kept when the connection check fails, and the toast says so.
			if (ConnectManager.getInstance().Check(false) == false) {
				MessageUtil.showToast(ConfigString.SAVE_LOCAL_ONLY);
				return;
			}
			// The package id only gates the upload; the stored ModeNode fetched next is what gets
			// sent.
			byte[] packageId = PackageId.getPackageId(growPhaseIndex, workModeIndex);
			if (packageId != null) {
				// getModeNode takes the work mode first, while saveModeNode above takes the grow
				// phase first.
				ModeNode modeNode = DataManager.getInstance().getModeNode(workModeIndex, growPhaseIndex);
				Request request = new Request();
				request.setCmdType(CmdType.SendDataToLED);
				request.setModeNode(modeNode);
				ConnectManager.getInstance().SendToLed(request);
				// Clearing the flag makes OnReceive report the SendDataToLED reply as a save
				// result.
				bInPreviewCmd = false;
			}
		} else {
			MessageUtil.showToast(ConfigString.P_SET_LED_DATA);
		}

	}

	private void initXLabel() {
		// Appends 25 labels, 0 to 24, so it must run only once, from initChart.
		for (int i = 0; i <= 24; i++) {
			xVals.add(new StringBuilder() .append(i).toString());
		}
	}

	private void initSettingButton() {
		btnSetting = (BootstrapButton) findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				// Refreshes the popup with the current phase and channel before every showing,
				// because the dialog is reused.
				popuModeSettingView.refresh(growPhaseIndex, channelIndex);
				showChanelSettingPopuWindow();
			}
		});
	}

	protected void showChanelSettingPopuWindow() {
		// The dialog is built once and reused; later clicks only show it again.
		if (dialogBuilder != null) {
			dialogBuilder.show();
		} else {

			dialogBuilder = new NiftyDialogBuilder(getContext(), R.style.dialog_untran);
			dialogBuilder.withTitle(getResources().getString(R.string.dialog_channel_title)).withTitleColor(getResources().getString(R.color.ndialog_text_color))
					.withDividerColor(getResources().getString(R.color.ndialog_divider_color)).withMessageColor(getResources().getString(R.color.ndialog_msg_color))
					.withDialogColor(getResources().getString(R.color.ndialog_dialog_background)).withIcon(getResources().getDrawable(R.drawable.icon)).withDuration(500)
					.withEffect(Effectstype.Slidetop).isCancelable(true).isCancelableOnTouchOutside(false).setCustomView(popuModeSettingView).isNeedBottomButton(false)
					.setCloseClick(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// The close icon stops the popup preview and dismisses; the dismiss
							// listener below stops it as well, which also covers cancels.
							popuModeSettingView.stopPreview();
							dialogBuilder.dismiss();
						}
					}).show();
			dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					popuModeSettingView.stopPreview();
				}
			});
		}
	}

	@SuppressLint("NewApi")
	private void initPreviewImagButton() {
		final BootstrapButton btnPreview = (BootstrapButton) findViewById(R.id.btnPreview);
		btnPreview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Starting and stopping both require the connection check to pass.
				if (!ConnectManager.getInstance().Check(true)) {
					return;
				}
				if (isShowPreviewBtn) {
					if (ledDataArray == null) {
						Toast.makeText(ContextUtil.getInstance(), ConfigString.P_SET_LED_DATA, Toast.LENGTH_SHORT).show();
					} else {
						// 72000 ms plays the 24-hour curve over 72 seconds, which is 3 seconds per
						// hour.
						mChart.animateX(72000);// 时间的切换效果
						bInPreviewCmd = true;// 发送开始预览
						// The curve goes out as a temporary ModeNode with the TempCurve id and
						// DataManager isn't touched; OnReceive starts playback once the device
						// acknowledges the data.
						ModeNode modeNode = new ModeNode();
						modeNode.setID(PackageId.TempCurve);
						modeNode.setLedDataArray(ledDataArray);
						Request request = new Request();
						request.setCmdType(CmdType.SendDataToLED);
						request.setModeNode(modeNode);
						ConnectManager.getInstance().SendToLed(request);
						
						// Switches the button to its stop state, so the next click takes the else
						// branch.
						isShowPreviewBtn = false;
						btnPreview.setLeftIcon("fa-stop");
						btnPreview.setText(R.string.stop_button);
					}
				} else {
					// Stopping resets both flags and the button locally without waiting for the
					// StopPreview reply.
					bInPreviewCmd = false;
					isShowPreviewBtn = true;
					mChart.animateXStop();// 停止时间切换
					btnPreview.setLeftIcon("fa-play");
					btnPreview.setText(R.string.preview_button);
					LedProxy.StopPreview();
				}
			}
		});
	}

	private void initResetButton() {
		btnReset = (BootstrapButton) findViewById(R.id.btnReset);
		btnReset.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Defaults come in the same channel-by-hour shape as ledDataArray.
				int[][] initData = DataManager.getInstance().getDefaultData(growPhaseIndex, workModeIndex);

				// Copies element by element so that ledDataArray never shares the default array;
				// the flag is raised and the chart redrawn only if some value differed.
				boolean hasChangedData = false;
				for (int timeIndex = 0; timeIndex < 24; timeIndex++) {
					for (int ledIndex = 0; ledIndex < 5; ledIndex++) {
						if (ledDataArray[ledIndex][timeIndex] != initData[ledIndex][timeIndex]) {
							hasChangedData = true;
						}
						ledDataArray[ledIndex][timeIndex] = initData[ledIndex][timeIndex];
					}
				}

				if (hasChangedData) {
					setDataChanged(true);
					resetLedData(ledDataArray);
				}
			}
		});
	}

	protected void setDataChanged(boolean dataChanged) {
		// A global flag read by CheckToExit, shared through RunManager rather than held by each
		// view.
		RunManager.dataChanged = dataChanged;
	}

	// 更新某一时刻各通道的值并重画曲线
	void addOneData(int hourMinuteIndex, int[] ledDatas) {
		if (ledDatas.length < 5) {
			MessageUtil.showToast("led num exception");
		}

		int ledDataLength = 5;

		// Writes column hourMinuteIndex (0 to 23) for all five channels, raising the flag on any
		// differing value, then redraws every curve.
		for (int ledIndex = 0; ledIndex < ledDataLength; ledIndex++) {
			if (ledDataArray[ledIndex][hourMinuteIndex] != ledDatas[ledIndex]) {
				setDataChanged(true);
			}
			ledDataArray[ledIndex][hourMinuteIndex] = ledDatas[ledIndex];
		}
		resetLedData(ledDataArray);
	}

	/**
	 * Redraws all five channels from ledDatass, which needs five rows of at least 24 values; each
	 * set gets 25 points with the wrap-around copy at x 24.
	 */
	private void resetLedData(int[][] ledDatass) {
		// 共5组数据
		ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>(5);
		for (int ledIndex = 0; ledIndex < 5; ledIndex++) {// 添加每一组的数据
			ArrayList<Entry> yVals = new ArrayList<Entry>();
			int[] ledDatas = ledDatass[ledIndex];
			for (int hourMinuteIndex = 0; hourMinuteIndex < 24; hourMinuteIndex++) {// 24
				Entry entry = new Entry(ledDatas[hourMinuteIndex], hourMinuteIndex);
				yVals.add(entry);
			}
			yVals.add(new Entry(ledDatas[0],24));   // 将 0:00 的值加到最末尾
			LineDataSet setData = new LineDataSet(yVals, "");
			setData.setLineWidth(1.6f); // 线宽
			setData.setCircleSize(1.5f);// 显示的圆形大小

			int color = getResources().getColor(LedAttr.mColorsFul[ledIndex]);
			setData.setColor(color);// 显示颜色
			setData.setCircleColor(color);// 圆形的颜色
			setData.setHighLightColor(color);
			lineDataSets.add(setData); // 添加一组数据
		}
		// Reuses the shared xVals so that each of the 25 points has a label.
		LineData data = new LineData(xVals, lineDataSets);
		mChart.setDescription("");// 数据描述
		mChart.setDrawLegend(false);
		mChart.setStartAtZero(false);// 如果有负数需要设置为false
		mChart.setDrawYLabels(true);// y坐标标注
		mChart.getXLabels().setPosition(XLabels.XLabelPosition.BOTTOM);// x坐标的标注
		mChart.setData(data);
		mChart.invalidate();
	}

	protected void addOneChannelData(int channelIndex, int itemIndex, int value) {
		if (channelIndex >= 5) {
			MessageUtil.showToast("ledIndex exception");
		}
		// Only a real change raises the flag: writing 40 over 40 leaves it as it is.
		if (ledDataArray[channelIndex][itemIndex] != value) {
			setDataChanged(true);
		}
		ledDataArray[channelIndex][itemIndex] = value;
		// Redraws only this channel, as after picking a channel button.
		showOneChannelData(channelIndex, ledDataArray[channelIndex]);
	}

	protected void addInstantData(int[] ledDatas) {
		if (ledDatas.length < 5) {
			MessageUtil.showToast("led num exception");
		}

		// Applies the same five values to every hour, giving flat lines: {10,20,30,40,50} makes
		// channel 0 read 10 at all 24 hours.
		for (int timeIndex = 0; timeIndex < 24; timeIndex++) {
			for (int ledIndex = 0; ledIndex < 5; ledIndex++) {// 添加每一组的数据
				if (ledDataArray[ledIndex][timeIndex] != ledDatas[ledIndex]) {
					setDataChanged(true);
				}
				ledDataArray[ledIndex][timeIndex] = ledDatas[ledIndex];
			}
		}

		resetLedData(ledDataArray);
	}

	private void initChart() {
		// The labels must exist before resetLedData builds LineData from xVals.
		initXLabel();
		mChart = (LineChart) findViewById(R.id.chart_mode_setting);
		mChart.setDrawGridBackground(false);
		mChart.setDrawYValues(true);// 历史数据是否显示，就是一个值在线的上方显示一个具体数值
		mChart.setHighlightEnabled(false);
		mChart.setDragEnabled(true);// 拖动
		mChart.setScaleEnabled(true);
		mChart.setPinchZoom(false);// 根据移动和收放展示图形更多和更少的数据。不用
		// Fixes the y axis from 0 to 100 for the channel values.
		mChart.setYRange(0, 100, true);
		resetLedData(ledDataArray);// 每一次修改，都是要重画整个图形，所以调用这个代码
	}

	// 将每一条线上的像素点是否显示设置为切换模式
	private void disableCircles(ArrayList<LineDataSet> sets) {
		// Toggles each set's circle drawing: sets that draw circles stop, and the others start.
		for (LineDataSet set : sets) {
			if (set.isDrawCirclesEnabled())
				set.setDrawCircles(false);
			else
				set.setDrawCircles(true);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Only shows a toast and reports the item as handled.
		MessageUtil.showToast("在ModeSettingView 的onOptionsItemSelected实现自己的相应");
		return true;
	}

	public void onValueSelected(Entry e, int dataSetIndex) {
		// Only logs the selected value, its x index and its dataset.
		Log.i("VAL SELECTED", "Value: " + e.getVal() + ", xIndex: " + e.getXIndex() + ", DataSet index: " + dataSetIndex);
	}

	private void initLedDatas(GrowPhase growPhase, WorkMode workMode) {
		// An out-of-range phase or mode leaves every value zero and the layout's labels unchanged.
		if (growPhase.outOfBound() || workMode.outOfBound()) {
			return;
		}
		setFaceGrowPhaseAndWorkMode(growPhase, workMode);
		ModeNode modeNode = DataManager.getInstance().getModeNode(workMode, growPhase);
		// This local shadows the field, which keeps its own array.
		int[][] ledDataArray = modeNode.getLedDataArray();
		ModeNode.ModeNodeStatus status = modeNode.getStatus();
		// A node whose status is UNAVAILABLE falls back to the DataManager defaults for this phase
		// and mode.
		if (status == ModeNode.ModeNodeStatus.UNAVAILABLE) {
			ledDataArray = DataManager.getInstance().getDefaultData(growPhaseIndex, workModeIndex);
		}

		/** 注意这里逐个赋值，不能写成this.ledDataArray = ledDataArray;这样的话会将引用传递给数据源 */
		// 将源数据，保存至数组中
		for (int ledIndex = 0; ledIndex < 5; ledIndex++) {
			// ledDatas其实是24个小时点的数据了
			for (int hourMinuteIndex = 0; hourMinuteIndex < 24; hourMinuteIndex++) {
				this.ledDataArray[ledIndex][hourMinuteIndex] = ledDataArray[ledIndex][hourMinuteIndex];
			}
		}
	}

	private void setFaceGrowPhaseAndWorkMode(GrowPhase growPhase, WorkMode workMode) {

		BootstrapButton btnTvGrowPhase = (BootstrapButton) findViewById(R.id.tvGrowPhase);
		// growPhase.toInt() is a zero-based index into seven labels, while workMode.toInt() is
		// one-based, hence the minus one below.
		btnTvGrowPhase.setText(getResources().getString(growPhaseStrId[growPhase.toInt()]));

		BootstrapButton btnTvWorkingMode = (BootstrapButton) findViewById(R.id.tvWorkingMode);
		btnTvWorkingMode.setText(getResources().getString(workModeStrId[workMode.toInt() - 1]));

	}

	public int[] getSeekBarValue(int pos) {
		// Returns the five channel values at hour pos (0 to 23) in channel order; pos 6 gives
		// ledDataArray[0..4][6].
		int[] values = new int[5];
		for (int i = 0; i < values.length; i++) {
			values[i] = ledDataArray[i][pos];
		}
		return values;
	}

	/**
	 * Must be called before any exit path runs, because CheckToExit and the dialog buttons dismiss
	 * this popup.
	 */
	public void setPopupWindow(PopupWindow popupWin) {
		this.popupWin = popupWin;
	}


	public void leave() {
	}

	public void into(ViewIndex previousViewIndex) {
	}


	@Override
	public void OnConnectStateChanged(ConnState connState) {
	}

	@Override
	public void OnReceive(Response response) {
		// Null replies are dropped.
		if (response == null) {
			return;
		}

		switch (response.getCmdType()) {

		// 预览曲线命令
		case PreViewCurve: {
			// Whether playback was acknowledged or refused, the preview data is no longer pending,
			// so saving is allowed again.
			bInPreviewCmd = false;
			if (response.getReplyCode() != ReplyErrorCode.OK) {
				MessageUtil.showToast(ConfigString.PREW_FAIL);
			}
			break;
		}

		// 发送预览曲线数据
		case SendDataToLED: {
			// During a preview, a data reply is the first of two steps: on OK,
			// LedProxy.PreviewCurve starts playback, and its PreViewCurve reply is handled above.
			if (bInPreviewCmd) {
				if (response.getReplyCode() == ReplyErrorCode.OK) {
					if (ConnectManager.getInstance().Check(true)) {
						LedProxy.PreviewCurve();
					}
				} else {
					MessageUtil.showToast(ConfigString.SEND_PREVIEW_DATA_ERROR);
				}
			} else {
				// Otherwise the reply answers the upload made in saveData.
				if (response.getReplyCode() == ReplyErrorCode.OK) {
					MessageUtil.showToast(ConfigString.SAVETO_LED_SUCC);
				} else {
					MessageUtil.showToast(ConfigString.SAVETO_LED_FAIL);
				}
			}
			break;
		}
		// 停止预览
		case StopPreview: {
			// Only failures are reported; success needs no message.
			if (response.getReplyCode() != ReplyErrorCode.OK) {
				MessageUtil.showToast(ConfigString.STOP_PREVIEW_FAIL);
			}
			break;
		}

		default:
			break;
		}
	}
	
}
