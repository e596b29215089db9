package com.obmeria.zdmfxs.widgets.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.obmeria.zdmfxs.utils.ReadConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading page: lays a chapter's text out in pages by the view's size, the text size (sp) and
 * the extra gap between lines (dp), and draws the current page in the PageStyle's colours with the
 * chapter title above and the page number below. A tap or swipe on the right third turns forward,
 * on the left third back, and a tap in the middle goes to the listener; past either end of the
 * chapter the listener is asked for the next or previous chapter. The page index changes at once;
 * the PageMode transition is only drawn over it.
 */
public class PageView extends View {
    private static final long TURN_DURATION = 300;

    /**
     * What the page asks of its host: the menu for a middle tap, and the neighbouring chapters,
     * which the host hands back through showChapter.
     */
    public interface OnPageListener {
        void onCenterClick();

        void onPrevChapter();

        void onNextChapter();
    }

    private OnPageListener listener;

    private int textSize;
    private int lineSpacing;
    private PageStyle pageStyle;
    private PageMode pageMode;

    private String chapterTitle;
    private String text;
    private List<PageData> pages = new ArrayList<>();
    private int pageIndex;
    /**
     * Characters before the current page, so a re-layout opens the page holding the same text;
     * Integer.MAX_VALUE opens the last page.
     */
    private int offset;

    private Paint bgPaint = new Paint();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint foldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The page being turned away from, drawn with its own title and number until the transition
     * ends; null when no transition runs.
     */
    private PageData turnFromPage;
    private String turnFromTitle;
    private String turnFromNumber;
    /** 1 for forward, -1 for back. */
    private int turnDirection;
    private float turnProgress;
    private ValueAnimator turnAnimator;

    private float downX, downY;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ReadConfig readConfig = ReadConfig.getInstance();
        textSize = readConfig.getTextSize();
        lineSpacing = readConfig.getLineSpacing();
        pageStyle = readConfig.getPageStyle();
        pageMode = readConfig.getPageMode();
        infoPaint.setTextSize(sp(12));
        foldPaint.setColor(0x55000000);
        foldPaint.setStrokeWidth(dp(2));
    }

    public void setOnPageListener(OnPageListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a chapter at its first page, or at its last when going back into it. When a chapter
     * was already shown, its page turns into this one.
     */
    public void showChapter(String title, String text, boolean lastPage) {
        PageData fromPage = pages.isEmpty() ? null : pages.get(pageIndex);
        String fromTitle = chapterTitle;
        String fromNumber = pageNumber();
        chapterTitle = title;
        this.text = text;
        offset = lastPage ? Integer.MAX_VALUE : 0;
        layoutPages();
        if (fromPage != null) {
            startTurn(fromPage, fromTitle, fromNumber, lastPage ? -1 : 1);
        }
        invalidate();
    }

    /**
     * Re-lays the chapter with the text size (sp) and line spacing (dp), and keeps them in
     * ReadConfig.
     */
    public void setTextStyle(int size, int spacing) {
        textSize = size;
        lineSpacing = spacing;
        ReadConfig.getInstance().setTextSize(size);
        ReadConfig.getInstance().setLineSpacing(spacing);
        layoutPages();
        invalidate();
    }

    public void setPageMode(PageMode pageMode) {
        this.pageMode = pageMode;
        ReadConfig.getInstance().setPageMode(pageMode);
        invalidate();
    }

    public void setPageStyle(PageStyle pageStyle) {
        this.pageStyle = pageStyle;
        ReadConfig.getInstance().setPageStyle(pageStyle);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPages();
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float contentTop() {
        return dp(10) + infoPaint.getTextSize() + dp(10);
    }

    private float contentBottom() {
        return getHeight() - dp(10) - infoPaint.getTextSize() - dp(10);
    }

    /**
     * Breaks each paragraph (one per "\n") into lines no wider than the page, and fills pages with
     * as many lines as their height holds. Nothing is laid out until the view has a size.
     */
    private void layoutPages() {
        pages.clear();
        pageIndex = 0;
        if (text == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float textPx = sp(textSize);
        float spacingPx = dp(lineSpacing);
        textPaint.setTextSize(textPx);
        float maxWidth = getWidth() - 2 * dp(15);
        int linesPerPage = Math.max(1, (int) ((contentBottom() - contentTop() + spacingPx) / (textPx + spacingPx)));

        PageData page = new PageData();
        for (String paragraph : text.replace("\r", "").split("\n")) {
            if (paragraph.trim().isEmpty()) {
                continue;
            }
            int start = 0;
            float width = 0;
            int i = 0;
            while (i < paragraph.length()) {
                int next = i + Character.charCount(paragraph.codePointAt(i));
                float charWidth = textPaint.measureText(paragraph, i, next);
                if (width + charWidth > maxWidth && i > start) {
                    page = addLine(page, paragraph.substring(start, i), linesPerPage);
                    start = i;
                    width = 0;
                }
                width += charWidth;
                i = next;
            }
            page = addLine(page, paragraph.substring(start), linesPerPage);
        }
        if (!page.getLines().isEmpty() || pages.isEmpty()) {
            pages.add(page);
        }

        // Opens the page holding the character at offset, the last page when beyond the text.
        pageIndex = pages.size() - 1;
        int count = 0;
        for (int index = 0; index < pages.size(); index++) {
            count += charCount(pages.get(index));
            if (count > offset) {
                pageIndex = index;
                break;
            }
        }
        offset = charsBefore(pageIndex);
    }

    private PageData addLine(PageData page, String line, int linesPerPage) {
        if (page.getLines().size() == linesPerPage) {
            pages.add(page);
            page = new PageData();
        }
        page.getLines().add(line);
        return page;
    }

    private int charCount(PageData page) {
        int count = 0;
        for (String line : page.getLines()) {
            count += line.length();
        }
        return count;
    }

    private int charsBefore(int index) {
        int count = 0;
        for (int i = 0; i < index; i++) {
            count += charCount(pages.get(i));
        }
        return count;
    }

    private String pageNumber() {
        return (pageIndex + 1) + "/" + pages.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (pageMode == PageMode.SCROLL && Math.abs(dy) > slop && Math.abs(dy) > Math.abs(dx)) {
                    // Scroll mode also turns on vertical swipes: up for forward, down for back.
                    if (dy < 0) {
                        nextPage();
                    } else {
                        prevPage();
                    }
                } else if (Math.abs(dx) > slop) {
                    if (dx < 0) {
                        nextPage();
                    } else {
                        prevPage();
                    }
                } else if (downX < getWidth() / 3f) {
                    prevPage();
                } else if (downX > getWidth() * 2 / 3f) {
                    nextPage();
                } else if (listener != null) {
                    listener.onCenterClick();
                }
                break;
        }
        return true;
    }

    private void nextPage() {
        if (pageIndex + 1 < pages.size()) {
            turnPage(1);
        } else if (listener != null) {
            listener.onNextChapter();
        }
    }

    private void prevPage() {
        if (pageIndex > 0) {
            turnPage(-1);
        } else if (listener != null) {
            listener.onPrevChapter();
        }
    }

    private void turnPage(int direction) {
        PageData fromPage = pages.get(pageIndex);
        String fromNumber = pageNumber();
        pageIndex += direction;
        offset = charsBefore(pageIndex);
        startTurn(fromPage, chapterTitle, fromNumber, direction);
        invalidate();
    }

    /**
     * Runs the page mode's transition from the given page to the current one; NONE shows the new
     * page at once.
     */
    private void startTurn(PageData fromPage, String fromTitle, String fromNumber, int direction) {
        if (turnAnimator != null) {
            turnAnimator.cancel();
        }
        if (pageMode == PageMode.NONE) {
            return;
        }
        turnFromPage = fromPage;
        turnFromTitle = fromTitle;
        turnFromNumber = fromNumber;
        turnDirection = direction;
        turnProgress = 0;
        turnAnimator = ValueAnimator.ofFloat(0f, 1f);
        turnAnimator.setDuration(TURN_DURATION);
        turnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                turnProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        turnAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                turnFromPage = null;
                invalidate();
            }
        });
        turnAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (turnFromPage == null) {
            drawCurrentPage(canvas);
            return;
        }
        int w = getWidth();
        int h = getHeight();
        float p = turnProgress;
        int d = turnDirection;
        switch (pageMode) {
            case SLIDE:
                // Both pages move sideways together.
                canvas.save();
                canvas.translate(-d * p * w, 0);
                drawTurnFromPage(canvas);
                canvas.restore();
                canvas.save();
                canvas.translate(d * (1 - p) * w, 0);
                drawCurrentPage(canvas);
                canvas.restore();
                break;
            case COVER:
                // The new page slides in over the old one.
                drawTurnFromPage(canvas);
                canvas.save();
                canvas.translate(d * (1 - p) * w, 0);
                drawCurrentPage(canvas);
                canvas.restore();
                break;
            case SCROLL:
                // Both pages move up (forward) or down (back).
                canvas.save();
                canvas.translate(0, -d * p * h);
                drawTurnFromPage(canvas);
                canvas.restore();
                canvas.save();
                canvas.translate(0, d * (1 - p) * h);
                drawCurrentPage(canvas);
                canvas.restore();
                break;
            case SIMULATION:
                // A diagonal fold: forward reveals the new page from the bottom-right corner, back
                // from the top-left one.
                float c = d > 0 ? 2 * (1 - p) : 2 * p;
                Path path = new Path();
                if (d > 0) {
                    path.moveTo(c * w, 0);
                    path.lineTo(2 * w, 0);
                    path.lineTo(2 * w, 2 * h);
                    path.lineTo(0, 2 * h);
                    path.lineTo(0, c * h);
                } else {
                    path.moveTo(0, 0);
                    path.lineTo(c * w, 0);
                    path.lineTo(0, c * h);
                }
                path.close();
                drawTurnFromPage(canvas);
                canvas.save();
                canvas.clipPath(path);
                drawCurrentPage(canvas);
                canvas.restore();
                canvas.drawLine(c * w, 0, 0, c * h, foldPaint);
                break;
            default:
                drawCurrentPage(canvas);
                break;
        }
    }

    private void drawCurrentPage(Canvas canvas) {
        if (pages.isEmpty()) {
            drawPage(canvas, null, chapterTitle, null);
        } else {
            drawPage(canvas, pages.get(pageIndex), chapterTitle, pageNumber());
        }
    }

    private void drawTurnFromPage(Canvas canvas) {
        drawPage(canvas, turnFromPage, turnFromTitle, turnFromNumber);
    }

    /**
     * Draws one page: the style's background, the chapter title, the lines and the page number.
     */
    private void drawPage(Canvas canvas, PageData page, String title, String number) {
        int w = getWidth();
        int h = getHeight();
        bgPaint.setColor(pageStyle.getBgColor());
        textPaint.setColor(pageStyle.getFontColor());
        infoPaint.setColor(pageStyle.getFontColor());
        canvas.drawRect(0, 0, w, h, bgPaint);
        float margin = dp(15);
        if (title != null) {
            canvas.drawText(title, margin, dp(10) + infoPaint.getTextSize(), infoPaint);
        }
        if (page != null) {
            float lineHeight = textPaint.getTextSize() + dp(lineSpacing);
            float y = contentTop() + textPaint.getTextSize();
            for (String line : page.getLines()) {
                canvas.drawText(line, margin, y, textPaint);
                y += lineHeight;
            }
        }
        if (number != null) {
            canvas.drawText(number, w - margin - infoPaint.measureText(number), h - dp(10), infoPaint);
        }
    }
}
