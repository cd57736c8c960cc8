/*
 * Builds one XML job describing a whole label for the printer, from a label parameter object, and
 * returns it as UTF-8 bytes. The single method scales the label size and every block position and
 * size by the horizontal and vertical factors, swaps axes for label rotations 1 and 3, and picks a
 * start point per label rotation. Text blocks are sent as text entries with font, style, size and
 * line content. Lines, frames, images and the background are drawn into bitmaps, rotated and sent
 * as Base64 image entries. The shared instance comes from getInstance, and each call also stores
 * its vertical factor in a static field.
 */
package com.ixvodor.wewinprinter_api.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.Xml;

import com.ixvodor.wewinprinter_api.ixvodorPrinterBlockParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterBitmapHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterTTFAttributesParser;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * 创建标签点阵数据工作类
 */
public class CreateP70DotArray {
    //######################################  >>>>>属性区域  ###############################################
    private volatile static CreateP70DotArray instance = null;
    /**
     * Static and shared by every caller: each call of getXmlDataArrayFromParamsForP70 overwrites
     * it with that call's vertical factor, so it holds whatever the last call passed in.
     */
    public static float verticalScale = 1;//纵向缩放比例
    //######################################  <<<<< 属性区域  ###############################################

    //######################################  ################################  #######################
    //######################################  >>>>> 构造方法区域  ###############################################
    public CreateP70DotArray() {
    }
    //######################################  <<<<< 构造方法区域  ###############################################
    //######################################  ################################  #######################

    //######################################  >>>>> 自定义方法区域  ###############################################

    public static CreateP70DotArray getInstance() {
        // Double-checked locking: the unlocked test skips the lock once the instance exists. The
        // volatile field makes a constructed instance visible to other threads. The second test
        // inside the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (CreateP70DotArray.class) {
                if (instance == null) {
                    instance = new CreateP70DotArray();
                }
            }
        }
        return instance;
    }


    /**
     * 根据标签参数创建标签Xml指令数组
     *
     * @param params 标签参数
     * @return Xml指令数组，异常时返回null
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getXmlDataArrayFromParamsForP70(ixvodorPrinterLabelParamHelper params, int _labelWidth, int _labelHeight, int rotation, float scale, float verticalScale, int _printHeadBytes, int _gap) {
        // Only stores the factor for other readers; the rest of this method uses the parameter,
        // which shadows the static field.
        CreateP70DotArray.verticalScale = verticalScale;
        ArrayList<ixvodorPrinterByteArrayHelper> ret = new ArrayList<>();
        try {

            // The separator is written as text between tags only to put each element on its own
            // line; the printer data lives in the tag contents.
            String lineEnd = System.getProperty("line.separator");//换行字符
            StringWriter writer = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", null);
            serializer.text(lineEnd);
            serializer.startTag(null, "label");
            serializer.text(lineEnd);
            serializer.startTag(null, "info");
            serializer.text(lineEnd);
            int labelWidth, labelHeight;
            //宽度或高度不超过打印头点数（字节数 * 8）
            if (rotation == 1 || rotation == 3) {
                labelWidth = ixvodorPrinterManager.getInstance().MathFloat(_labelHeight * scale);
                labelHeight = ixvodorPrinterManager.getInstance().MathFloat(_labelWidth * verticalScale);
                if (labelHeight > (_printHeadBytes * 8)) {
                    labelHeight = _printHeadBytes * 8;
                }
            } else {
                labelWidth = ixvodorPrinterManager.getInstance().MathFloat(_labelWidth * scale);
                labelHeight = ixvodorPrinterManager.getInstance().MathFloat(_labelHeight * verticalScale);
                if (labelWidth > (_printHeadBytes * 8)) {
                    labelWidth = _printHeadBytes * 8;
                }
            }
            serializer.startTag(null, "width");
            serializer.text(labelWidth + "");
            serializer.endTag(null, "width");
            serializer.text(lineEnd);
            serializer.startTag(null, "height");
            serializer.text(labelHeight + "");
            serializer.endTag(null, "height");
            serializer.text(lineEnd);
            serializer.startTag(null, "gap");
            serializer.text(_gap + "");
            serializer.endTag(null, "gap");
            serializer.text(lineEnd);
            serializer.endTag(null, "info");
            serializer.text(lineEnd);
            serializer.startTag(null, "data");
            serializer.text(lineEnd);
            //打印背景图片
            if (params.getBackground() != null) {
                //如果有背景
                int sourceBitmapWidth = params.getBackground().getWidth();
                int sourceBitmapHeight = params.getBackground().getHeight();
                Matrix matrix = new Matrix();
                matrix.setRotate(90 * rotation, sourceBitmapWidth / 2, sourceBitmapHeight / 2);//关键，使之围绕图片中心旋转，否则超出范围
                Bitmap rotateBitmap = Bitmap.createBitmap(params.getBackground(), 0, 0, sourceBitmapWidth, sourceBitmapHeight, matrix, true);
                serializer.startTag(null, "content");
                serializer.text(lineEnd);
                serializer.startTag(null, "type");
                serializer.text("6");
                serializer.endTag(null, "type");
                serializer.text(lineEnd);
                serializer.startTag(null, "x");
                serializer.text("0");
                serializer.endTag(null, "x");
                serializer.text(lineEnd);
                serializer.startTag(null, "y");
                serializer.text("0");
                serializer.endTag(null, "y");
                serializer.text(lineEnd);
                serializer.startTag(null, "w");
                serializer.text(rotateBitmap.getWidth() + "");
                serializer.endTag(null, "w");
                serializer.text(lineEnd);
                serializer.startTag(null, "h");
                serializer.text(rotateBitmap.getHeight() + "");
                serializer.endTag(null, "h");
                serializer.text(lineEnd);
                serializer.startTag(null, "msg");
                serializer.text(ixvodorPrinterBitmapHelper.Bitmap2Base64String(rotateBitmap));//图片Base64编码数据
                serializer.endTag(null, "msg");
                serializer.text(lineEnd);
                serializer.endTag(null, "content");
                serializer.text(lineEnd);
                // Both the rotated copy and the caller's background are recycled, and the field is
                // set to null so later code cannot draw a recycled bitmap.
                if (rotateBitmap != null && !rotateBitmap.isRecycled()) {
                    rotateBitmap.recycle();//记得回收掉
                }
                if (!params.getBackground().isRecycled()) {
                    params.getBackground().recycle();//记得回收掉
                    params.setBackground(null);
                }
            }
            //遍历打印块
            for (int i = 0; i < params.getBlockParamList().size(); i++) {
                ixvodorPrinterBlockParamHelper blockParam = params.getBlockParamList().get(i);
                Paint _textPaint = blockParam.getPaint();//获取打印块画笔
                // Java's % keeps the sign, so -450 gives -90 here; only the combined angle below
                // is normalised into 0 to 359.
                float _blockRotation = blockParam.getRotation() % 360;//打印块旋转角度
                float _blockWidth = blockParam.getWidth();//打印块未旋转的宽
                float _blockHeight = blockParam.getHeight();//打印块未旋转的高
                float _blockleft = blockParam.getLeft();//打印块未旋转X轴坐标
                float _blockTop = blockParam.getTop();//打印块未旋转Y轴坐标
                // A text block's width grows to its widest non-null line as measured with the
                // block's own paint. For example, a width of 80 with a line measuring 96.4 becomes
                // 96.4. A text block with no line array, or an empty one, is skipped entirely.
                if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    if (blockParam.getBlockTextParamList() != null && blockParam.getBlockTextParamList().length > 0) {
                        //文本内容
                        for (int p = 0; p < blockParam.getBlockTextParamList().length; p++) {
                            // Null lines are skipped here as they are where the text is written.
                            if (blockParam.getBlockTextParamList()[p] == null) {
                                continue;
                            }
                            float textWidth = _textPaint.measureText(blockParam.getBlockTextParamList()[p]);
                            if (textWidth > _blockWidth) {
                                _blockWidth = textWidth;
                            }
                        }
                    } else {
                        continue;
                    }
                }
                // Five dots of padding are added to each side length before scaling, so boxes,
                // line bitmaps and image canvases are slightly larger than the block.
                int blockWidth = ixvodorPrinterManager.getInstance().MathFloat(_blockWidth) + 5;
                int blockHeight = ixvodorPrinterManager.getInstance().MathFloat(_blockHeight) + 5;
                int blockleft = ixvodorPrinterManager.getInstance().MathFloat(_blockleft);
                int blockTop = ixvodorPrinterManager.getInstance().MathFloat(_blockTop);
                int newblockleft;
                int newblockTop;
                // Positions are scaled with the same axis swap as the label. Under rotation 1 or 3
                // the left edge runs along the label's vertical factor, so it uses verticalScale,
                // and the top uses scale.
                if (rotation == 1 || rotation == 3) {
                    newblockleft = ixvodorPrinterManager.getInstance().MathFloat(blockleft * verticalScale);
                    newblockTop = ixvodorPrinterManager.getInstance().MathFloat(blockTop * scale);
                } else {
                    newblockleft = ixvodorPrinterManager.getInstance().MathFloat(blockleft * scale);
                    newblockTop = ixvodorPrinterManager.getInstance().MathFloat(blockTop * verticalScale);
                }
                blockleft = newblockleft;
                blockTop = newblockTop;
                // From here on newblockleft and newblockTop hold the scaled width and height, not
                // positions. They size the text box and the bitmaps created below.
                newblockleft = ixvodorPrinterManager.getInstance().MathFloat(blockWidth * scale);//打印块宽度
                newblockTop = ixvodorPrinterManager.getInstance().MathFloat(blockHeight * verticalScale);//打印块高度
                // The label turn and the block turn are added, then folded into 0 to 359. For
                // example, label rotation 0 with block -90 gives -90, then 270. At 90 or 270 the
                // block lies sideways on the output, so its width takes verticalScale and its
                // height takes scale.
                float blockRotation = (rotation * 90) + _blockRotation;
                float blockRotationMod = (blockRotation % 360 + 360) % 360;
                if (blockRotationMod == 90 || blockRotationMod == 270) {
                    newblockleft = ixvodorPrinterManager.getInstance().MathFloat(blockWidth * verticalScale);
                    newblockTop = ixvodorPrinterManager.getInstance().MathFloat(blockHeight * scale);
                }

                // The four candidates are the block's top-left corner in output coordinates for
                // label rotations 0, 3, 2 and 1. Negative positions are clamped to 0 first. The
                // extent subtracted depends on whether the block's own remainder angle is exactly
                // 90 or 270. Example for rotation 1 with labelWidth 300, top 20, scaled height 40
                // and block angle 0: x = 300 - 20 - 40 = 240 and y = left.
                int[] pt1 = {blockleft < 0 ? 0 : blockleft, blockTop < 0 ? 0 : blockTop};//rotation为0时的原点
                int[] pt2 = {blockTop < 0 ? 0 : blockTop, labelHeight - (blockleft < 0 ? 0 : blockleft) - (_blockRotation != 90 && _blockRotation != 270 ? newblockleft : newblockTop)};//rotation为3时的原点
                int[] pt3 = {labelWidth - (blockleft < 0 ? 0 : blockleft) - (_blockRotation != 90 && _blockRotation != 270 ? newblockleft : newblockTop), labelHeight - (blockTop < 0 ? 0 : blockTop) - (_blockRotation != 90 && _blockRotation != 270 ? newblockTop : newblockleft)};//rotation为2时的原点
                int[] pt4 = {labelWidth - (blockTop < 0 ? 0 : blockTop) - (_blockRotation != 90 && _blockRotation != 270 ? newblockTop : newblockleft), blockleft < 0 ? 0 : blockleft};//rotation为1时的原点
                int[] start_pt = {pt1[0], pt1[1]};

                // A rotation outside 1 to 3 keeps the unrotated corner pt1.
                switch (rotation) {
                    case 3:
                        start_pt = pt2;
                        break;
                    case 2:
                        start_pt = pt3;
                        break;
                    case 1:
                        start_pt = pt4;
                        break;
                }


                // A block reaching past the far edge can give a negative origin, so both
                // coordinates are clamped to 0. The box is not shrunk to match.
                start_pt[0] = start_pt[0] < 0 ? 0 : start_pt[0];
                start_pt[1] = start_pt[1] < 0 ? 0 : start_pt[1];
                //文本类型
                if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    //文本内容
                    if (blockParam.getBlockTextParamList() == null) {
                        continue;
                    }
                    //以文本内容发送
                    int rotationTime = (int) blockRotationMod / 90;
                    float newblockleft2 = start_pt[0];
                    float newblockTop2 = start_pt[1];
                    serializer.startTag(null, "content");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "type");
                    serializer.text("1");
                    serializer.endTag(null, "type");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "x");
                    serializer.text(newblockleft2 + "");
                    serializer.endTag(null, "x");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "y");
                    serializer.text(newblockTop2 + "");
                    serializer.endTag(null, "y");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "w");
                    // The box w and h are the scaled sizes, swapped for sideways blocks. Unlike
                    // image entries, they are not taken from a rotated bitmap.
                    serializer.text(newblockleft + "");
                    serializer.endTag(null, "w");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "h");
                    serializer.text(newblockTop + "");
                    serializer.endTag(null, "h");
                    serializer.text(lineEnd);
                    //文本对齐方式
                    serializer.startTag(null, "center");
                    // Codes are 1 for LEFT, 2 for CENTER and 3 for RIGHT. Any other alignment
                    // leaves the center element empty.
                    switch (blockParam.getPaintTextAlign()) {
                        case LEFT:
                            serializer.text("1");
                            break;
                        case CENTER:
                            serializer.text("2");
                            break;
                        case RIGHT:
                            serializer.text("3");
                            break;
                    }
                    serializer.endTag(null, "center");
                    serializer.text(lineEnd);
                    //字体名称
                    String fontPath = blockParam.getPaintFontPath();
                    ixvodorPrinterTTFAttributesParser ttfAttributesParser = new ixvodorPrinterTTFAttributesParser();
                    ttfAttributesParser.parse(fontPath);
                    String fontName = ttfAttributesParser.getFontName();
                    if (fontName == null || fontName.isEmpty()) {
                        if (fontPath.indexOf("songti") >= 0) {
                            //宋体
                            fontName = "1";
                        } else if (fontPath.indexOf("fzxh") >= 0) {
                            fontName = "2";
                        } else if (fontPath.indexOf("heiti") >= 0) {
                            //黑体
                            fontName = "3";
                        } else if (fontPath.indexOf("huakangshaonv") >= 0) {
                            fontName = "4";
                        } else {
                            //其他字体默认黑体
                            fontName = "3";
                        }
                    }
                    serializer.startTag(null, "fontName");
                    serializer.text(fontName);
                    serializer.endTag(null, "fontName");
                    serializer.text(lineEnd);
                    //文本样式
                    String paintTextStyle = "0";
                    if ((blockParam.getPaintTextBold() && !blockParam.getPaintTextItalic())) {
                        paintTextStyle = "1";
                    } else if ((!blockParam.getPaintTextBold() && blockParam.getPaintTextItalic())) {
                        paintTextStyle = "2";
                    } else if (blockParam.getPaintTextBold() && blockParam.getPaintTextItalic()) {
                        paintTextStyle = "3";
                    }
                    serializer.startTag(null, "style");
                    serializer.text(paintTextStyle);
                    serializer.endTag(null, "style");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "size");
                    // Text size follows the label's vertical axis. It uses verticalScale normally
                    // and scale when the label is turned, so size 24 with factor 1.5 is written as
                    // 36.0.
                    serializer.text(_textPaint.getTextSize() * ((rotation != 1 && rotation != 3) ? verticalScale : scale) + "");
                    serializer.endTag(null, "size");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "rotation");
                    serializer.text(rotationTime + "");
                    serializer.endTag(null, "rotation");
                    serializer.text(lineEnd);
                    //计算行数
                    Paint.FontMetrics metrics = _textPaint.getFontMetrics();
                    int rows = Math.round(blockHeight / (metrics.descent - metrics.ascent + metrics.leading));
                    if (rows < 1) {
                        rows = 1;
                    }
                    if (rows > blockParam.getBlockTextParamList().length) {
                        rows = blockParam.getBlockTextParamList().length;
                    }
                    //文本内容
                    StringBuilder _txtStrings = new StringBuilder();
                    for (int p = 0; p < rows; p++) {
                        String x = blockParam.getBlockTextParamList()[p];
                        if (x != null && !x.isEmpty()) {
                            if (_txtStrings.length() > 0) {
                                _txtStrings.append("\r\n");
                            }
                            _txtStrings.append(x);
                        }
                    }
                    serializer.startTag(null, "msg");
                    serializer.text(_txtStrings.toString());
                    serializer.endTag(null, "msg");
                    serializer.text(lineEnd);
                    serializer.endTag(null, "content");
                    serializer.text(lineEnd);

                }
                //线、线框转为图片
                if (blockParam.getViewType().toString().endsWith("line")) {
                    boolean isFinished = true;
                    //使用图片
                    Bitmap _textBitmap = Bitmap.createBitmap(newblockleft, newblockTop, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(_textBitmap);
                    if (rotation == 1 || rotation == 3) {
                        canvas.scale(verticalScale, scale);
                    } else {
                        canvas.scale(scale, verticalScale);
                    }
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    //画笔
                    Paint paint = new Paint();
                    // A plain line strokes at half its width, and any stroke is at least 1 unit.
                    float _lineWidth = blockParam.getLineWidth();
                    if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.line) {
                        _lineWidth = _lineWidth / 2;
                    }
                    if (_lineWidth < 1) {
                        _lineWidth = 1;
                    }
                    paint.setStrokeWidth(_lineWidth);//画笔宽度
                    paint.setAntiAlias(true);//画笔抗锯齿
                    paint.setStyle(Paint.Style.STROKE);//画笔风格
                    try {
                        // Offsetting the path by half the width keeps the stroke, which straddles
                        // the path, inside the bitmap's top edge.
                        float lineWidth = blockParam.getLineWidth() / 2;//线宽的一半，用于偏移路径
                        //通过路径绘制
                        Path path = new Path();//路径
                        // A frame is a closed path of four corners inset by half the line width,
                        // so a width of 4 puts the top edge at y = 2.
                        if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            int newWidth = ixvodorPrinterManager.getInstance().MathFloat(0 + _blockWidth - lineWidth);
                            int newHeight = ixvodorPrinterManager.getInstance().MathFloat(lineWidth + _blockHeight - lineWidth * 2);
                            path.moveTo(0, 0 + lineWidth);//左上角
                            path.lineTo(0 + newWidth, 0 + lineWidth);//右上角
                            path.lineTo(0 + newWidth, newHeight);//右下角
                            path.lineTo(0 + lineWidth, newHeight);//左下角
                            path.lineTo(0 + lineWidth, 0 + lineWidth);//画笔回到左上角
                        } else {
                            // Unscaled block width, like the rectangle: the canvas scale applies.
                            path.moveTo(0, 0 + lineWidth);//左上角
                            path.lineTo(0 + blockWidth, 0 + lineWidth);//右上角
                        }
                        canvas.drawPath(path, paint);//画
                    } catch (Exception e) {
                        isFinished = false;
                        System.out.println("重写线、线框至图片异常，原因：" + e.toString());
                    }
                    // A drawing failure skips only this block. The label continues with the next
                    // one.
                    if (!isFinished) {
                        continue;
                    }
                    //按打印块角度旋转图片
                    Matrix matrix1 = new Matrix();
                    // createBitmap with a rotation matrix sizes its result to the rotated bounds,
                    // so w and h come from the rotated bitmap. A 90-degree turn of 100 x 20 gives
                    // 20 x 100.
                    matrix1.setRotate(blockRotation, _textBitmap.getWidth() / 2, _textBitmap.getHeight() / 2);//关键，使之围绕图片中心旋转，否则超出范围
                    Bitmap rotateBitmap = Bitmap.createBitmap(_textBitmap, 0, 0, _textBitmap.getWidth(), _textBitmap.getHeight(), matrix1, true);
                    //打包给打印机
                    serializer.startTag(null, "content");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "type");
                    serializer.text("6");
                    serializer.endTag(null, "type");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "x");
                    serializer.text(start_pt[0] + "");
                    serializer.endTag(null, "x");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "y");
                    serializer.text(start_pt[1] + "");
                    serializer.endTag(null, "y");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "w");
                    serializer.text(rotateBitmap.getWidth() + "");
                    serializer.endTag(null, "w");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "h");
                    serializer.text(rotateBitmap.getHeight() + "");
                    serializer.endTag(null, "h");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "msg");
                    serializer.text(ixvodorPrinterBitmapHelper.Bitmap2Base64String(rotateBitmap));//图片Base64编码数据
                    serializer.endTag(null, "msg");
                    serializer.text(lineEnd);
                    serializer.endTag(null, "content");
                    serializer.text(lineEnd);
                    if (rotateBitmap != null) {
                        rotateBitmap.recycle();//记得回收掉
                    }
                }
                //打印图片
                if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    //图片类型
                    if (blockParam.getBitmap() == null) {
                        continue;
                    }
                    // The image is drawn from a mutable copy, and the finally block recycles that
                    // copy even after a failure, leaving the block's own bitmap untouched. A null
                    // copy skips the block.
                    Bitmap _textBitmap = blockParam.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if (_textBitmap == null) {
                        continue;
                    }
                    // The canvas is sized in scaled output dots, but drawing uses unscaled block
                    // units because of the canvas scale below.
                    Bitmap _imgBitmap = Bitmap.createBitmap(newblockleft, newblockTop, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(_imgBitmap);
                    if (rotation == 1 || rotation == 3) {
                        canvas.scale(verticalScale, scale);
                    } else {
                        canvas.scale(scale, verticalScale);
                    }
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    //画笔
                    Paint paint = new Paint();
                    paint.setStrokeWidth(1);//画笔宽度
                    paint.setAntiAlias(true);//画笔抗锯齿
                    paint.setStyle(Paint.Style.FILL);
                    boolean isFinished = true;
                    try {
                        Matrix matrix = new Matrix();//图片缩放密度
                        // The source is shrunk by the block's scale multiple and centred in the
                        // padded block. With blockWidth 105, an image 200 wide and multiple 2, the
                        // drawn width is 100 and dx = (105 - 100) / 2 = 2.5.
                        matrix.postScale(1.0f / blockParam.getImageScaleMultiple(), 1.0f / blockParam.getImageScaleMultiple());
                        float dx = ((float) blockWidth - ((float) _textBitmap.getWidth() / blockParam.getImageScaleMultiple())) / 2;
                        float dy = ((float) blockHeight - ((float) _textBitmap.getHeight() / blockParam.getImageScaleMultiple())) / 2;
                        matrix.postTranslate(dx, dy);
                        canvas.drawBitmap(_textBitmap, matrix, paint);
                        matrix.postTranslate(-dx, -dy);//还原平移
                    } catch (Exception e) {
                        System.out.println("重写图像至图片异常，原因：" + e.toString());
                        isFinished = false;
                    } finally {
                        if (_textBitmap != null && !_textBitmap.isRecycled()) {
                            _textBitmap.recycle();//记得回收掉
                        }
                    }
                    if (!isFinished) {
                        continue;
                    }
                    //按打印块角度旋转图片
                    Matrix matrix1 = new Matrix();
                    // As with lines, the output image is turned by the combined angle. It is
                    // placed at the clamped start point with the rotated bitmap's size.
                    matrix1.setRotate(blockRotation, _imgBitmap.getWidth() / 2, _imgBitmap.getHeight() / 2);//关键，使之围绕图片中心旋转，否则超出范围
                    Bitmap rotateBitmap = Bitmap.createBitmap(_imgBitmap, 0, 0, _imgBitmap.getWidth(), _imgBitmap.getHeight(), matrix1, true);
                    //打包给打印机
                    serializer.startTag(null, "content");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "type");
                    serializer.text("6");
                    serializer.endTag(null, "type");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "x");
                    serializer.text(start_pt[0] + "");
                    serializer.endTag(null, "x");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "y");
                    serializer.text(start_pt[1] + "");
                    serializer.endTag(null, "y");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "w");
                    serializer.text(rotateBitmap.getWidth() + "");
                    serializer.endTag(null, "w");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "h");
                    serializer.text(rotateBitmap.getHeight() + "");
                    serializer.endTag(null, "h");
                    serializer.text(lineEnd);
                    serializer.startTag(null, "msg");
                    serializer.text(ixvodorPrinterBitmapHelper.Bitmap2Base64String(rotateBitmap));//图片Base64编码数据
                    serializer.endTag(null, "msg");
                    serializer.text(lineEnd);
                    serializer.endTag(null, "content");
                    serializer.text(lineEnd);
                    if (rotateBitmap != null) {
                        rotateBitmap.recycle();//记得回收掉
                    }
                }
            }
            // All open elements are closed before flushing. The document is then taken as one
            // string and encoded as UTF-8 into the single returned byte array.
            serializer.endTag(null, "data");
            serializer.text(lineEnd);
            serializer.endTag(null, "label");
            serializer.endDocument();
            serializer.flush();
            //获取到xml字符串
            byte[] xmlBytes = writer.toString().getBytes("UTF-8");
            ixvodorPrinterByteArrayHelper dataBytes = new ixvodorPrinterByteArrayHelper();
            dataBytes.setByteArray(xmlBytes);
            ret.add(dataBytes);
        } catch (Exception ex) {
            // Any exception from serialising, drawing or encoding lands here. Only the message is
            // printed, and the caller receives null instead of a partial list.
            System.out.println("生成标签Xml内容异常，原因：" + ex.getMessage());
            ret = null;
        }
        return ret;
    }

    //######################################  <<<<< 自定义方法区域  ###############################################

}
