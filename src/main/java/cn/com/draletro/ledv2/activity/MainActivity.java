/*
 * Hosts the app's main screen: a two-page ViewPager with a status view and a mode settings view,
 * switched by swiping or by the two radio tabs. onCreate records the screen size, loads mode data
 * and builds the pages. It then measures the tab bar at first draw, prompts for registration when
 * needed and starts a connection from saved preferences. Page changes flow through
 * MyOnPageChangeListener, which notifies the entering and leaving pages and restyles the tabs,
 * while currIndex holds the page selected last. The back key asks for confirmation before clearing
 * run status and finishing, and destruction ends the whole process.
 */
package cn.com.draletro.ledv2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.draletro.ledv2.R;
import cn.com.draletro.ledv2.common.ConnectManager;
import cn.com.draletro.ledv2.common.ContextUtil;
import cn.com.draletro.ledv2.common.DataManager;
import cn.com.draletro.ledv2.entity.ViewIndex;
import cn.com.draletro.ledv2.global.LocalPhoneParms;
import cn.com.draletro.ledv2.global.RunManager;
import cn.com.draletro.ledv2.global.UIHelper;
import cn.com.draletro.ledv2.myinterface.ISwitchPageIndex;
import cn.com.draletro.ledv2.view.ModeSelectionView;
import cn.com.draletro.ledv2.view.ModeSettingFaceView;
import cn.com.draletro.ledv2.view.StatusView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
    /**
     * Static, so each onCreate replaces it, and it is reachable without an activity reference.
     */
    public static RunManager runStatus = null;
    public DisplayMetrics dm;

    private ViewPager mPager;// 页卡内容
    /**
     * Static list of the pager's pages, rebuilt by InitViewPager; index 0 is the status view and
     * index 1 the mode settings view, matching STATUTS_INDEX and MODE_SETTING_INDEX.
     */
    private static List<View> listViews; // Tab页面列表
    /**
     * Index of the page selected last; onPageSelected reads it as the old page before overwriting
     * it, and onTouchEvent uses it to route touches.
     */
    private int currIndex = 0;// 当前页卡编号
    
    private static final int STATUTS_INDEX = 0;
    private ModeSettingFaceView modeSettingFaceView;// 二级菜单模式设置
    private static final int MODE_SETTING_INDEX = 1;
    private StatusView statusView;// led状态
    private RadioButton status_t, modeSetting_t;
    private RadioGroup mainTab;

    // 获取状态显示区域
    public synchronized StatusView getStatusView() {
        return statusView;
    }

    // 获得模式设置界面
    public synchronized ModeSettingFaceView getModeSettingView() {
        return modeSettingFaceView;
    }

    /* 初始化文本框 */
    private void InitTextView() {
        mainTab = (RadioGroup) findViewById(R.id.main_radio_list);
        status_t = (RadioButton) findViewById(R.id.radio_button0);
        modeSetting_t = (RadioButton) findViewById(R.id.radio_button1);

        // A tab click only moves the pager; the checked state and colours are then set in
        // onPageSelected, so taps and swipes end up on the same path.
        status_t.setOnClickListener(new MyOnClickListener(0));
        modeSetting_t.setOnClickListener(new MyOnClickListener(1));

        // The first tab is marked selected here because the page-change listener is attached only
        // after the pager is set to page 0, so no callback styles that first page.
        status_t.setChecked(true);
        status_t.setTextColor(this.getResources().getColor(
                R.color.tab_focus_text_color));
    }

    /* 初始化ViewPager */
    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        listViews = new ArrayList<View>();
        statusView = new StatusView(this);
        modeSettingFaceView = new ModeSettingFaceView(this);

        listViews.add(statusView);
        listViews.add(modeSettingFaceView);
        // The adapter is given the same list, so page order is the order in which the views are
        // added above.
        mPager.setAdapter(new MyPagerAdapter(listViews));
        mPager.setCurrentItem(0);
        // Attached after setCurrentItem(0), so no page-change callback runs for the initial page.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
        runStatus = new RunManager(this);
        dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // Stores the shorter screen side as height and the longer as width, so the values do not
        // depend on orientation; a 1080 by 1920 display gives height 1080 and width 1920 either
        // way.
        LocalPhoneParms.setPhoneHeight(dm.widthPixels>dm.heightPixels?dm.heightPixels:dm.widthPixels);
        LocalPhoneParms.setPhoneWidth(dm.widthPixels>dm.heightPixels?dm.widthPixels:dm.heightPixels);
        Log.i("Main","height:"+LocalPhoneParms.getPhoneHeight()+" width:"+LocalPhoneParms.getPhoneWidth());
        
        // InitTextView must precede getTabHeight, which reads mainTab; mode data is loaded before
        // the pages are built.
        InitTextView();
        InitData();
        InitViewPager();
        
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // FLAG_NEEDS_MENU_KEY is looked up by reflection since it is not available on every platform version
        try
        {
            getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        }
        catch (NoSuchFieldException e)
        {
        }
        catch (IllegalAccessException e)
        {
            // A missing field is ignored without logging and the window simply lacks the flag;
            // only an access failure is logged.
            Log.w("feelyou.info","Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()",e);
        }
        
        // Only registers a pre-draw listener; the actual measurement happens once layout has run,
        // after onCreate returns.
        getTabHeight();
        // A registration status of 0 opens the registration dialog before the connection attempt
        // starts.
        if(DataManager.getInstance().getRegistrationStatus() == 0){
        	UIHelper.getInstance().showRegisterDialog(this);
        }
        tryConnect();
    }

    private void tryConnect() {
         // Reads the address and port from the private LedPreference file, falling back to
         // built-in defaults when none has been stored.
         SharedPreferences sp = ContextUtil.getInstance().getSharedPreferences("LedPreference", Context.MODE_PRIVATE);
         String ip = sp.getString("ip", "192.168.16.254");
         int port =sp.getInt("port",8080);
         ConnectManager.getInstance().Connect(ip,port);
    }

    private void InitData()
    {
        // Loads every mode node before InitViewPager constructs the pages.
        DataManager modeDataManager = DataManager.getInstance();
        modeDataManager.initAllModeNode();
    }
    /* 定义选项组菜单 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.all_menu, menu);
        
		return true;
    }
    
	@Override 
    protected void onSaveInstanceState(Bundle outState) 
    { 
        super.onSaveInstanceState(outState); 

        Log.i("led", "testOnSaveInstanceState"); 
    } 
    
    /* 选择菜单项后对此次操作的处理 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Only the group-setting and about items open dialogs; every other item is still reported
        // as handled by returning true.
        if(itemId == R.id.groupSetting)
        {
            UIHelper.getInstance().showGroupDialog(this);
        }
        else if (itemId == R.id.about)
        {
            UIHelper.getInstance().showAboutDialog(this);
        }
        
        return true;

    }

    /* 为Activity注册单击事件 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("test", "mainonTouchEvent");

        // Touches reaching the activity are forwarded only while the mode settings page is
        // current; on the status page false is returned and the event counts as unhandled.
        boolean flag = false;
        switch (currIndex) {
        case MODE_SETTING_INDEX:
            flag = modeSettingFaceView.onTouchEvent(event);
            break;
        }
        return flag;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides every menu group except the main activity one, so items defined for other screens
        // never show here.
        menu.setGroupVisible(R.id.g_connecttion, false);
        menu.setGroupVisible(R.id.g_status, false);
        menu.setGroupVisible(R.id.g_mode_setting, false);
        menu.setGroupVisible(R.id.g_mode_selection, false);
        menu.setGroupVisible(R.id.g_mainactivity, true);
        
        // super runs twice here, and the value returned is the second call's result.
        return super.onPrepareOptionsMenu(menu);
    }

    /* 为MainActivity注册按键事件 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back opens a confirm dialog and returns at once, so the base back handling, which would
        // finish the activity, never runs for this key.
        case KeyEvent.KEYCODE_BACK:
            AlertDialog exitDialog = new AlertDialog.Builder(this).create();
            exitDialog.setTitle(getResources().getString(R.string.tips_dialog_title));
            exitDialog.setMessage(getResources().getString(R.string.exit_application_msg));
            // “确定”按钮取消当前对话框并退出应用程序
            exitDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getResources().getString(R.string.confirm_button_text), listener);
            // “取消”按钮取消当前对话框
            exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getResources().getString(R.string.cancel_button_text), listener);
            exitDialog.show();
            return true;
        // Menu opens the options menu explicitly, then falls through to the base handler below.
        case KeyEvent.KEYCODE_MENU:
            super.openOptionsMenu();
            break;
        }
        // The base handler still runs for every other key, yet true is always returned, so no key
        // is reported as unhandled to the caller.
        super.onKeyDown(keyCode, event);
        return true;
    }

    /**
     * Shared by both dialog buttons, told apart by which; confirm clears the run status before
     * finishing, cancel does nothing beyond the dialog's own dismissal.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                RunManager.clearStatus();
                finish();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            }
        }
    };

    /**
     * Lets other code reach the base back behaviour directly, bypassing the confirm dialog that
     * onKeyDown shows for the back key.
     */
    public void onMyBackPressed() {
        super.onBackPressed();
    }

    // 在切换标签页的时候
    private void switchIndexEvent(int statutsIndex, int oldStatutsIndex) {

        // The entering page learns which page it came from before the leaving page is told to
        // leave; an index other than 0 or 1 yields null, which the instanceof checks skip.
        View view = getView(statutsIndex);
        if (view instanceof ISwitchPageIndex) {
            ((ISwitchPageIndex) view).into(ViewIndex.valueOf(oldStatutsIndex));
        }

        View oldView = getView(oldStatutsIndex);
        if (oldView instanceof ISwitchPageIndex) {
            ((ISwitchPageIndex) oldView).leave();
        }
    }

    /**
     * Maps a page index to its view; any index other than the two constants returns null.
     */
    private View getView(int statutsIndex) {
        View view = null;
        switch (statutsIndex) {
        case STATUTS_INDEX:
            view = statusView;
            break;
        case MODE_SETTING_INDEX:
            view = modeSettingFaceView;
            break;
        }
        return view;
    }

    /**
     * Changing pages here goes through the pager, so onPageSelected does the same tab and page
     * bookkeeping as for a swipe or tab tap.
     */
    public void switchView(int viewIndex) {
        mPager.setCurrentItem(viewIndex);
    }

    private void getTabHeight(){
        ViewTreeObserver vto = mainTab.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
             
                // Removed on its first call, so the measurement runs once per registration, at the
                // first draw.
                mainTab.getViewTreeObserver().removeOnPreDrawListener(this);
                
                Log.i("status", "addOnPreDrawListener------ mainTab Heigth:"+mainTab.getHeight()+" mainTab---getWidth:"+mainTab.getWidth());
                
                // Stores the measured height when none is recorded yet (-1) or when it differs
                // from the stored value.
                if(LocalPhoneParms.getMainTabHeight() == -1 || mainTab.getHeight() != LocalPhoneParms.getMainTabHeight()){
                    LocalPhoneParms.setMainTabHeight(mainTab.getHeight());
                }
                
                 // Runs after the height is stored, so the mode settings grid is refreshed with
                 // the current tab height.
                 RunManager.getMainActivity().getModeSettingView().refreshTableGridHeight();
        
                // Returning true lets this first draw proceed.
                return true;
            }
        });
    }
    
    @Override
    protected void onPause(){
        super.onPause();
        
        Log.i("","onPause called.");
        // Sets both views' static re-initialisation flags on every pause.
        ModeSelectionView.setNeedToInitTableGrid(true);
        ModeSettingFaceView.setNeedToInitSettingTable(true);
        
        
    }
    
    protected void onDestroy(){
        super.onDestroy();
        
        // Ends the whole process once the activity is destroyed, so static state such as runStatus
        // and listViews does not carry over into the next launch.
        System.exit(0);
    }
    
    public void refreshModeSettingFace(){
        modeSettingFaceView.refreshImageButtonStyle();
    }

    /**
     * Holds the page index its tab selects: 0 for status, 1 for mode settings.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    };

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Called before currIndex is updated, so currIndex still names the page being left.
            switchIndexEvent(position, currIndex);// 切换标签页的一些处理

            // The checked tab gets the focus text colour and the other tab the normal one; any
            // other position leaves both tabs unchanged.
            switch (position) {
            case 0:
                status_t.setChecked(true);
                status_t.setTextColor(MainActivity.this.getResources()
                        .getColor(R.color.tab_focus_text_color));
                modeSetting_t.setTextColor(MainActivity.this
                        .getResources().getColor(R.color.tab_text_color));

                break;
            case 1:
                modeSetting_t.setChecked(true);
                status_t.setTextColor(MainActivity.this.getResources()
                        .getColor(R.color.tab_text_color));
                modeSetting_t.setTextColor(MainActivity.this
                        .getResources().getColor(R.color.tab_focus_text_color));
                break;
            }
            // Updated last, after the page notification and tab restyling have used the old value.
            currIndex = position;
        }
    }

    /**
     * Serves a fixed list of prebuilt views; pages are never created here, only attached to and
     * detached from the pager.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            // The view itself is returned as the page key, which isViewFromObject then matches by
            // identity.
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no state of its own across saves.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

}
