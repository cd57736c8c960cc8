/*
 * Holds the layout and drawing settings for one block of a label, which is a text, image, line or
 * rectangle region. It is a mutable bean with a position, size, rotation, optional bitmap and text
 * style fields. Most members are plain accessors. getPaint is the one place that combines the text
 * fields into a fresh android Paint, picking a typeface by falling back from an explicit Typeface
 * to a font file to the system default. setImageScaleMultiple is the only setter that rejects
 * input.
 */
package com.ixvodor.wewinprinter_api;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.Serializable;

/***
 *
 * 区域类（文本、图片、线条、矩形框）设置
 *
 */
public class ixvodorPrinterBlockParamHelper implements Serializable {

    private static final long serialVersionUID = 1L; //版本号

    /**
     * A new instance starts as text, so a caller building an image, line or rectangle block has to
     * call setViewType.
     */
    public enum ViewTypeEnum {
        text,           //文本区域
        image,          //图片区域
        line,           //线条区域
        rectangle_line  //矩形框区域
    }

    private ViewTypeEnum viewType = ViewTypeEnum.text; //区域类型

    private float left = 0;     //区域左上角起始X坐标
    private float top = 0;     //区域左上角起始Y坐标
    private float width = 0;    //区域宽度
    private float height = 0;   //区域高度

    /**
     * Defaults to 1 and is kept strictly positive by its setter.
     */
    private float imageScaleMultiple = 1; //图片缩放倍数

    private float rotation = 0;    //区域旋转角度
    private Bitmap bitmap;  //区域对应位图

    /**
     * Defaults to 8 and is read only through getLineWidth; getPaint keeps its own stroke width at
     * 1 and does not use this value.
     */
    private float lineWidth = 8;//线条或矩形框的粗细

    /**
     * getPaint consults this path only when paintTypeface is null.
     */
    private String paintFontPath = ""; //字体路径
    private Typeface paintTypeface = null; //字体
    /**
     * Starts at 0 and goes unchanged to Paint.setTextSize, so a text block needs an explicit size
     * before its Paint draws visible text.
     */
    private float paintTextSize = 0;   //文字大小
    private float paintTextScaleX = 1f; //文字X轴缩放大小
    private boolean paintTextBold = false; //文字是否加粗
    private boolean paintTextItalic = false; //文字是否斜体
    private boolean paintTextUnderLine = false; //文字是否加下划线
    private boolean paintTextDeleteLine = false; //文字是否加删除线
    private Paint.Align paintTextAlign = Paint.Align.LEFT; //文字对齐方式

    /**
     * The setter keeps the caller's array and the getter hands back that same array, so edits on
     * either side show on the other; null until set.
     */
    private String[] blockTextParamList = null; //当前区域的刷标参数


    /***
     *
     * 获取、设置 [区域类型]
     * @return
     *
     */
    public ViewTypeEnum getViewType() {
        return viewType;
    }
    public void setViewType(ViewTypeEnum viewType) {
        this.viewType = viewType;
    }

    /***
     *
     * 获取、设置 [区域左上角起始X坐标]
     * @return
     *
     */
    public float getLeft() {
        return left;
    }
    public void setLeft(float left) {
        this.left = left;
    }

    /***
     *
     * 获取、设置 [区域左上角起始Y坐标]
     * @return
     *
     */
    public float getTop() {
        return top;
    }
    public void setTop(float top) {
        this.top = top;
    }

    /***
     *
     * 获取、设置 [区域宽度]
     * @return
     *
     */
    public float getWidth() {
        return width;
    }
    public void setWidth(float width) {
        this.width = width;
    }

    /***
     *
     * 获取、设置 [区域高度]
     * @return
     *
     */
    public float getHeight() {
        return height;
    }
    public void setHeight(float height) {
        this.height = height;
    }

    /***
     *
     * 设置 [图片缩放倍数](必须大于0)
     *
     */
    public void setImageScaleMultiple(float imageScaleMultiple) {
        // Zero and negative values are ignored and the previous value stays. For example, after
        // setImageScaleMultiple(2), a later setImageScaleMultiple(-1) keeps 2.
        if(imageScaleMultiple <= 0) {
            return;
        }
        this.imageScaleMultiple = imageScaleMultiple;
    }

    /***
     *
     * 获取 [图片缩放倍数],默认为1
     * @return
     *
     */
    public float getImageScaleMultiple() {
        return imageScaleMultiple;
    }

    /***
     *
     * 设置、获取 [区域旋转角度]
     * @return
     *
     */
    public float getRotation() {
        return rotation;
    }
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /***
     *
     * 设置、获取 [区域对应位图]
     * @return
     *
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /***
     *
     * 获取 [Paint对象] (含文字字体、大小、缩放、加粗、斜体、下划线、删除线、对齐方式的设置)
     *
     * @return
     *
     */
    public Paint getPaint() {
        // A new Paint is built on every call, so edits to a returned Paint never flow back into
        // this block. Fields changed afterwards need another getPaint call to take effect.
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        Typeface paintTypeface;
        try{
            // Typeface choice runs in priority order: an explicitly set Typeface wins, otherwise
            // the font file at paintFontPath is loaded if it exists, otherwise the default normal
            // face is used.
            if(getPaintTypeface() != null) {
                paintTypeface = getPaintTypeface();
            }
            else {
                if(new File(getPaintFontPath()).exists()){
                    paintTypeface = Typeface.createFromFile(getPaintFontPath());
                }
                else {
                    paintTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                }
            }
        }
        catch (Exception e) {
            // Any exception while checking or loading the font ends in the default normal face
            // instead of propagating. This includes the NullPointerException that new File throws
            // for a null path.
            paintTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
        paint.setTypeface(paintTypeface);
        // The chosen face is applied first so its metrics can be read; a face whose metrics report
        // a descent of zero is swapped for the default normal face.
        if(paint.getFontMetrics().descent == 0) {
            paintTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            paint.setTypeface(paintTypeface);
        }

        paint.setTypeface(paintTypeface);
        paint.setTextSize(getPaintTextSize());
        paint.setFakeBoldText(getPaintTextBold());
        paint.setUnderlineText(getPaintTextUnderLine());
        paint.setStrikeThruText(getPaintTextDeleteLine());
        // Italic is emulated with a horizontal skew of -0.25 on the same face, just as bold is
        // emulated with fake bold, so no italic or bold font file is needed.
        if(getPaintTextItalic()) {
            paint.setTextSkewX(-0.25f);
        } else {
            paint.setTextSkewX(0f);
        }
        paint.setTextAlign(getPaintTextAlign());
        // The default of 1 leaves glyph width unchanged; 0.5 would draw text at half width.
        paint.setTextScaleX(getPaintTextScaleX());
        return paint;
    }

    /***
     *
     * 设置、获取 [线条或矩形框的粗细]
     * @return
     *
     */
    public float getLineWidth() {
        return lineWidth;
    }
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /***
     *
     * 设置、获取 [Paint字体文件路径]
     * @return
     *
     */
    public String getPaintFontPath() {
        return paintFontPath;
    }
    public void setPaintFontPath(String paintFontPath) {
        this.paintFontPath = paintFontPath;
    }

    /***
     *
     * 设置、获取 [Paint字体]
     * @return
     *
     */
    public Typeface getPaintTypeface(){
        return paintTypeface;
    }
    /**
     * A Typeface set here takes priority over paintFontPath in getPaint.
     */
    public void setPaintTypeface(Typeface paintTypeface){
        this.paintTypeface = paintTypeface;
    }

    /***
     *
     * 获取、设置 [Paint文字大小]
     * @return
     *
     */
    public float getPaintTextSize() {
        return paintTextSize;
    }
    public void setPaintTextSize(float paintTextSize) {
        this.paintTextSize = paintTextSize;
    }

    /***
     *
     * 获取、设置 [Paint文字X轴大小],默认为1
     * @return
     *
     */
    public float getPaintTextScaleX(){
        return paintTextScaleX;
    }

    public void setPaintTextScaleX(float paintTextScaleX){
        this.paintTextScaleX = paintTextScaleX;
    }

    /***
     *
     * 获取、设置 [Paint文字加粗]
     * @return
     *
     */
    public boolean getPaintTextBold() {
        return paintTextBold;
    }
    public void setPaintTextBold(boolean paintTextBold) {
        this.paintTextBold = paintTextBold;
    }

    /***
     *
     * 获取、设置 [Paint文字斜体]
     * @return
     *
     */
    public boolean getPaintTextItalic() {
        return paintTextItalic;
    }
    public void setPaintTextItalic(boolean paintTextItalic) {
        this.paintTextItalic = paintTextItalic;
    }

    /***
     *
     * 获取、设置 [Paint文字加下划线]
     * @return
     *
     */
    public boolean getPaintTextUnderLine() {
        return paintTextUnderLine;
    }
    public void setPaintTextUnderLine(boolean paintTextUnderLine) {
        this.paintTextUnderLine = paintTextUnderLine;
    }

    /***
     *
     * 获取、设置 [Paint文字加删除线]
     * @return
     *
     */
    public boolean getPaintTextDeleteLine() {
        return paintTextDeleteLine;
    }
    public void setPaintTextDeleteLine(boolean paintTextDeleteLine) {
        this.paintTextDeleteLine = paintTextDeleteLine;
    }

    /***
     *
     * 获取、设置 [文字对齐方式]
     * @return
     *
     */
    public Paint.Align getPaintTextAlign() {
        return paintTextAlign;
    }
    public void setPaintTextAlign(Paint.Align paintTextAlign) {
        this.paintTextAlign = paintTextAlign;
    }

    /***
     *
     * 获取、设置 [区域文字刷标参数列表]
     *
     * @return
     *
     */
    public String[] getBlockTextParamList() {
        return blockTextParamList;
    }

    public void setBlockTextParamList(String[] blockTextParamList) {
        this.blockTextParamList = blockTextParamList;
    }

}
