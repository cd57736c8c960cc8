/*
 * A text element of a label, extending Block. The constructor fixes its type to Text. It holds the
 * string to draw with its font name or Typeface, size, style, alignment, line offset, size limits
 * and a resize flag. clone gives a copy made by super.clone(), so the copy can be changed without
 * touching the original's primitive fields.
 */
package cn.com.ixvodor.extapi.model;

import android.graphics.Typeface;

import cn.com.ixvodor.extapi.universal.WwCommon;

public class TextBlock extends Block implements Cloneable {

    /**
     * Defaults: size 3, style 0, and a fixed font name. Alignment defaults to Left and Top, and
     * needResize to true.
     */
    public float fontSize = 3f;
    public int textStyle = 0;
    public String fontName = "黑体";

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public float getMaxW() {
        return this.maxW;
    }

    public void setMaxW(float maxW) {
        this.maxW = maxW;
    }

    public float getMaxH() {
        return maxH;
    }

    public void setMaxH(float maxH) {
        this.maxH = maxH;
    }

    public float getLineOffset() {
        return lineOffset;
    }

    public void setLineOffset(float lineOffset) {
        this.lineOffset = lineOffset;
    }

    public float maxW;
    public float maxH;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float lineOffset;
    public String content;
    public WwCommon.HorizontalAlignment horizontalAlignment = WwCommon.HorizontalAlignment.Left;
    public WwCommon.VerticalAlignment verticalAlignment = WwCommon.VerticalAlignment.Top;
    public boolean needResize = true;

    public WwCommon.HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(WwCommon.HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public WwCommon.VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(WwCommon.VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public boolean isNeedResize() {
        return needResize;
    }

    public void setNeedResize(boolean needResize) {
        this.needResize = needResize;
    }

    /**
     * Null by default. Nothing in this class derives it from fontName.
     */
    public Typeface myFont;

    public Typeface getMyFont() {
        return myFont;
    }

    public void setMyFont(Typeface myFont) {
        this.myFont = myFont;
    }

    /**
     * Sets the inherited type field so that code reading a Block can tell it is text.
     */
    public TextBlock() {
        type = WwCommon.BlockType.Text;
    }

    @Override
    public TextBlock clone() {
        TextBlock txtBlock = null;
        try {
            txtBlock = (TextBlock) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return txtBlock;
    }
}
