/*
 * Bottom dialog for reading brightness and eye protection. onCreate finds the views, sizes the
 * window, copies saved values from ReadConfig into fields and shows them. It attaches listeners
 * only after that, so the initial setProgress and setChecked calls fire no handler. Each manual
 * brightness step or drag is applied through BrightnessUtils and saved to ReadConfig, and it also
 * unchecks the auto box, whose own listener then applies and saves too. Eye protection tints a
 * layout of ReadActivity with levelToColor.
 */
package com.obmeria.zdmfxs.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.ui.activity.ReadActivity;
import com.obmeria.zdmfxs.utils.BrightnessUtils;
import com.obmeria.zdmfxs.utils.ReadConfig;
import com.obmeria.zdmfxs.widgets.page.PageView;

/**
 * 屏幕亮度设置页面
 */
public class BrightnessDialog extends Dialog{


    /**
     * Passed to BrightnessUtils and checked for ReadActivity when eye protection toggles.
     */
    private Activity mActivity;
    private ImageView brightnessMinus;
    private ImageView brightnessPlus;
    private SeekBar brightnessSeekBar;
    private CheckBox autoBrightnessBox;
    private CheckBox eyeProtectBox;
    private PageView pageView;

    /**
     * Takes an Activity rather than a plain Context because BrightnessUtils and the eye-protect
     * overlay both work through the activity.
     */
    public BrightnessDialog(@NonNull Activity context,PageView pageView) {
        super(context, R.style.ReadSettingDialog);
        this.mActivity = context;
        this.pageView = pageView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_read_brightness);

        //初始化控件
        brightnessMinus = (ImageView) findViewById(R.id.iv_brightness_minus);
        brightnessPlus = (ImageView) findViewById(R.id.iv_brightness_plus);
        brightnessSeekBar = (SeekBar) findViewById(R.id.sb_brightness);
        autoBrightnessBox = (CheckBox) findViewById(R.id.cb_brightness_auto);
        eyeProtectBox = (CheckBox) findViewById(R.id.cb_protect_eye);

        setWindowLayout();

        //从配置文件中加载样式
        loadSettings();

        //属性的添加
        applySettings();
        //添加监听
        bindListeners();
    }

    /**
     * Stretches the dialog across the screen width, pins it to the bottom and lets its height
     * follow the content.
     */
    private void setWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }
    private ReadConfig readConfig;
    /**
     * 护眼模式
     */
    private boolean eyeProtect;

    /**
     * 自动调整屏幕亮度
     */
    private boolean autoBrightness;
    /**
     * 亮度调整
     */
    private int brightness;
    /**
     * Reads the saved auto flag, brightness level and eye flag once. Later changes write straight
     * to ReadConfig, not to these fields.
     */
    private void loadSettings() {
        readConfig = ReadConfig.getInstance();
        autoBrightness = readConfig.isAutoBrightness();
        brightness = readConfig.getBrightness();
        eyeProtect = readConfig.isEyeProtect();
    }

    /**
     * Runs before bindListeners, so these calls only set widget state and do not re-apply or
     * re-save anything.
     */
    private void applySettings() {
        //进度条进度设置
        brightnessSeekBar.setProgress(brightness);
        autoBrightnessBox.setChecked(autoBrightness);
        eyeProtectBox.setChecked(eyeProtect);
    }

    private void bindListeners() {
        brightnessMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual stepping turns auto mode off. Unchecking fires the auto box listener,
                // which applies the old progress and saves auto as false before the new value is
                // applied below.
                if(autoBrightnessBox.isChecked()){
                    autoBrightnessBox.setChecked(false);
                }
                int progress = brightnessSeekBar.getProgress();
                progress--;
                // Stops at 0: pressing minus at progress 0 gives -1 and returns with nothing
                // changed.
                if(progress < 0){
                    return;
                }
                brightnessSeekBar.setProgress(progress);
                //屏幕亮度替换
                BrightnessUtils.setBrightness(mActivity,progress);
                ReadConfig.getInstance().setBrightness(progress);
            }
        });

        brightnessPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(autoBrightnessBox.isChecked()){
                    autoBrightnessBox.setChecked(false);
                }

                int progress = brightnessSeekBar.getProgress();
                progress++;
                // Stops at the bar's max: at max, pressing plus returns with nothing changed.
                if(progress > brightnessSeekBar.getMax()){
                    return;
                }
                brightnessSeekBar.setProgress(progress);
                //屏幕亮度替换
                BrightnessUtils.setBrightness(mActivity,progress);
                ReadConfig.getInstance().setBrightness(progress);
            }
        });

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //拖动中
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //开始拖动
            }

            // Only the release of a drag applies and saves brightness. onProgressChanged ignores
            // intermediate values, including those set by the buttons.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //拖动完成
                int progress = seekBar.getProgress();

                //去除自动调整亮度
                if(autoBrightnessBox.isChecked()){
                    autoBrightnessBox.setChecked(false);
                }
                //屏幕亮度替换
                BrightnessUtils.setBrightness(mActivity,progress);
                ReadConfig.getInstance().setBrightness(progress);
            }
        });

        //自动调整亮度
        autoBrightnessBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the system brightness is applied; when unchecked, the bar's level
                // is applied again. The auto flag is saved in both cases, and the stored
                // brightness level is left untouched.
                if(isChecked){
                    //开启自动调节
                    BrightnessUtils.setBrightness(mActivity, BrightnessUtils.getSystemBrightness(mActivity));
                }else{
                    //关闭自动调节
                    BrightnessUtils.setBrightness(mActivity, brightnessSeekBar.getProgress());
                }
                ReadConfig.getInstance().setAutoBrightness(isChecked);

            }
        });

        //是否打开护眼模式
        eyeProtectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Outside ReadActivity the toggle changes only the checkbox. The overlay and the
                // saved flag change only when the host is a ReadActivity.
                if(mActivity instanceof ReadActivity){
                    // The fixed level 35 gives argb(78, 116, 105, 33).
                    if (isChecked) {
                        ((ReadActivity) mActivity).protectEyeLayout.setBackgroundColor(levelToColor(35));
                    } else {
                        ((ReadActivity) mActivity).protectEyeLayout.setBackground(null);
                    }
                    ReadConfig.getInstance().setEyeProtect(isChecked);
                }
            }
        });

    }

    /**
     * 查询是否有打开自动亮度模式
     */
    public boolean isAutoBrightness(){
        // Before onCreate runs, the box is null, so this reports false instead of throwing.
        if(autoBrightnessBox==null){
            return false;
        }else{
            return autoBrightnessBox.isChecked();
        }
    }

    /**
     * 将数值（限制在10-80之间）转换为护眼遮罩的颜色
     */
    @ColorInt
    public static int levelToColor(int level) {
        // Clamps the level to 10..80.
        if (level < 10) {
            level = 10;
        } else if (level > 80) {
            level = 80;
        }
        // As the level rises, alpha grows toward 180 and red, green and blue fall toward 10, 10
        // and 0. The casts truncate, so level 10 gives argb(22, 176, 158, 52) and level 80 gives
        // argb(180, 10, 10, 0).
        return Color.argb((int) (level / 80f * 180), (int) (200 - level / 80f * 190)
                , (int) (180 - level / 80f * 170), (int) (60 - level / 80f * 60));
    }
}
