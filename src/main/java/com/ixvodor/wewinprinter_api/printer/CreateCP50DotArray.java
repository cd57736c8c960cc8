/*
 * Turns a label description into LZO1X-compressed one-bit raster strips for a print head. A
 * template bitmap sized from the label and the two scale factors is rotated by the print
 * direction. Each text, line, rectangle or image block is drawn into its own scaled bitmap,
 * rotated, clipped to the template with getNewBlockRect and pasted where its corner lands after
 * the template rotation. The finished template is centred on, or cropped to, a canvas exactly as
 * wide as the print head, cut into strips of about 16 KB of raster data, thresholded to one bit
 * per pixel and packed eight pixels to a byte. The static verticalScale is overwritten with
 * max_scale_Y on every call, so all callers share it, and any exception turns the whole result
 * into null.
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
 *  类描述：        生成CP50点阵数组
 */
public class CreateCP50DotArray {

    /**
     * 垂直缩放比例
     */
    public static float verticalScale = 1.4778326F;

    // 单例模式，volatile+synchronized双重检查锁定
    private static volatile CreateCP50DotArray instance;

    // 提供公共的访问点来获取实例
    public static CreateCP50DotArray getInstance() {
        // 第一次检查是为了避免不必要的同步开销
        if (instance == null) {
            // 只有当实例为null时才进行同步
            synchronized (CreateCP50DotArray.class) {
                // 第二次检查确保只有一次实例被创建
                if (instance == null) {
                    // The field is volatile, so a thread that sees it non-null after the
                    // unsynchronised first check also sees a fully constructed object.
                    instance = new CreateCP50DotArray();
                }
            }
        }
        // Every call after the first returns the same object.
        return instance;
    }

    /**
     * 生成CP50的像素点阵数组
     * @param wpa                           标签参数
     * @param labelWidth                    模板宽度
     * @param labelHeight                   模板高度
     * @param direction                     打印方向
     * @param horizontalScale               水平缩放比例
     * @param max_scale_Y                   垂直缩放比例
     * @param printWidthByte                打印头每行字节数
     * @return 点阵字节块列表，异常时返回null
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForCP50(ixvodorPrinterLabelParamHelper wpa, int labelWidth, int labelHeight, int direction, float horizontalScale, float max_scale_Y, int printWidthByte) {
        // 输出的点阵数据
        ArrayList<ixvodorPrinterByteArrayHelper> printByteBlocks = new ArrayList<>();
        // 可变长度画布的片列表
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        // One filter object, created inside the try, is set on the template canvas, on each
        // non-text block canvas and on the print-head canvas, so all of them draw with
        // anti-aliasing and bitmap filtering on.
        PaintFlagsDrawFilter pfd = null;
        // 可变长度画布宽度（打印头宽度）
        int variableCanvasWidth = printWidthByte * 8;
        // 可变长度画布高度（旋转后模板的高度）
        int variableCanvasHeight;

        // Any exception from here to the return is caught at the end, and the method then returns
        // null instead of a partial block list.
        try {
            // The static field keeps the value from the most recent call, whichever instance or
            // thread made it.
            verticalScale = max_scale_Y;
            // 模板的宽与高
            int templateWidth, templateHeight;
            // 模板的宽与高
            if (direction == 1 || direction == 3) {
                // For directions 1 and 3 (90° and 270°), the label width is scaled by the vertical
                // factor and the label height by the horizontal one, because after rotation the
                // label width runs along the feed direction. Example: labelWidth 100, labelHeight
                // 60, max_scale_Y 1.5, horizontalScale 2 gives roughly 150 by 120.
                templateWidth = ixvodorPrinterManager.getInstance().MathFloat(labelWidth * max_scale_Y);
                // The height is then padded up to a multiple of 8 (122 becomes 128 because (8 - 2)
                // % 8 = 6; 120 stays 120 because (8 - 0) % 8 = 0). After the 90° turn the height
                // becomes the bitmap's width, so the across-head size is whole bytes.
                templateHeight = ixvodorPrinterManager.getInstance().MathFloat(labelHeight * horizontalScale);
                // 扩增宽度为8的倍数
                templateHeight = templateHeight + (8 - templateHeight % 8) % 8;
                // The feed length used to cap strip heights later is the unpadded scaled label
                // width.
                variableCanvasHeight = templateWidth;
            } else {
                // For directions 0 and 2 no axes swap: the width is scaled horizontally and padded
                // to a multiple of 8, while the height, which becomes the feed length, is left
                // unpadded.
                templateWidth = ixvodorPrinterManager.getInstance().MathFloat(labelWidth * horizontalScale);
                templateHeight = ixvodorPrinterManager.getInstance().MathFloat(labelHeight * max_scale_Y);
                variableCanvasHeight = templateHeight;
                // 扩增宽度为8的倍数
                templateWidth = templateWidth + (8 - templateWidth % 8) % 8;
            }
            // PaintFlagsDrawFilter(clearBits, setBits) clears nothing here and forces ANTI_ALIAS
            // and FILTER_BITMAP on for every draw through a canvas that uses it.
            pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // 先生成模板位图
            Bitmap bgBitmap;
            // 当前模板未设置背景层时，创建空白画布
            if (wpa.getBackground() == null) {
                // 空白画布
                bgBitmap = Bitmap.createBitmap(templateWidth, templateHeight, Bitmap.Config.ARGB_8888);
            } else {
                // 把背景图缩放到模板大小
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(wpa.getBackground(), templateWidth, templateHeight, true);
                // With a background, the scaled background image is the base; without one, the
                // blank ARGB_8888 bitmap starts fully transparent.
                bgBitmap = resizedBitmap;
            }
            // 模板旋转
            // 生成坐标系旋转矩阵
            Matrix canvasRotate = new Matrix();
            // 设置旋转角度
            canvasRotate.setRotate(direction * 90, bgBitmap.getWidth() / 2, bgBitmap.getHeight() / 2);
            // 生成坐标系旋转后的位图
            Bitmap newBgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), canvasRotate, true);
            // 画布对象
            Canvas canvas;
            // 初始化画布
            canvas = new Canvas(newBgBitmap);
            // 当前模板未设置背景层时，创建白色的背景
            if (wpa.getBackground() == null) {
                // The canvas paints on the rotated copy, whose size is the rotated bounds (a
                // 150×120 template turned 90° is 120×150). A template without a background gets a
                // white base, so untouched pixels later become 0 bits.
                canvas.drawColor(Color.WHITE);    // 填充白色
            } else {
                // drawColor uses SRC_OVER, so a transparent colour leaves the scaled background
                // pixels exactly as they are.
                canvas.drawColor(Color.TRANSPARENT); // 填充透明色
            }
            // 反锯齿
            canvas.setDrawFilter(pfd);
            // 通过循环把各个块绘制到画布上
            for (int i = 0; i < wpa.getBlockParamList().size(); i++) {
                // 取出块参数
                ixvodorPrinterBlockParamHelper bh = wpa.getBlockParamList().get(i);

                // 构造块画笔对象
                Paint blockPaint = bh.getPaint();
                //构造块旋转角度
                float blockRotation = bh.getRotation() % 360;
                // 块的宽度
                float blockWidth = bh.getWidth();
                // Unlike the width, the block height is never widened to fit the text; extra lines
                // are dropped further down instead.
                float blockHeight = bh.getHeight();
                // 块的左与上
                float blockLeft = bh.getLeft();
                // Left and top are still in unscaled label units here.
                float blockTop = bh.getTop();
                // 读取文字类型的块
                if (bh.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    // 计算当前的块的文字参数数组的宽度
                    // 当前文字的集合
                    String[] textList = bh.getBlockTextParamList();
                    // A text block with no line array is skipped entirely and draws nothing.
                    if (textList == null) {
                        continue;
                    }
                    // 取块宽度与所有文字宽度中的最大值
                    float blockTextMaxLength = blockWidth;
                    // 块在当前画笔下的最长文字宽度
                    for (String item : textList) {
                        // 当前文字所占宽度
                        if (item == null) continue;
                        // Null lines are ignored. The block grows to the widest line measured with
                        // its own paint, so a block 80 wide whose longest line measures 96 is
                        // rendered 96 wide and the text is not clipped.
                        float textWidth = blockPaint.measureText(item);
                        // 判断当前长度是否比最大值还要大
                        if (textWidth > blockTextMaxLength) {
                            // 更新当前最大值
                            blockTextMaxLength = textWidth;
                        }
                    }
                    // 更新块宽度
                    blockWidth = blockTextMaxLength;
                }
                // 块的宽度
                int renderBlockWidth = ixvodorPrinterManager.getInstance().MathFloat(blockWidth);
                // 块的高度
                int renderBlockHeight = ixvodorPrinterManager.getInstance().MathFloat(blockHeight);

                // 块的左与上
                int renderBlockLeft = ixvodorPrinterManager.getInstance().MathFloat(blockLeft);
                // The position is truncated to integers by MathFloat before scaling, so fractional
                // offsets are lost before the scale factor is applied.
                int renderBlockTop = ixvodorPrinterManager.getInstance().MathFloat(blockTop);

                // The position is scaled with the same axis pairing as the template size and stays
                // in the unrotated template frame, because it is clipped against the unrotated
                // template rectangle. Example for direction 0: left 10, top 20, horizontalScale 2,
                // max_scale_Y 1.5 gives (20, 30).
                int renderBlock_x = 0;
                int renderBlock_y = 0;
                if (direction == 1 || direction == 3) {
                    renderBlock_x = ixvodorPrinterManager.getInstance().MathFloat(renderBlockLeft * max_scale_Y);
                    renderBlock_y = ixvodorPrinterManager.getInstance().MathFloat(renderBlockTop * horizontalScale);
                } else {
                    renderBlock_x = ixvodorPrinterManager.getInstance().MathFloat(renderBlockLeft * horizontalScale);
                    renderBlock_y = ixvodorPrinterManager.getInstance().MathFloat(renderBlockTop * max_scale_Y);
                }
                // 当前模板最终旋转的角度
                float finalDirection = (blockRotation + direction * 90) % 360;
                int blockBigBitmapWidth;
                int blockBigBitmapHeight;
                // Only a combined angle of exactly 90 or 270 swaps the scale factors. Block
                // rotation 90 with direction 1 gives 180, which does not swap. Angles such as 45,
                // or negative remainders such as -90 from a rotation of -90, fall to the unswapped
                // branch.
                if (finalDirection == 90 || finalDirection == 270) {
                    blockBigBitmapWidth = ixvodorPrinterManager.getInstance().MathFloat(renderBlockWidth * max_scale_Y);
                    blockBigBitmapHeight = ixvodorPrinterManager.getInstance().MathFloat(renderBlockHeight * horizontalScale);
                } else {
                    //  角度不对会影响下面创建位图时的宽高
                    blockBigBitmapWidth = ixvodorPrinterManager.getInstance().MathFloat(renderBlockWidth * horizontalScale);
                    blockBigBitmapHeight = ixvodorPrinterManager.getInstance().MathFloat(renderBlockHeight * max_scale_Y);
                }
                // 异常块就跳过
                if (blockBigBitmapWidth <= 0 || blockBigBitmapHeight <= 0) {
                    continue;
                }
                // Each block gets its own bitmap, which is rotated and cropped on its own before
                // being composited onto the template.
                Bitmap blockBigBitmap = Bitmap.createBitmap(blockBigBitmapWidth, blockBigBitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas blockBigBitmapCanvas = new Canvas(blockBigBitmap);
                // The block's background stays transparent so that the template below shows
                // through when the block is pasted.
                blockBigBitmapCanvas.drawColor(Color.TRANSPARENT); // 填充透明色

                // 块的方向
                if (finalDirection == 90 || finalDirection == 270) {
                    // 设置画布的放大倍数
                    blockBigBitmapCanvas.scale(max_scale_Y, horizontalScale);
                } else {
                    // For unswapped angles, x uses the horizontal factor and y the vertical one,
                    // matching the bitmap size computed above.
                    blockBigBitmapCanvas.scale(horizontalScale, max_scale_Y);
                }

                // 反锯齿
                if (bh.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    // Text is left without the filter and, below, its paint has anti-aliasing and
                    // dithering turned off, so glyph pixels are not blended before thresholding.
                    blockBigBitmapCanvas.setDrawFilter(pfd);
                }

                if (bh.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        if (bh.getBlockTextParamList() == null) {
                            continue;
                        }
                        // 关闭抗锯齿
                        blockPaint.setAntiAlias(false);
                        // 关闭抖动
                        blockPaint.setDither(false);
                        // 获取文本的行数
                        int lineCount = bh.getBlockTextParamList().length;

                        // 根据块高与字体大小判断实际行数
                        Paint.FontMetrics fm = blockPaint.getFontMetrics();
                        // Ascent is negative in FontMetrics, so this is the full line pitch. For
                        // example, ascent -20, descent 5 and leading 0 give 25.
                        float oneLineHeight = fm.descent - fm.ascent + fm.leading;
                        // This counts how many lines fit. A block 60 high with a pitch of 25 gives
                        // round(2.4) = 2, so only the first two lines of a three-line array are
                        // drawn.
                        int realLineCount = (int) Math.round(renderBlockHeight / oneLineHeight);

                        if (realLineCount < 1) {
                            realLineCount = 1;
                        }
                        // The count is clamped to between 1 and the number of lines, so indexing
                        // the array with k stays in range. An empty array clamps to 0 and the
                        // row-height division then throws, which the inner catch logs, leaving the
                        // block transparent.
                        if (realLineCount > lineCount) {
                            realLineCount = lineCount;
                        }

                        // 每一行的高度
                        int rowH = 0;

                        // 根据文本内容的行数，计算出每一行的高度
                        rowH = renderBlockHeight / realLineCount;

                        // 实际可绘制宽度
                        int realDrawWidth = renderBlockWidth;

                        // 当前文本所占实际区域
                        Rect textDrawRectF = new Rect(0, 0, realDrawWidth, rowH);

                        // 开始绘制区域的Y轴
                        float drawRectFTop = textDrawRectF.top;
                        float drawRectFBottom = textDrawRectF.bottom;
                        // Centres the text vertically in a row. With rowH 30, fm.top -22 and
                        // fm.bottom 6: (30 - 6 - 22) / 2 = 1, and 1 + 22 gives a baseline at 23.
                        float baseLine = drawRectFTop + (drawRectFBottom - drawRectFTop - fm.bottom + fm.top) / 2 - fm.top;

                        // 基线以下的剩余高度
                        float offsetCanvasY = textDrawRectF.height() - baseLine;
                        // 当前行的基线位置
                        float drawY = baseLine;
                        // After each drawn line the baseline moves by baseLine + offsetCanvasY,
                        // which equals rowH, giving baselines at 23, 53, 83 for rowH 30. A null
                        // line is skipped without advancing, so later lines move up.
                        float x = 0;

                        // 循环重绘文字
                        for (int k = 0, len = realLineCount; k < len; k++) {
                            // 每一行的文字
                            String textItem = bh.getBlockTextParamList()[k];
                            // 判断当前文字块是否有内容，以免打印错误
                            if (textItem != null) {
                                // x is the anchor handed to drawText; whether 0, half or the full
                                // width gives left, centred or right text depends on the paint's
                                // own text alignment. The width used here is the one already
                                // widened to the longest line.
                                switch (bh.getPaintTextAlign()) {
                                    case LEFT:
                                        x = 0;
                                        break;
                                    case CENTER:
                                        x = renderBlockWidth / 2;
                                        break;
                                    case RIGHT:
                                        x = renderBlockWidth;
                                        break;
                                }
                                // 重绘每一行文字
                                blockBigBitmapCanvas.drawText(textItem, x, drawY, blockPaint);
                                // 移动基线，准备绘制下一行
                                drawY += baseLine + offsetCanvasY;
                            }
                        }
                    } catch (Exception e) {
                        // A failure here is only logged; the block is still composited with
                        // whatever was drawn before the exception.
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }
                }
                // 判断有线框与线段时，重绘线框
                if (bh.getViewType().toString().endsWith("line")) {
                    // Any view type whose enum name ends in "line", such as rectangle_line, takes
                    // this branch.
                    try {
                        // 线条画笔
                        Paint linePaint = new Paint();
                        //设置线宽
                        linePaint.setStrokeWidth(bh.getLineWidth());
                        //是否抗锯齿
                        linePaint.setAntiAlias(true);
                        //设置绘制的类型（空心或者实心）
                        linePaint.setStyle(Paint.Style.STROKE);
                        //带笔宽的块高度补正
                        float blockPaintRealHeight = bh.getLineWidth() / 2.0F;
                        // 创建线框路径
                        Path path = new Path();
                        // Each stroke edge is inset by half the line width, so the stroke, which
                        // is centred on the path, stays inside the block.
                        if (bh.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            // 真实块宽，去边线后
                            int realBlockWidth = ixvodorPrinterManager.getInstance().MathFloat(blockWidth + 0 - blockPaintRealHeight);
                            // 真实块高，去边线后
                            int realBlockHeight = ixvodorPrinterManager.getInstance().MathFloat((float) (blockHeight + blockPaintRealHeight - blockPaintRealHeight * 2));
                            // 设置路径的起始点
                            path.moveTo(0, blockPaintRealHeight);
                            // 添加线段到路径
                            path.lineTo(realBlockWidth, blockPaintRealHeight);
                            // Example: lineWidth 4 gives an inset of 2. With blockWidth 100 and
                            // blockHeight 50, the path runs (0,2) → (98,2) → (98,48) → (2,48) →
                            // (2,2).
                            path.lineTo(realBlockWidth, realBlockHeight);
                            path.lineTo(0 + blockPaintRealHeight, realBlockHeight);
                            path.lineTo(0 + blockPaintRealHeight, blockPaintRealHeight);
                        } else {
                            // 设置路径的起始点
                            path.moveTo(0, blockPaintRealHeight);
                            // 添加线段到路径
                            path.lineTo(0 + blockBigBitmapWidth, blockPaintRealHeight);
                        }
                        // 绘制路径
                        blockBigBitmapCanvas.drawPath(path, linePaint);
                    } catch (Exception e) {
                        // Line drawing failures are only logged; the block is still pasted.
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }
                // 绘制图片
                if (bh.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    // 图片画笔
                    Paint imagePaint = new Paint();
                    //设置线宽
                    imagePaint.setStrokeWidth((float) 1.0);
                    //是否抗锯齿
                    imagePaint.setAntiAlias(true);
                    // The paint draws the image copy; with FILL style the stroke width has no
                    // effect on drawBitmap.
                    imagePaint.setStyle(Paint.Style.FILL);

                    // The flag stays false when the block has no bitmap, when the copy returns
                    // null, or when drawing throws; in each of these cases the whole block is
                    // skipped.
                    boolean bitmapRedrawSuccess = false;
                    if (bh.getBitmap() != null) {
                        // 复制位图，防止修改原位图
                        Bitmap copyBitmap = bh.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        // Bitmap.copy returns null if the conversion fails, so the null check
                        // guards the draw.
                        if (copyBitmap != null) {
                            try {
                                // 创建一个坐标系旋转的矩阵
                                Matrix matrix = new Matrix();
                                // 创建根据多倍数来重置的矩阵
                                matrix.postScale(1.0F / bh.getImageScaleMultiple(), 1.0F / bh.getImageScaleMultiple());
                                // The image is shrunk by 1/multiple and centred in the block.
                                // Example: block 100×60, image 300×120, multiple 2 gives a 150×60
                                // draw, with translate_x = (100 - 150) / 2 = -25 and translate_y =
                                // 0, so the sides overhang and are cut off by the bitmap edge.
                                float translate_x = (renderBlockWidth - copyBitmap.getWidth() / bh.getImageScaleMultiple()) / 2.0F;
                                float translate_y = (renderBlockHeight - copyBitmap.getHeight() / bh.getImageScaleMultiple()) / 2.0F;
                                // 按照新的缩放倍数来重定位位图
                                matrix.postTranslate(translate_x, translate_y);
                                blockBigBitmapCanvas.drawBitmap(copyBitmap, matrix, imagePaint);
                                matrix.postTranslate(-translate_x, -translate_y);
                                // 执行到此则表示没发生异常，将状态设置成功
                                bitmapRedrawSuccess = true;
                            } catch (Exception e) {
                                System.out.println("重写图像至图片异常，原因：" + e.toString());
                            } finally {
                                // The copy is released in finally whether or not drawing threw;
                                // the block's own bitmap is never touched.
                                if (!copyBitmap.isRecycled()) {
                                    copyBitmap.recycle();
                                }
                            }
                        }
                    }
                    // 图片未能绘制时跳过该块
                    if (!bitmapRedrawSuccess) {
                        continue;
                    }
                }
                // 对位图进行坐标系调整，根据块的坐标系旋转角度重新构造坐标系
                // 生成坐标系旋转矩阵
                Matrix newblockRotate = new Matrix();
                // 设置旋转角度
                newblockRotate.setRotate(blockRotation, blockBigBitmap.getWidth() / 2, blockBigBitmap.getHeight() / 2);
                // 生成坐标系旋转后的位图
                Bitmap newBlockBitmap = Bitmap.createBitmap(blockBigBitmap, 0, 0, blockBigBitmap.getWidth(), blockBigBitmap.getHeight(), newblockRotate, true);

                // 模板Rect，主要用于判断块位图超出模板画布时，截取可用的位图区域
                Rect cR = new Rect(0, 0, templateWidth, templateHeight);
                // The rotated bitmap's size is the bounds after rotating by blockRotation, so 90°
                // or 270° swap width and height. The rectangle is placed at the block's scaled
                // position in the unrotated template.
                int right = renderBlock_x + newBlockBitmap.getWidth();
                int bottom = renderBlock_y + newBlockBitmap.getHeight();
                Rect bR = new Rect(renderBlock_x, renderBlock_y, right, bottom);

                // 先对超边模板裁切
                Rect newBlockRect = getNewBlockRect(cR, bR);
                // An empty intersection means the block lies wholly outside the template; its
                // rotated bitmap is released and nothing is pasted.
                if (newBlockRect.isEmpty()) {
                    //回收临时图片
                    if (!newBlockBitmap.isRecycled()) {
                        newBlockBitmap.recycle();
                    }
                    continue;
                } else {
                    // The crop offsets are relative to the block's own origin. A block at x = -10
                    // that is 50 wide on a 150-wide template clips to left 0 and width 40, so the
                    // crop starts 10 pixels into the block bitmap.
                    Bitmap newRotaBitmap = Bitmap.createBitmap(newBlockBitmap, newBlockRect.left - renderBlock_x, newBlockRect.top - renderBlock_y, newBlockRect.width(), newBlockRect.height(), null, true);
                    //回收临时图片
                    if (newBlockBitmap != null) {
                        if (!newBlockBitmap.isRecycled()) {
                            newBlockBitmap.recycle();
                        }
                    }
                    // 生成坐标系旋转矩阵
                    Matrix btr = new Matrix();
                    // 设置旋转角度
                    btr.setRotate(direction * 90, newRotaBitmap.getWidth() / 2, newRotaBitmap.getHeight() / 2);
                    // 生成坐标系旋转后的位图
                    Bitmap newBlockRotaBitmap = Bitmap.createBitmap(newRotaBitmap, 0, 0, newRotaBitmap.getWidth(), newRotaBitmap.getHeight(), btr, true);

                    // The block was cropped in the unrotated frame, so it is turned by direction ×
                    // 90 like the template. These four origins give its top-left corner after the
                    // template turns by 0°, 90°, 180° or 270°. Example for direction 1, template
                    // 150×120 and a clipped block at (20,30) of size 40×10: (120 - 30 - 10, 20) =
                    // (80, 20).
                    int[] btl = new int[2];
                    int[] btr1 = new int[2];
                    int[] bbr = new int[2];
                    int[] bbl = new int[2];

                    btl[0] = renderBlock_x >= 0 ? renderBlock_x : 0;
                    btl[1] = renderBlock_y >= 0 ? renderBlock_y : 0;

                    btr1[0] = renderBlock_y >= 0 ? renderBlock_y : 0;
                    btr1[1] = templateWidth - (renderBlock_x >= 0 ? renderBlock_x : 0) - newBlockRect.width();

                    bbr[0] = templateWidth - (renderBlock_x >= 0 ? renderBlock_x : 0) - newBlockRect.width();
                    bbr[1] = templateHeight - (renderBlock_y >= 0 ? renderBlock_y : 0) - newBlockRect.height();

                    bbl[0] = templateHeight - (renderBlock_y >= 0 ? renderBlock_y : 0) - newBlockRect.height();
                    bbl[1] = renderBlock_x >= 0 ? renderBlock_x : 0;

                    // 重新布局区域位置，根据画布旋转方向计算
                    Point drawPointF = new Point(0, 0);
                    // Direction 0 and any value other than 1, 2 or 3 use the unrotated origin.
                    switch (direction) {
                        default:
                            drawPointF.x = btl[0];
                            drawPointF.y = btl[1];
                            break;
                        case 1:
                            drawPointF.x = bbl[0];
                            drawPointF.y = bbl[1];
                            break;
                        case 2:
                            drawPointF.x = bbr[0];
                            drawPointF.y = bbr[1];
                            break;
                        case 3:
                            drawPointF.x = btr1[0];
                            drawPointF.y = btr1[1];
                            break;
                    }
                    // The origin is clamped so that no part of the block is placed at negative
                    // canvas coordinates.
                    if (drawPointF.x < 0) {
                        drawPointF.x = 0;
                    }
                    if (drawPointF.y < 0) {
                        drawPointF.y = 0;
                    }
                    // 根据块的左上角绘制旋转后的块
                    canvas.drawBitmap(newBlockRotaBitmap, drawPointF.x, drawPointF.y, null);
                    //回收临时图片
                    if (newBlockRotaBitmap != null) {
                        // The rotated block has been drawn onto the template, so its pixels are no
                        // longer needed.
                        if (!newBlockRotaBitmap.isRecycled()) {
                            newBlockRotaBitmap.recycle();
                        }
                    }
                }
            }

            // 生成与打印头等宽的可变长度画布
            Bitmap variableBitmap = Bitmap.createBitmap(variableCanvasWidth, newBgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // The canvas is exactly printWidthByte × 8 pixels wide, and the template is placed on
            // it at its rotated height.
            Canvas variableC = new Canvas(variableBitmap);
            // The side margins stay transparent, and transparent pixels become 0 bits later.
            variableC.drawColor(Color.TRANSPARENT); // 填充透明色
            variableC.setDrawFilter(pfd);

            // Centres the template on the head. Example: a 48-byte head is 384 pixels wide, so a
            // 320-wide template gets left = 32.
            int left = (variableBitmap.getWidth() - newBgBitmap.getWidth()) / 2;
            if (left >= 0) {
                variableC.drawBitmap(newBgBitmap, left, 0, null);
            }else {
                // 画布比模板窄时，截取模板中间部分
                int cropLeft = Math.abs(left);
                // When the template is wider than the head, the same amount is cut from both
                // sides. For 400 wide, left is -8 and the source is 8..392, copied 1:1. For 401
                // wide, left is -17 / 2 = -8 because of truncation toward zero, so 385 source
                // pixels are squeezed into 384.
                int cropRight = newBgBitmap.getWidth() - Math.abs(left);
                int cropBottom = variableBitmap.getHeight();
                int cropTop = 0;
                // 源图片裁剪区域
                Rect sR = new Rect(cropLeft, cropTop, cropRight, cropBottom);

                int dstRight =  variableBitmap.getWidth();
                int dstBottom = variableBitmap.getHeight();
                int dstLeft = 0;
                int dstTop = 0;
                Rect dR = new Rect(dstLeft, dstTop, dstRight, dstBottom);
                variableC.drawBitmap(newBgBitmap, sR, dR, null);
            }

            // 回收模板原图片
            if (newBgBitmap != null) {
                // The rotated template has been copied onto the print-head canvas and is released.
                if (!newBgBitmap.isRecycled()) {
                    newBgBitmap.recycle();
                }
            }

            // 把模板总图添加到列表中
            bitmaps.add(variableBitmap);

            // 遍历片列表
            for (int i = 0; i < bitmaps.size(); i++) {
                // 取出片数据
                Bitmap bitmap = bitmaps.get(i);

                ixvodorPrinterManager.getInstance().saveDebugImage(bitmap);

                // In this loop bh is the strip height in pixels, unrelated to the block parameter
                // of the same name earlier. Width and height are capped at the head width and the
                // feed length.
                int bh = 0;
                int bw = 0;
                if (bitmap.getWidth() > variableCanvasWidth) {
                    bw = variableCanvasWidth;
                } else {
                    bw = bitmap.getWidth();
                }
                if (bitmap.getHeight() > variableCanvasHeight) {
                    bh = variableCanvasHeight;
                } else {
                    bh = bitmap.getHeight();
                }

                // 算出每行所需要的字节数组长度，用于基本的块拼接
                int bytesPerLine = bw / 8 + (bw % 8 > 0 ? 1 : 0);
                // 单次数据发送块大小
                int blockArrSize = 16 * 1024;
                // 单次数据可接收的行数
                int rowCount = ixvodorPrinterManager.getInstance().MathFloat((float) blockArrSize / bytesPerLine);
                // 由于数据太大，需要分成多个块进行切割打印
                int blocks = bh / rowCount + (bh % rowCount > 0 ? 1 : 0);

                // 基础片切割，分块传输打印
                for (int l = 0; l < blocks; l++) {
                    // 当前块的宽与高
                    int currentWidth = 0;
                    // The last strip takes whatever rows remain, and every strip spans the full
                    // width.
                    int currentHeight = 0;
                    // 当前块的左上角位于片中的Y轴
                    int currentTop = 0;
                    currentWidth = bw;
                    // 最后一块取剩余的行数
                    if (l == blocks - 1) {
                        currentHeight = bh - l * rowCount;
                    } else {
                        currentHeight = rowCount;
                    }
                    // 块开始Top值
                    currentTop = l * rowCount;
                    // 取局部片
                    Bitmap configBitmap = Bitmap.createBitmap(bitmap, 0, currentTop, currentWidth, currentHeight);
                    // 生成bitmap光栅数据
                    byte[] rasterData = new byte[bytesPerLine * currentHeight];
                    // getPixels with a stride equal to the strip width fills the array row-major,
                    // so pixel (k, j) is at j × width + k.
                    int pixels[] = new int[currentWidth * currentHeight];
                    //获取从指定位置开始，每一行的像素值
                    configBitmap.getPixels(pixels, 0, currentWidth, 0, 0, currentWidth, configBitmap.getHeight());
                    //遍历整个位图，每行每列
                    for (int j = 0; j < currentHeight; j++) {
                        //每一行初始化一个卜(点阵图的单元)
                        StringBuilder line = new StringBuilder();

                        for (int k = 0; k < currentWidth; k++) {
                            int index = j * currentWidth + k;
                            if (index > pixels.length) {
                                break;
                            }
                            // For an opaque pixel the signed shift yields -1, but shifting it back
                            // left by 24 restores 0xFF000000, so the alpha byte survives
                            // unchanged.
                            int a = (pixels[index] & 0xff000000) >> 24;
                            int r = (pixels[index] & 0xff0000) >> 16;
                            int g = (pixels[index] & 0x00ff00) >> 8;
                            int b = (pixels[index] & 0x0000ff);
                            // Each colour channel is thresholded at 128 to 0 or 255.
                            if (r >= 128) {
                                r = 255;
                            } else {
                                r = 0;
                            }
                            if (g >= 128) {
                                g = 255;
                            } else {
                                g = 0;
                            }
                            if (b >= 128) {
                                b = 255;
                            } else {
                                b = 0;
                            }
                            // 重新组合二值化后的颜色
                            a = a << 24;
                            r = r << 16;
                            g = g << 8;
                            // A pixel becomes bit 0 only if the thresholded colour is exactly
                            // opaque white or exactly 0. Opaque 0xFF808080 rounds up to white and
                            // gives 0; opaque 0xFF7F7F7F becomes black and gives 1; opaque red
                            // stays red and gives 1.
                            int color = a | r | g | b;
                            //如果颜色块足够黑，插入
                            if (color != Color.TRANSPARENT && color != Color.WHITE) {
                                //如果颜色块足够黑，插入
                                line.append("1");
                            }
                            //否则添加空白
                            else {
                                //否则添加空白
                                line.append("0");
                            }

                            //如果是每行最后一个，需要补全8位
                            if (k == currentWidth - 1 && line.length() < 8) {
                                // 计算需要补全几位
                                int addByteCount = 8 - line.length();
                                // For a row width that is not a multiple of 8, the last partial
                                // byte is padded with 0 bits on the right. With width 13, the
                                // final 5 bits get 3 zeros added.
                                for (int n = 0; n < addByteCount; n++) {
                                    line.append("0");
                                }
                            }
                            //如果完成8位
                            if (line.length() == 8) {
                                //将八位0、1转化为整数
                                int bit = Integer.parseInt(line.toString(), 2);
                                // parseInt reads the string from the left, so the leftmost pixel
                                // is the most significant bit. The store index reduces to the byte
                                // holding column k: k = 7 goes to byte 0, k = 15 to byte 1, and a
                                // padded k = 12 to byte 1, each offset by j × bytesPerLine.
                                line = new StringBuilder();
                                //二进制转byte，添加至返回数据中
                                rasterData[((k + 7) / 8 * 8 + 1) / 8 - 1 + j * bytesPerLine] = (byte) (bit & 0xFF);
                            }
                        }
                    }
                    // 一行完成，生成字节块类
                    ixvodorPrinterByteArrayHelper ah = new ixvodorPrinterByteArrayHelper();
                    // 设直字节块类宽度
                    ah.setWidth(currentWidth);
                    // 设置字节块类高度
                    ah.setHeight(currentHeight);
                    // 设置字节块类左距离
                    ah.setLeft(0);
                    // 设置字节块类顶距离
                    ah.setTop(currentTop);
                    // 设置字节块字节数组
                    byte[] lzoArr =  LZOUtil.lzo1xCompress(rasterData);
                    // The block carries the compressed raster, not the raw one, together with the
                    // strip's pixel size, a left of 0 and its top row within the canvas.
                    ah.setByteArray(lzoArr);
                    // 把当前块数据字节块数据添加到字节块图层
                    printByteBlocks.add(ah);
                    //回收临时图片
                    if (configBitmap != null) {
                        // The strip bitmap is released as soon as its bytes are packed.
                        if (!configBitmap.isRecycled()) {
                            configBitmap.recycle();
                        }
                    }
                }
                //回收临时图片
                if (bitmap != null) {
                    // This bitmap is the print-head canvas itself, so the later variableBitmap
                    // check finds it already recycled.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }

            // 回收原图片
            bitmaps.clear();

            //回收临时图片
            if (wpa.getBackground() != null) {
                // The caller's background bitmap is recycled and cleared from the label
                // parameters, so a later render of the same label has no background.
                if (!wpa.getBackground().isRecycled()) {
                    wpa.getBackground().recycle();
                    wpa.setBackground(null);
                }
            }

            //回收临时图片
            if (variableBitmap != null) {
                if (!variableBitmap.isRecycled()) {
                    variableBitmap.recycle();
                }
            }

            // On success the list holds one block per strip, in top-to-bottom order.
            return printByteBlocks;
        } catch (Exception e) {
            // After this is logged, control falls through to the null return.
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
        }
        // 生成块点阵内容异常，返回空
        return null;
    }

    /**
     * 获取块位于模板中的区域
     *
     * @param c 模板 比如50*30px
     * @param b 块 比如60*10px
     * @return Rect区域，比如x distance, y distance, block with, block height
     */
    private Rect getNewBlockRect(Rect c, Rect b) {
        // 默认块区域为空
        Rect br = new Rect(0, 0, 0, 0);
        // br starts empty, so any failure or non-overlap returns an empty rectangle, which the
        // caller treats as "skip this block".
        try {
            // Rect.setIntersect leaves br unchanged when the rectangles do not overlap, so it
            // stays empty. Example: template (0,0,150,120) and block (140,100,180,110) give
            // (140,100,150,110).
            if (!c.isEmpty() && !b.isEmpty()) {
                // 计算相交区域
                br.setIntersect(c, b);
                // The returned rectangle is in template coordinates, not relative to the block.
                return br;
            }
        } catch (Exception e) {
            // Only the exception message is logged, and the empty rectangle is returned below.
            System.out.println("获取块在模板中的区域异常，原因：" + e.getMessage());
        }
        return br;
    }

}
