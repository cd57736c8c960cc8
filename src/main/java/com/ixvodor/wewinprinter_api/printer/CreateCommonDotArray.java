/*
 * Renders a label description (an optional background plus text, line, rectangle-frame and image
 * blocks) into one bitmap, then packs it into 1-bit-per-pixel byte strips for a printer.
 * getInstance hands out one shared instance, and getDotArrayFromPixelsForCommon does all the work.
 * It sizes a canvas from the template size, the two scales and a count of quarter turns. It draws
 * each block into its own bitmap, applies the block's rotation and crops it with getNewBlockRect.
 * It maps the block into the rotated canvas, then thresholds the pixels into rows of at most 61440
 * bytes per strip. Each call overwrites the static verticalScale and recycles the label's
 * background and every intermediate bitmap.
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

public class CreateCommonDotArray {
    //单例模式
    private static volatile CreateCommonDotArray instance = null;
    /**
     * Class-wide copy of the scaleY given to the most recent conversion; every call overwrites it,
     * so calls running at the same time share one value.
     */
    public static float verticalScale = 1;

    /**
     * Lazily builds the shared instance with double-checked locking. The volatile field makes a
     * thread that sees a non-null reference also see a fully built object, and the second null
     * check inside the lock stops two threads that both passed the first check from creating two
     * instances.
     */
    public static CreateCommonDotArray getInstance() {
        if (instance == null) {
            synchronized (CreateCommonDotArray.class) {
                if (instance == null) {
                    instance = new CreateCommonDotArray();
                }
            }
        }
        return instance;
    }

    /**
     * discreteDirection counts clockwise quarter turns (0 to 3) applied to the whole label, and
     * imgWidth is the maximum print width in bytes. Returns one byte-array helper per strip, or
     * null if any step throws.
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForCommon(ixvodorPrinterLabelParamHelper mPrinterLabelParamHelper,
                                                                                 int templateWidth, int templateHeight,
                                                                                 int discreteDirection, float scale, float scaleY, int imgWidth, boolean IsTSPL) {
        //接收返回的点阵
        ArrayList<ixvodorPrinterByteArrayHelper> byteArrayHelpers = new ArrayList<>();
        try {
            CreateCommonDotArray.verticalScale = scaleY;
            //接收多个条带点阵的图片
            ArrayList<Bitmap> bitmapList = new ArrayList<>();
            //获取打印的模板宽高，根据转向得到位图的宽高
            int width = 0, height = 0;
            // Eight dots per byte, so for example imgWidth 48 caps the printed width at 384 dots.
            int maxWidth = imgWidth * 8;//指令宽度不能超过
            // For one or three quarter turns the template's height ends up across the print width,
            // so the cap applies to height and the scales are swapped between the axes; otherwise
            // the cap applies to width.
            if (discreteDirection == 1 || discreteDirection == 3) {//如果为90° 或者 270°时，宽高颠倒
                width = ixvodorPrinterManager.getInstance().MathFloat(templateWidth * scaleY);
                height = ixvodorPrinterManager.getInstance().MathFloat(templateHeight * scale);
                if (height > maxWidth) {//不超过指令宽度
                    height = maxWidth;
                }
            } else {
                width = ixvodorPrinterManager.getInstance().MathFloat(templateWidth * scale);
                height = ixvodorPrinterManager.getInstance().MathFloat(templateHeight * scaleY);
                if (width > maxWidth) {//不超过指令宽度
                    width = maxWidth;
                }
            }

            //去除抗锯齿
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            Bitmap newBit;
            // A background is stretched to the unrotated canvas size; without one, a blank ARGB
            // bitmap of the same size is used.
            if (mPrinterLabelParamHelper.getBackground() != null) {
                newBit = Bitmap.createScaledBitmap(mPrinterLabelParamHelper.getBackground(), width, height, true);
            } else {
                newBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Matrix m = new Matrix();
            // Rotating by 90 × discreteDirection and rebuilding with the matrix swaps the
            // dimensions for odd turns. For example, 400×300 becomes 300×400 for direction 1,
            // which is why ownWidth and ownHeight are swapped later.
            m.setRotate(90 * discreteDirection, newBit.getWidth() / 2, newBit.getHeight() / 2);
            Bitmap newImg = Bitmap.createBitmap(newBit, 0, 0, newBit.getWidth(), newBit.getHeight(), m, true);

            Canvas canvas = new Canvas(newImg);
            // A transparent fill in the default source-over mode leaves the background's pixels
            // unchanged; the white fill is only used without a background, so empty areas later
            // become 0 bits.
            if (mPrinterLabelParamHelper.getBackground() == null) {
                canvas.drawColor(Color.WHITE);
            } else {
                canvas.drawColor(Color.TRANSPARENT);
            }
            canvas.setDrawFilter(pfd);
            // Blocks are laid out in unrotated template units, scaled, rendered separately and
            // then pasted into the rotated canvas in list order, so later blocks draw over earlier
            // ones.
            for (int i = 0; i < mPrinterLabelParamHelper.getBlockParamList().size(); i++) {
                ixvodorPrinterBlockParamHelper blockParamHelper = mPrinterLabelParamHelper.getBlockParamList().get(i);
                Paint BlockPaint = blockParamHelper.getPaint();
                float rotation = blockParamHelper.getRotation();
                // Normalises the block's own rotation to below 360 so the sum with the quarter
                // turns below can be compared to 90 and 270.
                rotation = rotation % 360;
                float blockWidth = blockParamHelper.getWidth();
                float blockHeight = blockParamHelper.getHeight();
                float left = blockParamHelper.getLeft();//x
                float top = blockParamHelper.getTop();//y

                //处理文本宽度，超过宽度时，改变布局的宽度
                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    if (blockParamHelper.getBlockTextParamList() != null) {
                        for (String s : blockParamHelper.getBlockTextParamList()) {
                            if (s == null) continue;
                            float sWidth = BlockPaint.measureText(s);
                            if (sWidth > blockWidth) {
                                blockWidth = sWidth;
                            }
                        }
                    } else {
                        // A text block without a line array is skipped entirely and draws nothing.
                        continue;
                    }
                }
                // roundWidth and roundHeight keep the unscaled block size; text and image layout
                // below work in these units because the block canvas itself is scaled.
                int roundWidth = ixvodorPrinterManager.getInstance().MathFloat(blockWidth);
                int roundHeight = ixvodorPrinterManager.getInstance().MathFloat(blockHeight);
                int bLeft = ixvodorPrinterManager.getInstance().MathFloat(left);
                int bTop = ixvodorPrinterManager.getInstance().MathFloat(top);
                int bWidth = roundWidth;
                int bHeight = roundHeight;
                // The position scales like the canvas size above: with odd quarter turns the x
                // position uses scaleY and the y position uses scale.
                if (discreteDirection == 1 || discreteDirection == 3) {//如果为90° 或者 270°时，宽高颠倒
                    //位置乘上缩放
                    bLeft = ixvodorPrinterManager.getInstance().MathFloat(bLeft * scaleY);
                    bTop = ixvodorPrinterManager.getInstance().MathFloat(bTop * scale);
                } else {
                    //位置乘上缩放
                    bLeft = ixvodorPrinterManager.getInstance().MathFloat(bLeft * scale);
                    bTop = ixvodorPrinterManager.getInstance().MathFloat(bTop * scaleY);
                }
                //角度
                float totalRotation = (rotation + (90 * discreteDirection)) % 360;
                if (totalRotation == 90 || totalRotation == 270) {
                    //宽高缩放
                    bWidth = ixvodorPrinterManager.getInstance().MathFloat(bWidth * scaleY);
                    bHeight = ixvodorPrinterManager.getInstance().MathFloat(bHeight * scale);
                } else {
                    //宽高缩放
                    bWidth = ixvodorPrinterManager.getInstance().MathFloat(bWidth * scale);
                    bHeight = ixvodorPrinterManager.getInstance().MathFloat(bHeight * scaleY);
                }

                // Blocks whose scaled width or height comes out as zero or less are not drawn at
                // all.
                if (bWidth > 0 && bHeight > 0) {
                    //生成块大小的透明bitmap
                    Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
                    Canvas bitmapCanvas = new Canvas(bitmap);
                    bitmapCanvas.drawColor(Color.TRANSPARENT);

                    // Scaling the block canvas lets the drawing code work in template units. For
                    // example, with scale 2 a 10-unit stroke covers 20 pixels.
                    if (totalRotation == 90 || totalRotation == 270) {
                        //控件宽高缩放
                        bitmapCanvas.scale(scaleY, scale);
                    } else {
                        //控件宽高缩放
                        bitmapCanvas.scale(scale, scaleY);
                    }

                    // Text is not given the draw filter; instead anti-aliasing and dither are
                    // turned off on the block's own Paint object, which changes that Paint for any
                    // later use.
                    if (blockParamHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                        bitmapCanvas.setDrawFilter(pfd);
                    }
                    if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                        if (blockParamHelper.getBlockTextParamList() != null) {
                            try {
                                //关闭抗锯齿
                                BlockPaint.setAntiAlias(false);
                                BlockPaint.setDither(false);
                                Paint.FontMetrics fm = BlockPaint.getFontMetrics();
                                //根据块高度与行高计算可显示的行数（四舍五入）
                                int captureNum = Math.round(roundHeight / (fm.descent - fm.ascent + fm.leading));
                                //至少一行
                                if (captureNum < 1) {
                                    captureNum = 1;
                                }
                                //不超过文本段数
                                if (captureNum > blockParamHelper.getBlockTextParamList().length) {
                                    captureNum = blockParamHelper.getBlockTextParamList().length;
                                }
                                //多行文本重写时，以最大显示范围内的中心为y轴中线绘制
                                //通过分割段落，平均每段长度设置接下来的位置
                                Rect mBounds = new Rect(0, 0, roundWidth, roundHeight / captureNum);
                                // Baseline that centres the font's top-to-bottom extent in a slot.
                                // For example, a slot of 20 with fm.top −16 and fm.bottom 4 gives
                                // (20 − 4 − 16) / 2 + 16 = 16.
                                float baseline = mBounds.top + (mBounds.bottom - mBounds.top - fm.bottom + fm.top) / 2 - fm.top;
                                // Because heightLength is the slot height minus the baseline,
                                // adding baseline + heightLength in the loop advances nowY by
                                // exactly one slot height per line.
                                float heightLength = mBounds.height() - baseline;
                                //定义一个已绘制的Y位置
                                float nowY = baseline;
                                //循环绘制出每段
                                for (int s = 0; s < captureNum; s++) {
                                    // Only the first captureNum lines are drawn; a null line still
                                    // consumes nothing, since nowY is advanced only after a drawn
                                    // line.
                                    String paraStr = blockParamHelper.getBlockTextParamList()[s];//每段的文字
                                    float txtAndP_X = 0;
                                    if (paraStr == null) {
                                        continue;
                                    }
                                    // drawText interprets x through the Paint's own text
                                    // alignment, so 0, half width and full width line up as left,
                                    // centre or right only when that alignment matches
                                    // getPaintTextAlign.
                                    switch (blockParamHelper.getPaintTextAlign()) {
                                        case LEFT:
                                            txtAndP_X = 0;
                                            break;
                                        case CENTER:
                                            txtAndP_X = roundWidth / 2;
                                            break;
                                        case RIGHT:
                                            txtAndP_X = roundWidth;
                                            break;
                                        default:
                                            txtAndP_X = 0;
                                    }
                                    bitmapCanvas.drawText(paraStr, txtAndP_X, nowY, BlockPaint);
                                    //设置下段的Y位置
                                    nowY += baseline + heightLength;
                                }
                            } catch (Exception e) {
                                System.out.println("重写文本至图片异常，原因：" + e.toString());
                            }
                        }
                    }
                    // Matches every view type whose enum name ends in "line". rectangle_line draws
                    // a frame, and any other such type draws one horizontal stroke.
                    if (blockParamHelper.getViewType().toString().endsWith("line")) {
                        try {
                            //线、线框的画笔
                            Paint linePaint = new Paint();
                            linePaint.setStrokeWidth(blockParamHelper.getLineWidth());
                            linePaint.setAntiAlias(true);
                            linePaint.setStyle(Paint.Style.STROKE);//描边
                            // A stroke straddles its path, so offsetting by half the width keeps
                            // the stroke inside the bitmap. For example, lineWidth 4 puts the path
                            // at y = 2 and the stroke covers y 0 to 4.
                            float lineHalf = blockParamHelper.getLineWidth() / 2.00f;
                            Path path = new Path();
                            // The frame is drawn in unscaled block units and inset by half a
                            // stroke on the left and top, so its edges land inside the block
                            // bitmap.
                            if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                                int x1 = 0;
                                int y1 = 0;
                                //线框稍微缩小一点
                                int x2 = ixvodorPrinterManager.getInstance().MathFloat(x1 + blockWidth - lineHalf);
                                int y2 = ixvodorPrinterManager.getInstance().MathFloat(y1 + blockHeight + lineHalf - lineHalf * 2);
                                path.moveTo(x1, y1 + lineHalf);
                                path.lineTo(x2, y1 + lineHalf);
                                path.lineTo(x2, y2);
                                path.lineTo(x1 + lineHalf, y2);
                                path.lineTo(x1 + lineHalf, y1 + lineHalf);
                            } else {
                                // A horizontal stroke along the top edge, offset down by half its
                                // width, from x 0 to bWidth.
                                int x1 = 0;
                                int y1 = 0;
                                int x2 = x1 + bWidth;
                                int y2 = y1;
                                path.moveTo(x1, y1 + lineHalf);
                                path.lineTo(x2, y2 + lineHalf);
                            }
                            bitmapCanvas.drawPath(path, linePaint);
                        } catch (Exception e) {
                            System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                        }
                    }
                    if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                        //图片画笔
                        Paint imagePaint = new Paint();
                        imagePaint.setStrokeWidth(1);
                        imagePaint.setAntiAlias(true);
                        imagePaint.setStyle(Paint.Style.FILL);//画实心
                        //图片为空时跳过该块
                        if (blockParamHelper.getBitmap() == null) {
                            continue;
                        }
                        //将图片看作布局，居中显示图片到打印的位图上
                        Bitmap copyBit = blockParamHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        boolean ScalFailed = true;
                        if (copyBit != null) {
                            try {
                                Matrix iM = new Matrix();
                                // The image is shrunk by getImageScaleMultiple and centred in the
                                // unscaled block. For example, a 120-pixel-wide image with
                                // multiple 2 is drawn 60 wide in a 100-wide block, starting at X =
                                // (100 − 60) / 2 = 20.
                                iM.postScale(1.0f / blockParamHelper.getImageScaleMultiple(), 1.0f / blockParamHelper.getImageScaleMultiple());
                                //计算X的起始位置（已缩放）
                                float X = (roundWidth - copyBit.getWidth() / blockParamHelper.getImageScaleMultiple()) / 2.00f;
                                //计算Y的起始位置（已缩放）
                                float Y = (roundHeight - copyBit.getHeight() / blockParamHelper.getImageScaleMultiple()) / 2.00f;
                                //进行布局的位移
                                iM.postTranslate(X, Y);
                                bitmapCanvas.drawBitmap(copyBit, iM, imagePaint);
                                //重置位移
                                iM.postTranslate(-X, -Y);
                                ScalFailed = false;
                            } catch (Exception e) {
                                System.out.println("重写图像至图片异常，原因：" + e.toString());
                            } finally {
                                // The copy is recycled whether drawing succeeded or threw.
                                if (!copyBit.isRecycled()) {
                                    copyBit.recycle();
                                }
                            }
                        }
                        //图片复制或绘制失败时跳过该块
                        if (ScalFailed) {
                            continue;
                        }
                    }
                    //最后处理旋转
                    //设置矩阵
                    Matrix bitmapMatrix = new Matrix();
                    // Applies the block's own rotation about its centre. For angles that are not
                    // multiples of 90 the rebuilt bitmap grows to the rotated bounding box, and
                    // its size is what sets the block's extent below.
                    bitmapMatrix.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bitmapMatrix, true);

                    //获取在模块中实际的范围
                    int blockLeft = bLeft;
                    int blockTop = bTop;
                    // Block extent in unrotated canvas pixels; it may reach past the template on
                    // any side, or start at negative coordinates.
                    int blockRight = bLeft + bitmap.getWidth();
                    int blockBottom = bTop + bitmap.getHeight();
                    Rect templateRect = new Rect(0, 0, width, height);//模板范围
                    Rect nowRect = new Rect(blockLeft, blockTop, blockRight, blockBottom);//当前块实际范围(未修剪)
                    // Crops the block to the part that lies inside the template. For example, a
                    // 50-wide block at left −10 keeps 40 columns starting 10 pixels into the block
                    // bitmap; with no overlap the block is dropped.
                    Rect newRect = getNewBlockRect(templateRect, nowRect);
                    //当前块如果有重合的区域话，则处理图片，如果没有则直接移除该块不进行打印
                    if (newRect.isEmpty()) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        continue;
                    }
                    //1.根据矩形范围定义获取需要截取的区域
                    Bitmap cutBitmap = Bitmap.createBitmap(bitmap,
                            newRect.left - blockLeft, newRect.top - blockTop,
                            newRect.width(), newRect.height(),
                            null, true);
                    // The full block bitmap is recycled once the cropped piece exists.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    //设置矩阵
                    Matrix Matrix = new Matrix();
                    // Each cropped piece is turned by the same quarter turns as the whole canvas
                    // so that it can be pasted in rotated coordinates.
                    Matrix.setRotate(discreteDirection * 90, cutBitmap.getWidth() / 2, cutBitmap.getHeight() / 2);
                    Bitmap afResultBit = Bitmap.createBitmap(cutBitmap, 0, 0, cutBitmap.getWidth(), cutBitmap.getHeight(), Matrix, true);

                    //各方向的坐标（因为新定位使用画图，所以这里只有负数时才处理为0，根据顺时针计算）
                    int[] topLeftPoint = new int[]{blockLeft < 0 ? 0 : blockLeft, blockTop < 0 ? 0 : blockTop};
                    int[] topRightPoint = new int[]{blockTop < 0 ? 0 : blockTop, width - (blockLeft < 0 ? 0 : blockLeft) - newRect.width()};
                    int[] bottomRightPoint = new int[]{width - (blockLeft < 0 ? 0 : blockLeft) - newRect.width(), height - (blockTop < 0 ? 0 : blockTop) - newRect.height()};
                    int[] bottomLeftPoint = new int[]{height - (blockTop < 0 ? 0 : blockTop) - newRect.height(), blockLeft < 0 ? 0 : blockLeft};

                    //最后旋转的坐标:一定是0° 90° 180° 270°中的一个，据此确定坐标
                    Point discreteDirectionPoint = new Point(0, 0);
                    switch (discreteDirection) {
                        case 2://180°
                            discreteDirectionPoint.x = bottomRightPoint[0];
                            discreteDirectionPoint.y = bottomRightPoint[1];
                            break;
                        case 3://270°
                            discreteDirectionPoint.x = topRightPoint[0];
                            discreteDirectionPoint.y = topRightPoint[1];
                            break;
                        case 1://90°
                            discreteDirectionPoint.x = bottomLeftPoint[0];
                            discreteDirectionPoint.y = bottomLeftPoint[1];
                            break;
                        default:
                            discreteDirectionPoint.x = topLeftPoint[0];
                            discreteDirectionPoint.y = topLeftPoint[1];
                            break;
                    }

                    //TSPL时向左偏移16个点（已缩放）
                    int wHS = IsTSPL ? ixvodorPrinterManager.getInstance().MathFloat((16 * scale)) : 0;

                    discreteDirectionPoint.x = discreteDirectionPoint.x - wHS;
                    if (discreteDirectionPoint.x < 0) {
                        discreteDirectionPoint.x = 0;
                    }
                    if (discreteDirectionPoint.y < 0) {
                        discreteDirectionPoint.y = 0;
                    }
                    // The pasted piece goes through the canvas's draw filter, so no filtering or
                    // anti-aliasing is added at this step.
                    canvas.drawBitmap(afResultBit, discreteDirectionPoint.x, discreteDirectionPoint.y, null);

                    if (afResultBit != null && !afResultBit.isRecycled()) {
                        afResultBit.recycle();
                    }
                }
            }
            //把当前条带绘制的内容加入集合
            bitmapList.add(newImg);

            //组图计算
            int ownWidth = 0;    //打印范围的最大宽度
            int ownHeight = 0;      //打印范围的最大高度
            // Matches the canvas dimensions produced by the rotation earlier: swapped for odd
            // quarter turns.
            if (discreteDirection == 1 || discreteDirection == 3) {
                ownWidth = height;
                ownHeight = width;
            } else {
                ownWidth = width;
                ownHeight = height;
            }
            //获取位图宽高
            for (int i = 0; i < bitmapList.size(); i++) {
                Bitmap flexBitmap = bitmapList.get(i);

                //写入测试文件夹
                ixvodorPrinterManager.getInstance().saveDebugImage(flexBitmap);

                //最终缓存图像宽高（让位图以缩放大于0的位图为宽高，配置最大值）
                int newBitWidth = flexBitmap.getWidth() > ownWidth ? ownWidth : flexBitmap.getWidth();
                int newBitHeight = flexBitmap.getHeight() > ownHeight ? ownHeight : flexBitmap.getHeight();

                // Bytes per row, rounded up. For example, a width of 385 dots needs 49 bytes, and
                // the last byte holds one real bit.
                int widthBytes = newBitWidth / 8;//实际宽度（字节）
                widthBytes = (newBitWidth % 8 > 0) ? (widthBytes + 1) : widthBytes;  //宽度变成8的倍数
                // Each strip holds at most 0x1000 × 0xF = 61440 bytes, so rows per strip is 61440
                // / widthBytes. For example, 48 bytes per row allows 1280 rows.
                int temBlockMaxHeight = 0x1000 * 0xF; //单个条带块的最大字节数
                int splitCount = newBitHeight / (temBlockMaxHeight / widthBytes);//切割数量
                int splitHeight = 0;    //切割的高度
                // Rounds the strip count up. For example, a height of 3000 with 1280 rows per
                // strip gives 2 full strips plus a remainder, so 3 strips; the last one is 3000 −
                // 2 × 1280 = 440 rows.
                splitCount = (newBitHeight % (temBlockMaxHeight / widthBytes) > 0) ? (splitCount + 1) : splitCount;
                for (int d = 0; d < splitCount; d++) { //循环分n段打印
                    Bitmap cataBitmap = null;
                    splitHeight = d != (splitCount - 1) ? temBlockMaxHeight / widthBytes : newBitHeight - d * (temBlockMaxHeight / widthBytes);
                    //分离bitmap给构建的条带字节点阵使用
                    cataBitmap = Bitmap.createBitmap(flexBitmap,
                            0,
                            d * (temBlockMaxHeight / widthBytes),
                            newBitWidth,
                            splitHeight);

                    // One bit per pixel, with each row padded to whole bytes.
                    byte[] bits = new byte[widthBytes * splitHeight];
                    int[] mIntArray = new int[newBitWidth * splitHeight];
                    //bitmap转数组
                    cataBitmap.getPixels(mIntArray, 0, newBitWidth, 0, 0, newBitWidth, cataBitmap.getHeight());//得到一个一维数组，存储了图片的片素。

                    for (int j = 0; j < splitHeight; j++) {//高
                        StringBuilder sb = new StringBuilder();
                        for (int p = 0; p < newBitWidth; p++) {//宽
                            if (j * newBitWidth + p > mIntArray.length)
                                break;
                            int pixelData = mIntArray[j * newBitWidth + p];
                            // Each colour channel is forced to 0 or 255 at a threshold of 128,
                            // while alpha is kept as it was.
                            int pixelA = (int) (((pixelData) & 0xff000000) >> 24);
                            int pixelr = (int) (((pixelData) & 0xff0000) >> 16);
                            int pixelg = (int) (((pixelData) & 0xff00) >> 8);
                            int pixelb = (int) ((pixelData) & 0xff);
                            pixelA = pixelA << 24;
                            pixelr = (pixelr >= 128) ? 0xFF : 0x00;    //如果R需要二值化则打开本段
                            pixelr = pixelr << 16;
                            pixelg = (pixelg >= 128) ? 0xFF : 0x00;    //如果G需要二值化则打开本段
                            pixelg = pixelg << 8;
                            pixelb = (pixelb >= 128) ? 0xFF : 0x00;    //如果B需要二值化则打开本段
                            pixelData = pixelA | pixelr | pixelg | pixelb;
                            // A pixel becomes a 0 bit only when, after thresholding, it equals
                            // fully transparent or opaque white. For example, 0xFF808080 becomes
                            // white and gives 0, while 0xFF7F7F7F becomes black and gives 1.
                            if (pixelData == Color.TRANSPARENT || pixelData == Color.WHITE) {
                                sb.append("0");
                            } else {
                                sb.append("1");
                            }

                            // Pads the row's final partial byte with 0 bits on the right so it
                            // still parses as eight bits.
                            if (p == (newBitWidth - 1)) {
                                //判断最后1个数据需要在其后补0
                                if (sb.length() < 8) {
                                    int leng = 8 - sb.length();
                                    for (int t = 0; t < leng; t++) {
                                        sb.append("0");
                                    }
                                }
                            }
                            // Eight collected bits become one byte at row offset j × widthBytes.
                            // The column index maps p = 7 to byte 0 and p = 15 to byte 1, and a
                            // padded final byte at p = 9 lands in byte 1.
                            if (sb.length() == 8) {
                                int bit = Integer.parseInt(sb.toString(), 2);
                                int pt = 0;
                                pt = widthBytes * (j - 0);
                                bits[((p + 7) / 8 * 8 + 1) / 8 - 1 + pt] = (byte) (bit & 0xFF);
                                sb = new StringBuilder();
                            }
                        }
                    }

                    // Each strip is described by its width in dots, its row count and its starting
                    // row, with left always 0.
                    ixvodorPrinterByteArrayHelper mByteA = new ixvodorPrinterByteArrayHelper();
                    mByteA.setWidth(newBitWidth);
                    mByteA.setHeight(splitHeight);
                    mByteA.setLeft(0);
                    mByteA.setTop(d * (temBlockMaxHeight / widthBytes));
                    mByteA.setByteArray(bits);
                    byteArrayHelpers.add(mByteA);

                    if (cataBitmap != null && !cataBitmap.isRecycled()) {
                        cataBitmap.recycle();
                    }
                }
                // The canvas bitmap is recycled after packing, so it cannot be reused once the
                // bytes are built.
                if (flexBitmap != null && !flexBitmap.isRecycled()) {
                    flexBitmap.recycle();
                }
            }
            bitmapList.clear();

            // The caller's background is recycled and removed from the label parameters, so a
            // second conversion of the same label runs without it.
            if (mPrinterLabelParamHelper.getBackground() != null && !mPrinterLabelParamHelper.getBackground().isRecycled()) {
                mPrinterLabelParamHelper.getBackground().recycle();
                mPrinterLabelParamHelper.setBackground(null);
            }
            if (newImg != null && !newImg.isRecycled()) {
                newImg.recycle();
            }

        } catch (Exception e) {
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
            // Any exception discards the strips collected so far, and callers receive null instead
            // of a list.
            return null;
        }
        return byteArrayHelpers;
    }

    /**
     * 获取块在模板中割出来的范围
     *
     * @param templateRect：模板范围
     * @param nowRect：        当前块范围
     * @return 两个范围相交的区域，不相交时为空
     */
    private Rect getNewBlockRect(Rect templateRect, Rect nowRect) {
        // Returns the overlap of the template and the block. setIntersect leaves mRect untouched
        // when they do not overlap, so the result stays the empty rectangle (0,0,0,0), which the
        // caller treats as "skip this block".
        Rect mRect = new Rect(0, 0, 0, 0);
        try {
            if (!templateRect.isEmpty() && !nowRect.isEmpty()) {
                //计算两个范围相交的矩形
                mRect.setIntersect(templateRect, nowRect);
            }
        } catch (Exception e) {
            System.out.println("获取块在模板中的区域异常，原因：" + e.getMessage());
        }
        return mRect;
    }
}
