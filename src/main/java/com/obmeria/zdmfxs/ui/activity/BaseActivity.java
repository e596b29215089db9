package com.obmeria.zdmfxs.ui.activity;

/**
 * Base of every screen but the splash; its requests are disposed with it.
 */
public class BaseActivity extends RxActivity {
}
