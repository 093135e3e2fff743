/*
 * Lets the user set five LED channel levels for a range of hours and preview them live. The
 * start-hour picker loads that hour's levels from the owning ModeSettingView into five vertical
 * seek bars, and it also snaps the end hour to the same value. Releasing a bar or pressing All On
 * or All Off sends the five current values to LedProxy.Preview. Save writes the values into
 * ModeSettingView for every hour from start to end, either for one channel or for all five.
 * refresh resets the pickers to hour 0 for a new grow phase and channel, and stopPreview ends a
 * preview that this view started.
 */
package cn.com.draletro.ledv2.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.com.draletro.ledv2.R;
import cn.com.draletro.ledv2.common.ConnectManager;
import cn.com.draletro.ledv2.common.IDataListener;
import cn.com.draletro.ledv2.common.LedProxy;
import cn.com.draletro.ledv2.entity.ConnState;
import cn.com.draletro.ledv2.entity.Response;
import cn.com.draletro.ledv2.global.ConfigString;
import cn.com.draletro.ledv2.util.MessageUtil;
import cn.com.draletro.ledv2.wiget.VerticalSeekBar;

import com.beardedhen.androidbootstrap.BootstrapButton;

public class PopuModeSettingView extends TableLayout implements
        IDataListener {
    /**
     * Index i of this array and of verticalSeekBarTV is channel i, as read by getOnePointData and
     * by the save logic.
     */
    private VerticalSeekBar[] verticalSeekBar = new VerticalSeekBar[5];
    private TextView[] verticalSeekBarTV = new TextView[5];
    private NumberPicker hourNumberPickerStart = null;
    private NumberPicker hourNumberPickerEnd = null;
    /**
     * Set only when LedProxy.Preview reports success, so stopPreview calls StopPreview only while
     * a preview this view started may be running.
     */
    private boolean bPreview = false;
    protected int hourIndexStart = 0;
    private int hourIndexEnd = 0;
    private ModeSettingView modeSettingView;

    private int channelIndex;
    private int growPhaseIndex;

    public PopuModeSettingView(Context context, ModeSettingView modeSetting) {
        super(context);
        this.modeSettingView = modeSetting;
        // modeSettingView must be assigned before init, because init calls setLedSeekBar, which
        // reads hour data from it.
        LayoutInflater.from(context).inflate(R.layout.popu_mode_setting, this);
        init();
        ConnectManager.getInstance().Register(this);
    }

    public int getGrowPhaseIndex() {
        return growPhaseIndex;
    }

    public void setGrowPhaseIndex(int growPhaseIndex) {
        this.growPhaseIndex = growPhaseIndex;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public ModeSettingView getModeSettingView() {
        return modeSettingView;
    }

    public void setModeSettingView(ModeSettingView modeSettingView) {
        this.modeSettingView = modeSettingView;
    }

    public void setVerticalSeekBar(VerticalSeekBar[] verticalSeekBar) {
        this.verticalSeekBar = verticalSeekBar;
    }

    public void setVerticalSeekBarTV(TextView[] verticalSeekBarTV) {
        this.verticalSeekBarTV = verticalSeekBarTV;
    }

    /**
     * Order matters: the pickers and bars must be looked up before setLedSeekBar(0) fills the bars
     * with hour 0's values.
     */
    private void init() {
        initNumberPicker();
        initLedSeekBar();
        initToggelButton();
        setLedSeekBar(0);
        initSaveButton();
    }

    /**
     * getSeekBarValue must return at least five entries, one per bar in array order; each bar and
     * its label get the same value.
     */
    private void setLedSeekBar(int hourIndex) {
        int[] ledDataArray = modeSettingView.getSeekBarValue(hourIndex);
        for (int i = 0; i < verticalSeekBar.length; i++) {
            verticalSeekBar[i].setProgress(ledDataArray[i]);
            verticalSeekBarTV[i].setText(String.valueOf(ledDataArray[i]));
            verticalSeekBar[i].invalidate();
            verticalSeekBar[i].postInvalidate();
        }
    }

    private void initNumberPicker() {
        hourNumberPickerStart = (NumberPicker) findViewById(R.id.numberPickerStart);
        hourNumberPickerEnd = (NumberPicker) findViewById(R.id.numberPickerEnd);

        hourNumberPickerStart.setMaxValue(23);
        hourNumberPickerStart.setMinValue(0);
        hourNumberPickerStart.setFocusable(true);
        hourNumberPickerStart.setFocusableInTouchMode(true);

        hourNumberPickerEnd.setMaxValue(23);
        hourNumberPickerEnd.setMinValue(0);
        hourNumberPickerEnd.setFocusable(true);
        hourNumberPickerEnd.setFocusableInTouchMode(true);

        hourNumberPickerStart
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {
                        // setValue on the end picker does not fire its change listener, so
                        // hourIndexEnd is copied by hand to keep the field in step with the
                        // picker.
                        hourIndexStart = newVal;
                        hourNumberPickerEnd.setValue(hourIndexStart);
                        hourIndexEnd = hourIndexStart;
                        // Choosing a new start hour reloads the bars with that hour's stored
                        // levels and drops any unsaved slider edits.
                        setLedSeekBar(hourIndexStart);
                    }
                });
        hourNumberPickerEnd
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {
                        hourIndexEnd = newVal;
                    }
                });

    }

    private void initLedSeekBar() {
        // The layout ids are not in array order: array slot 1 gets verticalSeekBar3 and slot 2
        // gets verticalSeekBar2. The labels below are swapped the same way, so each bar stays
        // paired with its own text.
        verticalSeekBar[0] = (VerticalSeekBar) findViewById(R.id.verticalSeekBar1);
        verticalSeekBar[1] = (VerticalSeekBar) findViewById(R.id.verticalSeekBar3);
        verticalSeekBar[2] = (VerticalSeekBar) findViewById(R.id.verticalSeekBar2);
        verticalSeekBar[3] = (VerticalSeekBar) findViewById(R.id.verticalSeekBar4);
        verticalSeekBar[4] = (VerticalSeekBar) findViewById(R.id.verticalSeekBar5);

        verticalSeekBarTV[0] = (TextView) findViewById(R.id.verticalText1);
        verticalSeekBarTV[1] = (TextView) findViewById(R.id.verticalText3);
        verticalSeekBarTV[2] = (TextView) findViewById(R.id.verticalText2);
        verticalSeekBarTV[3] = (TextView) findViewById(R.id.verticalText4);
        verticalSeekBarTV[4] = (TextView) findViewById(R.id.verticalText5);

        for (int i = 0; i < verticalSeekBar.length; i++) {
            // Each listener keeps its array index so that it updates the matching label.
            verticalSeekBar[i]
                    .setOnSeekBarChangeListener(new MySeekBarChangeListener(i));
        }

    }

    private void initToggelButton() {
        BootstrapButton btnAllOn = (BootstrapButton) findViewById(R.id.btnAllOn);
        btnAllOn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bars are set to the 0 to 100 extremes first so that getOnePointData then
                // reads back the values to preview.
                for (int i = 0; i < verticalSeekBar.length; i++) {
                    verticalSeekBar[i].setProgress(100);
                    verticalSeekBarTV[i].setText("100");
                    verticalSeekBar[i].invalidate();
                }
                int[] values = getOnePointData();
                startPreview(values);
            }
        });
        BootstrapButton btnAllOff = (BootstrapButton) findViewById(R.id.btnAllOff);
        btnAllOff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < verticalSeekBar.length; i++) {
                    verticalSeekBar[i].setProgress(0);
                    verticalSeekBarTV[i].setText("0");
                    verticalSeekBar[i].invalidate();
                }
                int[] values = getOnePointData();
                startPreview(values);
            }
        });

    }

    private void initSaveButton() {
        BootstrapButton btnSave = (BootstrapButton) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] values = getOnePointData();
                saveDataForRangeHour(values);
                MessageUtil.showToast(ConfigString.SAVA_SUCC);
            }

            private void saveDataForRangeHour(int[] values) {
                int startHour = getHourIndexStart();
                // endHour is one past the last hour, wrapped. For start 22 and end 1 it is 2, so
                // hours 22, 23, 0 and 1 are saved. When start equals end, only that one hour is
                // saved. When end is one below start, such as start 5 and end 4, endHour equals
                // start, and all 24 hours are saved.
                int endHour = (getHourIndexEnd() + 1) % 24;

                // walk the hours from start to end inclusive, wrapping past midnight
                int hour = startHour;
                // The do-while saves the start hour before it first checks the stop condition, so
                // the equal-hours case still writes one hour.
                do {
                    saveDataSingleHour(values, hour);
                    hour = (hour + 1) % 24;
                } while (hour != endHour);

            }

            private void saveDataSingleHour(int[] values, int hour) {
                // A channelIndex from 0 to 4 saves only that channel's slider value. Any higher
                // index saves all five values for the hour.
                if (channelIndex <= 4) {
                    int yValue = values[channelIndex];
                    modeSettingView.addOneChannelData(channelIndex, hour,
                            yValue);
                } else {
                    modeSettingView.addOneData(hour, values);
                }
            }

        });

    }

    protected int getHourIndexEnd() {
        return hourIndexEnd;
    }

    /**
     * Always returns a new five-element array of the bars' current progress, in channel order.
     */
    public int[] getOnePointData() {
        int[] values = new int[5];
        for (int i = 0; i < 5; i++) {
            values[i] = verticalSeekBar[i].getProgress();
        }
        return values;
    }

    public int getHourIndexStart() {
        return hourIndexStart;
    }

    private class MySeekBarChangeListener implements
            SeekBar.OnSeekBarChangeListener {
        private int verticalSeekBarIndex;

        public MySeekBarChangeListener(int index) {
            this.verticalSeekBarIndex = index;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Also runs for programmatic setProgress calls, so the label follows the bar however
            // it changes.
            verticalSeekBarTV[verticalSeekBarIndex].setText(String
                    .valueOf(seekBar.getProgress()));

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Preview is sent only when the drag ends, not on every progress step.
            Log.i("test", "onStopTrackingTouch");
            int[] values = getOnePointData();
            startPreview(values);

        }
    }

    private void startPreview(int[] point) {
        if (LedProxy.Preview(point, false)) {
            bPreview = true;
        }

    }

    /**
     * The flag is cleared even when no preview was active, so repeated calls are harmless.
     */
    public void stopPreview() {
        if (bPreview) {
            LedProxy.StopPreview();
        }
        bPreview = false;
    }




    /**
     * These callbacks are required by IDataListener. This view takes no action on connection or
     * response events.
     */
    @Override
    public void OnConnectStateChanged(ConnState connState) {

    }

    @Override
    public void OnReceive(Response response) {

    }

    /**
     * The picker values and the hour fields are reset together, because setValue does not notify
     * the listeners that normally keep them in sync.
     */
    public void refresh(int growPhaseIndex, int channelIndex) {
        this.channelIndex = channelIndex;
        this.growPhaseIndex = growPhaseIndex;
        refreshNumberPicker();
        hourNumberPickerStart.setValue(0);
        hourNumberPickerEnd.setValue(0);
        hourIndexStart = 0;
        this.hourIndexEnd = 0;
        setLedSeekBar(0);
    }

    private void refreshNumberPicker() {


    }


}
