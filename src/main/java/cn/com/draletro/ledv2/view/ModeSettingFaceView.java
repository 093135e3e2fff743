/*
 * Builds a mode selection screen: a header row of six growth-phase icons above a grid of image
 * buttons, with one row per work mode and one column per growth phase, and each cell's image taken
 * from that pair's status in DataManager. The constructor inflates the layout, adds one-shot
 * pre-draw listeners that store the page-title and header heights in LocalPhoneParms, and builds
 * the grid with row heights derived from those stored values. Tapping a cell, when the connection
 * check passes, opens a full-screen popup holding a ModeSettingView for that pair. While attached,
 * the view listens to ConnectManager and makes the connection icon flash whenever the link is
 * down.
 */
package cn.com.draletro.ledv2.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.draletro.ledv2.R;
import cn.com.draletro.ledv2.common.ConnectManager;
import cn.com.draletro.ledv2.common.DataManager;
import cn.com.draletro.ledv2.common.IDataListener;
import cn.com.draletro.ledv2.entity.ConnState;
import cn.com.draletro.ledv2.entity.GrowPhase;
import cn.com.draletro.ledv2.entity.ModeNode;
import cn.com.draletro.ledv2.entity.Response;
import cn.com.draletro.ledv2.entity.ViewIndex;
import cn.com.draletro.ledv2.entity.WorkMode;
import cn.com.draletro.ledv2.global.LocalPhoneParms;
import cn.com.draletro.ledv2.global.RunManager;
import cn.com.draletro.ledv2.global.ScalerHelper;
import cn.com.draletro.ledv2.global.UIHelper;
import cn.com.draletro.ledv2.myinterface.ISwitchPageIndex;
import cn.com.draletro.ledv2.wiget.MyImageButton;

import com.beardedhen.androidbootstrap.FontAwesomeText;

/**
 * 模式选择视图
 */
public class ModeSettingFaceView extends LinearLayout implements ISwitchPageIndex, IDataListener {
    /**
     * Background shared by the header row and every grid cell.
     */
    private static final int GRID_BG_COLOR = 0xFFE6E6E6;
    /**
     * Static flags, so their values are shared by every instance; initTable clears both, and other
     * code reads them through the static accessors.
     */
    private static boolean needToDrawSettingTable = true;
    private static boolean needToInitSettingTable = false;
    /**
     * Created on the first cell tap and reused for every later tap.
     */
    private PopupWindow pw = null;
    private FontAwesomeText iconConn;
    private TableLayout tableView;
    private TableLayout settingPageTitle;
    private TableRow settingTableTitle;
    private int height;
    /**
     * Row height computed in initTable and read by initImageButton, so it must be set before any
     * button is built.
     */
    private int lastHight;
    private int[] title_img_id;
    private int[] title_phase_id;
    /**
     * Indexed [work mode][grow phase], matching the row and column order used by initTable and the
     * refresh loops.
     */
    private ImageButton[][] allImageButtom = new ImageButton[3][6];

    public ModeSettingFaceView(Context context) {
        super(context);
        //继承 LinearLayou 写一个布局文件让自身加载好了
        LayoutInflater.from(context).inflate(R.layout.mode_setting_face, this);
        iconConn = (FontAwesomeText) findViewById(R.id.iconConn);
        // The steps below run in a fixed order: initTableTitle assigns tableView and
        // settingTableTitle, which getTableTitleHeight and initTable then use.
        initIconConn();
        getPageTitleHeight();
        initTableTitle();
        getTableTitleHeight();
        initTable();
    }

    private void initTable() {
        // Clearing both static flags marks the table as built.
        setNeedToDrawSettingTable(false);
        setNeedToInitSettingTable(false);
        height = LocalPhoneParms.getPhoneHeight();
        for (int i = 0; i < WorkMode.values().length; i++) {
            TableRow tableRow = new TableRow(getContext());
            // A value of -1 means that measurement is not yet stored; only when all four are known
            // is the stored leftover height used, for example (915 - 15) / 3 = 300 per row.
            if (LocalPhoneParms.getPageTitleHeight() != -1 &&
                    LocalPhoneParms.getTableTitleHeight() != -1 &&
                    LocalPhoneParms.getMainTabHeight() != -1 &&
                    LocalPhoneParms.getLeftHeightForTable() != -1) {
                // 剩余高度减去15后三等分
                lastHight = (LocalPhoneParms.getLeftHeightForTable() - 15) / 3;
            } else {
                // 1/2为标题和表格头的高度  默认获取到表格距离上面距离高度
                lastHight = (height  - height / 2)/3 + (height  - height / 2)%3 / 3;
            }
            Log.i("mode setting", "all are available pageTitleHeight:" + LocalPhoneParms.getPageTitleHeight() + " tableTitleHeight:" + LocalPhoneParms.getTableTitleHeight() + " mainTabHeight:" + LocalPhoneParms.getMainTabHeight());
            Log.i("Mode Selection", "table row hight: " + lastHight + "higth:" + height);
            // Each cell is stored in allImageButtom before it is added, so the refresh methods can
            // reach it by its mode and phase indices.
            for (int j = 0; j < GrowPhase.values().length; j++) {
                ImageButton imgbn = initImageButton(i, j);
                allImageButtom[i][j]=imgbn;
                tableRow.addView(imgbn, j);
            }
            tableView.addView(tableRow);
        }
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 刷新表格网格高度
        refreshTableGridHeight();
        // Registration is paired with UnRegister in onDetachedFromWindow, so callbacks arrive only
        // while the view is attached.
        ConnectManager.getInstance().Register(this);
        refreshIconConn();
        RunManager.clearStatus();
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ConnectManager.getInstance().UnRegister(this);
    }

    private void initIconConn() {
        // Scales the icon to 32 through ScalerHelper; the same icon then opens the connection
        // dialog when tapped.
        ScalerHelper.getInstance().ScalerFontAwesomeText(iconConn, 32.0F);
        refreshIconConn();
        iconConn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开连接的框
                UIHelper.getInstance().showConnectDialog(getContext());
            }
        });
    }

    private void refreshIconConn() {
        // Returns early if the icon has not been bound yet.
        if (iconConn == null) {
            return;
        }

        // When connected, the animation is cleared and stopped; otherwise the icon flashes at
        // medium speed until the next refresh.
        if (ConnectManager.getInstance().IsConnected()) {
            Log.i("conn", "link");
            iconConn.clearAnimation();
            iconConn.stopAnimation();
        } else {
            Log.i("conn", "unlink");
            iconConn.startFlashing(getContext(), true, FontAwesomeText.AnimationSpeed.MEDIUM);
        }
    }

    private void initTableTitle() {
        tableView = (TableLayout) findViewById(R.id.modeSetTable);
        settingTableTitle = (TableRow) tableView.findViewById(R.id.mode_set_table_title);

        // The order of this drawable array must match the order of title_phase_id, because the
        // loop below pairs them by index.
        title_img_id = new int[]{
                R.drawable.mode_selection_clone,
                R.drawable.mode_selection_seeding,
                R.drawable.mode_selection_growing,
                R.drawable.mode_selection_flowering,
                R.drawable.mode_selection_fruiting,
                R.drawable.mode_selection_self_def
        };
        title_phase_id = new int[]{
                R.id.phase_clone,
                R.id.phase_seeding,
                R.id.phase_growing,
                R.id.phase_flowering,
                R.id.phase_fruiting,
                R.id.phase_selfdef
        };
        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        // The header takes one eighth of the screen height and its icons one twelfth, for example
        // 240 and 160 pixels on a 1920-pixel screen; getTableTitleHeight checks for this header
        // height.
        rowParams.height = LocalPhoneParms.getPhoneHeight() / 8;
        settingTableTitle.setLayoutParams(rowParams);
        // The bound of 6 is the length of both title arrays.
        for (int i = 0; i < 6; i++) {
            Drawable dr = getResources().getDrawable(title_img_id[i]);
            dr.setBounds(0, 0, LocalPhoneParms.getPhoneHeight() / 12, LocalPhoneParms.getPhoneHeight() / 12);
            TextView tv = (TextView) settingTableTitle.findViewById(title_phase_id[i]);
            // setCompoundDrawables uses the bounds set above, so each icon is drawn at that square
            // size above its text.
            tv.setCompoundDrawables(null, dr, null, null);
        }
        settingTableTitle.setBackgroundColor(GRID_BG_COLOR);
    }

    private ImageButton initImageButton(int i, int j) {
        // MyImageButton keeps its WorkMode and GrowPhase, so the click handler reads them from the
        // view instead of capturing the loop indices.
        ImageButton imgbn = new MyImageButton(getContext(), WorkMode.values()[i], GrowPhase.values()[j]);
        // Width 0 inside a TableRow lets the row's column layout decide each cell's width.
        TableRow.LayoutParams bnParams = new TableRow.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 1-pixel margins leave gaps between cells; only row index 2 also gets a bottom
        // margin, so the grid edge is closed below that row.
        if (i == 2) {
            bnParams.setMargins(0, 1, 1, 1);
        } else {
            bnParams.setMargins(0, 1, 1, 0);
        }
        bnParams.height = lastHight;
        // 根据id获取图片
        int rid = getModeNodeImageId(i, j);
        Drawable drawable = getResources().getDrawable(rid);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        imgbn.setLayoutParams(bnParams);
        imgbn.setImageDrawable(drawable);
        imgbn.setBackgroundColor(GRID_BG_COLOR);
        imgbn.setClickable(true);
        imgbn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check(true) gates the popup; when it returns false the tap does nothing here.
                if (ConnectManager.getInstance().Check(true)) {
                    MyImageButton myButton = (MyImageButton) v;
                    showModeSettingView(myButton.getWorkMode(), myButton.getGrowPhase());
                }
            }
        });
        return imgbn;
    }

    /**
     * 显示模式选择时的设置详情
     *
     * @param workMode
     * @param growPhase
     */
    private void showModeSettingView(WorkMode workMode, GrowPhase growPhase) {
        ModeSettingView view = new ModeSettingView(getContext(), workMode, growPhase);
        //设置背景颜色
        view.setBackgroundColor(getResources().getColor(R.color.ndialog_dialog_background));
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Later taps only swap the content view of the existing window; its size, focus and
        // animation were set on the first tap.
        if (pw != null) {
            view.setPopupWindow(pw);
            pw.setContentView(view);
            pw.showAtLocation((View) findViewById(R.id.mode_setting_face), Gravity.CENTER, 0, 0);
        } else {
            pw = new PopupWindow();
            view.setPopupWindow(pw);
            // Full-screen width and height, so the content view's background covers the whole
            // screen.
            pw.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            pw.setContentView(view);
            // Being focusable lets the popup and its content receive key and touch focus.
            pw.setFocusable(true);
            pw.setAnimationStyle(R.style.popwin_anim_style);
            pw.showAtLocation((View) findViewById(R.id.mode_setting_face), Gravity.CENTER, 0, 0);
        }

    }

    /**
     * 获取网格图片id
     *
     * @param workModeIndex
     * @param growPhaseIndex
     * @return
     */
    private int getModeNodeImageId(int workModeIndex, int growPhaseIndex) {
        //设置不可用时的图片
        int[] invalible = {R.drawable.mode_1_3, R.drawable.mode_2_3, R.drawable.mode_3_3};
        //设置可用时的图片
        int[] enableId = {R.drawable.mode_1_2, R.drawable.mode_2_2, R.drawable.mode_3_2};

        Log.i("index", "wid " + workModeIndex + "gid " + growPhaseIndex);
        // The status is read before the branch but used only in the else branch.
        ModeNode.ModeNodeStatus status = DataManager.getInstance().getModeStatus(workModeIndex, growPhaseIndex);
        // 默认图片
        int spacialOne = R.drawable.mode_1_5;
        // 只读模式中的非自定义阶段: 未固定时显示可用图片
        if (WorkMode.values()[workModeIndex] == WorkMode.FIRST_ONLY_READ && GrowPhase.values()[growPhaseIndex] != GrowPhase.SelfDef) {
            // IsFixed takes the phase index first and the mode index second, the reverse of
            // getModeStatus.
            if (!ModeNode.IsFixed(growPhaseIndex, workModeIndex)) {
                spacialOne = enableId[workModeIndex];
            }
        }
        else{
            // UNAVAILABLE and ENABLE pick the image for that mode's row from the two arrays above;
            // any other status yields 0.
            switch (status) {
                // 不可用
                case UNAVAILABLE:
                    spacialOne = invalible[workModeIndex];
                    break;
                // 可用
                case ENABLE:
                    spacialOne = enableId[workModeIndex];
                    break;
                default:
                    spacialOne = 0;
                    break;
            }
        }
        return spacialOne;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection shows this centered toast first; no case does any further work, and
        // the method always reports the item as handled.
        Toast toast = Toast.makeText(getContext(), "在ModeSettingFaceView 的onOptionsItemSelected实现自己的相应", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        switch (item.getItemId()) {
            case R.id.modeSettingItem1:

                break;

            default:
                break;
        }
        return true;

    }

    //添加离开视图后的持续状态调用 leave()
    @Override
    public void leave() {
        Log.i("Mode Setting", "ModeSettingFaceView leave");
    }

    //添加进入该视图的首次调用函数 into()
    @Override
    public void into(ViewIndex oldIndex) {
        Log.i("Mode Setting", "ModeSettingFaceView into");
        // Re-entering the page redraws the icon, since the link state may have changed while
        // another page was shown.
        refreshIconConn();
    }

    @Override
    public void OnConnectStateChanged(ConnState connState) {
        // Only these four states redraw the icon; any other state is ignored.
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
    }

    public void refreshImageButtonStyle() {
        // Loops over the fixed 3 by 6 grid, the same shape as allImageButtom, and recomputes each
        // image from the current mode status.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 6; j++) {
                ImageButton allButton = allImageButtom[i][j];
                int rid = getModeNodeImageId(i, j);
                Drawable drawable = getResources().getDrawable(rid);
                allButton.setImageDrawable(drawable);
            }
        }
    }

    public void refreshTableGridHeight() {

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 6; j++) {
                // Target height is (leftover - 15) / 3, for example 300 when 915 is left; buttons
                // already at that height are left alone.
                ImageButton allButton = allImageButtom[i][j];
                // 发现getHeight()出现有0的可能性 需要排除
                if (allButton.getHeight()!=0&&allButton.getHeight() != (LocalPhoneParms.getLeftHeightForTable() - 15) / 3) {
                    Log.i("Mode Setting", "old height----" + allButton.getHeight() + "new height" + (LocalPhoneParms.getLeftHeightForTable() - 15) / 3);
                    // The margins are set again because new layout params replace the old ones,
                    // margins included.
                    TableRow.LayoutParams bnParams = new TableRow.LayoutParams(
                            0, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (i == 2) {
                        bnParams.setMargins(0, 1, 1, 1);
                    } else {
                        bnParams.setMargins(0, 1, 1, 0);
                    }
                    bnParams.height = (LocalPhoneParms.getLeftHeightForTable() - 15) / 3;
                    allButton.setLayoutParams(bnParams);
                }
            }
        }
    }

    public static boolean isNeedToDrawSettingTable() {
        return needToDrawSettingTable;
    }

    public static void setNeedToDrawSettingTable(boolean needToDrawSettingTable) {
        ModeSettingFaceView.needToDrawSettingTable = needToDrawSettingTable;
    }

    public static boolean isNeedToInitSettingTable() {
        return needToInitSettingTable;
    }

    public static void setNeedToInitSettingTable(boolean needToInitSettingTable) {
        ModeSettingFaceView.needToInitSettingTable = needToInitSettingTable;
    }

    // 获取表格标题高度

    private void getTableTitleHeight() {

        ViewTreeObserver vto1 = settingTableTitle.getViewTreeObserver();
        vto1.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removing the listener on its first call makes it run once per constructed view.
                settingTableTitle.getViewTreeObserver().removeOnPreDrawListener(this);
                if (LocalPhoneParms.getTableTitleHeight() == -1 || settingTableTitle.getHeight() != LocalPhoneParms.getTableTitleHeight()) {
                    LocalPhoneParms.setTableTitleHeight(settingTableTitle.getHeight());
                }
                Log.i("mode setting face", "addOnPreDrawListener------ tableTile Heigth:" + settingTableTitle.getHeight() + " tableTile Width:" + settingTableTitle.getWidth()
                        + " local settingTableTitleHeight:" + LocalPhoneParms.getTableTitleHeight());
                // Grid heights are refreshed only when the measured header is within 15 pixels of
                // one eighth of the screen, for example 225 to 255 on a 1920-pixel screen, which
                // is the height initTableTitle sets.
                if (settingTableTitle.getHeight() >= LocalPhoneParms.getPhoneHeight()/8 - 15 && settingTableTitle.getHeight() <= LocalPhoneParms.getPhoneHeight()/8 + 15){
                    refreshTableGridHeight();
                }

                // Returning true lets the current draw pass go ahead.
                return true;
            }

        });

    }

    private void getPageTitleHeight() {

        // Same one-shot pattern as getTableTitleHeight; the stored page-title height is one of the
        // four values initTable checks before using the stored leftover height.
        settingPageTitle = (TableLayout) findViewById(R.id.settingPageTitle);
        ViewTreeObserver vto1 = settingPageTitle.getViewTreeObserver();
        vto1.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                settingPageTitle.getViewTreeObserver().removeOnPreDrawListener(this);
                if (LocalPhoneParms.getPageTitleHeight() == -1 || settingPageTitle.getHeight() != LocalPhoneParms.getPageTitleHeight()) {
                    LocalPhoneParms.setPageTitleHeight(settingPageTitle.getHeight());
                }

                return true;
            }

        });


    }


}
