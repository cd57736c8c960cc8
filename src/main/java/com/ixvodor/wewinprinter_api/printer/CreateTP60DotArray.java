/*
 * Renders a label template into a one-bit dot image sized for a print head and returns it as
 * LZO-compressed slices. A shared instance comes from getInstance. getDotArrayFromPixelsForTP60
 * scales the label by the zoom ratios and draws each block (text, line, rectangle frame or image)
 * on its own bitmap. It then rotates that bitmap, clips it against the template through
 * getNewBlockRect, and places it on a page bitmap already turned by the template rotation. The
 * page is fitted to the head width, thresholded row by row into packed bytes, cut into slices of
 * about 16 KB and compressed. The static verticalScale is overwritten on every call, and the
 * caller's background bitmap is recycled and removed from param.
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

public class CreateTP60DotArray {

    // 单例
    private static volatile CreateTP60DotArray instance = null;
    /**
     * Set to zoomRatioY at the start of every getDotArrayFromPixelsForTP60 call; being static, it
     * is shared by all callers and holds only the last call's value.
     */
    public static float verticalScale = 1.4778326f;

    /**
     * The volatile field and the second null check inside the lock together mean concurrent first
     * calls create only one instance, and every thread sees it fully built.
     */
    public static CreateTP60DotArray getInstance() {
        if (null == instance) {
            // 获取锁
            synchronized (CreateTP60DotArray.class) {
                //双重验证
                if (null == instance) {
                    instance = new CreateTP60DotArray();
                }
            }
        }
        return instance;
    }

    /**
     * 将生成要打印内容的画布转为点阵图，并压缩为字节数据对象
     *
     * @param param             要打印内容LabelParamHelper对象
     * @param labelWidthPixels  标签纸宽度像素
     * @param labelHeightPixels 标签纸高度像素
     * @param rotate            打印时内容的旋转系数，实际旋转角度为 rotate * 90，0表示不旋转
     * @param zoomRatioX        横向缩放系数
     * @param zoomRatioY        纵向缩放系数
     * @param nPrintWidth       当前打印机支持的最大打印宽度 单位字节
     * @return 压缩后的点阵数据集合，异常时返回 null
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForTP60(ixvodorPrinterLabelParamHelper param, int labelWidthPixels, int labelHeightPixels, int rotate, float zoomRatioX, float zoomRatioY, int nPrintWidth) {
        // Any exception outside the per-block catches below ends the call with null instead of a
        // partial list.
        try {
            CreateTP60DotArray.verticalScale = zoomRatioY;
            ArrayList<ixvodorPrinterByteArrayHelper> byteArrayList = new ArrayList<>();
            //待打印素材数据
            ArrayList<Bitmap> pbmArray = new ArrayList<>();

            Bitmap newBitmap;                                           // 其他内容点阵图
            Canvas newCanvas;                                           //绘图
            // Example: a 48-byte head gives 384 dot columns, and the finished page bitmap is made
            // exactly this wide.
            int nWidthPixels = nPrintWidth * 8;                         // 打印头宽 * 8 = 字节小端数据组的宽
            int nHigh;                                                  // 待打印图片的最大处理高度
            float degrees = 90f * rotate;

            int canvasHeight;
            int canvasWidth;
            // For a quarter turn the canvas is laid out in the unrotated frame with swapped
            // ratios, so once the page is turned the padded height runs across the head and
            // canvasWidth becomes the feed length nHigh.
            if (rotate == 1 || rotate == 3) {
                canvasWidth = ixvodorPrinterManager.getInstance().MathFloat(labelWidthPixels * zoomRatioY);
                canvasHeight = ixvodorPrinterManager.getInstance().MathFloat(labelHeightPixels * zoomRatioX);
                // 补丁：由于打印头宽度为 8 的整数倍，旋转后画布高度即为打印宽度，也应调整为 8 的整数倍
                int lack = (8 - canvasHeight % 8) % 8;
                canvasHeight = canvasHeight + lack;
                nHigh = canvasWidth;
            } else {
                // 画布宽度，在纸张宽度基础上，加上缩放系数得到
                canvasWidth = ixvodorPrinterManager.getInstance().MathFloat(labelWidthPixels * zoomRatioX);
                // 画布高度，在纸张高度基础上，加上缩放系数得到
                canvasHeight = ixvodorPrinterManager.getInstance().MathFloat(labelHeightPixels * zoomRatioY);
                nHigh = canvasHeight;
                // 补丁：由于打印头宽度为 8 的整数倍，所以打印宽度也应调整为 8 的整数倍
                int lack = (8 - canvasWidth % 8) % 8;
                canvasWidth = canvasWidth + lack;
            }

            // 过滤器
            PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            //缩放背景图像
            Bitmap newBackground = null;
            // A given background is stretched to the canvas size; without one, a blank ARGB canvas
            // of the same size is created.
            if (param.getBackground() != null) {
                newBackground = Bitmap.createScaledBitmap(param.getBackground(), canvasWidth, canvasHeight, true);
            } else {
                newBackground = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            }
            //根据 rotate ，对背景图做一个旋转处理
            Matrix backgroundMatrix = new Matrix();
            // Rotating around the centre into a new bitmap yields the rotated bounding box, so for
            // rotate 1 or 3 the page becomes canvasHeight wide and canvasWidth tall; the block
            // placement below relies on these swapped sizes.
            backgroundMatrix.setRotate(degrees, newBackground.getWidth() / 2, newBackground.getHeight() / 2);//旋转后的图片
            newBackground = Bitmap.createBitmap(newBackground, 0, 0, newBackground.getWidth(), newBackground.getHeight(), backgroundMatrix, true);
            // pendingBitmap is the page every block is drawn onto, and it is the same object as
            // newBackground.
            Bitmap pendingBitmap = newBackground;
            Canvas pendingCanvas = new Canvas(pendingBitmap);
            // A blank page is filled white, while drawing TRANSPARENT in the default source-over
            // mode leaves a background's pixels unchanged.
            if (param.getBackground() == null) {
                pendingCanvas.drawColor(Color.WHITE);
            } else {
                pendingCanvas.drawColor(Color.TRANSPARENT);
            }

            pendingCanvas.setDrawFilter(mPaintFlagsDrawFilter);
            //循环内容点阵图对象集合，并绘制符合打印内容与格式的 bitmap 图片
            for (int i = 0; i < param.getBlockParamList().size(); i++) {
                ixvodorPrinterBlockParamHelper dot = param.getBlockParamList().get(i);
                Paint mPaint = dot.getPaint();

                // Java's % keeps the sign, so -90 stays -90 while 450 becomes 90.
                float blockRotate = dot.getRotation() % 360;
                float blockLeft = 0f;
                float blockTop = 0f;
                float blockWidth = 0f;
                float blockHeight = 0f;
                blockWidth = dot.getWidth();
                blockHeight = dot.getHeight();
                blockLeft = dot.getLeft();
                blockTop = dot.getTop();

                // 若是多行文本，则宽度取各行文本宽度的最大值
                if (dot.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    String[] blockTextParamList = dot.getBlockTextParamList();
                    if (blockTextParamList == null) {
                        continue;
                    }
                    for (String block : blockTextParamList) {
                        if (block == null) {
                            continue;
                        }
                        float tmpBlockWidth = mPaint.measureText(block);
                        if (tmpBlockWidth > blockWidth) {
                            blockWidth = tmpBlockWidth;
                        }
                    }
                }

                int blockWidthPixels = ixvodorPrinterManager.getInstance().MathFloat(blockWidth);   // 单个打印内容宽度像素
                int blockHeightPixels = ixvodorPrinterManager.getInstance().MathFloat(blockHeight); // 单个打印内容高度像素
                int leftPixels = ixvodorPrinterManager.getInstance().MathFloat(blockLeft);          // 相对于标签纸左边距像素
                int topPixels = ixvodorPrinterManager.getInstance().MathFloat(blockTop);            // 相对于标签纸上边距像素

                //需要进行模板整体的旋转，这里一并做缩放比率处理。
                int currentLeftPixels;
                int currentTopPixels;
                // 模板旋转 90 或 270 度时，横纵缩放系数互换
                if (rotate == 1 || rotate == 3) {
                    currentLeftPixels = ixvodorPrinterManager.getInstance().MathFloat(leftPixels * zoomRatioY);
                    currentTopPixels = ixvodorPrinterManager.getInstance().MathFloat(topPixels * zoomRatioX);
                } else {
                    currentLeftPixels = ixvodorPrinterManager.getInstance().MathFloat(leftPixels * zoomRatioX);
                    currentTopPixels = ixvodorPrinterManager.getInstance().MathFloat(topPixels * zoomRatioY);
                }
                // Example: a block at 90 on a template with rotate 1 gives (90 + 90) % 360 = 180
                // and uses the unswapped ratios; a negative total such as -90 matches neither 90
                // nor 270 and also keeps them.
                float blockDegrees = (blockRotate + degrees) % 360;   //模板旋转角度 + 元素旋转角度
                int scaleWidth;                                    // block 图片缩放后的宽度
                int scaleHeight;                                   // block 图片缩放后的高度
                // 若本身是旋转270，或者90度，则缩放时，宽度随着轴向高度缩放，高度随着轴向宽度缩放
                if (blockDegrees == 90f || blockDegrees == 270f) {
                    scaleWidth = ixvodorPrinterManager.getInstance().MathFloat(blockWidthPixels * zoomRatioY);
                    scaleHeight = ixvodorPrinterManager.getInstance().MathFloat(blockHeightPixels * zoomRatioX);
                } else {
                    scaleWidth = ixvodorPrinterManager.getInstance().MathFloat(blockWidthPixels * zoomRatioX);
                    scaleHeight = ixvodorPrinterManager.getInstance().MathFloat(blockHeightPixels * zoomRatioY);
                }
                // A block whose scaled size is zero or negative is dropped without drawing.
                if (scaleWidth > 0 && scaleHeight > 0) {
                    newBitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.ARGB_8888);
                } else {
                    continue;
                }
                // Each block gets its own transparent bitmap, and the canvas scale set next lets
                // every draw below use unscaled block coordinates while filling the scaled bitmap.
                newCanvas = new Canvas(newBitmap);
                newCanvas.drawColor(Color.TRANSPARENT);
                //按总旋转角度决定横纵缩放系数
                if (blockDegrees == 90f || blockDegrees == 270f) {
                    newCanvas.scale(zoomRatioY, zoomRatioX);
                } else {
                    newCanvas.scale(zoomRatioX, zoomRatioY);
                }

                // 不对文字使用过滤器
                if (!(dot.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text)) {
                    // Text canvases skip the filter so that the anti-aliasing turned off on the
                    // text paint below is not switched back on while drawing.
                    newCanvas.setDrawFilter(mPaintFlagsDrawFilter);
                }

                //分别对打印元素进行绘制
                if (dot.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        if (dot.getBlockTextParamList() == null) {
                            continue;
                        }
                        // These settings change the block's own Paint object, so they stay on it
                        // after this call.
                        mPaint.setAntiAlias(false);
                        mPaint.setDither(false);
                        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();

                        // Despite its name, lineHeight is the number of lines that fit: the block
                        // height over one line's spacing, kept between 1 and the array length.
                        // Example: height 60 with spacing 20 gives 3; with two lines in the array
                        // it becomes 2, and any lines beyond this count are not drawn.
                        int lineHeight = Math.round(blockHeightPixels / (fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading));
                        if (lineHeight < 1) {
                            lineHeight = 1;
                        }
                        if (lineHeight > dot.getBlockTextParamList().length) {
                            lineHeight = dot.getBlockTextParamList().length;
                        }
                        // Each line gets an equal integer band, for example 60 / 2 = 30 pixels.
                        int rectHeight = blockHeightPixels / lineHeight;
                        Rect rect = new Rect(0, 0, blockWidthPixels, rectHeight);

                        // 文字垂直居中的基线位置
                        float baseline = rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2.0f - fontMetrics.top;
                        // baseline plus baseline2 equals the band height, so height starts at the
                        // first band's centred baseline and then steps down by exactly one band
                        // per drawn line.
                        float baseline2 = rect.height() - baseline;

                        float height = baseline;
                        float width = 0.f;
                        // i2 only covers the first lineHeight entries; a null entry is skipped
                        // without advancing height, so the next line takes its band.
                        for (int i2 = 0; i2 < lineHeight; i2++) {
                            String text = dot.getBlockTextParamList()[i2];
                            if (text != null) {
                                // x is the block's left edge, integer middle or right edge, chosen
                                // by the block's alignment; whether the text starts, centres or
                                // ends there depends on the paint's own text alignment.
                                switch (dot.getPaintTextAlign()) {
                                    case LEFT:
                                        width = 0;
                                        break;
                                    case CENTER:
                                        width = blockWidthPixels / 2;
                                        break;
                                    case RIGHT:
                                        width = blockWidthPixels;
                                        break;
                                }
                                newCanvas.drawText(text, width, height, mPaint);
                                height += baseline + baseline2;
                            }
                        }
                    } catch (Exception e2) {
                        System.out.println("重写文本至图片异常，原因：" + e2.toString());
                    }
                }

                // 绘制线，矩形线
                if (dot.getViewType().toString().endsWith("line")) {
                    try {
                        Paint mPaintLine = new Paint();
                        mPaintLine.setStrokeWidth(dot.getLineWidth());
                        mPaintLine.setAntiAlias(true);
                        mPaintLine.setStyle(Paint.Style.STROKE);
                        float linePixel = dot.getLineWidth() / 2.0f;
                        Path mPath = new Path();
                        if (dot.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            // mBottom works out to blockHeight minus half the stroke. The path
                            // starts at x 0 so the top edge reaches the corner, then runs right,
                            // down, left and back up to close the frame.
                            int mRight = ixvodorPrinterManager.getInstance().MathFloat(blockWidth - linePixel);
                            int mBottom = ixvodorPrinterManager.getInstance().MathFloat(blockHeight - linePixel * 2 + linePixel);
                            mPath.moveTo(0, 0 + linePixel);
                            mPath.lineTo(mRight, 0 + linePixel);
                            mPath.lineTo(mRight, mBottom);
                            mPath.lineTo(0 + linePixel, mBottom);
                            mPath.lineTo(0 + linePixel, 0 + linePixel);
                        } else {
                            // Unscaled length, like the frame: the canvas scale applies.
                            mPath.moveTo(0, 0 + linePixel);
                            mPath.lineTo(blockWidthPixels, 0 + linePixel);
                        }
                        newCanvas.drawPath(mPath, mPaintLine);
                    } catch (Exception ex) {
                        System.out.println("重绘线、线框至图片异常，原因：" + ex.toString());
                    }
                }
                // 绘制图像，绘制失败时跳过该元素
                if (dot.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    Paint mPaintImage = new Paint();
                    mPaintImage.setStrokeWidth(1);
                    mPaintImage.setAntiAlias(true);
                    mPaintImage.setStyle(Paint.Style.FILL);
                    if (dot.getBitmap() == null) {
                        continue;
                    }
                    // A mutable ARGB_8888 copy is drawn and then recycled in the finally block, so
                    // the block's own bitmap is not recycled here.
                    Bitmap oldBitmap = dot.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if (oldBitmap == null) {
                        continue;
                    }
                    try {
                        //缩放插入图片尺寸
                        Matrix mRotate = new Matrix();
                        // The matrix shrinks the image by imageScaleMultiple and then centres it.
                        // Example: block 100 wide, image 300 wide, multiple 3 gives a 100-wide
                        // image and x offset (100 - 100) / 2 = 0; a smaller result leaves equal
                        // margins on both sides.
                        mRotate.postScale(1.0f / dot.getImageScaleMultiple(), 1.0f / dot.getImageScaleMultiple());
                        float xFloat = (float) (blockWidthPixels - oldBitmap.getWidth() / dot.getImageScaleMultiple()) / 2f;
                        float yFloat = (float) (blockHeightPixels - oldBitmap.getHeight() / dot.getImageScaleMultiple()) / 2f;
                        mRotate.postTranslate(xFloat, yFloat); //平移
                        newCanvas.drawBitmap(oldBitmap, mRotate, mPaintImage);
                        mRotate.postTranslate(-xFloat, -yFloat);
                    } catch (Exception exp) {
                        System.out.println("重写图像至图片异常，原因：" + exp.toString());
                        // If drawing fails, the whole block is dropped rather than placed without
                        // its image.
                        continue;
                    } finally {
                        if (!oldBitmap.isRecycled()) {
                            oldBitmap.recycle();
                        }
                    }
                }

                //按元素自身角度旋转
                Matrix matrix = new Matrix();
                //根据原图的中心位置旋转
                matrix.setRotate(blockRotate, newBitmap.getWidth() / 2, newBitmap.getHeight() / 2);
                // Only the block's own angle is applied here, because the template turn comes
                // after clipping; for angles that are not multiples of 90 the bounding box grows
                // larger than the block.
                newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
                Rect blockRect = new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight());
                //超出模板区域的部分需要裁剪。
                Rect templateRect = new Rect(0, 0, canvasWidth, canvasHeight);
                // Clipping happens in the unrotated template frame. Example: left -20 and width
                // 100 on a 384-wide canvas keeps 0..80 and removes 20 pixels from the bitmap's
                // left side.
                Rect newBlockRect = getNewBlockRect(templateRect, new Rect(currentLeftPixels, currentTopPixels, currentLeftPixels + blockRect.width(), currentTopPixels + blockRect.height()));
                if (newBlockRect.isEmpty()) {
                    if (!newBitmap.isRecycled()) newBitmap.recycle();
                    continue;
                }
                // The crop offset is the clipped rectangle's start relative to the block's origin,
                // so it is positive only where the block extends past the top or left.
                Bitmap n_bmp = Bitmap.createBitmap(newBitmap, newBlockRect.left - currentLeftPixels, newBlockRect.top - currentTopPixels, newBlockRect.width(), newBlockRect.height(), null, true);
                if (newBitmap != null && !newBitmap.isRecycled()) {
                    newBitmap.recycle();
                }
                matrix = new Matrix();
                // The cropped piece is turned by the same template rotation already applied to the
                // page.
                matrix.setRotate(rotate * 90, n_bmp.getWidth() / 2, n_bmp.getHeight() / 2);//根据原图的中心位置旋转
                n_bmp = Bitmap.createBitmap(n_bmp, 0, 0, n_bmp.getWidth(), n_bmp.getHeight(), matrix, true);
                //重新计算 currentLeftPixels、currentTopPixels
                int[] left0 = {0, 0};
                int[] left1 = {0, 0};
                int[] left2 = {0, 0};
                int[] left3 = {0, 0};

                left0[0] = currentLeftPixels < 0 ? 0 : currentLeftPixels;
                left0[1] = currentTopPixels < 0 ? 0 : currentTopPixels;

                left1[0] = currentTopPixels < 0 ? 0 : currentTopPixels;
                left1[1] = (canvasWidth - (currentLeftPixels < 0 ? 0 : currentLeftPixels) - newBlockRect.width());

                left2[0] = (canvasWidth - (currentLeftPixels < 0 ? 0 : currentLeftPixels) - newBlockRect.width());
                left2[1] = (canvasHeight - (currentTopPixels < 0 ? 0 : currentTopPixels) - newBlockRect.height());

                left3[0] = (canvasHeight - (currentTopPixels < 0 ? 0 : currentTopPixels) - newBlockRect.height());
                left3[1] = currentLeftPixels < 0 ? 0 : currentLeftPixels;

                Point point = new Point(0, 0);
                switch (rotate) {
                    case 1:
                        point.x = (left3[0]);
                        point.y = (left3[1]);
                        break;
                    case 2:
                        point.x = (left2[0]);
                        point.y = (left2[1]);
                        break;
                    case 3:
                        point.x = (left1[0]);
                        point.y = (left1[1]);
                        break;
                    case 0:
                    default:
                        point.x = (left0[0]);
                        point.y = (left0[1]);
                        break;
                }
                // Coordinates below 0 are raised to 0 so the piece starts on the page.
                if (point.x < 0) {
                    point.x = (0);
                }
                if (point.y < 0) {
                    point.y = (0);
                }
                pendingCanvas.drawBitmap(n_bmp, point.x, point.y, null); //画完打印内容之后绘制到最大的模板图片上
                if (!n_bmp.isRecycled()) {
                    n_bmp.recycle();
                }
            }
            //调整图片宽度后的模板待打印图片
            Bitmap one_pbm = Bitmap.createBitmap(nWidthPixels, pendingBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas one_canvas = new Canvas(one_pbm);
            one_canvas.drawColor(Color.TRANSPARENT);
            one_canvas.setDrawFilter(mPaintFlagsDrawFilter);
            int left = (one_pbm.getWidth() - pendingBitmap.getWidth()) / 2;
            if (left >= 0) {
                one_canvas.drawBitmap(pendingBitmap, left, 0, null);
            } else {
                left = Math.abs(left);
                Rect rect1 = new Rect(left, 0, pendingBitmap.getWidth() - left, one_pbm.getHeight());
                one_canvas.drawBitmap(pendingBitmap, rect1, new Rect(0, 0, one_pbm.getWidth(), one_pbm.getHeight()), null);
            }
            if (pendingBitmap != null && !pendingBitmap.isRecycled()) {
                pendingBitmap.recycle();
            }
            // Only this one page is added, so the slicing loop below runs once per call.
            pbmArray.add(one_pbm);

            // 将模板图片进行压缩
            for (int i = 0; i < pbmArray.size(); i++) {
                Bitmap pbm = pbmArray.get(i);
                ixvodorPrinterManager.getInstance().saveDebugImage(pbm);
                /// 将图片转换为位图后的压缩数组
                //获取图片的宽和高
                int w = pbm.getWidth() > nWidthPixels ? nWidthPixels : pbm.getWidth();
                int h = pbm.getHeight() > nHigh ? nHigh : pbm.getHeight();

                //因为需要大尺寸的打印，一个个 byte 存放占用大量内存
                //因此这里设计为从上至下，一个切片一个切片处理数据
                //每个切片最大 16K 数据
                int ns = w / 8;                                      //每行字节数
                if (w % 8 > 0) {
                    ns++;
                }
                int rs = ixvodorPrinterManager.getInstance().MathFloat(16384.0f / ns);             //每个切片行数
                int ts = h / rs;                                     //切片数量
                if (h % rs > 0) {
                    ts++;
                }
                for (int tsi = 0; tsi < ts; tsi++) {
                    //当前切片高度
                    int hs;
                    if (tsi == ts - 1) {
                        hs = h - tsi * rs;
                    } else {
                        hs = rs;
                    }
                    //切片的图片对象
                    int top = tsi * rs;
                    Bitmap sBitmap = Bitmap.createBitmap(pbm, 0, top, w, hs);
                    byte[] buffer = new byte[ns * hs];
                    int[] pixels = new int[w * hs];  //保存切片中全部的象素值
                    //获取切片像素
                    sBitmap.getPixels(pixels, 0, w, 0, 0, w, sBitmap.getHeight());
                    int beginPx;
                    for (int y = 0; y < hs; y++) {
                        //用来保存8个像素点的亮灭状态
                        StringBuilder print = new StringBuilder();
                        for (int x = 0; x < w; x++) {
                            //在循环的过程中保存该像素点的状态
                            if (y * w + x > pixels.length) { //若待打印数组没有数据了。
                                break;
                            }
                            int col = pixels[y * w + x];            //x行，y列的象素颜色
                            // 各颜色通道按 128 二值化，保留透明度
                            int red = (col & 0xff0000) >> 16 >= 128 ? 0xff : 0x00;
                            int green = (col & 0xff00) >> 8 >= 128 ? 0xff : 0x00;
                            int blue = (col & 0xff) >= 128 ? 0xff : 0x00;
                            // After thresholding, only exactly transparent black (0) and opaque
                            // white (-1) count as blank. Opaque 0xFF808080 turns white and stays
                            // blank, while opaque 0xFF7F7F7F turns black and becomes a dot.
                            col = (col & 0xff000000) | (red << 16) | (green << 8) | blue;
                            if (col != 0 && col != -1) { // 全透明或不透明白色视为空白像素
                                print.append("1"); // 激活有效像素数据
                            } else {
                                print.append("0");
                            }
                            //如果x（列）行循环到最后一列了，判断是否为8的倍数（不是的话，需要补足到能转换成字节的位数）
                            if (x == w - 1 && print.length() < 8) {
                                int pInc = 8 - print.length();
                                for (int ix = 0; ix < pInc; ix++) {
                                    print.append("0");
                                }
                            }
                            //当上面的操作已经使print积累到8个的时候，开始取二进制转化成字节
                            if (print.length() == 8) {
                                //把累计下来的8个状态转化成一个字节(010010...)
                                int value = Integer.parseInt(print.toString(), 2);
                                //开始保存成字节序列，相邻两个字节交换顺序（小端格式）
                                beginPx = (int) ((int) (x + 7) / 8) * 8 + 1;
                                int tmpLeft = (beginPx / 8);
                                buffer[ns * y + tmpLeft - 1] = (byte) (value & 0xff);
                                // When the byte just written sits at an odd index in the whole
                                // buffer, it is swapped with the one before it, so A B C D becomes
                                // B A D C. Parity counts across the whole buffer, so with an odd
                                // ns a pair spans the end of one row and the start of the next.
                                if ((ns * y + tmpLeft) % 2 == 0) {
                                    byte tmp = buffer[ns * y + (tmpLeft - 2)];
                                    buffer[ns * y + (tmpLeft - 2)] = buffer[ns * y + (tmpLeft - 1)];
                                    buffer[ns * y + (tmpLeft - 1)] = tmp;
                                }
                                print = new StringBuilder();    //接着计算8个像素后的状态，因此要把状态保存的变量放空
                            }
                        }
                    }
                    // 将压缩后的数据放入打印数据合集中
                    ixvodorPrinterByteArrayHelper helper = new ixvodorPrinterByteArrayHelper();
                    helper.setWidth(w);
                    helper.setHeight(hs);
                    helper.setLeft(0);
                    helper.setTop(top);
                    helper.setByteArray(LZOUtil.lzo1xCompress(buffer));
                    byteArrayList.add(helper);

                    if (sBitmap != null && !sBitmap.isRecycled()) {
                        sBitmap.recycle();
                    }
                }
                if (pbm != null && !pbm.isRecycled()) {
                    pbm.recycle();
                }
            }
            pbmArray.clear();
            //释放背景图
            if (param.getBackground() != null && !param.getBackground().isRecycled()) {
                param.getBackground().recycle();
                param.setBackground(null);
            }
            if (one_pbm != null && !one_pbm.isRecycled()) {
                one_pbm.recycle();
            }
            return byteArrayList;
        } catch (Exception e) {
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
            return null;
        }
    }

    /**
     * 获取在指定区域内的块截取区域
     *
     * @param templateRect 模板区域
     * @param blockRect    旋转后的块区域
     * @return 块元素位于当前模板中的区域
     */
    private Rect getNewBlockRect(Rect templateRect, Rect blockRect) {
        // Returns the part of blockRect inside templateRect, or an empty rectangle when either
        // input is empty, an exception is caught, or they do not overlap, since setIntersect then
        // leaves result untouched.
        Rect result = new Rect(0, 0, 0, 0);
        try {
            if (templateRect.isEmpty() || blockRect.isEmpty()) {
                return result;
            }
            result.setIntersect(templateRect, blockRect);
        } catch (Exception e) {
            System.out.println("获取块在模板中的区域异常，原因：" + e.getMessage());
        }
        return result;
    }

}
