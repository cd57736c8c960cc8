/*
 * Turns a label description into compressed 1-bit print data. The background and every text,
 * line-style or image block are drawn into one bitmap, scaled across by ImageScale and along the
 * feed by verticalScale, and turned by ImageRotation quarter turns; that bitmap is then centred in
 * a canvas as wide as the print head. getDotArrayFromPixelsForP20 thresholds the canvas row by row
 * into packed bytes and swaps adjacent byte pairs. It cuts the rows into chunks of at most 4096
 * raw bytes and LZO1X-compresses each chunk. getNewBlockRect clips each placed block to the label.
 * getInstance lazily builds one shared instance, but verticalScale is static and every conversion
 * call overwrites it, so concurrent calls share it.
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

public class CreateP20DotArray {

    /**
     * Static, so it is shared by all instances and threads; getDotArrayFromPixelsForP20 replaces
     * it with its verticalRatio argument before any scaling, and every later scale step in that
     * call reads this field rather than the argument.
     */
    public static float verticalScale = 0.87684727f;
    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object, which double-checked locking needs.
     */
    private volatile static CreateP20DotArray instance;

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static CreateP20DotArray getInstance() {
        if (instance == null) {
            synchronized (CreateP20DotArray.class) {
                if (instance == null) {
                    instance = new CreateP20DotArray();
                }
            }
        }

        return instance;
    }

    /**
     * Public, so callers may also create their own instances; those still share the static
     * verticalScale.
     */
    public CreateP20DotArray() {

    }

    /**
     * Returns one entry per chunk of rows, each holding LZO1X-compressed dot data, or null if any
     * exception escapes the drawing or packing. It consumes the label: a non-null background
     * bitmap is recycled and cleared on labelParamHelper at the end, so a second call with the
     * same helper draws without a background. ImageRotation counts quarter turns, with 1 to 3
     * handled explicitly and any other value placed like 0.
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForP20(ixvodorPrinterLabelParamHelper labelParamHelper, int labelWidthMm, int labelHeightMm, int ImageRotation, float ImageScale, float verticalRatio, int printWidthByte) {
        CreateP20DotArray.verticalScale = verticalRatio;
        ArrayList<ixvodorPrinterByteArrayHelper> result = new ArrayList<>();
        ArrayList<Bitmap> contents = new ArrayList<>();
        try {
            // Output width in dots, eight per byte; for example, 48 bytes give 384 dots.
            int labelWidth = printWidthByte * 8;
            int targetWidth;
            int targetHeight;
            //旋转后图像的高度
            int contentHeight;
            // For quarter turns 1 and 3 the label's width ends up running along the feed, so width
            // takes verticalScale and height takes ImageScale. Height is padded up to a multiple
            // of 8, e.g. 203 becomes 203 + (8 - 3) % 8 = 208 while 200 stays 200. contentHeight is
            // the width, because after rotation that side becomes the bitmap's height.
            if (ImageRotation==1||ImageRotation==3) {
                targetWidth = ixvodorPrinterManager.getInstance().MathFloat(labelWidthMm * verticalScale);
                targetHeight = ixvodorPrinterManager.getInstance().MathFloat(labelHeightMm * ImageScale);
                targetHeight= targetHeight + (8 - targetHeight % 8) % 8;
                contentHeight = targetWidth;
            } else {
                // Unrotated or half-turned: width takes ImageScale and is padded to a multiple of
                // 8, since it becomes the horizontal side that is packed into bytes; height takes
                // verticalScale.
                targetWidth = ixvodorPrinterManager.getInstance().MathFloat(labelWidthMm * ImageScale);
                targetHeight = ixvodorPrinterManager.getInstance().MathFloat(labelHeightMm * verticalScale);
                targetWidth= targetWidth + (8 - targetWidth % 8) % 8;
                contentHeight = targetHeight;
            }

            // Clears no flags and sets anti-aliasing and bitmap filtering, so any canvas given
            // this filter draws smoothed.
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Bitmap allLabelBackground;

            if (labelParamHelper.getBackground() != null) {
                // The background is stretched to the target size; without one, a blank ARGB bitmap
                // of the same size is used.
                allLabelBackground = Bitmap.createScaledBitmap(labelParamHelper.getBackground(), targetWidth, targetHeight, true);
            } else {
                allLabelBackground = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            }

            Matrix allLabelMatrix = new Matrix();
            // Rotating about the centre by 90 degrees per quarter turn; createBitmap with this
            // matrix returns a bitmap of the rotated bounds, so for turns 1 and 3 width and height
            // swap.
            allLabelMatrix.setRotate(90 * ImageRotation, allLabelBackground.getWidth() / 2, allLabelBackground.getHeight() / 2);

            Bitmap resizedBitmap = Bitmap.createBitmap(allLabelBackground, 0, 0, allLabelBackground.getWidth(), allLabelBackground.getHeight(), allLabelMatrix, true);

            Canvas canvas_All = new Canvas(resizedBitmap);
            // 当背景不存在时
            if (labelParamHelper.getBackground() == null) {
                canvas_All.drawColor(Color.WHITE);
            } else {
                canvas_All.drawColor(Color.TRANSPARENT);
            }
            canvas_All.setDrawFilter(pfd);

            // Each block is drawn into its own bitmap at scaled size and turned by its own
            // rotation. It is then clipped to the unrotated label, turned by the label rotation,
            // and pasted at the matching spot on canvas_All.
            for (int ViewIndex = 0; ViewIndex < labelParamHelper.getBlockParamList().size(); ViewIndex++) {
                ixvodorPrinterBlockParamHelper tempBlockHelper = labelParamHelper.getBlockParamList().get(ViewIndex);
                Paint pt = tempBlockHelper.getPaint();
                // Rotation is reduced to under one full turn, e.g. 450 becomes 90.
                float sourceRotation = tempBlockHelper.getRotation() % 360;
                float blockWidthF = tempBlockHelper.getWidth();
                float blockHeightF = tempBlockHelper.getHeight();
                float blockLeftF = tempBlockHelper.getLeft();
                float blockTopF = tempBlockHelper.getTop();
                //绘制 文本
                if (tempBlockHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    // A text block with no lines is skipped entirely.
                    if (tempBlockHelper.getBlockTextParamList() == null) continue;
                    // The block is widened to its widest measured line so no line is cut off, e.g.
                    // width 100 with a line measuring 130 gives 130.
                    for (String textCon : tempBlockHelper.getBlockTextParamList()) {
                        if (textCon == null) continue;
                        float textLen = pt.measureText(textCon);
                        blockWidthF = textLen > blockWidthF ? textLen : blockWidthF;
                    }
                }
                // MathFloat turns the float geometry into whole pixels before scaling.
                int blockW = ixvodorPrinterManager.getInstance().MathFloat(blockWidthF);
                int blockH = ixvodorPrinterManager.getInstance().MathFloat(blockHeightF);
                int blockLeft = ixvodorPrinterManager.getInstance().MathFloat(blockLeftF);
                int blockTop = ixvodorPrinterManager.getInstance().MathFloat(blockTopF);
                int blockLeft2;
                int blockTop2;
                // Block positions are scaled with the same axis pairing as the label size above,
                // so they stay in the unrotated label's scaled coordinates.
                if (ImageRotation==1||ImageRotation==3) {
                    blockLeft2 = ixvodorPrinterManager.getInstance().MathFloat(blockLeft * verticalScale);
                    blockTop2 = ixvodorPrinterManager.getInstance().MathFloat(blockTop * ImageScale);
                } else {
                    blockLeft2 = ixvodorPrinterManager.getInstance().MathFloat(blockLeft * ImageScale);
                    blockTop2 = ixvodorPrinterManager.getInstance().MathFloat(blockTop * verticalScale);
                }
                //测量模块最终旋转角度
                float totalRotation = (ImageRotation * 90 + sourceRotation) % 360;
                int blockScaledW;
                int blockScaledH;
                //如果块是纵向的，则宽度高度也要进行風向的缩放
                if (totalRotation == 90 || totalRotation == 270) {
                    blockScaledW = ixvodorPrinterManager.getInstance().MathFloat(blockW * verticalScale);
                    blockScaledH = ixvodorPrinterManager.getInstance().MathFloat(blockH * ImageScale);
                } else {
                    blockScaledW = ixvodorPrinterManager.getInstance().MathFloat(blockW * ImageScale);
                    blockScaledH = ixvodorPrinterManager.getInstance().MathFloat(blockH * verticalScale);
                }
                // 临时 获取该模块的画布
                Bitmap block;
                // Blocks that scale to zero or negative width or height are not drawn, since a
                // bitmap cannot have such a size.
                if (blockScaledW > 0 && blockScaledH > 0) {
                    //创建块的Bitmap位图
                    block = Bitmap.createBitmap(blockScaledW, blockScaledH, Bitmap.Config.ARGB_8888);
                    Canvas blockCanvas = new Canvas(block);
                    //填充位透明色
                    blockCanvas.drawColor(Color.TRANSPARENT);
                    //如果块是纵向的，则参数也要进行風向的缩放
                    if (totalRotation == 90 || totalRotation == 270) {
                        // Scaling the canvas lets the block's content be drawn in unscaled block
                        // units while filling the scaled bitmap.
                        blockCanvas.scale(verticalScale, ImageScale);
                    } else {
                        blockCanvas.scale(ImageScale, verticalScale);
                    }
                    //对非文本的块进行位图缩放处理
                    if (tempBlockHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                        blockCanvas.setDrawFilter(pfd);
                    }
                    if (tempBlockHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                        try {

                            // This continue skips to the next block, since the try sits directly
                            // in the block loop.
                            if (tempBlockHelper.getBlockTextParamList() == null) continue;
                            pt.setAntiAlias(false);//关闭抗锯齿
                            pt.setDither(false);//防抖动
                            // 水平文本
                            Paint.FontMetrics fontMetrics = pt.getFontMetrics();
                            // ascent is negative, so this is the full line height, e.g. ascent
                            // -20, descent 5, leading 0 give 25.
                            float fontHeight = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
                            // Lines that fit the block height, kept between 1 and the number of
                            // supplied lines; e.g. blockH 60 with line height 25 rounds 2.4 to 2.
                            int lineCount = Math.round(blockH / fontHeight);

                            lineCount = lineCount < 1 ? 1 : lineCount;
                            lineCount = lineCount > tempBlockHelper.getBlockTextParamList().length ? tempBlockHelper.getBlockTextParamList().length : lineCount;

                            // Each line gets an equal integer share of the block height, e.g. 60 /
                            // 2 = 30.
                            int viewH = blockH / lineCount;
                            Rect headerRect = new Rect(0, 0, blockW, viewH);
                            // Baseline that centres the font's top-to-bottom box in the first row:
                            // with row height 30, top -22 and bottom 6, (30 - 6 - 22) / 2 = 1, and
                            // 1 + 22 gives baseline 23.
                            float baseLine = headerRect.top + (headerRect.bottom - headerRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
                            float tenp = baseLine;
                            // This works out to the row height, so later baselines step by one
                            // row, e.g. 23, 53, 83.
                            float sp = baseLine + (headerRect.height() - baseLine);
                            // x anchor for drawText: 0 for left alignment, which has no case, half
                            // the block width for centre, and the full width for right; the
                            // paint's own text alignment decides which edge of the text sits on
                            // this anchor.
                            float startWid = 0;
                            for (int i = 0; i < lineCount; i++) {
                                String lineText = tempBlockHelper.getBlockTextParamList()[i];
                                // A null line is skipped without advancing the baseline, so the
                                // next line moves up into its row.
                                if (lineText == null) continue;
                                switch (tempBlockHelper.getPaintTextAlign()) {
                                    case CENTER:
                                        startWid = blockW / 2;
                                        break;
                                    case RIGHT:
                                        startWid = blockW;
                                        break;
                                }
                                blockCanvas.drawText(lineText, startWid, tenp, pt);
                                tenp += sp;
                            }
                        } catch (Exception ex) {
                            System.out.println("重写文本至图片异常，原因：" + ex.toString());
                        }
                    } else if (tempBlockHelper.getViewType().toString().endsWith("line")) {
                        try {
                            Paint mLinePaint = new Paint();
                            //设置绘制宽度
                            mLinePaint.setStrokeWidth(tempBlockHelper.getLineWidth());
                            // 使用抗锯齿功能
                            mLinePaint.setAntiAlias(true);
                            // 绘制空心矩形
                            mLinePaint.setStyle(Paint.Style.STROKE);
                            // Half the stroke width; a stroke is centred on its path, so a path
                            // placed this far in keeps the top edge inside the bitmap, e.g. width
                            // 4 puts the path at 2 and covers 0 to 4.
                            float lineOffset = tempBlockHelper.getLineWidth() / 2.0f;
                            Path path = new Path();

                            if(tempBlockHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line)
                            {
                                // Outline corners in unscaled units: for a 100 by 50 block with
                                // stroke 4, the path runs from x 0 at y 2 to x 98, down to y 48,
                                // back to x 2 and up to y 2. The start at x 0 also covers the
                                // top-left corner.
                                int width=ixvodorPrinterManager.getInstance().MathFloat((0 + blockWidthF) -lineOffset);
                                int height=ixvodorPrinterManager.getInstance().MathFloat((lineOffset + blockHeightF) - (2*lineOffset));

                                path.moveTo(0, lineOffset);
                                path.lineTo(width, lineOffset);
                                path.lineTo(width, height);
                                path.lineTo( lineOffset, height);
                                path.lineTo( lineOffset,lineOffset);

                            }
                            else
                            {
                                // A single horizontal stroke at the half-width offset, running for
                                // blockScaledW along the canvas's scaled units.
                                path.moveTo(0, lineOffset);
                                path.lineTo(0 + blockScaledW, lineOffset);
                            }
                            //画路径
                            blockCanvas.drawPath(path,mLinePaint);
                        } catch (Exception ex1) {
                            System.out.println("重绘线、线框至图片异常，原因：" + ex1.toString());
                        }

                    } else if (tempBlockHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                        Paint mLinePaint = new Paint();
                        //设置绘制宽度
                        mLinePaint.setStrokeWidth(1);
                        // 使用抗锯齿功能
                        mLinePaint.setAntiAlias(true);
                        // 填充样式
                        mLinePaint.setStyle(Paint.Style.FILL);
                        // Set only once the image has been drawn; if there is no bitmap, the copy
                        // is null or drawing throws, the block is skipped before placement.
                        boolean isSave = false;
                        //获取原始的Bitmap
                        if (tempBlockHelper.getBitmap() != null) {
                            //转一个副本
                            Bitmap b = tempBlockHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            if (b != null) {
                                try {
                                    Matrix drawPosition = new Matrix();
                                    // The image is shrunk by its scale multiple and centred in the
                                    // block, e.g. a 300-pixel-wide image with multiple 4 becomes
                                    // 75 wide and starts at (100 - 75) / 2 = 12.5 in a block 100
                                    // wide.
                                    drawPosition.postScale(1.0f / tempBlockHelper.getImageScaleMultiple(), 1.0f / tempBlockHelper.getImageScaleMultiple());
                                    float mapLeft = (blockW - (float) (b.getWidth() / tempBlockHelper.getImageScaleMultiple())) / 2;
                                    float mapTop = (blockH - (float) (b.getHeight() / tempBlockHelper.getImageScaleMultiple())) / 2;
                                    drawPosition.postTranslate(mapLeft, mapTop);
                                    blockCanvas.drawBitmap(b, drawPosition, mLinePaint);
                                    drawPosition.postTranslate(-mapLeft, -mapTop);
                                    isSave = true;
                                } catch (Exception ex2) {
                                    System.out.println("重写图像至图片异常，原因：" + ex2.toString());
                                } finally {
                                    if (!b.isRecycled()) b.recycle();
                                }
                            }
                        }
                        if (!isSave) continue;
                    }
                    // Turning the block about its centre; createBitmap returns the rotated
                    // bounding box, which grows for angles that are not quarter turns.
                    Matrix matrix = new Matrix();
                    matrix.setRotate(sourceRotation, block.getWidth() / 2, block.getHeight() / 2);
                    Bitmap adjustedBlock = Bitmap.createBitmap(block, 0, 0, block.getWidth(), block.getHeight(), matrix, true);
                    // Both rectangles are in the unrotated label's scaled coordinates, so their
                    // intersection is the part of the block that lies on the label.
                    Rect allLabelRect = new Rect(0, 0, targetWidth, targetHeight);
                    Rect adjustedBlockRect = new Rect(blockLeft2, blockTop2, blockLeft2 + adjustedBlock.getWidth(), blockTop2 + adjustedBlock.getHeight());
                    Rect newBlockRect = getNewBlockRect(allLabelRect, adjustedBlockRect);
                    // A block wholly outside the label, e.g. starting to the right of targetWidth,
                    // is released and not pasted.
                    if (newBlockRect.isEmpty()) {
                        if (!adjustedBlock.isRecycled()) adjustedBlock.recycle();
                        continue;
                    } else {
                        //拆解出块在当前图片中的有效部分
                        Bitmap blockIntercept = Bitmap.createBitmap(adjustedBlock, newBlockRect.left - blockLeft2, newBlockRect.top - blockTop2, newBlockRect.width(), newBlockRect.height(), null, true);
                        if (adjustedBlock != null) {
                            if (!adjustedBlock.isRecycled()) adjustedBlock.recycle();
                        }
                        matrix = new Matrix();
                        // The visible part is turned by the label rotation so it matches
                        // canvas_All, which was turned the same way.
                        matrix.setRotate(ImageRotation * 90, blockIntercept.getWidth() / 2, blockIntercept.getHeight() / 2);
                        Bitmap adjustedBlock2 = Bitmap.createBitmap(blockIntercept, 0, 0, blockIntercept.getWidth(), blockIntercept.getHeight(), matrix, true);

                        Point adjustedBlock2Point_0_0 = new Point(blockLeft2 < 0 ? 0 : blockLeft2, blockTop2 < 0 ? 0 : blockTop2);
                        // These give the clipped block's top-left corner after rotating the label
                        // by 90, 180 or 270 degrees. For 90 degrees, x = targetHeight - top -
                        // height and y = left. Negative block positions count as 0, matching the
                        // clip.
                        Point adjustedBlock2Point_90_0 = new Point(targetHeight - (blockTop2 < 0 ? 0 : blockTop2) - newBlockRect.height(), blockLeft2 < 0 ? 0 : blockLeft2);
                        // For a half turn both axes mirror, e.g. targetWidth 400, left 50 and
                        // width 100 give x 250.
                        Point adjustedBlock2Point_180_0 = new Point(targetWidth - (blockLeft2 < 0 ? 0 : blockLeft2) - newBlockRect.width(), targetHeight - (blockTop2 < 0 ? 0 : blockTop2) - newBlockRect.height());
                        // For three quarter turns x takes the top position and y mirrors the left
                        // position across targetWidth.
                        Point adjustedBlock2Point_270_0 = new Point(blockTop2 < 0 ? 0 : blockTop2, targetWidth - (blockLeft2 < 0 ? 0 : blockLeft2) - newBlockRect.width());
                        Point adjustedBlock2Point = new Point(0, 0);
                        // The default covers no rotation and any value other than 1, 2 or 3.
                        switch (ImageRotation) {
                            default:
                                adjustedBlock2Point.x = adjustedBlock2Point_0_0.x;
                                adjustedBlock2Point.y = adjustedBlock2Point_0_0.y;
                                break;
                            case 1:
                                adjustedBlock2Point.x = adjustedBlock2Point_90_0.x;
                                adjustedBlock2Point.y = adjustedBlock2Point_90_0.y;
                                break;
                            case 2:
                                adjustedBlock2Point.x = adjustedBlock2Point_180_0.x;
                                adjustedBlock2Point.y = adjustedBlock2Point_180_0.y;
                                break;
                            case 3:
                                adjustedBlock2Point.x = adjustedBlock2Point_270_0.x;
                                adjustedBlock2Point.y = adjustedBlock2Point_270_0.y;
                                break;
                        }
                        // Negative corners are clamped to 0 so the paste never starts off canvas.
                        adjustedBlock2Point.x = adjustedBlock2Point.x < 0 ? 0 : adjustedBlock2Point.x;
                        adjustedBlock2Point.y = adjustedBlock2Point.y < 0 ? 0 : adjustedBlock2Point.y;
                        canvas_All.drawBitmap(adjustedBlock2, adjustedBlock2Point.x, adjustedBlock2Point.y, null);
                        if (!adjustedBlock2.isRecycled()) adjustedBlock2.recycle();
                    }
                }
            }
            //将画布加入列表
            Bitmap tempBitmap = Bitmap.createBitmap(labelWidth, resizedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(tempBitmap);
            tempCanvas.drawColor(Color.TRANSPARENT);
            tempCanvas.setDrawFilter(pfd);
            // Centring offset, e.g. (384 - 320) / 2 = 32.
            int left = (tempBitmap.getWidth() - resizedBitmap.getWidth()) / 2;
            if (left >= 0) {
                tempCanvas.drawBitmap(resizedBitmap, left, 0, null);
            } else {
                // When the label is wider than the head, its middle is cropped, e.g. a 400-wide
                // label on a 384-dot head uses source columns 8 to 392, which map onto all 384
                // columns.
                int rectLeft = Math.abs(left);
                int rectRight = resizedBitmap.getWidth() - rectLeft;
                Rect src = new Rect(rectLeft, 0, rectRight, tempBitmap.getHeight());
                Rect dst = new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight());
                tempCanvas.drawBitmap(resizedBitmap, src, dst, null);
            }
            if (resizedBitmap != null) {
                if (!resizedBitmap.isRecycled()) resizedBitmap.recycle();
            }
            // Only this one bitmap is added, so the packing loop below runs once.
            contents.add(tempBitmap);
            //拆分保存图片
            for (int i = 0; i < contents.size(); i++) {
                Bitmap bitmap = contents.get(i);
                //保存照片用来测试
                ixvodorPrinterManager.getInstance().saveDebugImage(bitmap);
                //取图片宽度
                int blockWidth = bitmap.getWidth() > labelWidth ? labelWidth : bitmap.getWidth();
                //分割图像高度
                int blockHeight = bitmap.getHeight() > contentHeight ? contentHeight : bitmap.getHeight();
                //计算块点阵的宽度
                int dotArrayDataWidth = blockWidth / 8;
                dotArrayDataWidth = blockWidth % 8 > 0 ? dotArrayDataWidth + 1 : dotArrayDataWidth;
                //每段最大行数
                int myDotArrayLimit = 4096 / dotArrayDataWidth;
                //计算分段数
                int chunkCount = blockHeight / myDotArrayLimit;
                // Chunks rounded up, e.g. 200 rows at 85 per chunk give 2 full chunks plus one
                // more; that last chunk holds 200 - 2 * 85 = 30 rows.
                chunkCount = blockHeight % myDotArrayLimit > 0 ? chunkCount + 1 : chunkCount;
                for (int chunkIndex = 0; chunkIndex < chunkCount; chunkIndex++) {
                    int tempBlockHeight = myDotArrayLimit;
                    if (chunkIndex == chunkCount - 1) {
                        tempBlockHeight = blockHeight - (chunkIndex * myDotArrayLimit);
                    }
                    //获取截图
                    Bitmap tempBarMap = Bitmap.createBitmap(bitmap, 0, chunkIndex * myDotArrayLimit, blockWidth, tempBlockHeight);
                    byte[] blockDotArray = new byte[dotArrayDataWidth * tempBlockHeight];
                    int[] block_pixels = new int[blockWidth * (tempBlockHeight)];
                    tempBarMap.getPixels(block_pixels, 0, blockWidth, 0, 0, blockWidth, tempBarMap.getHeight());
                    int mark = 0;
                    for (int barindex_h = 0; barindex_h < tempBlockHeight; barindex_h++) {
                        StringBuilder sb = new StringBuilder();
                        for (int barindex_w = 0; barindex_w < blockWidth; barindex_w++) {
                            int temindex = barindex_h * blockWidth + barindex_w;
                            if (temindex >= block_pixels.length) break;
                            int pixelColor = block_pixels[temindex];
                            // The signed shift makes alpha negative for values from 0x80 up, but
                            // shifting it back by 24 below restores the same top byte, so the
                            // rebuilt pixel keeps its alpha.
                            int alpha = (pixelColor & 0xFF000000) >> 24;
                            int red = (pixelColor & 0x00FF0000) >> 16;
                            int green = (pixelColor & 0x0000FF00) >> 8;
                            int blue = (pixelColor & 0x000000FF);
                            //位图转点阵
                            if (red < 0x80) {
                                red = 0x00;
                            } else {
                                red = 0xFF;
                            }
                            if (green < 0x80) {
                                green = 0x00;
                            } else {
                                green = 0xFF;
                            }
                            if (blue < 0x80) {
                                blue = 0x00;
                            } else {
                                blue = 0xFF;
                            }
                            pixelColor = (alpha << 24) | (red << 16) | (green << 8) | blue;
                            //全透明或白色记为0，其余记为1
                            if ((pixelColor == 0x00) || (pixelColor == 0xFFFFFFFF)) {
                                sb.append("0");
                            } else {
                                sb.append("1");
                            }
                            //按行补满8个
                            if (barindex_w == blockWidth - 1) {
                                int temcnt = 8;
                                if (sb.length() < 8) {
                                    temcnt = 8 - sb.length();
                                    for (int tsb_i = 0; tsb_i < temcnt; tsb_i++) {
                                        sb.append("0");
                                    }
                                }
                            }
                            //单行8个长度就转成字节保存到数据内
                            if (sb.length() == 8) {
                                // The leftmost pixel of the group becomes the byte's highest bit.
                                int ib = Integer.parseInt(sb.toString(), 2);
                                // Index of the group within the row: column 7 gives (14 / 8) * 8 =
                                // 8 and then 9 / 8 - 1 = 0, column 15 gives 1, and column 99 in a
                                // 100-dot row gives 12, which is the padded last byte. The row's
                                // start in the array is then added.
                                mark = ((barindex_w + 7) / 8) * 8;
                                mark = ((mark + 1) / 8 - 1) + dotArrayDataWidth * barindex_h;
                                byte b = (byte) (ib & 0xFF);
                                blockDotArray[mark] = b;
                                //相邻两字节交换顺序
                                if ((mark + 1) % 2 == 0) {
                                    int thmark = mark - 1;
                                    byte tmpH = blockDotArray[thmark];
                                    blockDotArray[thmark] = blockDotArray[mark];
                                    blockDotArray[mark] = tmpH;
                                }
                                sb = new StringBuilder();
                            }
                        }
                    }
                    // Each chunk records its width in dots, its row count, a left of 0 and its
                    // first row as top, e.g. the third chunk of 85-row chunks starts at 170.
                    ixvodorPrinterByteArrayHelper temp = new ixvodorPrinterByteArrayHelper();
                    temp.setWidth(blockWidth);
                    temp.setHeight(tempBlockHeight);
                    //要打印的左边是0，单列打印
                    temp.setLeft(0);
                    temp.setTop(chunkIndex * myDotArrayLimit);
                    byte[] txt_array111 = LZOUtil.lzo1xCompress(blockDotArray);
                    temp.setByteArray(txt_array111);
                    result.add(temp);
                    if (tempBarMap != null) {
                        if (!tempBarMap.isRecycled()) tempBarMap.recycle();
                    }
                }
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) bitmap.recycle();
                }
            }
            contents.clear();
            // The caller's background bitmap is recycled here and cleared on the helper.
            if (labelParamHelper.getBackground() != null) {
                if (!labelParamHelper.getBackground().isRecycled()) {
                    labelParamHelper.getBackground().recycle();
                    labelParamHelper.setBackground(null);
                }
            }
            if (tempBitmap != null) {
                if (!tempBitmap.isRecycled()) tempBitmap.recycle();
            }

        } catch (Exception ex) {
            System.out.println("生成块点阵内容异常，原因：" + ex.toString());
            return null;
        }
        return result;
    }

    /**
     * Returns the intersection of the two rectangles, or the empty (0, 0, 0, 0) when either is
     * empty or they do not overlap, because setIntersect leaves the result unchanged when there is
     * no overlap. For example, label (0, 0, 400, 200) and block (380, 10, 430, 60) give (380, 10,
     * 400, 60).
     */
    private Rect getNewBlockRect(Rect rect_All, Rect rect_Bar) {
        Rect result = new Rect(0, 0, 0, 0);
        try {
            if (rect_All.isEmpty() || rect_Bar.isEmpty()) return result;
            result.setIntersect(rect_All, rect_Bar);
        } catch (Exception ex) {
            System.out.println("获取块在模板中的区域异常，原因：" + ex.getMessage());
        }
        return result;
    }
}
