/*
 * Renders a label into a one-bit dot array. The label is an optional background plus a list of
 * text, line, rectangle-line and image blocks, scaled by separate horizontal and vertical factors
 * and turned by a number of quarter turns. getDotArrayFromPixelsForCS18 draws each block on its
 * own bitmap, rotates it by its own angle, clips it to the label with getNewBlockRect, turns it
 * with the label, and pastes it where that rotation moves it. The finished label is centred in a
 * strip of a fixed dot width. The strip is thresholded to one bit per dot, split into chunks of at
 * most 4096 bytes, and each chunk is LZO-compressed. Bitmaps are recycled along the way, including
 * the caller's background.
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
 * 专用于生成cs18打印点阵
 */
public class CreateCS18DotArray {

    /**
     * Overwritten with labelVerticalScale at the start of every getDotArrayFromPixelsForCS18 call,
     * so it holds the factor from the most recent call across all callers; nothing else in this
     * class reads it.
     */
    public static float verticalScale = 1.4778326F;

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null value also sees a fully constructed object.
     */
    private static volatile CreateCS18DotArray instance = null;

    /**
     * The first null check skips the lock once the instance exists; the second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static CreateCS18DotArray getInstance() {
        if (instance == null) {
            synchronized (CreateCS18DotArray.class) {
                if (instance == null) {
                    instance = new CreateCS18DotArray();
                }
            }
        }
        return instance;
    }

    /**
     * 生成分块点阵数据（图片）
     *
     * @param labelHelper           标签打印参数数据结构
     * @param plateWidth            指定收到的图片的宽度
     * @param plateHeight           指定收到的图片的高度
     * @param labelRotationDegree   标签顺时针旋转角度(0/1/2/3) 1->90度；2->180度；3->270度
     * @param labelHorizontalScale  横向缩放比
     * @param labelVerticalScale    纵向缩放比
     * @param maxByteWidthPerBlock  每块最大宽度 byte
     * @return List<ixvodorPrinterByteArrayHelper>    返回的是处理好的一组唯一块点阵数据
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForCS18(ixvodorPrinterLabelParamHelper labelHelper, int plateWidth, int plateHeight, int labelRotationDegree, float labelHorizontalScale, float labelVerticalScale, int maxByteWidthPerBlock) {

        // Any exception anywhere in the pipeline reaches the outer catch and turns into a null
        // return, so callers must handle null as well as a list.
        try {
            verticalScale = labelVerticalScale;
            ArrayList<ixvodorPrinterByteArrayHelper> rtnListByteArrayHelper = new ArrayList<>();
            // Only one bitmap, the centred strip, is ever added to this list, so the conversion
            // loop below runs once.
            ArrayList<Bitmap> rtnListMappingBlock = new ArrayList<>();
            // For example, 48 bytes per block gives a strip 384 dots wide.
            int realityBlockWidth = maxByteWidthPerBlock * 8;                                                                                                                                              //每块实际点宽度，点阵块必须为8的整数倍
            int canvasMaxUnionHeight;                                                                                                                                                                      //转点阵时允许的最大高度
            int realityUnionWidth;                                                                                                                                                                         //最终标签的实际宽度，像素点
            int realityUnionHeight;                                                                                                                                                                        //最终标签的实际高度，像素点
            Canvas unionCanvas;
            Bitmap unionBitmap;

            //根据目标标签旋转角度动态计算标签画布的实际宽高
            if (labelRotationDegree == 1 || labelRotationDegree == 3) {
                // For 90/270 the axes swap after the turn, so the plate width takes the vertical
                // factor and the height the horizontal one: a 200x100 plate with H 1.0 and V 1.5
                // becomes 300x100 before rotation.
                realityUnionWidth = ixvodorPrinterManager.getInstance().MathFloat(plateWidth * labelVerticalScale);
                realityUnionHeight = ixvodorPrinterManager.getInstance().MathFloat(plateHeight * labelHorizontalScale);
                // The padded side is the one that ends up horizontal after the 90/270 rotation
                // below, rounded up to a multiple of 8 so it fills whole bytes, e.g. 160 stays 160
                // and 161 becomes 168.
                realityUnionHeight = realityUnionHeight + (8 - realityUnionHeight % 8) % 8;
                // After the 90/270 rotation below, this unrotated width becomes the bitmap's
                // height, which is the row cap used during conversion.
                canvasMaxUnionHeight = realityUnionWidth;
            } else {
                realityUnionWidth = ixvodorPrinterManager.getInstance().MathFloat(plateWidth * labelHorizontalScale);
                realityUnionHeight = ixvodorPrinterManager.getInstance().MathFloat(plateHeight * labelVerticalScale);
                // Same rounding for 0/180: the width is padded up to a multiple of 8.
                realityUnionWidth = realityUnionWidth + (8 - realityUnionWidth % 8) % 8;
                canvasMaxUnionHeight = realityUnionHeight;
            }

            //抗锯齿
            PaintFlagsDrawFilter dfd = new PaintFlagsDrawFilter(
                    0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            //背景
            if (labelHelper.getBackground() != null) {
                // The background is stretched to the scaled label size with filtering; the
                // caller's original background is recycled at the end of the method.
                unionBitmap = Bitmap.createScaledBitmap(labelHelper.getBackground(), realityUnionWidth, realityUnionHeight, true);
            } else {
                unionBitmap = Bitmap.createBitmap(realityUnionWidth, realityUnionHeight, Bitmap.Config.ARGB_8888);
            }

            //动态根据旋转度，处理画布
            Matrix matrix = new Matrix();
            // createBitmap with a rotating matrix returns a bitmap sized to the rotated bounds, so
            // for 1 and 3 the width and height swap, putting the padded side horizontal.
            matrix.setRotate(90 * labelRotationDegree, unionBitmap.getWidth() / 2, unionBitmap.getHeight() / 2);
            unionBitmap = Bitmap.createBitmap(unionBitmap, 0, 0, unionBitmap.getWidth(), unionBitmap.getHeight(), matrix, true);
            unionCanvas = new Canvas(unionBitmap);
            // A new ARGB_8888 bitmap starts transparent; filling it white makes untouched dots
            // threshold to 0. With a background, drawing TRANSPARENT in the default source-over
            // mode leaves the background as it is.
            if (labelHelper.getBackground() == null) {
                unionCanvas.drawColor(Color.WHITE);
            } else {
                unionCanvas.drawColor(Color.TRANSPARENT);
            }
            unionCanvas.setDrawFilter(dfd);

            //画块
            for (int i = 0; i < labelHelper.getBlockParamList().size(); i++) {
                ixvodorPrinterBlockParamHelper paramHelper = labelHelper.getBlockParamList().get(i);
                Paint paint = paramHelper.getPaint();
                /**块**********************************************************/
                float blockRotation = paramHelper.getRotation() % 360;
                float blockWidth = paramHelper.getWidth();
                float blockHeight = paramHelper.getHeight();
                float blockX = paramHelper.getLeft();
                float blockY = paramHelper.getTop();

                //手动计算文本块宽度
                if (paramHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    String[] textParamList = paramHelper.getBlockTextParamList();
                    // A text block with no line array is skipped entirely and never drawn.
                    if (textParamList == null) continue;
                    for (String s : textParamList) {
                        if (s == null) continue;
                        // The block is widened to its longest measured line so that text wider
                        // than the declared width is not cut off.
                        float textWid = paint.measureText(s);
                        if (textWid > blockWidth) blockWidth = textWid;
                    }
                }
                int blockWidthInt = ixvodorPrinterManager.getInstance().MathFloat(blockWidth);
                int blockHeightInt = ixvodorPrinterManager.getInstance().MathFloat(blockHeight);
                int blockXInt = ixvodorPrinterManager.getInstance().MathFloat(blockX);
                int blockYInt = ixvodorPrinterManager.getInstance().MathFloat(blockY);

                //计算单独的块缩放后的高宽、顶层画布缩放后的高宽
                int calcBlockWidth;
                int calcBlockHeight;
                int calcCanvasX;
                int calcCanvasY;
                // The block origin scales with the same axis swap as the label: a left of 50 with
                // V 1.5 at rotation 1 gives 75.
                if (labelRotationDegree == 1 || labelRotationDegree == 3) {//90/270
                    calcCanvasX = ixvodorPrinterManager.getInstance().MathFloat(blockXInt * labelVerticalScale);
                    calcCanvasY = ixvodorPrinterManager.getInstance().MathFloat(blockYInt * labelHorizontalScale);
                } else {    //0/180
                    calcCanvasX = ixvodorPrinterManager.getInstance().MathFloat(blockXInt * labelHorizontalScale);
                    calcCanvasY = ixvodorPrinterManager.getInstance().MathFloat(blockYInt * labelVerticalScale);
                }

                //综合计算块实际旋转角度
                float calcBlockRotation = (labelRotationDegree * 90 + blockRotation) % 360;
                if ((calcBlockRotation == 90) || (calcBlockRotation == 270)) {
                    calcBlockWidth = ixvodorPrinterManager.getInstance().MathFloat(blockWidthInt * labelVerticalScale);
                    calcBlockHeight = ixvodorPrinterManager.getInstance().MathFloat(blockHeightInt * labelHorizontalScale);
                } else {
                    calcBlockWidth = ixvodorPrinterManager.getInstance().MathFloat(blockWidthInt * labelHorizontalScale);
                    calcBlockHeight = ixvodorPrinterManager.getInstance().MathFloat(blockHeightInt * labelVerticalScale);
                }


                //处理画布
                if (calcBlockWidth <= 0 || calcBlockHeight <= 0) {//过滤宽高不大于0的块
                    continue;
                }
                // The block bitmap starts fully transparent, so only the drawn content covers the
                // label when it is pasted.
                Bitmap mBitmap = Bitmap.createBitmap(calcBlockWidth, calcBlockHeight, Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(mBitmap);
                mCanvas.drawColor(Color.TRANSPARENT);


                //按缩放比缩放块画布
                if (calcBlockRotation == 90 || calcBlockRotation == 270) {//90/270
                    //注意参数顺序哦，纵向用的横向系数
                    mCanvas.scale(labelVerticalScale, labelHorizontalScale);
                } else {
                    mCanvas.scale(labelHorizontalScale, labelVerticalScale);
                }

                // Text gets no filtering; anti-aliasing on its Paint is also switched off below,
                // which keeps glyph edges hard for the one-bit threshold.
                if (paramHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    mCanvas.setDrawFilter(dfd);
                }

                //根据类型绘制不同块所写的内容
                if (paramHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {//文字

                    try {

                        //每行文字打印
                        if (paramHelper.getBlockTextParamList() == null) continue;

                        // These setters change the Paint object returned by getPaint, so the
                        // block's paint keeps anti-aliasing and dither off after this call.
                        paint.setAntiAlias(false);  //抗锯齿
                        paint.setDither(false);  //防抖动

                        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                        // Line count is the block height divided by the font line height, rounded
                        // and clamped to 1..array length: height 60 with a line height of 20 gives
                        // 3, so of 5 strings only the first 3 are drawn.
                        int line = Math.round(blockHeightInt / (fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading));
                        if (line < 1) line = 1;
                        if (line > paramHelper.getBlockTextParamList().length)
                            line = paramHelper.getBlockTextParamList().length;
                        // Each line gets an equal slice of the height, in integer division: 60 / 3
                        // = 20.
                        int textWidthAverage = blockHeightInt / line;//以高度平均值算出每行分配的高度

                        float textWidth = blockWidthInt;
                        float textY;
                        Rect textLineRect;
                        textLineRect = new Rect(0, 0, blockWidthInt, textWidthAverage);//每行文字所占区域
                        // Baseline of the first line, centring the font's top-to-bottom box in the
                        // slice: with a slice of 20, top -15 and bottom 5, this gives 0 + (20 -
                        // 20) / 2 + 15 = 15.
                        textY = textLineRect.top + (textLineRect.bottom - textLineRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
                        // textY + textYSpace equals the slice height, so each later baseline moves
                        // down one slice: 15, 35, 55.
                        float textYSpace = textLineRect.height() - textY;//计算每一行之间的空隙
                        float lineY = textY;

                        //重写每行文字
                        float offsetX = 0;
                        for (int j = 0; j < line; j++) {
                            String text = (paramHelper.getBlockTextParamList())[j];
                            // A null line is skipped without advancing lineY, so the next non-null
                            // line takes its slot.
                            if (text == null) continue;
                            // drawText reads x according to the Paint's own alignment, so the
                            // middle and right anchors place text as named only when the paint's
                            // alignment matches getPaintTextAlign.
                            switch (paramHelper.getPaintTextAlign()) {
                                case LEFT:
                                    offsetX = 0;
                                    break;
                                case CENTER:
                                    offsetX = blockWidthInt / 2;
                                    break;
                                case RIGHT:
                                    offsetX = textWidth;
                                    break;
                            }
                            mCanvas.drawText(text, offsetX, lineY, paint);//draw text
                            lineY = lineY + textY + textYSpace;
                        }

                    } catch (Exception e) {
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }
                }

                // Matching on the enum name's suffix sends both plain lines and rectangle_line
                // blocks into this branch.
                if (paramHelper.getViewType().toString().endsWith("line")) {//重绘线、线框
                    try {
                        float offsetY;
                        Paint linePaint = new Paint();
                        linePaint.setStrokeWidth(paramHelper.getLineWidth());//init line width
                        linePaint.setAntiAlias(true); // 去锯齿
                        linePaint.setStyle(Paint.Style.STROKE);
                        // A stroke is centred on its path, so shifting by half the width keeps the
                        // edge strokes inside the bitmap: width 2 gives an offset of 1.
                        offsetY = paramHelper.getLineWidth() / 2.0F;
                        /**线框、或直线**********************************************************/
                        Path path = new Path();
                        if (paramHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            // Right and bottom edges are pulled in by half the stroke: a 100x40
                            // block with stroke 2 has its right side at 99 and its bottom at 39,
                            // in unscaled units that the canvas scale enlarges.
                            int strokeXEnd = ixvodorPrinterManager.getInstance().MathFloat(blockWidth + 0 - offsetY);
                            int strokeYEnd = ixvodorPrinterManager.getInstance().MathFloat(blockHeight + offsetY - offsetY * 2);
                            path.moveTo(0, offsetY);//move to mid point
                            path.lineTo(strokeXEnd, offsetY);//draw top line
                            path.lineTo(strokeXEnd, strokeYEnd);//draw right line
                            path.lineTo(0 + offsetY, strokeYEnd);//draw bottom line
                            path.lineTo(0 + offsetY, offsetY);//draw left line
                        } else {//画横线
                            path.moveTo(0, offsetY);//move to mid point
                            path.lineTo(0 + calcBlockWidth, offsetY);//draw horizontal line
                        }
                        mCanvas.drawPath(path, linePaint);
                    } catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }

                /**图片**********************************************************/
                if (paramHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    Paint mask = new Paint();   //生成一个画笔
                    mask.setStrokeWidth(1);   //线条粗细为1像素
                    mask.setAntiAlias(true); // 去锯齿
                    mask.setStyle(Paint.Style.FILL);    //定义填满

                    if (paramHelper.getBitmap() != null) {
                        // Drawing uses a mutable ARGB_8888 copy, which is the bitmap recycled in
                        // the finally block, not the block's own bitmap.
                        Bitmap loadBitmap = paramHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        if (loadBitmap != null) {
                            try {
                                Matrix matrixInner = new Matrix();
                                // The image is shrunk by 1/multiple and centred: a 400x200 image
                                // with multiple 2 draws at 200x100, and in a 300x150 block it
                                // starts at x = 50, y = 25.
                                matrixInner.postScale((float) 1 / (float) paramHelper.getImageScaleMultiple(), (float) 1 / (float) paramHelper.getImageScaleMultiple());    //图片缩放
                                //使图片居中
                                float x = (blockWidthInt - loadBitmap.getWidth() / (float) paramHelper.getImageScaleMultiple()) / 2;
                                float y = (blockHeightInt - loadBitmap.getHeight() / (float) paramHelper.getImageScaleMultiple()) / 2;
                                matrixInner.postTranslate(x, y);
                                mCanvas.drawBitmap(loadBitmap, matrixInner, mask);//图片绘写到文字块中
                                matrixInner.postTranslate(-x, -y);//其实不用减回来
                            } catch (Exception e) {
                                System.out.println("重写图像至图片异常，原因：" + e.toString());
                                // After a drawing failure the block is not pasted.
                                continue;
                            } finally {
                                if (!loadBitmap.isRecycled()) loadBitmap.recycle();
                            }
                        } else {
                            continue;
                        }
                    } else {
                        // An image block without a bitmap is skipped.
                        continue;
                    }
                }


                /**处理好当前块后，和整体作一次合并**********************************************************/

                //按块自身角度旋转该块，再与画布叠加
                Matrix mMatrix = new Matrix();
                // Rotates about the centre; createBitmap sizes the result to the rotated bounds,
                // so an angle that is not a multiple of 90 gives a larger bitmap.
                mMatrix.setRotate(blockRotation, mBitmap.getWidth() / 2, mBitmap.getHeight() / 2);
                mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mMatrix, true);
                //计算当前块处于画布中的位置矩形
                Rect canvasRect = new Rect(0, 0, realityUnionWidth, realityUnionHeight);
                Rect blockRect = new Rect(calcCanvasX, calcCanvasY, calcCanvasX + mBitmap.getWidth(), calcCanvasY + mBitmap.getHeight());
                // The overlap with the label; it is empty when the block lies entirely outside,
                // and such a block is discarded.
                Rect newBlockRect = getNewBlockRect(canvasRect, blockRect);
                //重要：根据两个区域矩形位置，检查是否超出，并尽量使矩形块的尺寸范围，不要超出画布
                if (!newBlockRect.isEmpty()) {
                    //创建一个相当于矩形块尺寸的不可旋转的画布（确保其0,0位置一定不存在非预期空白，然后我们根据这个矩形块，确定再绘写旋转旋转后等比例的矩形块，然后在确定其位置进行贴图）
                    //旋转后的矩形块Rect，相对于未旋转前的矩形块Rect位置是不同的，例如旋转一个100*200的带有黑点的矩形，于100*200的画布上，当旋转角度为180度时，画布的黑点会从最左上角（0,0）变到最右下侧（100, 200）；如果角度为为90度时，黑点会从最左上侧（0,0）移动到最右上侧（100,0）的位置；
                    Bitmap newBitmap = Bitmap.createBitmap(mBitmap, newBlockRect.left - calcCanvasX, newBlockRect.top - calcCanvasY, newBlockRect.width(), newBlockRect.height(), null, true);
                    if (mBitmap != null && !mBitmap.isRecycled()) {
                        mBitmap.recycle();
                    }
                    //临时对该新矩形块尺寸的画布，按照原画布旋转的角度再次旋转，使其看起来与画布方向相同
                    Matrix newBitmapMatrix = new Matrix();
                    // Turns the crop by the label's quarter turns so it matches the orientation of
                    // unionBitmap.
                    newBitmapMatrix.setRotate(90 * labelRotationDegree, newBitmap.getWidth() / 2, newBitmap.getHeight() / 2);
                    newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), newBitmapMatrix, true);

                    //根据画布的旋转角度，确定矩形块在画布中的X、Y位置
                    //我们是已画布的位置为基准，根据基准位置确定矩形块由于在画布旋转而在自身题转后新的位置

                    //0度
                    int X = calcCanvasX < 0 ? 0 : calcCanvasX;
                    int Y = calcCanvasY < 0 ? 0 : calcCanvasY;
                    //90度
                    int XRight = Y;  //top
                    // Each pair is where that top-left lands after the whole label turns. Case 1
                    // uses XLeft/YLeft: with a 300x100 frame and a 50x20 crop at (10, 30), turning
                    // 90 clockwise gives x = 100 - 30 - 20 = 50 and y = 10.
                    int YRight = canvasRect.width() - X - newBlockRect.width(); //top out canvas width
                    //180度
                    int XFace = canvasRect.width() - X - newBlockRect.width(); //top out canvas width
                    int YFace = canvasRect.height() - Y - newBlockRect.height(); //right out canvas height
                    //270度
                    int XLeft = canvasRect.height() - Y - newBlockRect.height(); //right out canvas height
                    int YLeft = X;  //left

                    Point newXYPosition = new Point(0, 0);
                    switch (labelRotationDegree) {
                        case 1:
                            newXYPosition.x = XLeft;
                            newXYPosition.y = YLeft;
                            break;
                        case 2:
                            newXYPosition.x = XFace;
                            newXYPosition.y = YFace;
                            break;
                        case 3:
                            // Case 3 uses XRight/YRight: with the same example turned 270, this
                            // gives x = 30 and y = 300 - 10 - 50 = 240.
                            newXYPosition.x = XRight;
                            newXYPosition.y = YRight;
                            break;
                        default:
                            newXYPosition.x = X;
                            newXYPosition.y = Y;
                            break;
                    }

                    //下方再次处理可能存在越界的情况
                    if (newXYPosition.x < 0) newXYPosition.x = 0;
                    if (newXYPosition.y < 0) newXYPosition.y = 0;

                    //贴写矩形块到最终画布
                    unionCanvas.drawBitmap(newBitmap, newXYPosition.x, newXYPosition.y, null);

                    if (!newBitmap.isRecycled()) newBitmap.recycle();

                } else {

                    if (mBitmap != null && !mBitmap.isRecycled()) {
                        mBitmap.recycle();
                    }

                }

            }

            //将画布居中放入每块实际点宽度的图中
            Bitmap bitmap = Bitmap.createBitmap(realityBlockWidth, unionBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.setDrawFilter(dfd);
            // The margin is split evenly: a 320-wide label in a 384 strip gets 32 on each side.
            int loadX = (bitmap.getWidth() - unionBitmap.getWidth()) / 2;    //1、中央位置的线性差值
            if (loadX >= 0) {
                canvas.drawBitmap(unionBitmap, loadX, 0, null);//将源图泵入最终图
            } else {//因系数会出现倍于大时候，当前与总图画布等宽时，换一种剪切然后填充的办法
                // A label wider than the strip is cropped equally on both sides: a width of 400
                // gives srcX = 8, and columns 8..392 are copied 1:1. With an odd difference the
                // source is one column wider than the strip and is squeezed to fit.
                int srcX = Math.abs(loadX);
                Rect src = new Rect(srcX, 0, unionBitmap.getWidth() - srcX, unionBitmap.getHeight());
                Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(unionBitmap, src, dst, null);
            }
            if (unionBitmap != null && !unionBitmap.isRecycled())
                unionBitmap.recycle();//回收居中前的画布

            // From here unionBitmap and the list share the strip, which is recycled through
            // mapping below; the guard at the end prevents a second recycle.
            unionBitmap = bitmap;
            rtnListMappingBlock.add(unionBitmap);

            //将每一张图转为阵列
            for (int i = 0; i < rtnListMappingBlock.size(); i++) {
                Bitmap mapping = rtnListMappingBlock.get(i);
                ixvodorPrinterManager.getInstance().saveDebugImage(mapping);
                int mappingWidth = mapping.getWidth() > realityBlockWidth ? realityBlockWidth : mapping.getWidth();
                // The strip's height equals the turned label height, which is also
                // canvasMaxUnionHeight, so this cap normally changes nothing.
                int mappingHeight = mapping.getHeight() > canvasMaxUnionHeight ? canvasMaxUnionHeight : mapping.getHeight();
                //计算宽的字节数数组
                int byteCountWidth = mappingWidth / 8 + (mappingWidth % 8 > 0 ? 1 : 0);

                //byte块的字节数，如果块太大，分块处理
                int byteLimitCount = 4096;
                // Rows per chunk: 4096 / 48 = 85 rows (4080 bytes). With 200 rows this gives 3
                // chunks, and the last holds 200 - 170 = 30 rows. A row wider than 4096 bytes
                // gives 0 here, which causes an ArithmeticException that the outer catch turns
                // into null.
                int byteCountHeight4096 = byteLimitCount / byteCountWidth;//每块的行数
                int byteCountHeightBlock = mappingHeight / byteCountHeight4096 + (mappingHeight % byteCountHeight4096 > 0 ? 1 : 0);

                for (int j = 0; j < byteCountHeightBlock; j++) {//j 代表第几个block
                    //算出分块前宽及高尺寸
                    int blockHeight = j == byteCountHeightBlock - 1 ? mappingHeight - (j * byteCountHeight4096) : byteCountHeight4096;
                    int blockY = j * byteCountHeight4096;
                    //截取原图信息并等比计算为字节数组
                    Bitmap temp = Bitmap.createBitmap(mapping, 0, blockY, mappingWidth, blockHeight);

                    byte[] byteArray = new byte[byteCountWidth * blockHeight];

                    int[] ColorArray = new int[mappingWidth * blockHeight];
                    // The stride equals mappingWidth, so pixel (x, y) is at y * mappingWidth + x.
                    temp.getPixels(ColorArray, 0, mappingWidth, 0, 0, mappingWidth, temp.getHeight());

                    StringBuilder str = new StringBuilder();

                    for (int y = 0; y < blockHeight; y++) {
                        for (int x = 0; x < mappingWidth; x++) {
                            if (ColorArray.length > (y * mappingWidth + x)) {
                                int col = ColorArray[y * mappingWidth + x];
                                // The >> 24 sign-extends, but the << 24 below restores the same
                                // top byte; each colour channel is forced to 0 or 255 at a
                                // threshold of 128.
                                int alpha = (col & 0xFF000000) >> 24;
                                int red = (col & 0x00FF0000) >> 16;
                                int green = (col & 0x0000FF00) >> 8;
                                int blue = (col & 0x000000FF) >> 0;
                                red = red >= 128 ? 0xFF : 0x00;
                                green = green >= 128 ? 0xFF : 0x00;
                                blue = blue >= 128 ? 0xFF : 0x00;
                                col = (alpha << 24) | (red << 16) | (green << 8) | blue;//ARGB三色元素，加一个alpha透色属性

                                // A dot stays clear only for exact 0 (fully transparent, with
                                // every channel under 128) or opaque white; every other result,
                                // including transparent pixels with bright channels and any dark
                                // or coloured opaque pixel, prints.
                                if (col == 0 || col == Color.WHITE) {   //此为关键点阵的条件显示为0或1
                                    str.append("0");
                                } else {
                                    str.append("1");
                                }
                            } else {//当出现图片有错误时，没有像素点可以填充
                                break;
                            }

                            // The final partial byte of a row is padded on the right with zeros:
                            // at width 100, the last 4 dots become "xxxx0000".
                            if (x == mappingWidth - 1 && str.length() < 8) {//不足8位的补足8位
                                int neDigitalCount = 8 - str.length();
                                for (int k = 0; k < neDigitalCount; k++) {
                                    str.append("0");
                                }
                            }

                            if (str.length() == 8) {
                                //每满8位写入一个字节
                                int intb = Integer.parseInt(str.toString(), 2);
                                // Byte index in the row from the column that completed it: at x =
                                // 8k + 7 this gives k, and at x = 99 with width 100 it gives ((106
                                // / 8) * 8 + 1) / 8 - 1 = 12, the 13th byte.
                                int item = byteCountWidth * y + (((int) (x + 7) / 8) * 8 + 1) / 8 - 1;
                                byteArray[item] = (byte) (intb & 0xFF);
                                //相邻两个字节交换位置
                                if ((item + 1) % 2 == 0) {
                                    //向前倒一下位
                                    byte intb_b = byteArray[item - 1];
                                    byte intb_a = byteArray[item];
                                    byteArray[item] = intb_b;
                                    byteArray[item - 1] = intb_a;
                                }
                                str = new StringBuilder();

                            }
                        }

                    }

                    // Each chunk records its dot width, its row count and its top row within the
                    // strip; left is always 0 because chunks span the full width.
                    ixvodorPrinterByteArrayHelper helper = new ixvodorPrinterByteArrayHelper();
                    helper.setWidth(mappingWidth);
                    helper.setHeight(blockHeight);
                    helper.setLeft(0);
                    helper.setTop(blockY);

                    //LZO压缩
                    helper.setByteArray(LZOUtil.lzo1xCompress(byteArray));

                    rtnListByteArrayHelper.add(helper);

                    if (temp != null && !temp.isRecycled()) {
                        temp.recycle();//此处是分块前点阵图
                    }
                }

                // This recycles the strip, the same bitmap unionBitmap now refers to.
                if (mapping != null && !mapping.isRecycled()) {
                    mapping.recycle();//此处是汇总好的原始图
                }

            }

            rtnListMappingBlock.clear();

            // The caller's background is recycled and cleared, so a second call with the same
            // labelHelper renders on white.
            if (labelHelper.getBackground() != null && !labelHelper.getBackground().isRecycled()) {
                labelHelper.getBackground().recycle();
                labelHelper.setBackground(null);
            }
            if (unionBitmap != null && !unionBitmap.isRecycled()) {
                unionBitmap.recycle();
            }

            return rtnListByteArrayHelper;

        } catch (Exception e) {
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
            return null;
        }
    }



    /**
     * 返回矩形块与模板区域的交集，任一区域为空时返回空矩形
     *
     * @param canvasRect The template areas
     * @param blockRect  The block areas
     * @return The block areas
     */
    private Rect getNewBlockRect(Rect canvasRect, Rect blockRect) {

        // Starting from an empty rectangle means empty input, no overlap or a failure all return
        // an empty Rect.
        Rect rect = new Rect(0, 0, 0, 0);

        try {
            if (canvasRect.isEmpty() || blockRect.isEmpty()) return rect;

            // setIntersect leaves rect unchanged when there is no overlap, and edges that only
            // touch do not count as overlap. Canvas (0,0,300,100) and block (280,90,330,130) give
            // (280,90,300,100).
            rect.setIntersect(canvasRect, blockRect);

        } catch (Exception e) {
            System.out.println("获取块在模板中的区域异常，原因：" + e.getMessage());
        }
        return rect;
    }

}
