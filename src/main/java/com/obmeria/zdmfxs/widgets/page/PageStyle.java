package com.obmeria.zdmfxs.widgets.page;

/**
 * The reader's background and text colour pairs, in the order the settings grid shows them.
 */
public enum PageStyle {
    PARCHMENT(0xFFCEC29C, 0xFF2C2C2C),
    GREEN(0xFFCCEBCC, 0xFF2F332D),
    GRAY(0xFFD1CEC5, 0xFF383733),
    CREAM(0xFFF5EFDC, 0xFF333333),
    NIGHT(0xFF001C27, 0xFF627176);

    private final int bgColor;
    private final int fontColor;

    PageStyle(int bgColor, int fontColor) {
        this.bgColor = bgColor;
        this.fontColor = fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getFontColor() {
        return fontColor;
    }
}
