/*
 * Turns a label description into compressed one-bit raster chunks for the printer. The label is
 * first painted in printer dots: a page bitmap sized from the label dimensions, density and
 * verticalScale is rotated by the label rotation. Each block (text, line or rectangle outline,
 * image) is drawn into its own scaled bitmap, rotated by its own angle, clipped to the page,
 * turned by the label rotation and placed at the matching corner. The page is then copied into a
 * bitmap one printer line wide, thresholded to black and white, packed eight dots per byte with
 * byte pairs swapped, split into chunks of at most 4096 raw bytes, and each chunk is
 * LZO1X-compressed into an ixvodorPrinterByteArrayHelper with its row offset. The static
 * verticalScale is overwritten by every call, and on success the caller's background bitmap is
 * recycled and cleared.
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
 * One shared instance, obtained through getInstance, serves every caller; it holds no per-instance
 * state, and the only field written during rendering is the static verticalScale.
 */
public class CreateH51DotArray {

    /**
     * Volatile so that a thread seeing a non-null value in the unlocked check of getInstance also
     * sees a fully constructed object.
     */
    private static volatile CreateH51DotArray instance ;

    /**
     * Double-checked locking: the first test skips the lock once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static CreateH51DotArray getInstance() {
        if (instance == null){
            synchronized (CreateH51DotArray.class){
                if (instance == null){
                    instance = new CreateH51DotArray();
                }
            }
        }
        return instance ;
    }

    /**
     * Dots per label unit along the paper-feed direction, as opposed to density across the print
     * line; each call to getDotArrayFromPixelsForH51 replaces it with its argument, so the value
     * seen here is the last one passed in.
     */
    public static float verticalScale = 1.4778326F;//纵向缩放比例

    /**
     * @param param 打印内容
     * @param labelWidth 标签宽度
     * @param labelHeight 标签高度
     * @param labelRotation 标签旋转方向（每档90度）
     * @param density 打印密度
     * @param verticalScale 纵向缩放比例
     * @param maxLineByteCount 打印单行最大字节数
     * @param isNeededPrintWhiteDots 是否需要打印空白点
     * @return 结果
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForH51(ixvodorPrinterLabelParamHelper param, int labelWidth, int labelHeight, int labelRotation, float density, float verticalScale, int maxLineByteCount, boolean isNeededPrintWhiteDots) {

        // Any exception anywhere in rendering or packing is caught below, printed, and turned into
        // a null return instead of a partial list.
        try {

            CreateH51DotArray.verticalScale = verticalScale ;
            ArrayList<ixvodorPrinterByteArrayHelper> byteArrayList = new ArrayList<>();

            ArrayList<Bitmap> printImageList = new ArrayList<>();

            Bitmap printImage ;

            int bitmapWidth = 0 ,bitmapHeight=0;

            //有效打印长度
            int printHeight ;

            // Dots one printer line can hold; e.g. 72 bytes per line give 576 dots, which caps the
            // across-line side of the page.
            int maxWidth = maxLineByteCount * 8 ;

            // Rotations 1 and 3 (90 and 270 degrees) put the label width along the paper feed, so
            // width is scaled by verticalScale and height by density; once the page is rotated
            // below, its height side becomes the printed line.
            if (labelRotation == 1 || labelRotation == 3) {

                bitmapWidth = ixvodorPrinterManager.getInstance().MathFloat(labelWidth * verticalScale);//打印机行方向输出的点的列数（横向点数）
                bitmapHeight = ixvodorPrinterManager.getInstance().MathFloat(labelHeight * density);

                // The across-line side is capped at maxWidth and then rounded up to whole bytes,
                // e.g. 203 dots become 208 while 200 stays 200.
                if (bitmapHeight > maxWidth){
                    bitmapHeight = maxWidth ;
                }
                /*每字节8个点，8不能整除李密纸边长时，需要将边长加长形成整字节*/
                bitmapHeight = bitmapHeight + (8 - (bitmapHeight % 8)) % 8;
                // printHeight keeps the feed-direction dot count and later limits how many rows
                // are packed.
                printHeight = bitmapWidth ;
            } else {

                // Rotation 0, 2 and any other value keep width across the line (density) and
                // height along the feed (verticalScale).
                bitmapWidth = ixvodorPrinterManager.getInstance().MathFloat(labelWidth * density);//打印机行方向输出的点的列数（横向点数）
                bitmapHeight = ixvodorPrinterManager.getInstance().MathFloat(labelHeight * verticalScale);

                if (bitmapWidth > maxWidth){
                    bitmapWidth = maxWidth ;
                }
                /*每字节8个点，8不能整除李密纸边长时，需要将边长加长形成整字节*/
                bitmapWidth = bitmapWidth + (8 - (bitmapWidth % 8)) % 8;
                printHeight = bitmapHeight ;

            }

            // Clears no flags and turns on antialiasing and bitmap filtering for every draw made
            // through a canvas carrying this filter.
            PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            Bitmap paramBitmap ;
            // A background is stretched to exactly the page size so block coordinates line up with
            // it; otherwise a blank ARGB page is made.
            if (param.getBackground()!=null){
                paramBitmap = Bitmap.createScaledBitmap(param.getBackground(),bitmapWidth,bitmapHeight,true);
            } else {
                paramBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            }

            Matrix verticalMatrix = new Matrix();
            float rotation = labelRotation * 90;
            // Rotating about the centre through createBitmap yields a bitmap sized to the rotated
            // bounds, so for rotations 1 and 3 width and height swap, giving a page whose width
            // runs across the print line.
            verticalMatrix.setRotate(rotation, paramBitmap.getWidth() / 2, paramBitmap.getHeight() / 2);
            Bitmap paramResultBitmap = Bitmap.createBitmap(paramBitmap, 0, 0, paramBitmap.getWidth(), paramBitmap.getHeight(), verticalMatrix, true);

            Canvas canvas = new Canvas(paramResultBitmap);
            // drawColor uses source-over blending, so the transparent fill leaves a background
            // untouched while a page without one is filled white.
            if (param.getBackground()==null){
                canvas.drawColor(Color.WHITE);
            } else {
                canvas.drawColor(Color.TRANSPARENT);
            }

            canvas.setDrawFilter(filter);

            // Each block is rendered separately and composited onto the page canvas in list order,
            // so later blocks draw over earlier ones.
            for (int i = 0; i < param.getBlockParamList().size(); i++) {

                ixvodorPrinterBlockParamHelper blockParamHelper = param.getBlockParamList().get(i);

                Paint blockPaint = blockParamHelper.getPaint();

                //块旋转角度
                float rotationBlock = blockParamHelper.getRotation() % 360;

                float blockWidth = blockParamHelper.getWidth();
                float blockHeight = blockParamHelper.getHeight();
                float blockLeft = blockParamHelper.getLeft();
                float blockTop = blockParamHelper.getTop();

                //文本块宽度会根据内容变换而动态变化，需要在此更改
                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    // A text block with no string array is skipped entirely; otherwise its width
                    // grows to the widest non-null line measured with the block's paint, so long
                    // lines fit the block bitmap.
                    String[] strings = blockParamHelper.getBlockTextParamList();
                    if (strings == null) {
                        continue;
                    }
                    for (String string : strings) {
                        if (string == null) {
                            continue;
                        }
                        float textWidth = blockPaint.measureText(string);
                        if (textWidth > blockWidth) {
                            blockWidth = textWidth;
                        }
                    }
                }

                // Block geometry is turned into whole numbers with MathFloat before being scaled
                // into dots.
                int blockWidthInt = ixvodorPrinterManager.getInstance().MathFloat(blockWidth);
                int blockHeightInt = ixvodorPrinterManager.getInstance().MathFloat(blockHeight);
                int blockLeftInt = ixvodorPrinterManager.getInstance().MathFloat(blockLeft);
                int blockTopInt = ixvodorPrinterManager.getInstance().MathFloat(blockTop);

                // Position is scaled on the same axes as the unrotated page: with rotations 1 and
                // 3, left runs along the feed (verticalScale) and top across the line (density).
                if (labelRotation == 1 || labelRotation == 3) {
                    blockLeftInt = ixvodorPrinterManager.getInstance().MathFloat(blockLeftInt * verticalScale);
                    blockTopInt = ixvodorPrinterManager.getInstance().MathFloat(blockTopInt * density);
                } else {
                    blockLeftInt = ixvodorPrinterManager.getInstance().MathFloat(blockLeftInt * density);
                    blockTopInt = ixvodorPrinterManager.getInstance().MathFloat(blockTopInt * verticalScale);
                }

                // The combined angle decides which axis each block side lands on; e.g. label
                // rotation 1 (90) with a block at 0 gives 90, so block width is scaled by
                // verticalScale, while the same block at 90 gives 180 and its width is scaled by
                // density.
                float rotationBlockAfter = (rotation + rotationBlock) % 360;

                int blockResultWidthInt ;
                int blockResultHeightInt ;
                if (rotationBlockAfter == 90 || rotationBlockAfter == 270) {
                    blockResultWidthInt = ixvodorPrinterManager.getInstance().MathFloat(blockWidthInt * verticalScale);
                    blockResultHeightInt = ixvodorPrinterManager.getInstance().MathFloat(blockHeightInt * density);
                } else {
                    blockResultWidthInt = ixvodorPrinterManager.getInstance().MathFloat(blockWidthInt * density);
                    blockResultHeightInt = ixvodorPrinterManager.getInstance().MathFloat(blockHeightInt * verticalScale);
                }

                // Zero or negative dot sizes are skipped, as createBitmap rejects them.
                if (blockResultWidthInt <= 0 || blockResultHeightInt <= 0) {
                    continue;
                }

                Bitmap bitmapBlock = Bitmap.createBitmap(blockResultWidthInt, blockResultHeightInt, Bitmap.Config.ARGB_8888);
                Canvas canvasBlock = new Canvas(bitmapBlock);
                canvasBlock.drawColor(Color.TRANSPARENT);
                // Scaling the block canvas lets text, paths and images be drawn in the block's own
                // units while landing on dots; e.g. unrotated with density 8, a 10-unit wide block
                // spans 80 dots.
                if (rotationBlockAfter == 90 || rotationBlockAfter == 270) {
                    canvasBlock.scale(verticalScale, density);
                } else {
                    canvasBlock.scale(density, verticalScale);
                }

                // Only non-text blocks get the antialiasing filter; text is drawn with
                // antialiasing and dithering turned off just below, so glyph edges come out as
                // solid pixels rather than grey ones before the black-and-white threshold.
                if (blockParamHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    canvasBlock.setDrawFilter(filter);
                }

                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {

                    try {

                        if (blockParamHelper.getBlockTextParamList()==null){
                            continue;
                        }

                        blockPaint.setAntiAlias(false);
                        blockPaint.setDither(false);
                        Paint.FontMetrics fontMetrics = blockPaint.getFontMetrics();
                        // Lines that fit are the block height divided by one line's height,
                        // rounded, then held between 1 and the number of strings; e.g. height 30
                        // with ascent -9.3, descent 2.4 and no leading gives 30 / 11.7 ≈ 2.56, so
                        // 3, cut to 2 if only two strings exist.
                        int lineCount = Math.round(blockHeightInt / (fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading));
                        if (lineCount < 1) {
                            lineCount = 1;
                        }
                        if (lineCount > blockParamHelper.getBlockTextParamList().length) {
                            lineCount = blockParamHelper.getBlockTextParamList().length;
                        }

                        // Each line gets an equal integer-height row; 30 / 2 gives rows 15 high.
                        Rect rowBounds = new Rect(0, 0, blockWidthInt, blockHeightInt / lineCount);
                        //获取文字的基线
                        float baseX = 0;
                        // Places the baseline so the font's top-to-bottom box is centred in the
                        // row: with top -10.5, bottom 2.7 and row 15, (15 - 2.7 - 10.5) / 2 + 10.5
                        // gives 11.4.
                        float baseY = rowBounds.top + (rowBounds.bottom - rowBounds.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

                        // linePad is the space left under the baseline in a row, 15 - 11.4 = 3.6,
                        // so baseY + linePad equals one row height.
                        float linePad = rowBounds.height() - baseY;

                        //当前行的绘制位置
                        float lineY = baseY;

                        for (int j = 0; j < lineCount; j++) {

                            String text = blockParamHelper.getBlockTextParamList()[j];

                            // A null line is skipped before lineY advances, so the next string
                            // takes its row.
                            if (text == null) {
                                continue;
                            }

                            // baseX becomes 0, half the block width or the full width; drawText
                            // reads it according to the Paint's own text alignment.
                            switch (blockParamHelper.getPaintTextAlign()) {
                                case LEFT:
                                    break;
                                case CENTER:
                                    baseX = blockWidthInt / 2;
                                    break;
                                case RIGHT:
                                    baseX = blockWidthInt;
                                    break;
                            }

                            canvasBlock.drawText(text, baseX, lineY, blockPaint);

                            // Moves to the next row's baseline, e.g. 11.4 then 26.4.
                            lineY = lineY + baseY + linePad;
                        }

                    } catch (Exception e) {
                        // A text failure is only printed; the block still goes on to be composited
                        // with whatever was drawn.
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }

                }

                /*先统一画线*/
                if (blockParamHelper.getViewType().toString().endsWith("line")) {
                    // Applies to every view type whose name ends in "line": rectangle_line gets an
                    // outline, any other such type one horizontal stroke along the top.
                    try {

                        Paint paint = new Paint();
                        paint.setStrokeWidth(blockParamHelper.getLineWidth());
                        paint.setAntiAlias(true);
                        paint.setStyle(Paint.Style.STROKE);
                        // Half the stroke width; paths run this far inside the edge so a stroke
                        // centred on them stays inside the bitmap, e.g. width 2 puts the top edge
                        // at y 1, covering 0 to 2.
                        float alf = blockParamHelper.getLineWidth() / 2.0f;
                        Path path = new Path();

                        if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            // Right and bottom edges sit alf inside the block's unscaled width and
                            // height (alf - alf * 2 is -alf); the canvas scale turns them into
                            // dots.
                            int x = ixvodorPrinterManager.getInstance().MathFloat(0 + blockWidth - alf);
                            int y = ixvodorPrinterManager.getInstance().MathFloat(blockHeight + alf - alf * 2);
                            path.moveTo(0, alf);
                            path.lineTo(x, alf);
                            path.lineTo(x, y);
                            path.lineTo(0 + alf, y);
                            path.lineTo(0 + alf, alf);
                        } else {
                            path.moveTo(0, alf);
                            path.lineTo(0 + blockResultWidthInt, alf);

                        }

                        canvasBlock.drawPath(path, paint);

                    } catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }

                /*再统一画图*/
                boolean isImageOK = true;
                // An image block composites only if its bitmap exists and draws without error;
                // every other type leaves isImageOK true.
                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {

                    Paint paint = new Paint();
                    paint.setStrokeWidth(1);
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);

                    //没有可绘制的图像时跳过此块
                    isImageOK = false;
                    if (blockParamHelper.getBitmap() != null) {
                        // Works on a mutable ARGB_8888 copy, which the finally block recycles, so
                        // the block's own bitmap is not recycled here.
                        Bitmap bitmap = blockParamHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true);

                        if (bitmap != null) {
                            try {
                                Matrix m = new Matrix();
                                // Shrinks the image by imageScaleMultiple and centres it in the
                                // block's unscaled size; e.g. block 40 wide, image 160 pixels,
                                // multiple 2 gives 80 wide and sx = (40 - 80) / 2 = -20, so 20
                                // units are cut off on each side.
                                m.postScale(1.0f / blockParamHelper.getImageScaleMultiple(), 1.0f / blockParamHelper.getImageScaleMultiple());
                                //偏移
                                float sx = (blockWidthInt - bitmap.getWidth() / blockParamHelper.getImageScaleMultiple()) / 2.0f;
                                float sy = (blockHeightInt - bitmap.getHeight() / blockParamHelper.getImageScaleMultiple()) / 2.0f;
                                m.postTranslate(sx, sy);
                                canvasBlock.drawBitmap(bitmap, m, paint);
                                m.postTranslate(-sx, -sy);
                                isImageOK = true;
                            } catch (Exception e) {
                                System.out.println("重写图像至图片异常，原因：" + e.toString());
                                isImageOK = false;
                            } finally {
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                        }
                    }
                }

                if (isImageOK) {

                    Matrix m = new Matrix();

                    // Turns the block by its own angle about its centre; the result is sized to
                    // the rotated bounds, so it can differ from the block's size.
                    m.setRotate(rotationBlock, blockResultWidthInt / 2, blockResultHeightInt / 2);

                    Bitmap bitmapRotate = Bitmap.createBitmap(bitmapBlock, 0, 0, bitmapBlock.getWidth(), bitmapBlock.getHeight(), m, true);

                    // The visible part is the overlap with the unrotated page, bitmapWidth by
                    // bitmapHeight, in the same coordinates as blockLeftInt and blockTopInt.
                    Rect oldBlockRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
                    Rect newBlockRect = new Rect(blockLeftInt, blockTopInt, blockLeftInt + bitmapRotate.getWidth(), blockTopInt + bitmapRotate.getHeight());

                    newBlockRect = getNewBlockRect(oldBlockRect, newBlockRect);

                    // A block wholly off the page is dropped after freeing its rotated bitmap.
                    if (newBlockRect.isEmpty()) {
                        if (!bitmapRotate.isRecycled()) {
                            bitmapRotate.recycle();
                        }
                        continue;
                    }
                    // Crops off what lies outside the page; e.g. blockLeftInt -12 with overlap
                    // left 0 starts the crop 12 pixels in.
                    Bitmap bitmapScale = Bitmap.createBitmap(bitmapRotate, newBlockRect.left - blockLeftInt, newBlockRect.top - blockTopInt, newBlockRect.width(), newBlockRect.height(), null, true);
                    if (bitmapRotate != null && !bitmapRotate.isRecycled()) {
                        bitmapRotate.recycle();
                    }

                    Matrix mRotate = new Matrix();
                    // The cropped block is turned by the label rotation so it matches the already
                    // rotated page.
                    mRotate.setRotate(rotation, bitmapScale.getWidth() / 2, bitmapScale.getHeight() / 2);
                    Bitmap bitmapRotateSource = Bitmap.createBitmap(bitmapScale, 0, 0, bitmapScale.getWidth(), bitmapScale.getHeight(), mRotate, true);

                    // Four candidate top-left corners, one per label rotation, map the block's
                    // place on the unrotated page into the rotated page; negative offsets count as
                    // 0 because the crop already removed the off-page part.
                    int[] pxList;//block对应父类矩形，四个角的左边点（象限普遍规则，此处以屏幕象限为基础规则）
                    pxList = new int[2];//rotation=0时block左上角的点
                    pxList[0] = blockLeftInt;
                    pxList[1] = blockTopInt;
                    if (blockLeftInt < 0) pxList[0] = 0;
                    if (blockTopInt < 0) pxList[1] = 0;

                    int[] pyList;
                    pyList = new int[2];//rotation=270时block左上角的点
                    pyList[0] = blockTopInt;
                    // For 270 degrees a point (x, y) moves to (y, bitmapWidth - x), so the corner
                    // is (top, bitmapWidth - left - width).
                    pyList[1] = bitmapWidth - (blockLeftInt < 0 ? 0 : blockLeftInt) - newBlockRect.width();
                    if (blockTopInt < 0) pyList[0] = 0;
                    if ((bitmapWidth - blockLeftInt) > bitmapWidth)
                        pyList[1] = bitmapWidth - newBlockRect.width();

                    int[] cxList;
                    cxList = new int[2];//rotation=180时block左上角的点
                    // For 180 degrees the block is mirrored on both axes; e.g. page 400 by 240,
                    // block at 50, 30 with visible size 100 by 40 lands at 250, 170.
                    cxList[0] = bitmapWidth - (blockLeftInt < 0 ? 0 : blockLeftInt) - newBlockRect.width();
                    cxList[1] = bitmapHeight - (blockTopInt < 0 ? 0 : blockTopInt) - newBlockRect.height();
                    if ((bitmapWidth - blockLeftInt) > bitmapWidth)
                        cxList[0] = bitmapWidth - newBlockRect.width();
                    if ((bitmapHeight - blockTopInt) > bitmapHeight)
                        cxList[1] = bitmapHeight - newBlockRect.height();

                    int[] cyList;//rotation=90时block左上角的点
                    cyList = new int[2];
                    // For 90 degrees (x, y) moves to (bitmapHeight - y, x), so the corner is
                    // (bitmapHeight - top - height, left).
                    cyList[0] = bitmapHeight - (blockTopInt < 0 ? 0 : blockTopInt) - newBlockRect.height();
                    cyList[1] = blockLeftInt;
                    if (blockLeftInt < 0) cyList[1] = 0;

                    Point point = new Point(0, 0);

                    // Rotation 0 and any value outside 1 to 3 use the unrotated corner.
                    switch (labelRotation) {
                        case 1:
                            point.x = cyList[0];
                            point.y = cyList[1];
                            break;
                        case 2:
                            point.x = cxList[0];
                            point.y = cxList[1];
                            break;
                        case 3:
                            point.x = pyList[0];
                            point.y = pyList[1];
                            break;
                        default:
                            point.x = pxList[0];
                            point.y = pxList[1];
                            break;
                    }

                    //标签向左偏移
                    point.x = point.x - (isNeededPrintWhiteDots?ixvodorPrinterManager.getInstance().MathFloat(16 * density):0);

                    // With isNeededPrintWhiteDots the block is first moved left by 16 * density
                    // dots, then clamped; e.g. with density 8 the shift is 16 * 8 = 128 before
                    // MathFloat, so a block at x 100 ends up at x 0.
                    if (point.x < 0) point.x = 0;
                    if (point.y < 0) point.y = 0;

                    // Draws with no paint, so only the page canvas's draw filter applies.
                    canvas.drawBitmap(bitmapRotateSource, point.x, point.y, null);

                    if (!bitmapRotateSource.isRecycled()) {
                        bitmapRotateSource.recycle();
                    }

                }

            }

            //按单行最大点数生成打印图像
            printImage = Bitmap.createBitmap(maxWidth, paramResultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // The rotated page is copied to the left of an image exactly maxWidth wide, so every
            // row spans a full printer line; columns past the page stay transparent and pack as
            // white.
            Canvas printCanvas = new Canvas(printImage);
            printCanvas.drawColor(Color.TRANSPARENT);
            printCanvas.setDrawFilter(filter);
            printCanvas.drawBitmap(paramResultBitmap, 0, 0, null);
            if (paramResultBitmap != null && !paramResultBitmap.isRecycled()) paramResultBitmap.recycle();
            printImageList.add(printImage);

            for (int i =0;i<printImageList.size();i++){
                Bitmap bitmap = printImageList.get(i);
                ixvodorPrinterManager.getInstance().saveDebugImage(bitmap);
                // Width is held to one printer line and rows beyond printHeight are not packed.
                int width = bitmap.getWidth() > maxWidth? maxWidth: bitmap.getWidth();
                int height = bitmap.getHeight() > printHeight ? printHeight: bitmap.getHeight();

                // Bytes per row, rounded up: 576 dots give 72.
                int rawDataLineLength = width / 8;
                if (width % 8 > 0L) {
                    ++rawDataLineLength;
                }
                // Rows per chunk keep each chunk's raw data within 4096 bytes: 4096 / 72 = 56 rows
                // (4032 bytes); a 300-row image then needs 6 chunks, the last holding 300 - 5 * 56
                // = 20 rows.
                int imageLineCount = 4096 / rawDataLineLength;
                int blocks = height / imageLineCount;
                if (height % imageLineCount > 0L) {
                    ++blocks;
                }
                for (int part = 0; part < blocks; part++){
                    int top = part * imageLineCount;
                    int bottom = imageLineCount;
                    if (part == blocks - 1) bottom = height - part * imageLineCount;
                    Bitmap dest = Bitmap.createBitmap(bitmap, 0, top, width, bottom);
                    // One bit per dot, rawDataLineLength bytes per row, zero-filled so unset bits
                    // print white.
                    byte[] rawdata = new byte[rawDataLineLength * bottom];
                    int[] pixels = new int[width * bottom];

                    /*每个像素点的RGB值，在pixels[]数组中，按照从左到右，从上到下的顺序存储的*/
                    dest.getPixels(pixels, 0, width, 0, 0, width, dest.getHeight());

                    // Pixels are read left to right, each one becoming one bit of the current
                    // byte, most significant bit first.
                    for (int y = 0; y < bottom; y++) {
                        StringBuilder line = new StringBuilder();
                        for (int x = 0; x < width; x++) {
                            int loc = y * width + x;
                            if (loc > pixels.length) break;
                            int grey = pixels[loc];

                            // The arithmetic shift sign-extends alpha, but shifting it back left
                            // by 24 restores the original top byte.
                            int alpha = (grey & 0xFF000000) >> 24;
                            int red = (grey & 0x00FF0000) >> 16;
                            int green = (grey & 0x0000FF00) >> 8;
                            int blue = (grey & 0x000000FF);


                            // Each colour channel is thresholded at 128 while alpha is kept; only
                            // fully transparent black (0) and opaque white (-1) then count as
                            // white. E.g. opaque light grey 0xFFC8C8C8 becomes white, opaque red
                            // stays red and prints black, and half-transparent white 0x80FFFFFF
                            // prints black.
                            red = red >= 128 ? 255 : 0;
                            green = green >= 128 ? 255 : 0;
                            blue = blue >= 128 ? 255 : 0;

                            grey = alpha << 24 | red << 16 | green << 8 | blue;
                            if (grey == 0 || grey == -1) {
                                line.append("0");//透明区域也是白色
                            } else {
                                line.append("1");//非白色即黑色
                            }

                            // At the row's last pixel a partial byte is padded with zero bits on
                            // the right.
                            if (x == width - 1 && line.length() < 8) {
                                int length = 8 - line.length();
                                for (int n = 0; n < length; n++) {
                                    line.append("0");
                                }
                            }

                            if (line.length() == 8) {
                                // s is the byte index x / 8 of the pixel completing this byte,
                                // plus the row offset; e.g. x = 15 gives (16 + 1) / 8 - 1 = 1.
                                int k = Integer.parseInt(line.toString(), 2);
                                int s = ((((x + 7) / 8) * 8) + 1) / 8 - 1;
                                s = s + (rawDataLineLength * y);
                                rawdata[s] = (byte) (k & 0xFF);
                                // Whenever an odd index is written it swaps with the byte before
                                // it, so row bytes b0 b1 b2 b3 are stored as b1 b0 b3 b2; parity
                                // is counted over the whole chunk buffer.
                                if ((s+1) %2 == 0){
                                    byte byte_temp = rawdata[s-1];
                                    rawdata[s-1] = rawdata[s];
                                    rawdata[s] = byte_temp;
                                }
                                line = new StringBuilder();
                            }
                        }
                    }

                    // Each chunk records its dot width, row count and first row within the page;
                    // left is 0 because chunks are full-width strips, and only the
                    // LZO1X-compressed bits are stored.
                    ixvodorPrinterByteArrayHelper helper = new ixvodorPrinterByteArrayHelper();
                    helper.setWidth(width);
                    helper.setHeight(bottom);
                    helper.setLeft(0);
                    helper.setTop(top);
                    helper.setByteArray(LZOUtil.lzo1xCompress(rawdata));

                    byteArrayList.add(helper);

                    if (dest != null && !dest.isRecycled()) {
                        dest.recycle();
                    }

                }

                // The print image is recycled here, so the later check on printImage finds it
                // already recycled.
                if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
            }
            printImageList.clear();

            // On success the caller's background bitmap is recycled and removed from param, so a
            // later call needs a new background.
            if (param.getBackground()!=null&&!param.getBackground().isRecycled()){
                param.getBackground().recycle();
                param.setBackground(null);
            }
            if (printImage != null && !printImage.isRecycled()) printImage.recycle();
            return byteArrayList;

        } catch (Exception ex){
            System.out.println("生成块点阵内容异常，原因：" + ex.toString());
        }
        return null ;
    }

    /**
     * Returns the overlap of the two rectangles, or an empty 0,0,0,0 rectangle when either is
     * empty or they do not meet, since setIntersect leaves the target unchanged when there is no
     * overlap; the caller tests the result with isEmpty.
     */
    private Rect getNewBlockRect(Rect oldRect, Rect newRect) {
        Rect intersectRect = new Rect(0, 0, 0, 0);
        try {
            if (oldRect.isEmpty() || newRect.isEmpty()) {
                return intersectRect;
            }
            intersectRect.setIntersect(oldRect, newRect);
        } catch (Exception e) {
            System.out.println("获取块在模板中的区域异常，原因：" + e.getMessage());
        }
        return intersectRect;
    }
}
