/*
 * Bottom dialog for reading text settings: font size, a reset-to-default-size box, line spacing,
 * page turn mode and background style. onCreate finds the views, sizes the window, reads
 * ReadConfig into fields and shows them, and only then binds listeners, so the initial checks
 * trigger no updates. Each listener sends its change straight to the PageView through
 * setTextStyle, setPageMode or setPageStyle. The size being edited lives in the text of
 * fontSizeText and the spacing in the lineSpacing field, and every text-style update sends both
 * together.
 */
package com.obmeria.zdmfxs.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.ui.adapter.PageStyleAdapter;
import com.obmeria.zdmfxs.utils.ReadConfig;
import com.obmeria.zdmfxs.widgets.page.PageMode;
import com.obmeria.zdmfxs.widgets.page.PageStyle;
import com.obmeria.zdmfxs.widgets.page.PageView;

/**
 * 阅读设置页面
 */
public class ReadSettingDialog extends Dialog {
    private Activity mActivity;
    /**
     * Each tap on these changes the number shown in fontSizeText by one.
     */
    private TextView fontMinus,fontPlus;
    
    /**
     * Holds the current font size as text, and the click handlers parse it back with
     * Integer.valueOf, so only integers should be written to it.
     */
    private TextView fontSizeText;
    /**
     * Checking it resets the size to ReadConfig.DEFAULT_TEXT_SIZE, and any manual step unchecks
     * it.
     */
    private CheckBox fontDefault;

    /**
     * The three spacing buttons map to the values 10, 5 and 3, in that order.
     */
    private RadioGroup lineSpacingGroup;
    private RadioButton lineSpacingOneButton, lineSpacingTwoButton, lineSpacingThreeButton;

    private RadioGroup pageModeGroup;
    private RadioButton simulationButton, coverButton, slideButton, scrollButton, noneButton;

    /**
     * Background styles, where an item's position is used as a PageStyle ordinal.
     */
    private GridView gridView;
    //阅读页面的对象
    private PageView pageView;

    /**
     * pageView receives every change made in this dialog.
     */
    public ReadSettingDialog(@NonNull Activity context,PageView pageView) {
        super(context, R.style.ReadSettingDialog);
        this.mActivity = context;
        this.pageView = pageView;
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_read_setting);
        //初始化控件
        //字体大小减
        fontMinus = (TextView) findViewById(R.id.tv_font_minus);
        fontPlus = (TextView) findViewById(R.id.tv_font_plus);
        fontSizeText = (TextView) findViewById(R.id.tv_font);
        //字体跟随系统
        fontDefault = (CheckBox) findViewById(R.id.cb_font_default);

        //段间距的大小
        lineSpacingGroup = (RadioGroup) findViewById(R.id.rg_text_interval);
        lineSpacingOneButton = (RadioButton) findViewById(R.id.rb_text_interval1);
        lineSpacingTwoButton = (RadioButton) findViewById(R.id.rb_text_interval2);
        lineSpacingThreeButton = (RadioButton) findViewById(R.id.rb_text_interval3);

        //阅读翻页方式
        pageModeGroup = (RadioGroup) findViewById(R.id.rg_page_mode);
        simulationButton = (RadioButton) findViewById(R.id.rb_simulation);
        coverButton = (RadioButton) findViewById(R.id.rb_cover);
        slideButton = (RadioButton) findViewById(R.id.rb_slide);
        scrollButton = (RadioButton) findViewById(R.id.rb_scroll);
        noneButton = (RadioButton) findViewById(R.id.rb_none);

        //背景样式
        gridView = (GridView) findViewById(R.id.gridView);

        setWindowLayout();

        //从配置文件中加载样式
        loadSettings();

        //属性的添加
        applySettings();
        //添加监听
        bindListeners();

    }

    /**
     * Full screen width, height that follows the content, docked to the bottom of the screen.
     */
    private void setWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }
    /**
     * 配置
     */
    private ReadConfig readConfig;
    /**
     * 字体大小
     */
    private int fontSize;
    /**
     * 是否使用默认字体
     */
    private boolean useDefaultFont;
    /**
     * 行间距
     */
    private int lineSpacing;
    /**
     * 背景配色样式
     */
    private PageStyle pageStyle;
    /**
     * 阅读翻页方式
      */
    private PageMode pageMode;
    /**
     * Snapshot of saved settings used only to fill the widgets. Locals in the click handlers
     * shadow fontSize, and this field is not updated afterwards.
     */
    private void loadSettings() {
        readConfig = ReadConfig.getInstance();
        fontSize = readConfig.getTextSize();
        useDefaultFont = readConfig.isUseDefaultFont();
        lineSpacing = readConfig.getLineSpacing();
        pageStyle = readConfig.getPageStyle();
        pageMode = readConfig.getPageMode();
    }

    /**
     * Created in applySettings, so grid clicks depend on applySettings having run first.
     */
    private PageStyleAdapter bgAdapter;
    private void applySettings() {
        //字体大小的调整
        fontSizeText.setText(fontSize+"");
        //是否选择系统默认字体
        fontDefault.setChecked(useDefaultFont);
        //行间距的设置
        if(lineSpacing == 10){
            lineSpacingOneButton.setChecked(true);
        }else if(lineSpacing == 5){
            lineSpacingTwoButton.setChecked(true);
        }else if(lineSpacing == 3){
            lineSpacingThreeButton.setChecked(true);
        }else{
            // Any stored spacing other than 10, 5 or 3 shows as the first button; for example, 8
            // selects the button for 10.
            lineSpacingOneButton.setChecked(true);
        }
        //文档翻页方式的选择添加
        updatePageModeSelection();
        //配置风格的设置
        bgAdapter = new PageStyleAdapter(mActivity);
        // The saved style's ordinal marks the selected grid item, which matches the
        // position-to-PageStyle mapping in the click listener.
        bgAdapter.setCheckedPosition(pageStyle.ordinal());
        gridView.setAdapter(bgAdapter);
    }

    /**
     * Checks the radio button for the saved mode. Listeners are not bound yet, so this does not
     * call setPageMode.
     */
    private void updatePageModeSelection() {
        switch (pageMode){
            case SIMULATION:
                simulationButton.setChecked(true);
                break;
            case COVER:
                coverButton.setChecked(true);
                break;
            case SLIDE:
                slideButton.setChecked(true);
                break;
            case NONE:
                noneButton.setChecked(true);
                break;
            case SCROLL:
                scrollButton.setChecked(true);
                break;
        }
    }

    private void bindListeners() {
        fontMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking the default box fires its listener with false, which does nothing, so
                // the size currently shown is the one stepped.
                if(fontDefault.isChecked()){
                    fontDefault.setChecked(false);
                }

                int fontSize = Integer.valueOf(fontSizeText.getText().toString());
                fontSize--;
                // A result below 0 leaves the size unchanged, so 0 is the smallest size this
                // button reaches.
                if(fontSize < 0){
                    return;
                }
                fontSizeText.setText(fontSize+"");
                //更新文字样式
                pageView.setTextStyle(fontSize, lineSpacing);
            }
        });

        fontPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fontDefault.isChecked()){
                    fontDefault.setChecked(false);
                }

                // Same parse, step and write cycle as the minus button, one step up.
                int fontSize = Integer.valueOf(fontSizeText.getText().toString());
                fontSize++;
                fontSizeText.setText(fontSize+"");
                //更新文字样式
                pageView.setTextStyle(fontSize, lineSpacing);
            }
        });

        fontDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking does not restore the earlier size; the shown size stays where it was.
                if(isChecked){
                    int fontSize = ReadConfig.DEFAULT_TEXT_SIZE;
                    fontSizeText.setText(fontSize+"");
                    //更新文字样式
                    pageView.setTextStyle(fontSize, lineSpacing);
                }
            }
        });

        lineSpacingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unmatched id keeps the previous lineSpacing, and the style is still re-sent
                // with the size currently shown.
                switch (checkedId){
                    case R.id.rb_text_interval1:
                        lineSpacing = 10;
                        break;
                    case R.id.rb_text_interval2:
                        lineSpacing = 5;
                        break;
                    case R.id.rb_text_interval3:
                        lineSpacing = 3;
                        break;
                }
                int fontSize = Integer.valueOf(fontSizeText.getText().toString());
                //更新文字样式
                pageView.setTextStyle(fontSize, lineSpacing);
            }
        });
        pageModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // SIMULATION is the fallback when no case matches the id.
                PageMode pageMode = PageMode.SIMULATION;
                switch (checkedId){
                    case R.id.rb_simulation:
                        pageMode = PageMode.SIMULATION;
                        break;
                    case R.id.rb_cover:
                        pageMode = PageMode.COVER;
                        break;
                    case R.id.rb_slide:
                        pageMode = PageMode.SLIDE;
                        break;
                    case R.id.rb_scroll:
                        pageMode = PageMode.SCROLL;
                        break;
                    case R.id.rb_none:
                        pageMode = PageMode.NONE;
                        break;
                }
                pageView.setPageMode(pageMode);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes PageStyle.values(), so the adapter's item order must follow
                // the enum's declaration order, and a position past the enum's length throws.
                pageView.setPageStyle(PageStyle.values()[position]);
                bgAdapter.setCheckedPosition(position);
                // Redraws the grid so that the new checked position is shown.
                bgAdapter.notifyDataSetChanged();
            }
        });
    }



    /**
     * 获取drawable的
     */
    private Drawable getDrawable(int drawId){
        // Resolves the drawable through ContextCompat using this dialog's context.
        return ContextCompat.getDrawable(getContext(),drawId);
    }
}
