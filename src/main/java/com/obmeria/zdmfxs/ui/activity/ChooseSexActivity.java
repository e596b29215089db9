/*
 * Lets the user pick one of two tabs, stores the matching code in MyApplication.sex, and then
 * opens MainActivity. The tab listener first resets both tabs to the unselected look and then
 * highlights the tapped one, so at most one is marked at a time. The value stored is whatever sex
 * holds at the moment confirm is tapped.
 */
package com.obmeria.zdmfxs.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeria.zdmfxs.MyApplication;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.widgets.CircleView;

public class ChooseSexActivity extends BaseActivity {
    private LinearLayout manTab;
    private LinearLayout womanTab;
    private CircleView manCircle;
    private CircleView womanCircle;
    private TextView manText;
    private TextView womanText;

    private TextView confirmText;
    /**
     * Starts as the first tab's code, so confirming without tapping either tab stores this value.
     */
    private String sex = "35";

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing both tabs first means the switch below only has to mark the tapped one.
            manCircle.setVisibility(View.INVISIBLE);
            womanCircle.setVisibility(View.INVISIBLE);
            manText.setTextColor(Color.parseColor("#333333"));
            womanText.setTextColor(Color.parseColor("#333333"));
            switch (v.getId()) {
                case R.id.layout_tab_nan:
                    manCircle.setVisibility(View.VISIBLE);
                    manText.setTextColor(Color.parseColor("#6978E6"));
                    sex = "35";
                    break;
                case R.id.layout_tab_nv:
                    womanCircle.setVisibility(View.VISIBLE);
                    womanText.setTextColor(Color.parseColor("#6978E6"));
                    sex = "36";
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_sex);
        manTab = (LinearLayout) findViewById(R.id.layout_tab_nan);
        womanTab = (LinearLayout) findViewById(R.id.layout_tab_nv);
        manCircle = (CircleView) findViewById(R.id.cv_tab_nan);
        womanCircle = (CircleView) findViewById(R.id.cv_tab_nv);
        manText = (TextView) findViewById(R.id.tv_tab_nan);
        womanText = (TextView) findViewById(R.id.tv_tab_nv);
        confirmText = (TextView) findViewById(R.id.tv_confirm);

        manTab.setOnClickListener(tabClickListener);
        womanTab.setOnClickListener(tabClickListener);

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written to a static field on the application class; the activity then finishes
                // so that Back does not return to this screen.
                MyApplication.sex = sex;
                Intent intent = new Intent(ChooseSexActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
