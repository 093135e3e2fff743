/*
 * A LinearLayout that inflates the mode_selection layout and shows a table of image buttons, three
 * rows of work modes by six columns of grow phases, under a title row of phase icons. The
 * constructors size the title row and grid from three quarters of the phone's height. They also
 * tint the title icons and cache the phase names. When the view is attached it registers with
 * ConnectManager for connection and reply events and builds the grid. A cell click checks the
 * cell's status in DataManager, swaps images among the seted, unset and selected sets, and
 * remembers the cell id in sendButtonId. An OK SetState reply later writes that id back into
 * LedStatus as grow phase and work mode.
 */
package cn.com.draletro.ledv2.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.com.draletro.ledv2.R;
import cn.com.draletro.ledv2.common.ConnectManager;
import cn.com.draletro.ledv2.common.DataManager;
import cn.com.draletro.ledv2.common.IDataListener;
import cn.com.draletro.ledv2.entity.ConnState;
import cn.com.draletro.ledv2.entity.ModeNode;
import cn.com.draletro.ledv2.entity.ReplyErrorCode;
import cn.com.draletro.ledv2.entity.Response;
import cn.com.draletro.ledv2.entity.ViewIndex;
import cn.com.draletro.ledv2.global.ConfigString;
import cn.com.draletro.ledv2.global.LedStatus;
import cn.com.draletro.ledv2.global.LocalPhoneParms;
import cn.com.draletro.ledv2.global.RunManager;
import cn.com.draletro.ledv2.myinterface.ISwitchPageIndex;
import cn.com.draletro.ledv2.util.MessageUtil;

import com.beardedhen.androidbootstrap.FontAwesomeText;

public class ModeSelectionView extends LinearLayout implements ISwitchPageIndex,
		IDataListener {
	/**
	 * A cell's id is its row (work mode) times CLUMNS plus its column (grow phase).
	 */
	public static final int CLUMNS = 6;
	/**
	 * The loops below and the LedStatus range checks in the click handler and into() both bound
	 * the work mode by ROWS.
	 */
	private static final int ROWS = 3;
	// current row index while iterating the grid
	private int row = 0;
	/**
	 * Column index kept as a field like row; initTableGrid, refreshTableGrid and
	 * refreshTableGridRowHeight all overwrite both fields.
	 */
	private int clumn = 0;
	/**
	 * Static, so each new instance refills it in init; showConfirmDiag indexes it by cell id %
	 * CLUMNS.
	 */
	private static String[] phases;
	private int hight;
	private int width;
	private TableLayout pageTitle;
	private int tableTitleHight;
	private int gridHigth;
	private TableLayout tableView;
	private TableRow tableTitle;
	private FontAwesomeText iconConn;
	/**
	 * Cell ids of the previous, current and last sent selection; -1 means no cell yet.
	 */
	private int lastButtonId = -1;
	private int selectedButtonId = -1;
	private int sendButtonId = -1;
	/**
	 * The three image sets are indexed by work mode row, e.g. seted[1] is the set image for row 1.
	 */
	private int[] seted = { R.drawable.mode_1_2, R.drawable.mode_2_2,
			R.drawable.mode_3_2 };
	private int[] unset = { R.drawable.mode_1_3, R.drawable.mode_2_3,
			R.drawable.mode_3_3 };
	private int[] selected = { R.drawable.mode_1_4, R.drawable.mode_2_4,
			R.drawable.mode_3_4 };
	private int[] currentGrowPhase = { R.string.grow_phase_option1,
			R.string.grow_phase_option2, R.string.grow_phase_option3,
			R.string.grow_phase_option4, R.string.grow_phase_option5,
			R.string.grow_phase_option6 };
	private int[] currentWorkMode = { R.string.working_mode_option1,
			R.string.working_mode_option2, R.string.working_mode_option3 };
	private Boolean DBG = true;
	private OnItemSelectedListener onItemSelectedListener;
	/**
	 * Static, so the flag is shared by every instance; initTableGrid clears it and
	 * setNeedToInitTableGrid sets it.
	 */
	private static Boolean needToInitTableGrid = true;
	private int margin = 10;

	public ModeSelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ModeSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public ModeSelectionView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.mode_selection, this);
		DisplayMetrics dm = new DisplayMetrics();
		RunManager.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Division comes before multiplication, e.g. a height of 1440 gives 1440 / 4 * 3 = 1080.
		this.width = LocalPhoneParms.getPhoneWidth() / 4 * 3;
		this.hight = LocalPhoneParms.getPhoneHeight() / 4 * 3;
		if (DBG) {
			Log.i("ModeSelection", "System width: " + this.width + "Hight: "
					+ this.hight);
		}
		iconConn = (FontAwesomeText) findViewById(R.id.iconConn);
		measure();
		initTableTitle();
		phases = new String[currentGrowPhase.length];
		for (int i = 0; i < phases.length; i++)
			phases[i] = getResources().getString(currentGrowPhase[i]);
	}

	private void measure() {
		// With hight 1080 and margin 10, the title row is (1080 - 10) / 8 = 133 and each grid row
		// is (1080 - 133) / 3 = 315 pixels.
		tableTitleHight = (hight - margin) / 8;
		gridHigth = (hight - tableTitleHight) / currentWorkMode.length;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		ConnectManager.getInstance().Register(this);
		refreshIconConn();
		if (DBG) {
			Log.i("ModeSelection", "ModeSelection onAttachedToWindow");
		}
		// Forcing the flag true here means the initTableGrid call below adds the rows on this
		// attach.
		setNeedToInitTableGrid(true);
		initTableGrid();
		RunManager.clearStatus();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ConnectManager.getInstance().UnRegister(this);
		if (DBG) {
			Log.i("ModeSelection", "ModeSelection onDetachedFromWindow");
		}
	}

	private void initTableGrid() {
		// The flag is cleared before building, so a second call returns at once without adding
		// rows.
		if (needToInitTableGrid) {
			needToInitTableGrid = false;
		} else
			return;
		// ROWS matches the three entries in seted, unset and selected, which are indexed by row.
		for (row = 0; row < ROWS; row++) {
			TableRow tableRow = new TableRow(this.getContext());
			for (clumn = 0; clumn < CLUMNS; clumn++) {
				Drawable drawable = getResources().getDrawable(
						getImageId(row, clumn));
				ImageButton bn = new ImageButton(this.getContext());
				LayoutParams bnParams = new TableRow.LayoutParams(0,
						LayoutParams.MATCH_PARENT);
				// Every cell gets a 1-pixel top and right margin; the last row also gets a bottom
				// one, which closes the grid's lower edge.
				if (row == 2)
					bnParams.setMargins(0, 1, 1, 1);
				else
					bnParams.setMargins(0, 1, 1, 0);
				bnParams.height = gridHigth;
				bn.setLayoutParams(bnParams);
				bn.setScaleType(ImageView.ScaleType.CENTER);
				bn.setImageDrawable(drawable);
				bn.setClickable(true);
				bn.setBackgroundColor(getResources().getColor(
						R.color.table_title_bg));
				bn.setOnClickListener(modeClicked);
				// 给按钮设置一个id，点击时知道点的哪一个
				bn.setId(row * CLUMNS + clumn);
				// The tag holds the same value as the id and is only read by the click handler's
				// log line.
				bn.setTag(row * CLUMNS + clumn);
				// TablesLayout 添加按钮
				tableRow.addView(bn, clumn);
			}
			tableView.addView(tableRow);
		}
	}

	/**
	 * Row 0 columns 0 to 4 return the set image without asking DataManager. Other cells map
	 * UNAVAILABLE to unset and ENABLE to seted, and any other status returns 0. For example, cell
	 * (1, 2) with ENABLE gives seted[1].
	 */
	private int getImageId(int workModeIndex, int growPhaseIndex) {
		int ret = 0;
		if (workModeIndex == 0) {
			if (growPhaseIndex >= 0 && growPhaseIndex <= 4) {
				ret = seted[workModeIndex];
				return ret;
			}
		}
		ModeNode.ModeNodeStatus status = DataManager.getInstance().getModeStatus(
				workModeIndex, growPhaseIndex);
		switch (status) {
		case UNAVAILABLE:
			ret = unset[workModeIndex];
			break;
		case ENABLE:
			ret = seted[workModeIndex];
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * When connected, the connection icon's animation stops; otherwise it flashes at medium speed.
	 * Nothing happens before the icon is found.
	 */
	private void refreshIconConn() {
		if (iconConn != null) {
			if (ConnectManager.getInstance().IsConnected()) {
				if (DBG) {
					Log.i("conn", "link");
				}
				iconConn.clearAnimation();
				iconConn.stopAnimation();
			} else {
				if (DBG) {
					Log.i("conn", "unlink");
				}
				iconConn.startFlashing(this.getContext(), true,
						FontAwesomeText.AnimationSpeed.MEDIUM);
			}
		}
	}

	private void initTableTitle() {
		this.tableView = (TableLayout) findViewById(R.id.modeTable);
		this.tableTitle = (TableRow) tableView
				.findViewById(R.id.mode_select_table_title);
		int[] title_img_id = new int[] { R.drawable.mode_selection_clone,
				R.drawable.mode_selection_seeding,
				R.drawable.mode_selection_growing,
				R.drawable.mode_selection_flowering,
				R.drawable.mode_selection_fruiting,
				R.drawable.mode_selection_self_def };
		int[] title_phase_id = new int[] { R.id.status_clone, R.id.status_seeding,
				R.id.status_growing, R.id.status_flowering, R.id.status_fruiting,
				R.id.status_selfdef };
		// The title row gets tableTitleHight, and each icon is a square of hight / 12, e.g. 90
		// pixels when hight is 1080, tinted by multiplying with tab_bg.
		LayoutParams rowParams = new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0);
		rowParams.height = tableTitleHight;
		tableTitle.setLayoutParams(rowParams);
		for (int i = 0; i < CLUMNS; i++) {
			Drawable dr = this.getResources().getDrawable(title_img_id[i]);
			dr.setBounds(0, 0, hight / 12, hight / 12);
			dr.setColorFilter(getResources().getColor(R.color.tab_bg),
					PorterDuff.Mode.MULTIPLY);
			TextView tv = (TextView) tableTitle.findViewById(title_phase_id[i]);
			tv.setCompoundDrawables(null, dr, null, null);

		}
		tableTitle.setBackgroundColor(this.getResources().getColor(
				R.color.table_title_bg));
	}

	/**
	 * Keeps the index of the checked list item. A which of 0 or more is a list click;
	 * BUTTON_POSITIVE is negative, so it is the OK press. It starts at 1 to match the item that
	 * showConfirmDiag pre-checks.
	 */
	private class ConfirmChange implements DialogInterface.OnClickListener {
		private int chooseIndex;

		public ConfirmChange(int index) {
			this.chooseIndex = index;
		}

		public void onClick(DialogInterface dialog, int which) {
			if (which >= 0) {
				this.chooseIndex = which;
				if (DBG) {
					Log.i("Mode Select", "Selected item-->>>" + chooseIndex);
				}

			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				if (DBG) {
					Log.i("Mode Select", "OK button clicked, chooseIndex:"
							+ chooseIndex);
				}
				// Item 0 is the confirm entry. It records the selection as the last one and posts
				// message 1 to the handler, due five seconds later.
				if (chooseIndex == 0) {
					lastButtonId = selectedButtonId;
					Message m = messageHandler.obtainMessage();
					m.what = 1;
					messageHandler.sendMessageDelayed(m, 5000);
				} else {

					// Any other item reverts the choice: the selected cell gets the table_bg
					// background, the last cell gets table_title_bg back, and selectedButtonId
					// returns to the last id.
					tableView.findViewById(selectedButtonId).setBackgroundColor(
							getResources().getColor(R.color.table_bg));
					tableView.findViewById(lastButtonId).setBackgroundColor(
							getResources().getColor(R.color.table_title_bg));
					selectedButtonId = lastButtonId;
				}
			}
		}
	}

	/**
	 * The position string is parsed as a cell id. The list shows phase phases[id % CLUMNS] and
	 * mode id / CLUMNS, e.g. "8" gives phases[2] and Mode:1. A non-numeric string makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public void showConfirmDiag(String position) {
		ConfirmChange confirmChange = new ConfirmChange(1);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
				.setTitle("Confirm to set mode ")
				.setSingleChoiceItems(
						new String[] {
								"Choose Phase:"
										+ phases[(Integer.parseInt(position))
												% ModeSelectionView.CLUMNS]
										+ " Mode:"
										+ (Integer.parseInt(position) /
												ModeSelectionView.CLUMNS),
								"Quit The Choose !! " }, 1, confirmChange)

				.setPositiveButton("ok", confirmChange); // 设置对话框中的按钮

		builder.show();// 显示对话框

	};

	@SuppressLint("ShowToast")
	// 设置点击效果
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its what value, paints the currently selected cell's
			// background table_bg.
			tableView.findViewById(selectedButtonId).setBackgroundColor(
					getResources().getColor(R.color.table_bg));
		}
	};

	OnClickListener modeClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 他会返回设置的id
			if (DBG) {
				Log.i("Mode Select", "msg-->>Tag:" + v.getTag().toString()
						+ " ID:" + v.getId());
			}
			// Decodes the cell id back to row and column, e.g. id 8 gives mode 1 and phase 2.
			int modeId = v.getId() / CLUMNS;
			int growPhaseId = v.getId() % CLUMNS;
			ModeNode.ModeNodeStatus modeStatus = DataManager.getInstance().getModeStatus(
					modeId, growPhaseId);

			// Ids 0 to 4 are row 0 phases 0 to 4, which getImageId shows as set whatever their
			// status, so only cells from id 5 on are refused with a toast when UNAVAILABLE.
			if (modeStatus == ModeNode.ModeNodeStatus.UNAVAILABLE && v.getId() >= 5) {
				MessageUtil.showToast(ConfigString.P_SELECT_SETTED_MODE);
			} else {
				selectedButtonId = v.getId();
				// Set last button to be normal background.
				if (lastButtonId >= 0) {
					Drawable drawable = getResources().getDrawable(
							seted[lastButtonId / CLUMNS]);
					ImageButton ibn = (ImageButton) tableView
							.findViewById(lastButtonId);
					ibn.setImageDrawable(drawable);
				} else {
					// On the first click there is no earlier cell, so the last id starts as the
					// clicked one.
					lastButtonId = selectedButtonId;
				}

				// If LedStatus holds a cell inside the grid that is not the clicked one, that
				// cell's image goes back to its set image. Only the clicked cell then shows the
				// selected image.
				if (LedStatus.getLedGrowPhase() >= 0
						&& LedStatus.getLedGrowPhase() < CLUMNS
						&& LedStatus.getLedWorkMode() < ROWS
						&& LedStatus.getLedWorkMode() >= 0) {
					if ((modeId == LedStatus.getLedWorkMode() && growPhaseId == LedStatus
							.getLedGrowPhase())) {
						// do nothing
					} else {
						Drawable drawable = getResources().getDrawable(
								seted[LedStatus.getLedWorkMode()]);
						ImageButton ibn = (ImageButton) tableView
								.findViewById(LedStatus.getLedWorkMode() * CLUMNS
										+ LedStatus.getLedGrowPhase());
						ibn.setImageDrawable(drawable);
					}
				}
				lastButtonId = selectedButtonId;
				// Set this button to be selected background.
				Drawable drawable = getResources().getDrawable(
						selected[v.getId() / CLUMNS]);
				ImageButton ibn = (ImageButton) tableView
						.findViewById(selectedButtonId);
				ibn.setImageDrawable(drawable);
				tableView.invalidate();
				tableView.refreshDrawableState();
				// OnReceive reads sendButtonId when the SetState reply arrives, so a later click
				// before the reply changes which cell is stored.
				sendButtonId = selectedButtonId;
				if (onItemSelectedListener != null)
					onItemSelectedListener.onItemSelected(selectedButtonId);
			}
		}
	};

	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	public void OnConnectStateChanged(ConnState connState) {
		if (DBG) {
			Log.i("mode selection", "connected:" + connState);
		}
		// The four listed states all redraw the connection icon; any other state is ignored.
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

	@Override
	public void OnReceive(Response response) {
		if (response != null) {
			switch (response.getCmdType()) {
			// On an OK reply the id is split back into phase and mode, e.g. sendButtonId 14 stores
			// phase 2 and work mode 2 and marks the mode changed. Any other reply code only shows
			// the failure toast.
			case SetState:
				if (response.getReplyCode() == ReplyErrorCode.OK) {

					MessageUtil.showToast(ConfigString.SET_MODE_SUCC);
					LedStatus.setModeChanged(true);
					LedStatus.setLedGrowPhase(sendButtonId % CLUMNS);
					LedStatus.setLedWorkMode(sendButtonId / CLUMNS);
				} else {
					MessageUtil.showToast(ConfigString.SET_MODE_FAIL);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void leave() {

	}

	/**
	 * onAttachedToWindow calls this with true so the next initTableGrid rebuilds.
	 */
	public static void setNeedToInitTableGrid(Boolean needToInitTableGrid) {
		ModeSelectionView.needToInitTableGrid = needToInitTableGrid;
	}

	/**
	 * Cells that are ENABLE, plus row 0 columns 0 to 4, get their row's set image. Other cells
	 * keep whatever image they had. Each button's height is also reset to gridHigth.
	 */
	private void refreshTableGrid() {
		for (row = 0; row < ROWS; row++) {
			Drawable drawable = getResources().getDrawable(seted[row]);
			for (clumn = 0; clumn < CLUMNS; clumn++) {
				ImageButton ibn = (ImageButton) tableView
						.findViewById(row * CLUMNS + clumn);
				ModeNode.ModeNodeStatus status = DataManager.getInstance().getModeStatus(
						row, clumn);
				if (status == ModeNode.ModeNodeStatus.ENABLE) {
					ibn.setImageDrawable(drawable);

					Log.i("Mode Selection", " enabled row: " + row + "clumn"
							+ clumn);
				} else {
					if (row == 0 && clumn >= 0 && clumn <= 4) {
						ibn.setImageDrawable(drawable);
					}
				}
				// A height of 0 means the button has not been laid out yet, so it is left alone;
				// only a laid-out height that differs from gridHigth is replaced.
				if (ibn.getHeight() != 0 && ibn.getHeight() != gridHigth) {
					Log.i("Mode Selection", "old height----"
							+ ibn.getHeight() + "new height" + gridHigth);
					LayoutParams bnParams = new TableRow.LayoutParams(0,
							LayoutParams.MATCH_PARENT);
					if (row == 2)
						bnParams.setMargins(0, 1, 1, 1);
					else
						bnParams.setMargins(0, 1, 1, 0);
					bnParams.height = gridHigth;
					ibn.setLayoutParams(bnParams);
				}
			}
		}
		tableView.invalidate();
		tableView.refreshDrawableState();
	}

	/**
	 * Does the same height correction as refreshTableGrid without touching any images.
	 */
	public void refreshTableGridRowHeight() {
		for (row = 0; row < ROWS; row++) {
			for (clumn = 0; clumn < CLUMNS; clumn++) {
				ImageButton ibn = (ImageButton) tableView
						.findViewById(row * CLUMNS + clumn);
				if (ibn.getHeight() != 0 && ibn.getHeight() != gridHigth) {
					Log.i("Mode Selection", "old height----"
							+ ibn.getHeight() + "new height" + gridHigth);
					LayoutParams bnParams = new TableRow.LayoutParams(0,
							LayoutParams.MATCH_PARENT);
					if (row == 2)
						bnParams.setMargins(0, 1, 1, 1);
					else
						bnParams.setMargins(0, 1, 1, 0);
					bnParams.height = gridHigth;
					ibn.setLayoutParams(bnParams);
				}
			}
		}
	}

	@Override
	public void into(ViewIndex oldIndex) {
		refreshIconConn();
		refreshTableGrid();
		if (DBG)
			Log.i("selection into", selectedButtonId + "");
		if (LedStatus.getLedGrowPhase() >= 0 && LedStatus.getLedGrowPhase() < CLUMNS
				&& LedStatus.getLedWorkMode() < ROWS
				&& LedStatus.getLedWorkMode() >= 0) {
			Drawable drawable = getResources().getDrawable(
					selected[LedStatus.getLedWorkMode()]);
			ImageButton ibn = (ImageButton) tableView.findViewById(LedStatus
					.getLedWorkMode() * CLUMNS + LedStatus.getLedGrowPhase());
			ibn.setImageDrawable(drawable);
		} else if (selectedButtonId >= 0) {
			Drawable drawable = getResources().getDrawable(
					selected[selectedButtonId / CLUMNS]);
			ImageButton ibn = (ImageButton) tableView.findViewById(selectedButtonId);
			ibn.setImageDrawable(drawable);

		}
	}

	/**
	 * Receives the clicked cell's id, row * CLUMNS + column, after the images have been swapped.
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(int position);
	}

	public OnItemSelectedListener getOnItemSelectedListener() {
		return onItemSelectedListener;
	}

	public void setOnItemSelectedListener(
			OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

}
