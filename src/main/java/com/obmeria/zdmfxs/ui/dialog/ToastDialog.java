/*
 * Small frameless message dialog that inflates its layout in the constructor, so setLoadInfo can
 * fill the text before show(). Its setters return the dialog so calls can be chained.
 */
package com.obmeria.zdmfxs.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obmeria.zdmfxs.R;

/**
 * 页面：弹出消息页面的小框
 */
public class ToastDialog extends Dialog {

    private TextView loadInfoText;

    /**
     * Mirrors the touch-outside setting and also controls key handling: when it is false,
     * onKeyDown consumes every key.
     */
    private boolean touchOutsideCancelable = true;

    private ToastDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public ToastDialog(Context context) {
        this(context, R.style.NoFrameNoDim_Dialog);
    }

    /**
     * Called from the constructor; the true passed here matches the field's default.
     */
    private void init(){
        setContentView(R.layout.dialog_toast);
        loadInfoText = (TextView)findViewById(R.id.dialogToast_tvLoadInfo);
        //点击其他地方，弹窗消失
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public ToastDialog setLoadInfo(String info){
        loadInfoText.setText(info);
        return this;
    }

    /**
     * 点击对话框之外是否可以取消显示
     */
    public ToastDialog setTouchOutsideCancelable(boolean cancelable){
        setCanceledOnTouchOutside(cancelable);
        this.touchOutsideCancelable = cancelable;
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With outside-touch cancelling off, every key press is consumed here, so back cannot
        // dismiss the dialog either.
        if(!this.touchOutsideCancelable){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
