/*
 * Renders a label's blocks (text, lines, rectangle outlines and images) onto one bitmap and turns
 * that bitmap into compressed one-bit dot data for the printer head. The label is sized from the
 * ratios and rotated by the orientation first, and each block is drawn on its own canvas. Each
 * block is then rotated by its own angle, clipped to the label, turned to the label orientation
 * and placed. The finished bitmap is centred on a strip as wide as the head, cut into row bands
 * and packed eight pixels per byte. Each band is LZO-compressed into its own result entry. The
 * call also overwrites the static verticalScale and recycles the label's background bitmap.
 */
package com.ixvodor.wewinprinter_api.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.ixvodor.wewinprinter_api.ixvodorPrinterBlockParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;

import java.util.ArrayList;

import org.zenlavex.common.LZOUtil;

/**
 * 特指对C18型号的点阵转换
 */
public class CreateC18DotArray {

    /**
     * 文本块重写的垂直方向缩放值
     */
    public static float verticalScale = 0.87684727f;

    /**
     * 获取本类的实例
     *
     * @return 本类的实例
     */
    public static CreateC18DotArray getInstance() {
        // Lazy singleton with double-checked locking; the field is volatile so another thread
        // cannot see a half-built instance through the unlocked first check.
        if (instance == null) {
            synchronized (CreateC18DotArray.class) {
                if (instance == null) {
                    instance = new CreateC18DotArray();
                }
            }
        }
        return instance;
    }

    /**
     * 私有实例
     */
    private static volatile CreateC18DotArray instance;

    /**
     * 生成块点阵内容，特指C18型号
     *
     * @param ixvodorLabel 标签对象
     * @param ixvodorWidth 标签宽
     * @param ixvodorHeight 标签高
     * @param ixvodorOrientation 打印方向，旋转角度为该值乘以90度
     * @param widthRatio 宽度映射比例
     * @param heightRatio 高度映射比例
     * @param printByteNumber 打印头单次可处理的字节宽度
     * @return 生成结果
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForC18(ixvodorPrinterLabelParamHelper ixvodorLabel, int ixvodorWidth, int ixvodorHeight, int ixvodorOrientation, float widthRatio, float heightRatio, int printByteNumber) {
        try {
            // Shared static state: every call overwrites it with this call's heightRatio, so any
            // other reader sees the ratio of the latest call.
            verticalScale = heightRatio;
            ArrayList<ixvodorPrinterByteArrayHelper> dotList = new ArrayList<>();
            ArrayList<Bitmap> models = new ArrayList<>();                                               //生成的模板
            // Head width in pixels; for example, 48 bytes gives 384 dots. The final bitmap is
            // centred on a strip of exactly this width.
            int printWidth = printByteNumber * 8;                                                       //单次打印头可处理的像素宽度
            int printHeight;                                                                            //旋转后标签的像素高度
            /*获取标签映射成的宽高*/
            int ixvodorBitmapWidth;
            int ixvodorBitmapHeight;
            // In a quarter turn the label's width runs along the paper's height, so each side is
            // scaled by the other axis's ratio.
            if (ixvodorOrientation == 1 || ixvodorOrientation == 3) {//90度或270度
                ixvodorBitmapWidth = ixvodorPrinterManager.getInstance().MathFloat(ixvodorWidth * heightRatio);
                ixvodorBitmapHeight = ixvodorPrinterManager.getInstance().MathFloat(ixvodorHeight * widthRatio);
                // The dimension that becomes a pixel row after rotation is rounded up to a
                // multiple of 8 so that rows fill whole bytes; 320 stays 320, 321 becomes 328.
                ixvodorBitmapHeight += (8 - ixvodorBitmapHeight % 8) % 8;      //自动补齐至8的倍数
                // The unpadded width becomes the pixel height once the bitmap is turned, and it
                // later caps the number of rows that are sent.
                printHeight = ixvodorBitmapWidth;
            } else {//0度或180度
                ixvodorBitmapWidth = ixvodorPrinterManager.getInstance().MathFloat(ixvodorWidth * widthRatio);
                ixvodorBitmapHeight = ixvodorPrinterManager.getInstance().MathFloat(ixvodorHeight * heightRatio);
                // The same padding for the width: 200 stays 200, 201 becomes 208.
                ixvodorBitmapWidth += (8 - ixvodorBitmapWidth % 8) % 8;      //自动补齐至8的倍数
                printHeight = ixvodorBitmapHeight;
            }
            //先对标签内容进行模板化
            PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Bitmap bitmap;
            //根据模板数据绘制底图
            if (ixvodorLabel.getBackground() != null) {
                // A background is stretched to the padded size. Without one, a blank ARGB bitmap
                // is used and filled white below.
                bitmap = Bitmap.createScaledBitmap(ixvodorLabel.getBackground(), ixvodorBitmapWidth, ixvodorBitmapHeight, true);
            } else {
                bitmap = Bitmap.createBitmap(ixvodorBitmapWidth, ixvodorBitmapHeight, Bitmap.Config.ARGB_8888);
            }
            Matrix bitmapMatrix = new Matrix();
            // The orientation counts quarter turns: 1 gives 90, 2 gives 180 and 3 gives 270
            // degrees. Any other value uses its own multiple of 90.
            float bitmapRotate = 90 * ixvodorOrientation;
            bitmapMatrix.setRotate(bitmapRotate, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            // For 90 and 270 degrees, the rotated bitmap swaps width and height. Later code still
            // clips against the unrotated sizes ixvodorBitmapWidth and ixvodorBitmapHeight.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bitmapMatrix, true);
            Canvas canvas = new Canvas(bitmap);
            // With a background the transparent fill leaves its pixels unchanged, because
            // drawColor uses SRC_OVER by default.
            if (ixvodorLabel.getBackground() == null) {
                canvas.drawColor(Color.WHITE);
            } else {
                canvas.drawColor(Color.TRANSPARENT);
            }
            canvas.setDrawFilter(paintFlagsDrawFilter);//抗锯齿
            // Blocks are painted in list order, so a later block is drawn over an earlier one
            // where they overlap.
            for (int paintIndex = 0; paintIndex < ixvodorLabel.getBlockParamList().size(); paintIndex++) {
                ixvodorPrinterBlockParamHelper ixvodorBlocks = ixvodorLabel.getBlockParamList().get(paintIndex);
                //简化变量
                Paint ixvodorPaint = ixvodorBlocks.getPaint();
                // Only the remainder is kept, so 450 becomes 90. A negative angle stays negative,
                // for example -90.
                float ixvodorRotate = ixvodorBlocks.getRotation() % 360;
                float ixvodorRealWidth = ixvodorBlocks.getWidth();
                float ixvodorRealHeight = ixvodorBlocks.getHeight();
                float ixvodorRealLeft = ixvodorBlocks.getLeft();
                float ixvodorRealTop = ixvodorBlocks.getTop();
                if (ixvodorBlocks.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {//如果是文本类型，就按照最大的一行字符宽度来
                    if (ixvodorBlocks.getBlockTextParamList() == null) {
                        continue;//null的时候，不参与计算
                    }
                    for (String blockString : ixvodorBlocks.getBlockTextParamList()) {
                        if (blockString == null) continue;//null行不参与计算
                        // A text block is widened to its longest non-null line, so a line wider
                        // than the stored width is not cut off. A block with a null line array is
                        // skipped entirely.
                        float stringWidth = ixvodorPaint.measureText(blockString);
                        if (stringWidth > ixvodorRealWidth) {//最大宽度
                            ixvodorRealWidth = stringWidth;
                        }
                    }
                }
                int ixvodorRealBlockWidth = ixvodorPrinterManager.getInstance().MathFloat(ixvodorRealWidth);
                int ixvodorRealBlockHeight = ixvodorPrinterManager.getInstance().MathFloat(ixvodorRealHeight);
                int ixvodorRealLeftMargin = ixvodorPrinterManager.getInstance().MathFloat(ixvodorRealLeft);
                int ixvodorRealTopMargin = ixvodorPrinterManager.getInstance().MathFloat(ixvodorRealTop);
                //根据标签方向对块的位置做缩放,宽度和高度还是需要根据原始方向做缩放
                if (ixvodorOrientation == 1 || ixvodorOrientation == 3) {//90度或270度
                    // Margins are scaled by the same swapped ratios as the label itself, so
                    // positions stay in the label bitmap's unrotated pixel space.
                    ixvodorRealLeftMargin = ixvodorPrinterManager.getInstance().MathFloat(ixvodorRealLeftMargin * heightRatio);
                    ixvodorRealTopMargin = ixvodorPrinterManager.getInstance().MathFloat(ixvodorRealTopMargin * widthRatio);
                } else {//0度或180度
                    ixvodorRealLeftMargin = ixvodorPrinterManager.getInstance().MathFloat(ixvodorRealLeftMargin * widthRatio);
                    ixvodorRealTopMargin = ixvodorPrinterManager.getInstance().MathFloat(ixvodorRealTopMargin * heightRatio);
                }
                //块自身的旋转以及宽高依照方向缩放
                float rotate = (bitmapRotate + ixvodorRotate) % 360;
                int ixvodorScaleBlockWidth;
                int ixvodorScaleBlockHeight;
                if (rotate == 90 || rotate == 270) {//90度或270度
                    ixvodorScaleBlockWidth = ixvodorPrinterManager.getInstance().MathFloat(ixvodorRealBlockWidth * heightRatio);
                    ixvodorScaleBlockHeight = ixvodorPrinterManager.getInstance().MathFloat(ixvodorRealBlockHeight * widthRatio);
                } else {//0度或180度
                    ixvodorScaleBlockWidth = ixvodorPrinterManager.getInstance().MathFloat(ixvodorRealBlockWidth * widthRatio);
                    ixvodorScaleBlockHeight = ixvodorPrinterManager.getInstance().MathFloat(ixvodorRealBlockHeight * heightRatio);
                }
                // A block that rounds to zero pixels on either side is never drawn, because
                // createBitmap would reject a zero size.
                if (ixvodorScaleBlockWidth > 0 && ixvodorScaleBlockHeight > 0) {
                    Bitmap ixvodorBitmap = Bitmap.createBitmap(ixvodorScaleBlockWidth, ixvodorScaleBlockHeight, Bitmap.Config.ARGB_8888);
                    Canvas ixvodorCanvas = new Canvas(ixvodorBitmap);
                    ixvodorCanvas.drawColor(Color.TRANSPARENT);
                    // The canvas is scaled by the same ratios as the bitmap, so the drawing code
                    // below uses unscaled block units and fills the scaled bitmap.
                    if (rotate == 90 || rotate == 270) {//块宽和块高都是根据标签方向来，向左右，向正下反
                        ixvodorCanvas.scale(heightRatio, widthRatio);
                    } else {
                        ixvodorCanvas.scale(widthRatio, heightRatio);
                    }
                    if (ixvodorBlocks.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                        ixvodorCanvas.setDrawFilter(paintFlagsDrawFilter);//除了文本部分，其他都打开抗锯齿
                    }
                    if (ixvodorBlocks.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {//文字写入
                        try {
                            if (ixvodorBlocks.getBlockTextParamList() == null) {
                                continue;
                            }
                            // Text is drawn without anti-aliasing or dither, so glyph edges stay
                            // hard for the one-bit threshold below.
                            ixvodorPaint.setAntiAlias(false);
                            ixvodorPaint.setDither(false);
                            Paint.FontMetrics ixvodorPFM = ixvodorPaint.getFontMetrics();
                            // Full height of one text line including leading; the number of lines
                            // shown is derived from it.
                            float ixvodorOneTextHeight = ixvodorPFM.descent - ixvodorPFM.ascent + ixvodorPFM.leading;
                            // The number of lines that fit, clamped to between 1 and the number of
                            // lines given. For example, a block 100 high with a 30-high font gives
                            // round(3.33) = 3; with only 2 lines it becomes 2.
                            int ixvodorTextNumber = Math.round(ixvodorRealBlockHeight / ixvodorOneTextHeight);
                            if (ixvodorTextNumber < 1) {//限制最小打印一行字符
                                ixvodorTextNumber = 1;
                            }
                            if (ixvodorTextNumber > ixvodorBlocks.getBlockTextParamList().length) {//行数限制在字符行数之内
                                ixvodorTextNumber = ixvodorBlocks.getBlockTextParamList().length;
                            }
                            // Each shown line gets an equal integer slot; in the example above,
                            // 100 / 2 gives 50.
                            int ixvodorLineHeight = ixvodorRealBlockHeight / ixvodorTextNumber;
                            Rect ixvodorTextRect = new Rect(0, 0, ixvodorRealBlockWidth, ixvodorLineHeight);
                            float ixvodorTextLeft = 0f;
                            // Baseline that centres the font box in the slot, where top is
                            // negative. With a slot of 50, top -28 and bottom 7: (50 - 7 - 28) / 2
                            // + 28 = 35.5, so the glyph box spans 7.5 to 42.5.
                            float ixvodorTextTop = ixvodorTextRect.top + ((ixvodorTextRect.bottom - ixvodorTextRect.top) - ixvodorPFM.bottom + ixvodorPFM.top) / 2 - ixvodorPFM.top;
                            float ixvodorTextBottom = ixvodorTextRect.height() - ixvodorTextTop;
                            float ixvodorTextBaseline = ixvodorTextTop;
                            for (int CharacterIndex = 0; CharacterIndex < ixvodorTextNumber; CharacterIndex++) {
                                //对齐方式根据块宽度来，而非字符宽度
                                String ixvodorNeedShowText = ixvodorBlocks.getBlockTextParamList()[CharacterIndex];
                                if (ixvodorNeedShowText == null) {
                                    continue;//null的时候，不写入文本
                                }
                                // The x is the block's left edge, centre (integer halving, so 101
                                // gives 50) or right edge. The paint's own text alignment decides
                                // which way the text extends from it.
                                switch (ixvodorBlocks.getPaintTextAlign()) {
                                    case LEFT:
                                        ixvodorTextLeft = 0f;
                                        break;
                                    case CENTER:
                                        ixvodorTextLeft = ixvodorRealBlockWidth / 2;
                                        break;
                                    case RIGHT:
                                        ixvodorTextLeft = ixvodorRealBlockWidth;
                                        break;
                                }
                                ixvodorCanvas.drawText(ixvodorNeedShowText, ixvodorTextLeft, ixvodorTextBaseline, ixvodorPaint);
                                // Adding ixvodorTextBottom and ixvodorTextTop moves down by exactly
                                // one line slot height.
                                ixvodorTextBaseline += ixvodorTextBottom + ixvodorTextTop;
                            }
                        } catch (Exception ex) {
                            System.out.println("重写文本至图片异常，原因：" + ex.toString());
                        }
                    }
                    // Matches every view type whose enum name ends in line, which covers
                    // rectangle_line and any other such type.
                    if (ixvodorBlocks.getViewType().toString().endsWith("line")) {//线条、线框重绘
                        try {
                            Paint ixvodorBoxPaint = new Paint();
                            ixvodorBoxPaint.setStrokeWidth(ixvodorBlocks.getLineWidth());//线宽
                            ixvodorBoxPaint.setAntiAlias(true);//抗锯齿
                            ixvodorBoxPaint.setStyle(Paint.Style.STROKE);//空心效果
                            // Half the stroke width is used to inset the path, so a stroke centred
                            // on the path stays inside the block.
                            float size = ixvodorBlocks.getLineWidth() / 2f;
                            Path ixvodorPath = new Path();
                            if (ixvodorBlocks.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                                int ixvodorLinePX = 0;
                                int ixvodorLinePY = 0;
                                // Corners are inset by half the stroke. For width 100, height 50
                                // and line width 4 the path runs (0,2), (98,2), (98,48), (2,48),
                                // (2,2).
                                ixvodorLinePX = ixvodorPrinterManager.getInstance().MathFloat(0f + ixvodorRealWidth - size);
                                ixvodorLinePY = ixvodorPrinterManager.getInstance().MathFloat(0f + ixvodorRealHeight + size - size * 2);
                                ixvodorPath.moveTo(0f, size);
                                ixvodorPath.lineTo(ixvodorLinePX, 0f + size);
                                ixvodorPath.lineTo(ixvodorLinePX, ixvodorLinePY);
                                ixvodorPath.lineTo(0f + size, ixvodorLinePY);
                                ixvodorPath.lineTo(0f + size, 0f + size);
                            } else {//线条 (unscaled length: the canvas scale applies)
                                ixvodorPath.moveTo(0f, size);
                                // A plain line is a horizontal stroke across the block width, half
                                // a stroke below the top edge.
                                ixvodorPath.lineTo(ixvodorRealBlockWidth + 0f, size);
                            }
                            ixvodorCanvas.drawPath(ixvodorPath, ixvodorBoxPaint);
                        } catch (Exception ex) {
                            System.out.println("重绘线、线框至图片异常，原因：" + ex.toString());
                        }
                    }
                    //图像写入
                    if (ixvodorBlocks.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                        Paint ixvodorImagePaint = new Paint();
                        ixvodorImagePaint.setStrokeWidth(1);
                        ixvodorImagePaint.setAntiAlias(true);
                        ixvodorImagePaint.setStyle(Paint.Style.FILL);
                        if (ixvodorBlocks.getBitmap() == null) {
                            continue;
                        }
                        // A mutable ARGB copy is drawn, and it is recycled in the finally block.
                        // The block's own bitmap is not recycled here.
                        Bitmap graphicBitmap = ixvodorBlocks.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        if (graphicBitmap == null) {
                            continue;
                        }
                        try {
                            Matrix ixvodorImageMatrix = new Matrix();
                            // The image is shrunk by its scale multiple and then centred in the
                            // block. For example, 300x150 with multiple 2 in a 200x100 block is
                            // drawn 150x75 at dx 25, dy 12.5.
                            ixvodorImageMatrix.postScale(1f / ixvodorBlocks.getImageScaleMultiple(), 1f / ixvodorBlocks.getImageScaleMultiple());
                            float dx = (ixvodorRealBlockWidth - graphicBitmap.getWidth() / ixvodorBlocks.getImageScaleMultiple()) / 2f;
                            float dy = (ixvodorRealBlockHeight - graphicBitmap.getHeight() / ixvodorBlocks.getImageScaleMultiple()) / 2f;
                            ixvodorImageMatrix.postTranslate(dx, dy);
                            ixvodorCanvas.drawBitmap(graphicBitmap, ixvodorImageMatrix, ixvodorImagePaint);
                            ixvodorImageMatrix.postTranslate(-dx, -dy);
                        } catch (Exception ex) {
                            System.out.println("重写图像至图片异常，原因：" + ex.toString());
                            continue;
                        } finally {
                            if (graphicBitmap != null && graphicBitmap.isRecycled() == false) {
                                graphicBitmap.recycle();
                            }
                        }
                    }
                    Matrix ixvodorBlockMatrix = new Matrix();
                    // Rotating about the centre through createBitmap yields a bitmap sized to the
                    // rotated bounds, so a 90-degree turn swaps its width and height.
                    ixvodorBlockMatrix.setRotate(ixvodorRotate, ixvodorBitmap.getWidth() / 2, ixvodorBitmap.getHeight() / 2);
                    Bitmap ixvodorRotateBitmap = Bitmap.createBitmap(ixvodorBitmap, 0, 0, ixvodorBitmap.getWidth(), ixvodorBitmap.getHeight(), ixvodorBlockMatrix, true);
                    Rect ixvodorLabelRect = new Rect(0, 0, ixvodorBitmapWidth, ixvodorBitmapHeight);
                    // Where the rotated block would sit in label pixels, anchored at its scaled
                    // margins. It may stick out past any edge, or start at a negative margin.
                    Rect ixvodorNeedShowRect = new Rect(ixvodorRealLeftMargin, ixvodorRealTopMargin, ixvodorRealLeftMargin + ixvodorRotateBitmap.getWidth(), ixvodorRealTopMargin + ixvodorRotateBitmap.getHeight());
                    // Only the part that overlaps the label is kept. A block wholly outside the
                    // label gives an empty rectangle and is skipped after its bitmap is freed.
                    ixvodorNeedShowRect = getNewBlockRect(ixvodorLabelRect, ixvodorNeedShowRect);//真实可用矩形
                    if (ixvodorNeedShowRect.isEmpty()) {
                        if (ixvodorRotateBitmap.isRecycled() == false) {
                            ixvodorRotateBitmap.recycle();
                        }
                        continue;
                    }
                    //按照真实占用，裁剪图像
                    ixvodorBitmap = Bitmap.createBitmap(ixvodorRotateBitmap, ixvodorNeedShowRect.left - ixvodorRealLeftMargin, ixvodorNeedShowRect.top - ixvodorRealTopMargin, ixvodorNeedShowRect.width(), ixvodorNeedShowRect.height(), null, true);
                    if (ixvodorRotateBitmap != null && ixvodorRotateBitmap.isRecycled() == false) {
                        ixvodorRotateBitmap.recycle();
                    }
                    // The visible piece is turned by the label orientation so that it matches the
                    // already-rotated label bitmap.
                    ixvodorBlockMatrix.setRotate(bitmapRotate, ixvodorBitmap.getWidth() / 2, ixvodorBitmap.getHeight() / 2);
                    ixvodorBitmap = Bitmap.createBitmap(ixvodorBitmap, 0, 0, ixvodorBitmap.getWidth(), ixvodorBitmap.getHeight(), ixvodorBlockMatrix, true);//重载旋转后的方向

                    if (ixvodorRealLeftMargin < 0) {
                        ixvodorRealLeftMargin = 0;
                    }
                    if (ixvodorRealTopMargin < 0) {
                        ixvodorRealTopMargin = 0;
                    }
                    int leftDrawWidth_0 = ixvodorRealLeftMargin;
                    int topDrawHeight_0 = ixvodorRealTopMargin;
                    int topDrawWidth_90 = ixvodorRealTopMargin;
                    // A clockwise quarter turn of a W by H image sends point (x, y) to (H - y, x).
                    // Each pair below is the top-left corner of the clipped piece after the
                    // matching turn, computed from the unrotated label size.
                    int leftDrawHeight_90 = ixvodorBitmapWidth - ixvodorRealLeftMargin - ixvodorNeedShowRect.width();
                    int leftDrawWidth_180 = ixvodorBitmapWidth - ixvodorRealLeftMargin - ixvodorNeedShowRect.width();
                    int topDrawHeight_180 = ixvodorBitmapHeight - ixvodorRealTopMargin - ixvodorNeedShowRect.height();
                    int topDrawWidth_270 = ixvodorBitmapHeight - ixvodorRealTopMargin - ixvodorNeedShowRect.height();
                    int leftDrawHeight_270 = ixvodorRealLeftMargin;
                    if (leftDrawWidth_0 < 0) {
                        leftDrawWidth_0 = 0;
                    }
                    if (topDrawHeight_0 < 0) {
                        topDrawHeight_0 = 0;
                    }
                    if (topDrawWidth_90 < 0) {
                        topDrawWidth_90 = 0;
                    }
                    if (leftDrawHeight_90 < 0) {
                        leftDrawHeight_90 = 0;
                    }
                    if (leftDrawWidth_180 < 0) {
                        leftDrawWidth_180 = 0;
                    }
                    if (topDrawHeight_180 < 0) {
                        topDrawHeight_180 = 0;
                    }
                    if (topDrawWidth_270 < 0) {
                        topDrawWidth_270 = 0;
                    }
                    if (leftDrawHeight_270 < 0) {
                        leftDrawHeight_270 = 0;
                    }
                    int[] draw_0 = new int[]{leftDrawWidth_0, topDrawHeight_0};
                    int[] draw_90 = new int[]{topDrawWidth_90, leftDrawHeight_90};
                    int[] draw_180 = new int[]{leftDrawWidth_180, topDrawHeight_180};
                    int[] draw_270 = new int[]{topDrawWidth_270, leftDrawHeight_270};
                    Point location = new Point(0, 0);
                    // Orientation 1 turns the label 90 degrees clockwise, so it uses the mapping
                    // built as draw_270 (x = H - top - clipped height, y = left). For example,
                    // with H 328, top 20 and clipped height 50, x is 258.
                    switch (ixvodorOrientation) {
                        case 1://90度
                            location.x = draw_270[0];
                            location.y = draw_270[1];
                            break;
                        case 2://180度
                            location.x = draw_180[0];
                            location.y = draw_180[1];
                            break;
                        case 3://270度
                            location.x = draw_90[0];
                            location.y = draw_90[1];
                            break;
                        case 4:
                            location.x = draw_0[0];
                            location.y = draw_0[1];
                            break;
                        default:
                            location.x = draw_0[0];
                            location.y = draw_0[1];
                            break;
                    }
                    if (location.x < 0) {
                        location.x = 0;
                    }
                    if (location.y < 0) {
                        location.y = 0;
                    }
                    // Drawing with a null paint copies the piece unfiltered onto the label; the
                    // piece is then freed because it is not used again.
                    canvas.drawBitmap(ixvodorBitmap, location.x, location.y, null);
                    if (ixvodorBitmap != null && ixvodorBitmap.isRecycled() == false) {
                        ixvodorBitmap.recycle();
                    }
                }
            }
            Bitmap addBitmap = null;
            // The strip keeps the label's (rotated) height but takes the head's width, so every
            // row holds exactly printByteNumber bytes.
            addBitmap = Bitmap.createBitmap(printWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas addCanvas = new Canvas(addBitmap);
            addCanvas.drawColor(Color.TRANSPARENT);
            addCanvas.setDrawFilter(paintFlagsDrawFilter);
            // Centres the label horizontally; for example, a 320-wide label on a 384 strip starts
            // at 32.
            int left = (addBitmap.getWidth() - bitmap.getWidth()) / 2;
            if (left >= 0) {
                addCanvas.drawBitmap(bitmap, left, 0, null);
            } else {
                // The label is wider than the head, so a source rectangle that starts left pixels
                // in is drawn scaled into the whole strip.
                left = Math.abs(left);
                int width1 = bitmap.getWidth() - left;
                int heightNew = addBitmap.getHeight();
                Rect sourceRect = new Rect(left, 0, width1, heightNew);
                Rect targetRect = new Rect(0, 0, addBitmap.getWidth(), addBitmap.getHeight());
                addCanvas.drawBitmap(bitmap, sourceRect, targetRect, null);
            }
            // The rotated label has been copied onto the strip, so only the strip is kept from
            // here on.
            if (bitmap != null && bitmap.isRecycled() == false) {
                bitmap.recycle();
            }
            bitmap = addBitmap;
            models.add(bitmap);
            //处理数据
            for (int index = 0; index < models.size(); index++) {
                bitmap = null;
                bitmap = models.get(index);
                ixvodorPrinterManager.getInstance().saveDebugImage(bitmap);//记录图片
                /*实际打印数据范围，按照真实情况*/
                int allWidthN = 0;
                int allHeightN = 0;
                // Both bounds are capped: width at the head width and rows at printHeight, so
                // padding rows past printHeight are not sent.
                if (bitmap.getWidth() > printWidth) {
                    allWidthN = printWidth;
                } else {
                    allWidthN = bitmap.getWidth();
                }
                if (bitmap.getHeight() > printHeight) {
                    allHeightN = printHeight;
                } else {
                    allHeightN = bitmap.getHeight();
                }
                /*横向的字节数*/
                int width_Index = 0;
                // Bytes per row, rounded up; for example, 203 pixels needs 26 bytes.
                if (allWidthN % 8 > 0) {
                    width_Index = (allWidthN / 8) + 1;
                } else {
                    width_Index = allWidthN / 8;
                }
                /*纵向的分块，每段的字节数不超过2048*/
                int height_Space = 1024 * 2 / width_Index;//每段的像素行数
                int height_Index = 0;
                // Number of bands, rounded up. For example, 48 bytes per row gives 2048 / 48 = 42
                // rows per band, so 100 rows make 3 bands and the last one has 16 rows.
                if (allHeightN % height_Space > 0) {
                    height_Index = (allHeightN / height_Space) + 1;
                } else {
                    height_Index = allHeightN / height_Space;
                }
                for (int verticalStart = 0; verticalStart < height_Index; verticalStart++) {//纵向计数0、1...n
                    int realHeight = 0;
                    if (verticalStart == height_Index - 1) {//在倒数第1个的时候，取余数
                        realHeight = allHeightN - (verticalStart * height_Space);
                    } else {
                        realHeight = height_Space;
                    }
                    int heightStart = height_Space * verticalStart;//起始高度像素
                    // The band is copied out of the strip so that getPixels reads only its rows,
                    // starting at index 0.
                    Bitmap oldBitmap = Bitmap.createBitmap(bitmap, 0, heightStart, allWidthN, realHeight);
                    //将bitmap写入双字节数组
                    byte[] bytes = new byte[width_Index * realHeight];//真实宽度下，带有偏移像素位的宽字节数
                    int[] pixels = new int[allWidthN * realHeight];//逐像素解析数组
                    // Reads the band's pixels row by row with a stride of allWidthN, so pixel (wi,
                    // hi) is at hi * allWidthN + wi.
                    oldBitmap.getPixels(pixels, 0, allWidthN, 0, 0, allWidthN, oldBitmap.getHeight());
                    for (int hi = 0; hi < realHeight; hi++) {//根据每个点阵大小，逐字节处理
                        StringBuilder binBuilder = new StringBuilder();
                        for (int wi = 0; wi < allWidthN; wi++) {//逐像素
                            int index_Final = (hi * allWidthN) + wi;
                            if (index_Final > pixels.length) {//END
                                break;
                            }
                            int pColor = pixels[index_Final];
                            //此处只能做转换，不能做取舍，后续再进行取舍
                            int alpha = ((pColor & 0xFF000000) >> 24);//透明度值
                            int red = ((pColor & 0x00FF0000) >> 16);//FF转换255
                            int green = ((pColor & 0x0000FF00) >> 8);//FF转换255
                            int blue = ((pColor & 0x000000FF));//FF转换255
                            // Each colour channel is forced to full or zero at 128. Light grey
                            // (200,200,200) becomes white, and dark grey (100,100,100) becomes
                            // black.
                            red = red >= 128 ? 255 : 0;
                            green = green >= 128 ? 255 : 0;
                            blue = blue >= 128 ? 255 : 0;
                            pColor = (alpha << 24) | (red << 16) | (green << 8) | blue;
                            // Only opaque white (-1) or fully transparent with all channels below
                            // 128 (0) prints as a blank dot. Any other pixel, including a partly
                            // transparent one, prints a dot.
                            if (pColor == -1 || pColor == 0) {
                                binBuilder.append("0");//0不使用
                            } else {
                                binBuilder.append("1");//1才进行二进制内容生成
                            }
                            // At the row's last pixel a partial byte is padded with blank dots, so
                            // a 203-pixel row ends with 3 data bits and 5 padding bits.
                            if (wi == allWidthN - 1 && binBuilder.length() < 8) {//最右侧边角
                                int buitSpace = 8 - binBuilder.length();
                                for (int spaceIndex = 0; spaceIndex < buitSpace; spaceIndex++) {
                                    binBuilder.append("0");
                                }
                            }
                            if (binBuilder.length() == 8) {//这里是真实字节
                                //将二进制转为整数
                                String bins = binBuilder.toString();
                                // The first pixel of each group of eight becomes the most
                                // significant bit.
                                int bb = Integer.parseInt(bins, 2);
                                // wi is the last pixel of the byte, so this gives the 1-based byte
                                // number in the row. For example, wi 7 gives 1, wi 15 gives 2, and
                                // the padded last pixel at wi 202 gives 26.
                                int byteIndex = ((((wi + 7) / 8) * 8) + 1) / 8;//校正长度：（超出8像素的补全）,使用最小长度
                                int index_Byte = byteIndex - 1 + (width_Index * hi);//终点字节坐标
                                //处理成字节数据
                                bytes[index_Byte] = (byte) (bb & 0xFF);//写入数组
                                // Each completed byte at an odd index trades places with the one
                                // before it, so each pair of bytes is stored in reverse order. For
                                // example, bytes 0x80 then 0x01 become 0x01, 0x80.
                                if ((index_Byte + 1) % 2 == 0) {//偶数位就向前对调（1、3、5）
                                    byte byteBuffer = bytes[index_Byte - 1];
                                    bytes[index_Byte - 1] = bytes[index_Byte];
                                    bytes[index_Byte] = byteBuffer;
                                }
                                binBuilder = new StringBuilder();//重置
                            }
                        }
                    }
                    ixvodorPrinterByteArrayHelper printerDot = new ixvodorPrinterByteArrayHelper();
                    printerDot.setWidth(allWidthN);
                    printerDot.setHeight(realHeight);
                    printerDot.setLeft(0);
                    printerDot.setTop(heightStart);
                    // Only the compressed bytes are stored, while width and height stay in pixels.
                    // Top gives the band's first row, so the parts can be placed back in order.
                    bytes = LZOUtil.lzo1xCompress(bytes);
                    printerDot.setByteArray(bytes);
                    dotList.add(printerDot);
                    if (oldBitmap != null && oldBitmap.isRecycled() == false) {
                        oldBitmap.recycle();
                    }
                }
                if (bitmap != null && bitmap.isRecycled() == false) {
                    bitmap.recycle();
                }
            }
            models.clear();
            // The caller's background bitmap is recycled and cleared on the label, so it cannot be
            // reused for another call.
            if (ixvodorLabel.getBackground() != null) {
                if (!ixvodorLabel.getBackground().isRecycled()) {
                    ixvodorLabel.getBackground().recycle();
                    ixvodorLabel.setBackground(null);
                }
            }
            if (bitmap != null && bitmap.isRecycled() == false) {
                bitmap.recycle();
            }
            if (addBitmap != null && addBitmap.isRecycled() == false) {
                addBitmap.recycle();
            }
            // There is one entry per band, in top-to-bottom order.
            return dotList;
        } catch (Exception ex) {
            System.out.println("生成块点阵内容异常，原因：" + ex.toString());
            // Any exception thrown in the method gives null rather than a list, so callers must
            // check for null.
            return null;
        }
    }

    /**
     * 更新视图后的本view在模板块位置
     *
     * @param rectBoard 模板
     * @param rectBlock 块
     * @return 位置
     */
    private Rect getNewBlockRect(Rect rectBoard, Rect rectBlock) {
        // Starts as an empty rectangle, so an empty input or a failed intersection returns it with
        // zero size.
        Rect rect = new Rect(0, 0, 0, 0);
        try {
            if (rectBoard.isEmpty() || rectBlock.isEmpty()) {
                return rect;
            }
            // If the two rectangles do not overlap, setIntersect leaves rect unchanged, so the
            // result stays empty.
            rect.setIntersect(rectBoard, rectBlock);
        } catch (Exception ex) {
            System.out.println("获取块在模板中的区域异常，原因：" + ex.getMessage());
        }
        return rect;
    }
}
