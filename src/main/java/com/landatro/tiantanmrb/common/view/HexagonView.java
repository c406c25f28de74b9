/*
 * Custom ImageView that draws a pointy-top hexagon sized to the padded view. The hexagon is filled
 * with a background color and shows either a center-cropped bitmap or wrapped, centered text with
 * an optional ellipsis line. computeHexSize derives the hexagon size from the view, updatePaths
 * rebuilds the paints and the fill, border and inner paths from that size and the display style,
 * and onDraw rebuilds the image and text shaders through prepareContent before painting the paths.
 * Image setters turn drawables into sourceBitmap, and the text is split by a width count in which
 * characters past Latin-1 count double. Touches are tested against the hexagon's vertices, shifted
 * by the offset that onDraw last used, and a click is reported on a release inside the shape.
 */
package com.landatro.tiantanmrb.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.DensityUtil;
import com.landatro.tiantanmrb.util.ImageUtil;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.util.ArrayList;
import java.util.List;

public class HexagonView extends ImageView {

    private static final int DEFAULT_TEXT_LINES = 2;
    /**
     * Style codes compared against displayStyle; setDisplayStyle and toggleDisplayStyle switch
     * between them, and updatePaths picks the border width from them.
     */
    public static int DISPLAY_IMAGE = 0; //显示图片
    public static int DISPLAY_TEXT = 1; //显示文本

    /**
     * Reported by getScaleType whatever the drawable is; the shader matrix built in
     * applyShaderMatrix is what crops the image to the hexagon.
     */
    private static final ScaleType FORCED_SCALE_TYPE = ScaleType.CENTER_CROP;
    /**
     * Pixel format for the bitmaps that drawableToBitmap paints from non-bitmap drawables.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * The angle is used to calculate hexagon path.
     */
    private final double angle = Math.PI / 6;

    private Context context;

    /**
     * Bitmap shown in image mode, set by every image setter; while it is null, onDraw paints only
     * the fill in that mode.
     */
    private Bitmap sourceBitmap;

    /**
     * Last filter passed to setColorFilter, compared by reference so a repeated call does not
     * invalidate again; it reaches the image and fill paints but not the text or border paints.
     */
    private ColorFilter colorFilter;

    /**
     * Width and height of the hexagon.
     */
    private int hexWidth, hexHeight;

    /**
     * Width and height of the source bitmap.
     */
    private int bitmapWidth, bitmapHeight;

    /**
     * Width and height of the hexagon in which the image should fit.
     */
    private float innerWidth, innerHeight;

    /**
     * Fill paint.
     */
    private Paint fillPaint = new Paint();

    /**
     * Border paint.
     */
    private Paint borderPaint = new Paint();

    /**
     * Image paint.
     */
    private Paint imagePaint = new Paint();

    /**
     * Text paint.
     */
    private Paint textPaint = new Paint();

    /**
     * Carries a shader over the text bitmap built in prepareContent; drawing innerPath with it
     * shows the text only inside the inset hexagon.
     */
    private Paint textShaderPaint = new Paint();

    /**
     * Border width(the default value is 0)[px].
     */
    private int borderWidth = 0;

    /**
     * Border corner radius(the default value take effect is to make it smooth).
     */
    private int cornerRadius = 10;

    /**
     * Each line of value can be calculated by limiting the number of character and line.
     */
    private List<String> textLines = new ArrayList<>();

    /**
     * Text shown in text mode, from the autoText attribute or setmAutoText; prepareContent
     * replaces null with an empty string before layout.
     */
    private String autoText;

    /**
     * Limits the maximum number of characters per line[en].
     */
    private int textEms = 6;

    /**
     * Limits the maximum number of lines for this TextView[line].
     */
    private int maxLines = 3;

    /**
     * Sets extra spacing between lines.[px]
     */
    private int lineSpacing = 0;

    /**
     * The baseline of each line of value.
     */
    private List<Float> lineBaselines = new ArrayList<>();

    /**
     * Hexagon vertices.
     */
    private ArrayList<PointF> vertices;

    /**
     * Hexagon fill path.
     */
    private Path fillPath;

    /**
     * Hexagon border path.
     */
    private Path borderPath;

    /**
     * Hexagon inner path, inset by the border width.
     */
    private Path innerPath;

    /**
     * Size of the text(the default value is 12sp).
     */
    private int textSize = 12;

    /**
     * Color of the text.
     */
    private int textColor = Color.RED;

    /**
     * Background color of the hexagon.
     */
    private int bgColor = Color.GREEN;

    /**
     * Color of the hexagon's border.
     */
    private int borderColor = Color.GREEN;

    /**
     * When true, a click inside the hexagon also plays clickAnimation, but only if a listener is
     * set.
     */
    private boolean clickAnimationEnabled = false;

    /**
     * Even-odd point test over the outer hexagon's vertices, refreshed by each updatePaths that
     * runs on a sized view.
     */
    private PolygonHitTester hitTester;

    /**
     * Whether the pointer is inside the hexagon. It is set on down and move and cleared on up and
     * on every other action, so a release clicks only if the last down or move was inside.
     */
    private boolean touchInside;

    /**
     * Translation applied in the last onDraw to center the hexagon; touch points subtract it so
     * they match vertex coordinates, and both values are 0 before the first draw.
     */
    private float drawOffsetX, drawOffsetY;

    private boolean interceptTouch = false; //判断是否拦截触摸事件

    /**
     * Set by layoutLines when text remained after the lines it kept; prepareContent then appends
     * an ellipsis line, and computeLineBaselines packs that line closer.
     */
    private boolean truncated; //determine whether text is too long

    /**
     * display style, picture or text.
     */
    private int displayStyle = DISPLAY_IMAGE;

    /**
     * Notified on a release inside the hexagon; with no listener set, neither the click nor the
     * animation happens.
     */
    private OnHexagonClickListener clickListener;

    /**
     * Animation when the hexagon is clicked.
     */
    private AnimationSet clickAnimation;

    public void setOnHexagonClickListener(OnHexagonClickListener clickListener) {
        this.clickListener = clickListener;

    }

    public HexagonView(Context context) {
        this(context, null);
    }

    public HexagonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * Unit defaults are converted before the attributes are read, because getDimensionPixelSize
     * returns pixels and hands back the passed default unchanged when an attribute is absent. For
     * example, the 12sp text size becomes 36px at a scaled density of 3.
     */
    public HexagonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        //Convert the default values from dp/sp to pixels.
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth,
                getResources().getDisplayMetrics());
        cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius,
                getResources().getDisplayMetrics());
        textSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                getResources().getDisplayMetrics());
        lineSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpacing,
                getResources().getDisplayMetrics());

        // Attributes absent from XML, or a null attrs from the shorter constructors, leave each
        // field at its converted default.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.HexagonView);
        bgColor = styledAttributes.getColor(R.styleable.HexagonView_hex_background_color, bgColor);
        borderWidth = styledAttributes.getDimensionPixelSize(R.styleable.HexagonView_hex_border_width, borderWidth);
        borderColor = styledAttributes.getColor(R.styleable.HexagonView_hex_border_color, borderColor);
        cornerRadius = styledAttributes.getDimensionPixelSize(R.styleable.HexagonView_cornerRadius, cornerRadius);
        autoText = styledAttributes.getString(R.styleable.HexagonView_autoText); //autotext only use to text display.
        textSize = styledAttributes.getDimensionPixelSize(R.styleable.HexagonView_textSize, textSize);
        textColor = styledAttributes.getColor(R.styleable.HexagonView_textColor, textColor);
        textEms = styledAttributes.getInt(R.styleable.HexagonView_textEms, textEms);
        maxLines = styledAttributes.getInt(R.styleable.HexagonView_maxLines, maxLines);
        lineSpacing = styledAttributes.getDimensionPixelSize(R.styleable.HexagonView_lineSpacing, lineSpacing);
        clickAnimationEnabled = styledAttributes.getBoolean(R.styleable.HexagonView_hex_click_animation, clickAnimationEnabled);
        // The typed array is recycled once every attribute has been read, and nothing reads from
        // it afterwards.
        styledAttributes.recycle();

        // Created in the constructor, so it exists before onSizeChanged can first call
        // updatePaths.
        hitTester = new PolygonHitTester();
        initAnimations();
    }


    /**
     * Creates hexagon click animation.
     */
    private void initAnimations() {
        // Both scales pivot on the view's center (0.5 of its own size) and last 30 ms each, one
        // shrinking to 90% and one growing back; AnimationSet(false) keeps each child's own
        // interpolator.
        float start = 1.0f;
        float end = 0.9f;
        ScaleAnimation scaleSmaller = new ScaleAnimation(start, end, start, end,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleSmaller.setDuration(30);
        ScaleAnimation scaleBigger = new ScaleAnimation(end, start, end, start,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleBigger.setDuration(30);
        clickAnimation = new AnimationSet(false);
        clickAnimation.addAnimation(scaleSmaller);
        clickAnimation.addAnimation(scaleBigger);
    }

    /**
     * Calls updatePaths even when the style is unchanged, so passing the current style still
     * refreshes the border width and paths.
     */
    public void setDisplayStyle(int style) {
        if (displayStyle != style) {
            displayStyle = style;
        }
        updatePaths();
    }

    /**
     * Any value other than DISPLAY_IMAGE counts as text mode here and flips to image mode.
     */
    public void toggleDisplayStyle() {
        //切换前的模式
        if (displayStyle == DISPLAY_IMAGE) {
            displayStyle = DISPLAY_TEXT;
            updatePaths();
        } else {
            displayStyle = DISPLAY_IMAGE;
            updatePaths();
        }
    }

    /**
     * 绘制各种样式模式下适用的路径,每当样式被修改时候调用updatePaths完成对路径的修改.
     */
    public void updatePaths() {
        //Nothing to do until the view has a size.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }
        // Border width is fixed per mode: 0 in image mode and 1dp in text mode. It overwrites the
        // attribute or setmBorderWidth value on every call made while the view has a size.
        if (displayStyle == DISPLAY_IMAGE) {
            borderWidth = DensityUtil.dpToPx(context, 0.0F);
        } else {
            borderWidth = DensityUtil.dpToPx(context, 1.0F);
        }

        // One corner effect rounds the fill, border and image paths alike; cornerRadius is read
        // only here, so a new radius shows after the next updatePaths.
        CornerPathEffect pathEffect = new CornerPathEffect(cornerRadius);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(bgColor);
        fillPaint.setPathEffect(pathEffect);

        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setPathEffect(pathEffect);

        imagePaint.setPathEffect(pathEffect);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        // Centered alignment makes the x passed to drawText in createTextBitmap the middle of each
        // line.
        textPaint.setTextAlign(Paint.Align.CENTER);

        textShaderPaint.setAntiAlias(true);
        // A stroke is centered on its path, so insetting by half the width lines the stroke's
        // outer edge up with the outer hexagon; innerPath is inset by the full width, so the image
        // and text sit just inside the stroke.
        borderPath = createHexagonPath(borderWidth / 2);
        innerPath = createHexagonPath(borderWidth);
        fillPath = createHexagonPath(0);
        // createHexagonPath replaces vertices on every call, so this must come after the inset-0
        // fillPath call, and the hit test then uses the outer hexagon. Each HexagonView has its
        // own tester, so it holds the vertices of this view only.
        hitTester.setVertices(vertices);
        invalidate();
    }

    /**
     * Runs at the start of every onDraw and rebuilds both shaders from the current bitmap, text
     * and hexagon size, so changes to the text, textEms, maxLines or spacing show on the next draw
     * without updatePaths.
     */
    private void prepareContent() {
        if (sourceBitmap != null) {
            BitmapShader bitmapShader = new BitmapShader(sourceBitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            applyShaderMatrix(bitmapShader);
            imagePaint.setShader(bitmapShader);
        }

        if (TextUtils.isEmpty(autoText)) {
            autoText = "";
        }

        // layoutLines appends lines and checks the list size, so the list must start empty; it
        // gets maxLines - 1 so that a truncated text leaves room for the ellipsis. Example with
        // textEms 6, maxLines 3 and 14 one-width characters: two lines of 6 are added, the last 2
        // characters are dropped, truncated stays true, and the ellipsis makes three lines.
        textLines.clear();
        layoutLines(autoText, textEms, maxLines - 1);

        //Append an ellipsis line when the text was truncated.
        if (truncated) {
            textLines.add("...");
        }

        // Baselines depend on the final line count and on truncated, so they are computed after
        // the ellipsis is added and before createTextBitmap reads them by index.
        lineBaselines = computeLineBaselines(textLines.size());

        Bitmap textBitmap = createTextBitmap(textLines);
        // With no hexagon size the bitmap is null, and the paint keeps whatever text shader it had
        // before.
        if (textBitmap != null) {
            BitmapShader textShader = new BitmapShader(textBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            textShaderPaint.setShader(textShader);
        }

    }


    /**
     * The size comes first because updatePaths builds the vertices from hexWidth and hexHeight.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeHexSize();
        updatePaths();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        prepareContent();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The same sqrt(3)/2 test as in computeHexSize picks the axis with spare room, and the
        // hexagon is centered along that axis only. Example: a 300x200 area gives hexWidth 173, so
        // dx gains 150 - 86 = 64.
        float viewAspectRatio = width / height;
        double compareTo = Math.sqrt(3) / 2;

        float dx = getPaddingLeft();
        float dy = getPaddingTop();
        if (viewAspectRatio > compareTo) {
            dx += width / 2.0f - hexWidth / 2;
        } else {
            dy += height / 2.0f - hexHeight / 2;
        }

        // Stored for onTouchEvent, which uses it to map touch points into hexagon space.
        drawOffsetX = dx;
        drawOffsetY = dy;
        canvas.translate(dx, dy);

        canvas.drawPath(fillPath, fillPaint);
        // border are drawn from center so we should draw it after the fill path in order to avoid border drawing

        //In the Text mode, draw the rendered text when there is any.
        if (displayStyle == DISPLAY_TEXT) {
            if (TextUtils.isEmpty(autoText) && TextUtils.isEmpty(autoText)) {
                //do nothing
            } else {
                // Drawing the closed path with the text shader paints the text bitmap only where
                // it falls inside innerPath, so text beyond the inset hexagon is cut off.
                canvas.drawPath(innerPath, textShaderPaint);
            }
        }

        if (displayStyle == DISPLAY_IMAGE) {
            if (sourceBitmap != null) {
                // The shader's matrix already places and scales the bitmap, so the path only
                // limits where it shows.
                canvas.drawPath(innerPath, imagePaint);
            }
        }

        //Hide the border in the image mode, and only in the Text mode to display the border.
        if (displayStyle == DISPLAY_TEXT) {
            if (borderWidth > 0) {
                canvas.drawPath(borderPath, borderPaint);
            }
        }
    }

    public boolean isInterceptTouch() {
        return interceptTouch;
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Shifted by the draw offset because the vertices are relative to the hexagon's
                // own corner, not the view's.
                touchInside = hitTester.containsPoint(event.getX() - drawOffsetX, event.getY() - drawOffsetY);
                break;
            default:
                // Case order does not matter in a switch: this branch takes only the actions not
                // listed, such as a cancel, and clears the flag so that a later up cannot click.
                touchInside = false;
                break;
            case MotionEvent.ACTION_UP:
                boolean handled = false;
                // A view that is focusable in touch mode but not yet focused takes this release as
                // its focus request; if focus is granted, the click is skipped.
                if (isFocusable() && isFocusableInTouchMode() && !isFocused()) {
                    handled = requestFocus();
                }
                if (!handled && touchInside) {
                    if (clickListener != null) {
                        clickListener.onClick(HexagonView.this);
                        if (clickAnimationEnabled) {
                            startAnimation(clickAnimation);
                        }
                    }
                }
                touchInside = false;
                break;
            case MotionEvent.ACTION_MOVE:
                touchInside = hitTester.containsPoint(event.getX() - drawOffsetX, event.getY() - drawOffsetY);
                break;
        }

        // Under standard dispatch, returning false for a down sends the rest of the gesture
        // elsewhere, so clicks are reported only while interceptTouch is true.
        return interceptTouch ? true : false;
    }

    /**
     * Creates hexagon path.
     *
     * @param borderWidth which allows to add padding.
     * @return hexagon path.
     */
    private Path createHexagonPath(float borderWidth) {
        Path resPath = new Path();
        // Each call replaces the shared vertices list, so its contents always describe the inset
        // built last.
        vertices = new ArrayList<>();

        // With angle at 30°, moving every edge inward by borderWidth moves the top and bottom
        // points by borderWidth / cos 30° (about 1.155 times) and the side points by borderWidth
        // in x and borderWidth · tan 30° (about 0.577 times) in y. Example: hexHeight 200 and an
        // inset of 3 put the top at y 3.46 and the upper-left point at (3, 51.73).
        PointF a = new PointF(hexWidth * 1.0f / 2, 0 + (float) (borderWidth / Math.cos(angle)));
        vertices.add(a);
        PointF b = new PointF(0 + borderWidth,
                hexHeight * 1.0f / 4 + (float) (borderWidth * (Math.tan(angle))));
        vertices.add(b);
        PointF c = new PointF(0 + borderWidth,
                hexHeight * 3.0f / 4 - (float) (borderWidth * (Math.tan(angle))));
        vertices.add(c);
        PointF d = new PointF(hexWidth * 1.0f / 2,
                hexHeight * 1.0f - (float) (borderWidth / Math.cos(angle)));
        vertices.add(d);
        PointF e = new PointF(hexWidth * 1.0f - borderWidth,
                hexHeight * 3.0f / 4 - (float) (borderWidth * (Math.tan(angle))));
        vertices.add(e);
        PointF f = new PointF(hexWidth * 1.0f - borderWidth,
                hexHeight * 1.0f / 4 + (float) (borderWidth * (Math.tan(angle))));
        vertices.add(f);

        // Vertices go top, upper-left, lower-left, bottom, lower-right, upper-right, so the path
        // and the hit tester both follow the outline in order.
        for (int i = 0; i < vertices.size(); i++) {
            if (i == 0) {
                resPath.moveTo(vertices.get(i).x, vertices.get(i).y);
            } else {
                resPath.lineTo(vertices.get(i).x, vertices.get(i).y);
            }
        }
        resPath.lineTo(vertices.get(0).x, vertices.get(0).y);
        resPath.close();

        return resPath;
    }

    private void computeHexSize() {
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float viewAspectRatio = viewWidth * 1.0f / viewHeight * 1.0f;
        double compareTo = Math.sqrt(3) / 2;
        // A regular pointy-top hexagon is sqrt(3)/2 (about 0.866) as wide as it is tall, so a
        // wider area is limited by its height and a narrower one by its width. Examples: 300x200
        // gives 173x200, and 150x300 gives 150x173. A zero padded height gives a 0x0 hexagon in
        // either branch.
        if (viewAspectRatio > compareTo) {
            hexHeight = viewHeight;
            hexWidth = (int) (hexHeight * (Math.sqrt(3) / 2));
        } else {
            hexWidth = viewWidth;
            hexHeight = (int) (hexWidth * 2.0f / Math.sqrt(3));
        }
    }

    /**
     * Applies scale and translate to shader.
     *
     * @param bitmapShader shader.
     */
    private void applyShaderMatrix(BitmapShader bitmapShader) {
        Matrix matrix = new Matrix();
        float translateX = 0, translateY = 0, scale;
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();

        innerWidth = hexWidth - 2 * borderWidth;
        //underline the gap between hexagon's edge and borderline's outer edge.
        innerHeight = hexHeight - (float) (2 * borderWidth / Math.cos(angle));

        //underline the gap between the hexagon's border line width and the inside's shape.
        translateX += borderWidth;
        translateY -= (float) (borderWidth / Math.cos(angle));

        // A bitmap relatively wider than the hexagon is scaled to the inner height and centered
        // horizontally; otherwise it is scaled to the inner width and centered vertically, so it
        // covers the hexagon and the excess is cropped. Example with no border: a 173x200 hexagon
        // and a 400x200 bitmap give scale 1 and translateX 86.5 - 200 = -113.5, which shows the
        // middle 173 columns.
        if (bitmapWidth * 1.0F / bitmapHeight > hexWidth * 1.0F / hexHeight) {
            if (bitmapHeight > innerHeight) {
                scale = innerHeight / bitmapHeight * 1.0F;
            } else {
                scale = innerHeight / bitmapHeight * 1.0F;
            }
            translateX += hexWidth * 1.0f / 2 - bitmapWidth * 1.0F * scale / 2 + borderWidth;
            matrix.postScale(Math.abs(scale), Math.abs(scale));
        } else {
            if (innerWidth < bitmapWidth) {
                scale = innerWidth / bitmapWidth;
            } else {
                scale = innerWidth / bitmapWidth;
            }
            translateY += hexHeight * 1.0f / 2 - bitmapHeight * 1.0F * scale / 2 + (float) borderWidth / (float) Math.cos(angle);
            matrix.postScale(Math.abs(scale), Math.abs(scale));
        }
        matrix.postTranslate(translateX + 0.5F, translateY + 0.5F);
        bitmapShader.setLocalMatrix(matrix);
    }

    private Bitmap createTextBitmap(List<String> textLines) {
        Bitmap resBitmap = null;
        // A bitmap needs a positive size, so before layout, or with no room, this returns null.
        if (hexWidth > 0 && hexHeight > 0) {
            resBitmap = Bitmap.createBitmap(hexWidth, hexHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resBitmap);
            for (int i = 0; i < textLines.size(); i++) {
                // Each line is drawn at the horizontal center on the baseline of the same index,
                // so lineBaselines must hold at least as many entries as textLines.
                canvas.drawText(textLines.get(i), hexWidth * 1.0f / 2, lineBaselines.get(i), textPaint);
            }
        }
        return resBitmap;
    }

    @Override
    protected boolean verifyDrawable(Drawable dr) {
        return super.verifyDrawable(dr);
    }


    /**
     * 计算每行文本的基线.
     *
     * @param lineCount Number of lines of text.
     * @return the baseline of each line.
     */
    private List<Float> computeLineBaselines(int lineCount) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float fontHeight = metrics.bottom - metrics.top;
        // textY is the baseline that centers one line's top-to-bottom box in the hexagon. Example:
        // hexHeight 200, top -20 and bottom 5 give fontHeight 25 and textY 200 - 87.5 - 5 = 107.5.
        float textY = hexHeight - (hexHeight - fontHeight) / 2 - metrics.bottom;
        List<Float> resFloat = new ArrayList<>();

        // base runs -(n-1), -(n-3) and so on in steps of 2, each step worth half a line plus half
        // the spacing, so the lines sit symmetrically around textY; two lines with no spacing land
        // at 95 and 120. When truncated, text lines move down a quarter line and the ellipsis line
        // up a quarter line from its step, so three lines land at 88.75, 113.75 and 126.25.
        int base = -(lineCount - 1);
        for (int i = 0; i < lineCount; i++) {
            if (truncated) {
                if (i != lineCount - 1) {
                    resFloat.add(base * (fontHeight / 2 + lineSpacing / 2) + textY + fontHeight / 4);
                    base += 2;
                } else {
                    resFloat.add(base * (fontHeight / 2 + lineSpacing / 2) + textY - fontHeight / 4);
                }
            } else {
                resFloat.add(base * (fontHeight / 2 + lineSpacing / 2) + textY);
                base += 2;
            }
        }

        return resFloat;
    }

    private void layoutLines(String value, int textEms, int maxLines) {
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        // Each call takes the first textEms width units as one line and recurses on the rest until
        // the list holds maxLines; truncated ends up true exactly when text was left over, except
        // in the maxLines 0 branch.
        String lineString = sliceByWidth(value, 0, textEms);
        // A maxLines of 0 (a field value of 1) adds one cut line and sets truncated false whatever
        // is left, so no ellipsis appears.
        if (maxLines == 0) {
            truncated = false;
            textLines.add(lineString);
        } else if (textLines.size() < maxLines) {
            if (measureWidth(value) > textEms) {
                truncated = true;
                textLines.add(lineString);

                // The rest starts at the width of the line just taken, so a double-width character
                // that did not fit opens the next line.
                String remainString = sliceByWidth(value, measureWidth(lineString), measureWidth(value));
                layoutLines(remainString, textEms, maxLines);
            } else {
                truncated = false;
                textLines.add(lineString);
            }
        }
    }


    private String sliceByWidth(String value, int start, int end) {
        //Starting point cannot be less than 0
        if (start < 0) {
            start = 0;
        }

        // Takes the prefix up to end and drops the prefix up to start, both in width units, with
        // end capped at the value's width. Example: "HelloWorld!!" with start 6 and end 12 gives
        // "orld!!".
        String part2 = prefixByWidth(value, end > measureWidth(value) ? measureWidth(value) : end);
        String part1 = prefixByWidth(value, start);
        return part2.substring(part1.length());
    }

    private String prefixByWidth(String value, int prefix) {
        if (prefix < 0) {
            return "";
        }

        // Adds 1 for characters up to 0x100 and 2 above, returning the prefix whose width meets
        // prefix exactly; if a double-width character overshoots by one, the prefix before it is
        // returned. Example: "ab" plus two CJK characters with prefix 3 gives "ab". A prefix of 0,
        // or one wider than the text, matches nothing and gives an empty string.
        int curPrefix = 0;
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int codeValue = 1;//表示对应的字符所占的长度
            if (chars[i] > 0x100) {
                codeValue = 2;
                curPrefix = curPrefix + 2;
            } else {
                curPrefix = curPrefix + 1;
            }

            //If the value of prefix just cut off a double-byte, then the character substring before the returned value is prefix - 1 bit.
            if (curPrefix == prefix) {
                return value.substring(0, i + 1);
            } else if (curPrefix == prefix + 1) {
                if (codeValue == 2) {
                    return value.substring(0, i);
                }
            }
        }

        return "";

    }

    private int measureWidth(String value) {
        int curLength = 0;
        for (int i = 0; i < value.length(); i++) {
            // Counts 1 for code points 0 to 255 and 2 for any other, the same units that textEms
            // limits; "ab" plus two CJK characters measures 6.
            int codePoint = Character.codePointAt(value, i);
            if (codePoint >= 0 && codePoint <= 255) {
                curLength++;
            } else {
                curLength += 2;
            }
        }

        return curLength;
    }

    /**
     * Converts a drawable to a bitmap; a ColorDrawable is drawn onto a 2x2 bitmap.
     *
     * @param drawable the drawable to convert
     * @return the bitmap, or null if it could not be created
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable == null) {
            return bitmap;
        }

        // A BitmapDrawable hands back its own bitmap without any drawing.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap;
        }

        try {
            if (drawable instanceof ColorDrawable) {
                //ColorDrawable has no intrinsic size, use a 2x2 bitmap
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                // Drawables with no intrinsic size report -1, so createBitmap throws and the catch
                // returns null.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            // Bounds match the new bitmap so the drawable fills all of it.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        Drawable drawable = this.context.getResources().getDrawable(resId);
        //将drawable转换成bitmap
        sourceBitmap = drawableToBitmap(drawable);
        // updatePaths rebuilds only the paths; the shader for the new bitmap is made in the next
        // onDraw through prepareContent, which invalidate schedules.
        updatePaths();
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        sourceBitmap = bm;
        updatePaths();
        invalidate();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // The view's drawable is read after the super call, since that call loads it from the URI;
        // a null URI clears the bitmap.
        sourceBitmap = uri != null ? drawableToBitmap(getDrawable()) : null;
        updatePaths();
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        //设置为null时不显示图片
        if (drawable == null) {
            // A null drawable is not passed to super, so ImageView keeps its previous drawable
            // while this view stops showing any image.
            updatePaths();
            sourceBitmap = null;
        } else {
            super.setImageDrawable(drawable);
            if (drawable instanceof GlideBitmapDrawable) {
                sourceBitmap = ImageUtil
                        .scaleBitmap(((GlideBitmapDrawable) drawable.getCurrent()).getBitmap(), 1.0f, 1.0f);
            } else if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable.getBitmap() != null) {
                    sourceBitmap = ImageUtil.scaleBitmap(bitmapDrawable.getBitmap(), 1.0f, 1.0f);
                }
            } else {
                // Any other drawable type, such as a ColorDrawable, leaves no bitmap, so image
                // mode shows only the fill.
                sourceBitmap = null;
            }
            updatePaths();
            invalidate();
        }
    }

    @Override
    public ScaleType getScaleType() {
        //该控件中固定为一个缩放类型不会改变
        return FORCED_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP is accepted, and even then the call does not reach ImageView because
        // getScaleType is fixed.
        if (scaleType != FORCED_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Only false is accepted, and it is not passed on to ImageView.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (cf != colorFilter) {
            colorFilter = cf;
            imagePaint.setColorFilter(colorFilter);
            fillPaint.setColorFilter(colorFilter);
            invalidate();
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding shrinks the area the hexagon fits in, so the size and paths are recomputed at
        // once; updatePaths returns early while the view has no size.
        super.setPadding(left, top, right, bottom);
        computeHexSize();
        updatePaths();
        invalidate();
    }

    public String getmAutoText() {
        return autoText;
    }

    /**
     * A null text is accepted and shows as nothing once prepareContent replaces it with an empty
     * string.
     */
    public void setmAutoText(String autoText) {
        this.autoText = autoText;
        updatePaths();
    }

    public void setTextResource(@StringRes int id) {
        setmAutoText(getContext().getResources().getString(id));
    }

    public int getmAutoTextSize() {
        return textSize;
    }

    /**
     * The value is in pixels, not sp; updatePaths reapplies this field to the paint later.
     */
    public void setmAutoTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public int getmAutoTextColor() {
        return textColor;
    }

    /**
     * Takes a color resource id and resolves it, not a color value.
     */
    public void setmAutoTextColor(@ColorRes int textColor) {
        this.textColor = getResources().getColor(textColor);
        textPaint.setColor(this.textColor);
        invalidate();
    }

    public void setTextColorResource(@ColorRes int id) {
        setmAutoTextColor(id);
    }

    public int getmBorderWidth() {
        return borderWidth;
    }

    /**
     * On a sized view, updatePaths at once replaces this with the mode's fixed width of 0 or 1dp.
     */
    public void setmBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        updatePaths();
        invalidate();
    }

    public int getmBorderColor() {
        return borderColor;
    }

    /**
     * Takes a color resource id, as the other color setters do.
     */
    public void setmBorderColor(@ColorRes int borderColor) {
        this.borderColor = getContext().getResources().getColor(borderColor);
        borderPaint.setColor(this.borderColor);
        updatePaths();
        invalidate();
    }

    public void setBorderColorResource(@ColorRes int id) {
        setmBorderColor(id);
    }

    public int getmBgColor() {
        return bgColor;
    }

    public void setmBgColor(@ColorRes int bgColor) {
        this.bgColor = getContext().getResources().getColor(bgColor);
        fillPaint.setColor(this.bgColor);
        invalidate();
    }

    public void setmBgColorResource(@ColorRes int id) {
        setmBgColor(id);
    }

    public int getmRadius() {
        return cornerRadius;
    }

    /**
     * The new radius reaches the paths only on the next updatePaths, which builds the corner
     * effect.
     */
    public void setmRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public int getmAutoTextEms() {
        return textEms;
    }

    /**
     * textEms, maxLines and spacing are read in every onDraw through prepareContent, so invalidate
     * alone is enough for them.
     */
    public void setmAutoTextEms(int textEms) {
        this.textEms = textEms;
        invalidate();
    }

    public int getmAutoTextMaxLine() {
        return maxLines;
    }

    /**
     * The value counts the ellipsis line, since layoutLines is given one less.
     */
    public void setmAutoTextMaxLine(int maxLines) {
        this.maxLines = maxLines;
        invalidate();
    }

    public int getmAutoTextSpacing() {
        return lineSpacing;
    }

    public void setmAutoTextSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        invalidate();
    }

    public boolean isClickAnimation() {
        return clickAnimationEnabled;
    }

    public void setmClickAnimation(boolean clickAnimation) {
        this.clickAnimationEnabled = clickAnimation;
    }

    /**
     * Receives this view on a release inside the hexagon.
     */
    public interface OnHexagonClickListener {
        void onClick(View v);
    }

    /**
     * Stores polygon vertices as coordinate arrays and answers point-in-polygon queries by
     * even-odd ray casting; each HexagonView builds its own tester, while getInstance returns one
     * static instance.
     */
    public static class PolygonHitTester {

        private static final PolygonHitTester INSTANCE = new PolygonHitTester();
        private float[] xs;
        private float[] ys;
        private int vertexCount;

        private PolygonHitTester() {
        }

        public static PolygonHitTester getInstance() {
            return INSTANCE;
        }

        /**
         * Prepares vertices list to calculate point occurrence.
         *
         * @param verticeArrList vertices list.
         */
        public void setVertices(List<PointF> verticeArrList) {
            // Coordinates are copied into arrays, so later changes to the list do not affect the
            // test; an empty list leaves every point outside.
            this.vertexCount = verticeArrList.size();
            this.xs = new float[vertexCount];
            this.ys = new float[vertexCount];
            for (int i = 0; i < this.vertexCount; ++i) {
                this.xs[i] = verticeArrList.get(i).x;
                this.ys[i] = verticeArrList.get(i).y;
            }
        }

        /**
         * Checks whether point with coordinates (x, y) is inside polygon or not.
         *
         * @param x point horizontal coordinate.
         * @param y point vertical coordinate.
         * @return is inside.
         */
        public boolean containsPoint(float x, float y) {
            boolean inside = false;
            // Casts a ray to the left of the point. Each edge (j, i) whose y span crosses the
            // point's y, half-open so a shared vertex counts once, flips the result when it meets
            // the ray left of x. The span check runs first, so the division happens only when the
            // two ys differ. Example on a 173x200 hexagon: (86, 100) crosses only the left edge at
            // x 0, giving inside; (180, 100) crosses both sides, at 0 and 173, giving outside.
            int j = this.vertexCount - 1;
            for (int i = 0; i < this.vertexCount; ++i) {
                if ((this.ys[i] < y && this.ys[j] >= y || this.ys[j] < y && this.ys[i] >= y) &&
                        (this.xs[i] + (y - this.ys[i]) / (this.ys[j] - this.ys[i]) * (this.xs[j] - this.xs[i]) < x)) {
                    inside = !inside;
                }
                j = i;
            }
            return inside;
        }
    }
}
