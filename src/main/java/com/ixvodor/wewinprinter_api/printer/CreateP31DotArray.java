/*
 * Renders a label template (an optional background plus text, line, frame and image blocks) onto
 * one bitmap and turns it into LZO-compressed 1-bit dot rows for the P31 print head. The template
 * is scaled, turned by a quarter-turn multiple, and clamped to the head width. Each block is drawn
 * into its own bitmap, turned, clipped to the canvas and placed at its rotated position. The
 * result is cut into bands of about 2048 bytes, and each band becomes one entry in the returned
 * list. The single shared instance keeps no per-call state; only the static verticalScale changes
 * between calls.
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
 * 画板点阵对象数组类，P31打印专用
 */
public class CreateP31DotArray {

    /**
     * Volatile, so a thread that sees a non-null reference also sees a fully built object. This is
     * what makes the lock-free first check in getInstance work.
     */
    private volatile static CreateP31DotArray instance;

    /**
     * Overwritten with vScale on every call to getDotArrayFromPixelsForP31, so it holds whichever
     * value was passed last.
     */
    public static float verticalScale = 1.4187192f;//纵向放大倍数默认值

    /**
     * 单例
     */
    public static CreateP31DotArray getInstance() {
        // 采用双重判断，避免多个线程同时判断时重复实例化instance
        if (null == instance) {
            // The second null check inside the lock stops a thread that waited on the lock from
            // creating another instance.
            synchronized (CreateP31DotArray.class) {
                if (null == instance) {
                    instance = new CreateP31DotArray();
                }
            }
        }
        return instance;
    }


    /**
     * 获取块内容点阵数组
     * @param wpl       模板对象
     * @param tWidth    模板宽
     * @param tHeight   模板高
     * @param tRotation 模板旋转方向（乘以90度）
     * @param hScale    横向放大倍数
     * @param vScale    纵向放大倍数
     * @param maxBytes    打印区域指定宽度maxWidth打印宽度的最大量化数
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForP31(ixvodorPrinterLabelParamHelper wpl, int tWidth, int tHeight, int tRotation, float hScale, float vScale, int maxBytes) {
        // Any exception in the whole pipeline is caught at the end, and the method then returns
        // null instead of a partial list.
        try {
            ArrayList<ixvodorPrinterByteArrayHelper> byteArrayList = new ArrayList<>();//结果
            ArrayList<Bitmap> zBitmapList = new ArrayList<>();
            // 画板内容缩放
            verticalScale = vScale;
            // Head width in dots; maxBytes counts 8-dot bytes, so 48 bytes gives 384 dots.
            int realMaxWidth = maxBytes * 8;
            int realMaxHeight;
            Canvas canvas;
            Bitmap outBitmap;
            int sWidth, sHeight;
            // For quarter-turn rotations the canvas is built unrotated and turned later, so its
            // height becomes the printed width. That is why sHeight, not sWidth, is clamped to the
            // head width here.
            if (tRotation == 1 || tRotation == 3) {
                sWidth = ixvodorPrinterManager.getInstance().MathFloat(tWidth * vScale);
                sHeight = ixvodorPrinterManager.getInstance().MathFloat(tHeight * hScale);
                if (sHeight > realMaxWidth) sHeight = realMaxWidth;
                // This adds 0 to 7 dots. For example, 100 becomes 104, and 96 stays 96. An
                // unaligned head width can still be exceeded, which the tmpBitmap stage crops.
                sHeight += (8 - sHeight % 8) % 8;
                // sWidth becomes the bitmap height after the 90 or 270 degree turn, so it is the
                // printable length.
                realMaxHeight = sWidth;
            } else {
                sWidth = ixvodorPrinterManager.getInstance().MathFloat(tWidth * hScale);
                sHeight = ixvodorPrinterManager.getInstance().MathFloat(tHeight * vScale);
                // With no rotation or a half turn, the canvas width maps straight onto the head,
                // so sWidth is clamped and aligned instead.
                if (sWidth > realMaxWidth) sWidth = realMaxWidth;
                sWidth += (8 - sWidth % 8) % 8;
                realMaxHeight = sHeight;
            }
            //抗锯齿
            PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            // 画板初始化 —— 默认使用sWidth和sHeight初始化画板
            Bitmap baseBitmap;
            // A background is stretched to the canvas size; without one, a transparent ARGB bitmap
            // is created and later painted white.
            if (wpl.getBackground() != null) {
                baseBitmap = Bitmap.createScaledBitmap(wpl.getBackground(), sWidth, sHeight, true);
            } else {
                baseBitmap = Bitmap.createBitmap(sWidth, sHeight, Bitmap.Config.ARGB_8888);
            }

            // 画板旋转
            Matrix matrix = new Matrix();
            // Rotating about the centre with createBitmap gives a bitmap whose width and height
            // swap for 90 and 270 degrees. For example, 400x200 becomes 200x400.
            matrix.setRotate(tRotation * 90, baseBitmap.getWidth() / 2, baseBitmap.getHeight() / 2);
            outBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), matrix, true);
            canvas = new Canvas(outBitmap);
            // Drawing TRANSPARENT with the default blend mode leaves the scaled background
            // untouched, while the white fill gives a plain canvas its non-printing colour.
            if (wpl.getBackground() == null) {
                canvas.drawColor(Color.WHITE);
            } else {
                canvas.drawColor(Color.TRANSPARENT);
            }
            canvas.setDrawFilter(filter);

            // Each block is drawn into its own bitmap in block-local coordinates and is only
            // composited onto the shared canvas at the end of the iteration.
            for (int i = 0; i < wpl.getBlockParamList().size(); i++) {
                Bitmap bitmap;

                // 块bean
                ixvodorPrinterBlockParamHelper bpm = wpl.getBlockParamList().get(i);

                // 获得片属性
                Paint bPaint = bpm.getPaint();

                // 获得块属性
                float viewRotation = bpm.getRotation() % 360;
                float realWidth = bpm.getWidth();
                float realHeight = bpm.getHeight();
                float realLeft = bpm.getLeft();
                float realTop = bpm.getTop();
                //写文本
                if (bpm.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    //动态计算宽度
                    String[] textParams = bpm.getBlockTextParamList();
                    // A text block with no text array is skipped entirely.
                    if (textParams == null) continue;
                    for (String param : textParams) {
                        if (param == null) continue;
                        // The block width grows to its widest measured line, so long text is not
                        // cut off by the stored width.
                        float bounds = bPaint.measureText(param);
                        float pWidth = bounds;
                        if (pWidth > realWidth) {
                            realWidth = pWidth;
                        }
                    }
                }
                // The width, height and position from here on are whole dots, derived from the
                // possibly widened width.
                int rWidth = ixvodorPrinterManager.getInstance().MathFloat(realWidth);
                int rHeight = ixvodorPrinterManager.getInstance().MathFloat(realHeight);
                int rLeft = ixvodorPrinterManager.getInstance().MathFloat(realLeft);
                int rTop = ixvodorPrinterManager.getInstance().MathFloat(realTop);

                //实际坐标旋转
                int pLeft, pTop;
                // Positions are scaled on the same swapped axes as the canvas size above, so they
                // stay in the unrotated canvas frame.
                if (tRotation == 1 || tRotation == 3) {
                    pLeft = ixvodorPrinterManager.getInstance().MathFloat(rLeft * vScale);
                    pTop = ixvodorPrinterManager.getInstance().MathFloat(rTop * hScale);
                } else {
                    pLeft = ixvodorPrinterManager.getInstance().MathFloat(rLeft * hScale);
                    pTop = ixvodorPrinterManager.getInstance().MathFloat(rTop * vScale);
                }
                // 最终绘制大小
                int wWidth, wHeight;
                // Combines the template and block rotations. Only an exact 90 or 270 swaps the
                // scale factors; for example, a template turn of 1 with a block at 0 gives 90.
                float wRotation = (tRotation * 90 + viewRotation) % 360;
                if (wRotation == 90 || wRotation == 270) {
                    wWidth = ixvodorPrinterManager.getInstance().MathFloat(rWidth * vScale);
                    wHeight = ixvodorPrinterManager.getInstance().MathFloat(rHeight * hScale);
                } else {
                    wWidth = ixvodorPrinterManager.getInstance().MathFloat(rWidth * hScale);
                    wHeight = ixvodorPrinterManager.getInstance().MathFloat(rHeight * vScale);
                }

                // 绘制控件内容
                if (wWidth <= 0 || wHeight <= 0) continue;
                // The block bitmap is sized in scaled dots, and the canvas scale below lets
                // drawing code use unscaled block coordinates.
                bitmap = Bitmap.createBitmap(wWidth, wHeight, Bitmap.Config.ARGB_8888);
                Canvas bCanvas = new Canvas(bitmap);

                // 画板
                bCanvas.drawColor(Color.TRANSPARENT);
                // The scale axes follow the same 90/270 swap used for wWidth and wHeight, so the
                // content fills the bitmap.
                if (wRotation == 90 || wRotation == 270) {
                    bCanvas.scale(vScale, hScale);
                } else {
                    bCanvas.scale(hScale, vScale);
                }
                // Text is kept free of the smoothing filter, like the anti-alias and dither flags
                // turned off below, so glyph edges stay hard dots.
                if (bpm.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    bCanvas.setDrawFilter(filter);
                }

                // 重新写文本
                if (bpm.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        // The continue inside this try skips the rest of the block, including
                        // rotation and placement.
                        if (bpm.getBlockTextParamList() == null) continue;
                        //实例化空间
                        float p = 0;
                        //设置写入模式
                        bPaint.setAntiAlias(false);
                        // Changes the block's own Paint object, so these flags stay set on that
                        // Paint after the call.
                        bPaint.setDither(false);
                        //预读字体
                        Paint.FontMetrics fontMetrics = bPaint.getFontMetrics();
                        //动态获取line
                        int line = Math.round(rHeight / (fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading));
                        // The row count is the block height divided by one font line, clamped to
                        // at least 1 and at most the number of strings. For example, a height of
                        // 60 with a 20-dot line and 2 strings gives 3, clamped to 2, so each slot
                        // is 30 dots tall.
                        if (line < 1) {
                            line = 1;
                        }
                        if (line > bpm.getBlockTextParamList().length) {
                            line = bpm.getBlockTextParamList().length;
                        }
                        //计算高度
                        int textHeight = rHeight / line;
                        //画布
                        Rect rect = new Rect(0, 0, rWidth, textHeight);
                        // Places the first baseline so that the font's top-to-bottom box is
                        // vertically centred in the first slot of height textHeight.
                        float baseline = rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
                        // This simplifies to rect.height(), so every following line moves down by
                        // exactly textHeight.
                        float position = baseline + (rect.height() - (baseline));
                        for (int c = 0; c < line; c++) {
                            try {
                                String text = bpm.getBlockTextParamList()[c];
                                if (text == null) {
                                    continue;
                                }
                                // Sets the x anchor: 0, half the width or the full width; the
                                // matching Paint alignment determines how text sits on that point.
                                switch (bpm.getPaintTextAlign()) {
                                    case LEFT:
                                        p = 0;
                                        break;
                                    case CENTER:
                                        p = rWidth / 2;
                                        break;
                                    case RIGHT:
                                        p = rWidth;
                                        break;
                                }
                                // Reaching this point means the string is non-null; a null entry
                                // skips drawing but still advances the baseline slot.
                                bCanvas.drawText(text, p, baseline, bPaint);
                            } catch (Exception e) {
                                System.out.println("重写文本至图片异常，原因：" + e.toString());
                                // An exception while drawing one line stops the remaining lines of
                                // that block, but the block is still placed.
                                break;
                            }
                            // Advances the baseline by one row height for the next string.
                            baseline += position;
                        }
                    } catch (Exception e) {
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }
                }

                // 重绘线、线框
                if (bpm.getViewType().toString().endsWith("line")) {
                    // Applies to every view type whose name ends in "line"; rectangle_line gets a
                    // frame and the others get a single horizontal stroke.
                    try {
                        //画笔
                        Paint paint = new Paint();
                        //设置画笔宽度
                        paint.setStrokeWidth(bpm.getLineWidth());
                        //开启图像抗锯齿
                        paint.setAntiAlias(true);
                        //指定画笔风格
                        paint.setStyle(Paint.Style.STROKE);
                        //动态宽度
                        float dynamicWidth = bpm.getLineWidth() / 2f;
                        // Coordinates are inset by half the stroke width so the stroke stays
                        // inside the block. For a 100x50 frame with stroke 2, the corners are
                        // (0,1), (99,1), (99,49) and (1,49).
                        Path path = new Path();
                        if (bpm.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            int rectWidth = ixvodorPrinterManager.getInstance().MathFloat(0 + realWidth - dynamicWidth);
                            int rectHeight = ixvodorPrinterManager.getInstance().MathFloat(realHeight + dynamicWidth - dynamicWidth * 2);
                            path.moveTo(0 + 0, 0 + dynamicWidth);
                            path.lineTo(0 + rectWidth, 0 + dynamicWidth);
                            path.lineTo(0 + rectWidth, 0 + rectHeight);
                            path.lineTo(dynamicWidth + 0, 0 + rectHeight);
                            path.lineTo(dynamicWidth + 0, 0 + dynamicWidth);
                        } else {
                            // A plain line runs at half-stroke depth across wWidth; any part past
                            // the bitmap edge is clipped by the canvas.
                            path.moveTo(0, 0 + dynamicWidth);
                            path.lineTo(0 + wWidth, 0 + dynamicWidth);
                        }
                        bCanvas.drawPath(path, paint);
                    } catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }

                // Image blocks with no bitmap, a failed copy or a drawing error are skipped with
                // continue, so nothing is placed for them.
                if (bpm.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    //画笔
                    Paint paint = new Paint();
                    //设置画笔宽度
                    paint.setStrokeWidth(1f);
                    //开启图像抗锯齿
                    paint.setAntiAlias(true);
                    //指定画笔风格
                    paint.setStyle(Paint.Style.FILL);
                    //绘制，无图像或绘制失败时跳过该块
                    if (bpm.getBitmap() != null) {
                        // Draws from a mutable ARGB copy, and only that copy is recycled in the
                        // finally block, so the caller's bitmap stays usable.
                        Bitmap ib = bpm.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        if (ib != null) {
                            boolean r = false;
                            try {
                                Matrix matrix1 = new Matrix();
                                matrix1.postScale(1f / bpm.getImageScaleMultiple(), 1f / bpm.getImageScaleMultiple());
                                // Centres the image after dividing its size by imageScaleMultiple.
                                // A 200x100 image with multiple 2 is drawn at 100x50, so in a
                                // 120x60 block it starts at (10,5).
                                float textLeft = (rWidth - ib.getWidth() / bpm.getImageScaleMultiple()) / 2f;
                                float textTop = (rHeight - ib.getHeight() / bpm.getImageScaleMultiple()) / 2f;
                                matrix1.postTranslate(textLeft, textTop);
                                bCanvas.drawBitmap(ib, matrix1, paint);
                                matrix1.postTranslate(-textLeft, -textTop);
                            } catch (Exception e) {
                                System.out.println("重写图像至图片异常，原因：" + e.toString());
                                r = true;
                            } finally {
                                if (!ib.isRecycled()) {
                                    ib.recycle();
                                }
                            }
                            // r is set only when drawing threw an exception, in which case the
                            // block is dropped.
                            if (r) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }

                //旋转绘制内容
                Matrix matrix1 = new Matrix();
                // Turns the block by its own rotation about its centre; createBitmap enlarges the
                // result to the rotated bounding box.
                matrix1.setRotate(viewRotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix1, true);

                //截取超出区域的内容
                Rect rs = new Rect(0, 0, sWidth, sHeight);
                // The block's rectangle in the unrotated canvas frame, from its scaled position
                // and rotated size.
                Rect r = new Rect(pLeft, pTop, pLeft + bitmap.getWidth(), pTop + bitmap.getHeight());
                // The overlap with the canvas; a block wholly outside the canvas gives an empty
                // rectangle and is skipped after recycling.
                Rect nr = getNewBlockRect(rs, r);
                if (nr.isEmpty()) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    continue;
                }
                //按nr截取内容
                Bitmap bitmap1 = Bitmap.createBitmap(bitmap, nr.left - pLeft, nr.top - pTop, nr.width(), nr.height(), null, true);
                // After cropping, the uncropped bitmap is released; the crop offsets above start
                // past any part of the block lying left of or above the canvas.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                //旋转
                Matrix matrix2 = new Matrix();
                // The cropped piece is turned by the template rotation so it matches the already
                // rotated outBitmap.
                matrix2.setRotate(tRotation * 90, bitmap1.getWidth() / 2, bitmap1.getHeight() / 2);
                bitmap1 = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix2, true);

                //标准状态坐标Point(0,0),顺时针计算
                int p1Top0 = 0, p1Left0 = 0, p2Top = 0, p2Left = 0, p3Top = 0, p3Left = 0, p4Top = 0, p4Left = 0;
                //默认
                p1Left0 = pLeft < 0 ? 0 : pLeft;
                // Clamping to zero makes these equal to nr.left and nr.top, because nr lies inside
                // the canvas.
                p1Top0 = pTop < 0 ? 0 : pTop;
                //右
                p2Left = pTop < 0 ? 0 : pTop;
                // p2 to p4 are the top-left corner after 270, 180 and 90 degree clockwise turns.
                // For a 400x200 canvas, a 100x40 piece at (50,20) turned 90 degrees lands at left
                // 200-20-40=140 and top 50.
                p2Top = sWidth - (pLeft < 0 ? 0 : pLeft) - nr.width();
                //下
                p3Left = sWidth - (pLeft < 0 ? 0 : pLeft) - nr.width();
                p3Top = sHeight - (pTop < 0 ? 0 : pTop) - nr.height();
                //左
                p4Left = sHeight - (pTop < 0 ? 0 : pTop) - nr.height();
                p4Top = pLeft < 0 ? 0 : pLeft;
                //计算出默认横纵坐标(0，0)
                int defLeft = 0, defTop = 0;
                // Rotation 1 (90 degrees) uses p4 and rotation 3 uses p2, because a clockwise
                // quarter turn moves the left edge to the top.
                switch (tRotation) {
                    case 0:
                        defLeft = p1Left0;
                        defTop = p1Top0;
                        break;
                    case 1:
                        defLeft = p4Left;
                        defTop = p4Top;
                        break;
                    case 2:
                        defLeft = p3Left;
                        defTop = p3Top;
                        break;
                    case 3:
                        defLeft = p2Left;
                        defTop = p2Top;
                        break;
                    default:
                        defLeft = p1Left0;
                        defTop = p1Top0;
                        break;
                }
                //确定默认坐标区域
                if (defLeft < 0) defLeft = 0;
                // Keeps the drawing origin non-negative for a piece larger than the space left by
                // its offset.
                if (defTop < 0) defTop = 0;
                //作为默认坐标
                canvas.drawBitmap(bitmap1, defLeft, defTop, null);
                // Each piece is drawn onto the shared canvas, then freed straight away to keep
                // peak memory to one block.
                if (bitmap1 != null && !bitmap1.isRecycled()) {
                    bitmap1.recycle();
                }
            }

            //画板计算图片\内容最大宽高
            Bitmap tmpBitmap = Bitmap.createBitmap(realMaxWidth, outBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // A head-wide bitmap with outBitmap's height: wider content is cut at realMaxWidth,
            // and narrower content is padded with transparent pixels, which print as blank.
            Canvas tmpCanvas = new Canvas(tmpBitmap);
            tmpCanvas.drawColor(Color.TRANSPARENT);
            tmpCanvas.setDrawFilter(filter);
            tmpCanvas.drawBitmap(outBitmap, 0, 0, null);

            //内存回收
            if (outBitmap != null && !outBitmap.isRecycled()) {
                outBitmap.recycle();
            }

            //计算图片并比较
            zBitmapList.add(tmpBitmap);

            //循环图片zBitmapList
            for (int c = 0; c < zBitmapList.size(); c++) {
                // The list only ever holds the single tmpBitmap added above, so this loop runs
                // once.
                tmpBitmap = zBitmapList.get(c);
                ixvodorPrinterManager.getInstance().saveDebugImage(tmpBitmap);
                //计算点阵数组maxWidth、maxHeight
                int tmpWidth, tmpHeight;
                // tmpBitmap is exactly realMaxWidth wide, so the width always comes out as
                // realMaxWidth; the height is capped at the length computed before rotation.
                if (tmpBitmap.getWidth() > realMaxWidth) {
                    tmpWidth = realMaxWidth;
                } else {
                    tmpWidth = tmpBitmap.getWidth();
                }
                if (tmpBitmap.getHeight() > realMaxHeight) {
                    tmpHeight = realMaxHeight;
                } else {
                    tmpHeight = tmpBitmap.getHeight();
                }
                //判断是否可以被8整除
                int zByteArrayLength = tmpWidth / 8;
                // Rounds up to whole bytes per row; a 384-dot row gives 48 bytes.
                if (tmpWidth % 8 > 0) {
                    zByteArrayLength++;
                }
                // With 48 bytes per row, each band holds 42 rows. A row wider than 2048 bytes
                // gives 0 rows here, the division below throws, and the method returns null.
                int tmpNumLine = 2048 / zByteArrayLength;//按2K字节计算每段内容行数
                // Number of bands, rounded up: a height of 100 with 42 rows each gives 3 bands of
                // 42, 42 and 16 rows at offsets 0, 42 and 84.
                int sNum = tmpHeight / tmpNumLine;
                if (tmpHeight % tmpNumLine > 0) {
                    sNum++;
                }

                for (int s = 0; s < sNum; s++) {
                    // Only the last band is shorter; every other band has exactly tmpNumLine rows.
                    int curHeight = s == sNum - 1 ? tmpHeight - (s * tmpNumLine) : tmpNumLine;
                    int offset = s * tmpNumLine;
                    Bitmap tmpBitmap1 = Bitmap.createBitmap(tmpBitmap, 0, offset, tmpWidth, curHeight);

                    String imgWidthBinaryString;

                    //点阵数组byte
                    byte[] zByteArray = new byte[zByteArrayLength * curHeight];

                    //图片高
                    int[] pixels = new int[tmpWidth * curHeight];
                    // Copies the band's pixels into a row-major array with stride tmpWidth, so
                    // pixel (j,i) is at i*tmpWidth+j.
                    tmpBitmap1.getPixels(pixels, 0, tmpWidth, 0, 0, tmpWidth, tmpBitmap1.getHeight());

                    // 获取image字节数组
                    imgWidthBinaryString = "";
                    // Bits are collected left to right into a string, and each full group of 8 is
                    // written as one byte.
                    for (int i = 0; i < curHeight; i++) {      //图片高
                        for (int j = 0; j < tmpWidth; j++) {   //图片宽
                            int pixelIndex = i * tmpWidth + j;  //计算当前像素在一维数组里的索引下标
                            if (pixelIndex > pixels.length) {
                                break;
                            }
                            // Pixels are ARGB_8888 ints: alpha in the top byte, then red, green
                            // and blue.
                            int grey = pixels[pixelIndex];    //根据索引下标读取出像素

                            int red;
                            int green;
                            int blue;
                            int alpha;

                            red = ((grey & 0x00FF0000) >> 16);
                            // Get G component
                            green = ((grey & 0x0000FF00) >> 8);
                            // Get B component
                            blue = (grey & 0x000000FF);
                            // The arithmetic shift gives a negative value for alpha of 128 or
                            // more, but shifting back by 24 below restores the original top byte.
                            alpha = (grey & 0xFF000000) >> 24;

                            // Each colour channel is thresholded at 128 to 0 or 255, while alpha
                            // is kept as it is.
                            if (red >= 128) {
                                red = 0xFF;
                            } else {
                                red = 0;
                            }

                            if (blue >= 128) {
                                blue = 0xFF;
                            } else {
                                blue = 0;
                            }
                            if (green >= 128) {
                                green = 0xFF;
                            } else {
                                green = 0;
                            }


                            // Rebuilds the pixel from the thresholded channels so it can be
                            // compared with the two non-printing values.
                            grey = alpha << 24 | red << 16 | green << 8 | blue;
                            // Only a fully transparent dark pixel (0) or an opaque light pixel
                            // (-1, white after thresholding) gives 0. Any other value, such as
                            // opaque black 0xFF000000, prints a dot.
                            if (grey == 0 || grey == -1) {
                                imgWidthBinaryString = imgWidthBinaryString + "0";
                            } else {
                                imgWidthBinaryString = imgWidthBinaryString + "1";
                            }

                            // Pads the last partial byte of a row with blank bits; with 12 dots
                            // per row, the second byte holds 4 pixels and 4 zeros.
                            if (j == tmpWidth - 1) {
                                //行结束时，填充余位
                                if (imgWidthBinaryString.length() < 8) {
                                    int minus = 8 - imgWidthBinaryString.length();
                                    for (int m = 0; m < minus; m++) {
                                        imgWidthBinaryString = imgWidthBinaryString + "0";
                                    }
                                }
                            }
                            // A byte is written only once exactly 8 bits have been collected, and
                            // the string is cleared for the next byte.
                            if (imgWidthBinaryString.length() == 8) {
                                int value = Integer.parseInt(imgWidthBinaryString, 2);//每八位二值转为一个字节
                                // The expression simplifies to (j+1)/8 rounded up, minus 1, plus
                                // the row offset. For example, j=7 gives byte 0, j=15 gives byte
                                // 1, and a padded end at j=11 gives byte 1.
                                int lastIndex = ((j + 7) / 8 * 8 + 1) / 8 - 1 + zByteArrayLength * i;
                                zByteArray[lastIndex] = (byte) (value & 0xFF);
                                // Whenever the absolute index is odd, the byte is swapped with the
                                // one before it, so each pair of bytes is stored in reversed
                                // order.
                                if ((lastIndex + 1) % 2 == 0) {
                                    byte tmp = zByteArray[lastIndex - 1];
                                    zByteArray[lastIndex - 1] = zByteArray[lastIndex];
                                    zByteArray[lastIndex] = tmp;
                                }
                                imgWidthBinaryString = "";
                            }
                        }
                    }

                    // One entry per band: full printable width, band height, and vertical offset
                    // within the label.
                    ixvodorPrinterByteArrayHelper aw = new ixvodorPrinterByteArrayHelper();
                    aw.setWidth(tmpWidth);
                    aw.setHeight(curHeight);
                    aw.setLeft(0);
                    aw.setTop(offset);

                    //数据压缩
                    byte[] s_compLzopDataOut = LZOUtil.lzo1xCompress(zByteArray);
                    // The band's packed bits are stored after LZO1X compression.
                    aw.setByteArray(s_compLzopDataOut);

                    byteArrayList.add(aw);

                    if (tmpBitmap1 != null && !tmpBitmap1.isRecycled()) {
                        tmpBitmap1.recycle();
                    }
                }

                //内存回收
                if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                    tmpBitmap.recycle();
                }
            }

            //清空对象
            zBitmapList.clear();
            //内存回收
            if (wpl.getBackground() != null && !wpl.getBackground().isRecycled()) {
                // The background belongs to the template and is recycled and removed from it here,
                // so the template's background cannot be drawn again.
                wpl.getBackground().recycle();
                wpl.setBackground(null);
            }
            // The same bitmap was already recycled inside the loop, so the isRecycled guard makes
            // this a no-op.
            if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                tmpBitmap.recycle();
            }

            // The list holds the bands from top to bottom, in the order they were produced.
            return byteArrayList;

        } catch (Exception e) {
            // After this log message, null is returned; callers cannot tell which stage failed.
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
        }
        return null;
    }


    /**
     * 根据模板大小和块属性大小计算块区域(不能超过模板范围)
     */
    private Rect getNewBlockRect(Rect rect, Rect rect1) {
        // Starts empty so that empty input, no overlap or an exception all yield an empty
        // rectangle that the caller skips.
        Rect rect2 = new Rect(0, 0, 0, 0);
        try {
            // An empty canvas or empty block rectangle returns the zero rectangle without
            // intersecting.
            if (rect.isEmpty() || rect1.isEmpty()) {
                return rect2;
            }
            // Rect.setIntersect leaves rect2 unchanged when the rectangles do not overlap, so a
            // block outside the canvas gives the empty zero rectangle.
            rect2.setIntersect(rect, rect1);
        } catch (Exception e) {
            System.out.println("获取块在模板中的区域异常，原因：" + e.getMessage());
        }
        return rect2;
    }

}
