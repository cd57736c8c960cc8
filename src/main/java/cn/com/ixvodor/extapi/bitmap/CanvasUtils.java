/*
 * Renders text, Code 128 barcodes, QR codes, images, filled rectangles and outlined rectangles
 * into new ARGB_8888 bitmaps over a background color, and every public draw method passes its
 * result through rotateBitmap. Text drawing runs through three helpers. initConfig shrinks the
 * text size to fit the box, split wraps the text into lines by measured width, and calculateTotal
 * returns font-metric heights in a map keyed by string. Paints passed in are changed in place,
 * including text size, alignment, style and stroke width. The barcode and QR paths each encode
 * twice: once at zero size to learn the code's natural width, then at a width derived from it,
 * with optional smoothing by scaleBitmap.
 */
package cn.com.ixvodor.extapi.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import cn.com.google.zxing.BarcodeFormat;
import cn.com.google.zxing.EncodeHintType;
import cn.com.google.zxing.MultiFormatWriter;
import cn.com.google.zxing.WriterException;
import cn.com.google.zxing.common.BitMatrix;
import cn.com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import cn.com.ixvodor.extapi.toast.ToastUtils;
import cn.com.ixvodor.extapi.ui.UIUtils;
import cn.com.ixvodor.extapi.universal.WwCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Canvas工具类
 */
public class CanvasUtils {
    /**
     * 绘制文字
     *
     * @param text        原始文字
     * @param paint       文字的配置，包括大小、内容等
     * @param boxWidth    外框宽度
     * @param boxHeight   外框高度
     * @param lineSpacing 每行间距
     * @param rotate      旋转
     * @param hAlignment  水平布局
     * @param vAlignment  垂直布局
     * @param autoFitText 自动适应文字
     * @param backColor   背景色
     * @return 绘制好的Bitmap
     */
    public static Bitmap drawText(String text, TextPaint paint, int boxWidth,
                                  int boxHeight, int lineSpacing, int rotate,
                                  WwCommon.HorizontalAlignment hAlignment, WwCommon.VerticalAlignment vAlignment,
                                  boolean autoFitText, int backColor) {
        // Fitting runs only when asked and when both box sides are nonzero. It lowers the paint's
        // text size in place, so the wrapping below uses the reduced size. A -1 result (empty
        // text, non-positive box, null paint or zero text size) makes this method return null.
        if (autoFitText && boxWidth != 0 && boxHeight != 0) {
            int textblockHeight = CanvasUtils.initConfig(text, paint, boxWidth, boxHeight, lineSpacing);
            if (textblockHeight == -1) {
                return null;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(boxWidth, boxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backColor);

        float startX = 0;
        float startY = 0;
        // This must come after initConfig so the lines are wrapped at the final text size.
        List<String> lines = CanvasUtils.split(text, paint, boxWidth);

        // With CENTER or RIGHT the canvas places the middle or the end of each line at startX. The
        // alignment stays set on the caller's paint after return.
        if (hAlignment == WwCommon.HorizontalAlignment.Left) {
            paint.setTextAlign(Paint.Align.LEFT);
            startX = 0;
        } else if (hAlignment == WwCommon.HorizontalAlignment.Center) {
            paint.setTextAlign(Paint.Align.CENTER);
            startX = (boxWidth) / 2;
        } else if (hAlignment == WwCommon.HorizontalAlignment.Right) {
            paint.setTextAlign(Paint.Align.RIGHT);
            startX = boxWidth;
        }

        int count = lines.size();
        Map<String, Float> fasMap = CanvasUtils.calculateTotal(paint, count);
        startY = fasMap.get(CanvasUtils.TOTAL) / 2;
        // Example with ascent -30, descent 10 (line height 40), two lines and lineSpacing 5: total
        // is 80 and offset is 30. Top gives startY 40 and baselines 30 and 75, so the first ascent
        // touches y=0. With boxHeight 200, Center gives startY 98 (integer halves), so the 85 px
        // block spans 58 to 143. Bottom gives startY 155, so the last baseline is 190, leaving
        // exactly the descent below it.
        if (vAlignment == WwCommon.VerticalAlignment.Top) {
            startY = fasMap.get(CanvasUtils.TOTAL) / 2;
        } else if (vAlignment == WwCommon.VerticalAlignment.Center) {
            startY = boxHeight / 2 - (count - 1) * lineSpacing / 2;
        } else if (vAlignment == WwCommon.VerticalAlignment.Bottom) {
            startY = boxHeight - (count - 1) * lineSpacing - fasMap.get(CanvasUtils.TOTAL) / 2;
        }

        // The baseline is startY + offset - lineHeight*(count-1-i) + i*lineSpacing, where
        // lineHeight is descent minus ascent. Each line therefore sits one line height plus one
        // spacing below the previous line.
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), startX, (startY
                    + fasMap.get(CanvasUtils.OFFSET) - (fasMap.get(CanvasUtils.BOTTOM) - fasMap.get(CanvasUtils.TOP))
                    * (count - i - 1) + i * lineSpacing), paint);
        }
        // rotateBitmap recycles this canvas bitmap whenever it returns a different one.
        return rotateBitmap(bitmap, rotate);
    }

    /**
     * 缩小字号直到文字块高度不超过外框高度
     *
     * @return 文字块高度；-1，代表不合法
     */
    private static int initConfig(String text, TextPaint paint, int boxWidth, int boxHeight, int lineSpacing) {
        if (text == null || text.length() == 0 || boxHeight <= 0 || boxWidth <= 0 || paint == null || paint.getTextSize() == 0) {
            return -1;
        }
        float textSize = paint.getTextSize();
        int lineCount = CanvasUtils.split(text, paint, boxWidth).size();
        // The block height is lineCount full font heights plus the gaps between lines, truncated
        // to int. With ascent -30, descent 10, 3 lines and spacing 5, this is 120 + 10 = 130.
        int textblockHeight = (int) CanvasUtils.calculateTotal(paint, lineCount).get(CanvasUtils.TOTAL).floatValue() + (lineCount - 1) * lineSpacing;
        // Stops at text size 1, where the line spacing alone may still not fit the box.
        while (textblockHeight > boxHeight && textSize > 1.0F) {
            // Steps down 1 px at a time and re-wraps on each step, because a smaller size fits
            // more characters per line and can lower the line count.
            textSize -= 1.0F;
            paint.setTextSize(textSize);
            lineCount = CanvasUtils.split(text, paint, boxWidth).size();
            textblockHeight = (int) CanvasUtils.calculateTotal(paint, lineCount).get(CanvasUtils.TOTAL).floatValue() + (lineCount - 1) * lineSpacing;
        }
        // This can still exceed boxHeight when the loop stopped at size 1. drawText only checks
        // for -1.
        return textblockHeight;
    }

    /**
     * These are the keys of the map returned by calculateTotal, and drawText and initConfig read
     * values back through them.
     */
    private static final String OFFSET = "offset";
    private static final String BOTTOM = "bottom";
    private static final String TOP = "top";
    private static final String TOTAL = "total";

    /**
     * TOP is the font ascent (negative, above the baseline) and BOTTOM is the descent. TOTAL is
     * count line heights with no spacing. OFFSET is TOTAL/2 minus the descent, which moves a
     * baseline from the block's middle into place. Example: ascent -30, descent 10 and count 2
     * give TOTAL 80 and OFFSET 30.
     */
    private static Map<String, Float> calculateTotal(Paint paint, int count) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float top = fm.ascent;
        float bottom = fm.descent;
        float total = count * (-top + bottom);
        Map<String, Float> map = new HashMap();
        map.put(TOP, top);
        map.put(BOTTOM, bottom);
        map.put(TOTAL, total);
        map.put(OFFSET, total / 2 - bottom);
        return map;
    }

    private static List<String> split(String text, TextPaint paint,
                                      float txtWidth) {
        List<String> lines = new ArrayList<String>();
        // Runs of newlines count as one break. Empty pieces, such as the one before a leading
        // newline, are skipped, so blank lines never appear and empty text yields an empty list.
        String[] orilines = text.split("\\n+");
        for (int i = 0; i < orilines.length; i++) {
            String txt = orilines[i];
            if (txt.length() <= 0) {
                continue;
            }
            int len = txt.length();
            // A piece that fits is kept whole. Wider pieces are broken by characters, with no
            // regard to word boundaries.
            if (paint.measureText(txt) <= txtWidth) {
                lines.add(txt);
            } else {
                int start = 0;
                int end = 1;
                while (start < len) {
                    try {
                        // The range [start, end) grows one character at a time. When it first gets
                        // too wide, the last character goes back to the next line; a single
                        // character wider than the box stays on a line of its own.
                        if (paint.measureText(txt, start, end) > txtWidth && end - start > 1) {
                            end--;
                            lines.add((String) txt.subSequence(start, end));
                            start = end;
                        }
                        // Trace for "abcd" when two characters fit: the range "abc" overflows, so
                        // "ab" is added and start becomes 2. The range "cd" then reaches the end
                        // and is added.
                        if (end == len) {
                            lines.add((String) txt.subSequence(start, end));
                            break;
                        }
                        end++;
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }
        return lines;
    }

    /**
     * 绘制条形码
     *
     * @param num                      数字
     * @param width                    宽
     * @param height                   高
     * @param minorization_when_scaled 放大的时候是否遵循像素整数倍原则
     * @param inverted                 反色
     * @param error_level              校验等级
     * @param rotate                   旋转
     * @param backColor                背景色
     * @return 绘制好的Bitmap
     */
    public static Bitmap drawBarcode(String num, int width, int height,
                                     boolean minorization_when_scaled, boolean inverted, ErrorCorrectionLevel error_level,
                                     int rotate, int backColor) {
        // Empty content or a non-positive size yields null before any encoding.
        if (num == null || num.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // Both encodes use these hints. With margin 0, the zero-width encode measures the bars
        // alone, without a quiet zone.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.ERROR_CORRECTION, error_level);

        MultiFormatWriter writer = new MultiFormatWriter();
        int BLACK = 0xFF000000;
        int backgroundColor;
        int lineColor;
        // Inverting swaps roles: the background becomes black and the bars take backColor.
        if (inverted) {
            backgroundColor = BLACK;
            lineColor = backColor;
        } else {
            backgroundColor = backColor;
            lineColor = BLACK;
        }
        try {
            // Asking for width 0 returns the smallest output, so pixWidth is the code's natural
            // width at one pixel per module.
            BitMatrix matrix = writer.encode(num, BarcodeFormat.CODE_128, 0, height, hints);
            int pixWidth = matrix.getWidth();
            // A width below the minimum is raised to it after a toast rather than failing.
            if (width < pixWidth) {
                ToastUtils.show("最小条码宽度大于用户设置宽度，将采用最小条码宽度绘制");
                width = pixWidth;
            }
            // Example: pixWidth 101 and width 350 give timesRate 3. With whole-pixel scaling,
            // encodeWidth is 303 so every module is exactly 3 px, and scaleBitmap later stretches
            // 303 to 350. Without it, the writer encodes at 350 directly.
            int timesRate = width / pixWidth;
            int encodeWidth = width;
            if (minorization_when_scaled) {  // 放大的时候是否遵循像素整数倍原则
                encodeWidth = timesRate * pixWidth;
            }
            // The loop below copies each matrix cell into a row-major ARGB array at index
            // py*encodeWidth+px.
            matrix = writer.encode(num, BarcodeFormat.CODE_128, encodeWidth, height, hints);
            int[] calPxes = new int[encodeWidth * height];
            for (int py = 0; py < height; py++) {
                for (int px = 0; px < encodeWidth; px++) {
                    if (matrix.get(px, py)) {
                        calPxes[py * encodeWidth + px] = lineColor;
                    } else {
                        calPxes[py * encodeWidth + px] = backgroundColor;
                    }
                }
            }
            Bitmap bmp = Bitmap.createBitmap(encodeWidth, height, Bitmap.Config.ARGB_8888);
            bmp.setPixels(calPxes, 0, encodeWidth, 0, 0, encodeWidth, height);
            if (minorization_when_scaled) { // 放大的时候是否遵循像素整数倍原则
                bmp = scaleBitmap(bmp, width, height);
            }
            bmp = rotateBitmap(bmp, rotate);
            return bmp;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 绘制二维码
     *
     * @param num         数字
     * @param size        正方形的边长
     * @param suitable    是否将二维码缩放到size大小
     * @param inverted    反色
     * @param error_level 校验等级
     * @param rotate      旋转
     * @param backColor   背景色
     * @param logoWidth   logo的宽（目前用int表示的宽）
     * @param logoHeight  logo的高（目前用int表示的高）
     * @param logoData    二维码中间logo，Bitmap或资源名称
     * @param context     上下文。note：logoData为资源名称时，该值不能为空
     * @return 绘制好的Bitmap
     */
    public static Bitmap drawQrcode(String num, int size, boolean suitable,
                                    boolean inverted, ErrorCorrectionLevel error_level, int rotate,
                                    int backColor, int logoWidth, int logoHeight,
                                    Object logoData, Context context) {
        // Empty content or a non-positive size yields null.
        if (num == null || num.length() == 0 || size <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.ERROR_CORRECTION, error_level);
        MultiFormatWriter writer = new MultiFormatWriter();
        int BLACK = 0xFF000000;
        int backgroundColor;
        int lineColor;
        if (inverted) {
            backgroundColor = BLACK;
            lineColor = backColor;
        } else {
            backgroundColor = backColor;
            lineColor = BLACK;
        }
        try {
            // This zero-size encode gives the natural module count of the QR code, since the
            // margin is 0.
            BitMatrix matrix = writer.encode(num, BarcodeFormat.QR_CODE, 0, 0, hints);
            // 二维码最高显示是默认样式的 size/宽或高 倍
            int tmpTimes = (int) Math.floor((1.0f * size) / matrix.getWidth());
            int timesRate = 1;
            // When size is below the natural width, the multiplier stays 1. The code is then
            // larger than size and is cropped when drawn centered; for example, 25 modules at size
            // 20 are drawn at offset -2.5.
            if (tmpTimes == 0) {
                timesRate = 1;
            } else {
                timesRate = tmpTimes;
            }
            // Example: 25 modules and size 120 give timesRate 4 and encodeWidth 100.
            int encodeWidth = timesRate * matrix.getWidth();
            matrix = writer.encode(num, BarcodeFormat.QR_CODE, encodeWidth, encodeWidth, hints);
            int[] calPxes = new int[encodeWidth * encodeWidth];
            for (int py = 0; py < encodeWidth; py++) {
                for (int px = 0; px < encodeWidth; px++) {
                    if (matrix.get(px, py)) {
                        calPxes[py * encodeWidth + px] = lineColor;
                    } else {
                        calPxes[py * encodeWidth + px] = backgroundColor;
                    }
                }
            }
            Bitmap bmp = Bitmap.createBitmap(encodeWidth, encodeWidth, Bitmap.Config.ARGB_8888);
            bmp.setPixels(calPxes, 0, encodeWidth, 0, 0, encodeWidth, encodeWidth);
            // With suitable, the 100 px code from the example is stretched to 120. Otherwise it
            // stays 100 and gets a 10 px border in backgroundColor.
            if (suitable) {
                bmp = scaleBitmap(bmp, size, size);
            }

            // 默认就是size*size大小
            Bitmap mapResult = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mapResult);
            // The border takes backgroundColor, so it matches the code's own background, which is
            // black when inverted.
            canvas.drawColor(backgroundColor);
            // The same offset serves both x and y because bmp is square.
            canvas.drawBitmap(bmp,
                    (float) ((size - bmp.getWidth()) * 1.0f / 2),
                    (float) ((size - bmp.getWidth()) * 1.0f / 2),
                    new Paint());
            // 判断logo的数据类型，是Bitmap还是资源名称
            if (logoData != null) {
                // A Bitmap logo is drawn centered at its own size. logoWidth and logoHeight apply
                // only to logos loaded from a resource name.
                if (logoData instanceof Bitmap) {
                    Bitmap iconBmp = (Bitmap) logoData;
                    canvas.drawBitmap(iconBmp,
                            (float) ((size - iconBmp.getWidth()) * 1.0f / 2),
                            (float) ((size - iconBmp.getHeight()) * 1.0f / 2),
                            new Paint());
                } else if (logoData instanceof String) {
                    // When the logo cannot be loaded, only a toast is shown, and the code is still
                    // returned without a logo.
                    if (context == null) {
                        ToastUtils.show("二维码图标加载时，Context为空");
                    } else {
                        Bitmap iconBmp = BitmapUtils.invokeResouceBitmap(context, (String) logoData);
                        if (iconBmp == null) {
                            ToastUtils.show("二维码图标资源加载出错");
                        } else {
                            if (logoWidth == 0 || logoHeight == 0) {
                                // The default logo side makes its area about 7% of the encoded
                                // code rather than of size. For example, encodeWidth 100 gives
                                // ceil(sqrt(700)) = 27 px square.
                                float tmp = (float) Math.ceil(Math.sqrt(encodeWidth * encodeWidth * 0.07F));
                                iconBmp = scaleBitmap(iconBmp, tmp, tmp);
                            } else {
                                iconBmp = scaleBitmap(iconBmp, logoWidth, logoHeight);
                            }
                            canvas.drawBitmap(iconBmp,
                                    (float) ((size - iconBmp.getWidth()) * 1.0f / 2),
                                    (float) ((size - iconBmp.getHeight()) * 1.0f / 2),
                                    new Paint());
                        }
                    }
                } else {
                    ToastUtils.show("二维码图标出错");
                }
            }

            mapResult = rotateBitmap(mapResult, rotate);
            return mapResult;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 绘制图片
     *
     * @param context   上下文。若data类型为资源名称时，不能为空
     * @param width     宽
     * @param height    高
     * @param data      数据，支持资源名称和Bitmap
     * @param rotate    旋转
     * @param backColor 背景色
     * @return 绘制好的Bitmap
     */
    public static Bitmap drawGraphic(Context context, int width, int height,
                                     Object data, int rotate, int backColor) {
        // A null or unsupported data type, or a resource that fails to load, yields null.
        if (data == null) {
            return null;
        }
        Bitmap srcbitmap = null;
        if (data instanceof String) {
            // A resource name needs a live context to load from.
            if (context == null || !UIUtils.isContextExisted(context)) {
                return null;
            }
            srcbitmap = BitmapUtils.invokeResouceBitmap(context, (String) data);
        } else if (data instanceof Bitmap) {
            srcbitmap = (Bitmap) data;
        }

        if (srcbitmap == null) {
            return null;
        }

        int widthdata = width;
        int heightdata = height;
        // A non-positive width or height falls back to the source's dimension; for example, a
        // 50x20 source with target 100x0 gives 100x20. The source is stretched over the whole area
        // without keeping its aspect ratio.
        widthdata = (widthdata > 0) ? widthdata : srcbitmap.getWidth();
        heightdata = (heightdata > 0) ? heightdata : srcbitmap.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(widthdata, heightdata, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The image is drawn over backColor, so its transparent pixels show the background.
        canvas.drawColor(backColor);
        Rect dst = new Rect(0, 0, widthdata, heightdata);
        canvas.drawBitmap(srcbitmap, new Rect(0, 0, srcbitmap.getWidth(), srcbitmap.getHeight()), dst, new Paint());
        bitmap = rotateBitmap(bitmap, rotate);
        return bitmap;
    }

    /**
     * 绘制直线
     *
     * @param width     宽
     * @param height    高
     * @param rotate    旋转
     * @param paint     画笔
     * @param backColor 背景色
     * @return 绘制好的Bitmap
     */
    public static Bitmap drawLine(int width, int height, int rotate,
                                  Paint paint, int backColor) {
        // FILL over the whole area makes the line a solid rectangle whose thickness and length are
        // the given height and width. The style stays set on the caller's paint.
        paint.setStyle(Paint.Style.FILL);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backColor);
        canvas.drawRect(0, 0, width, height, paint);
        bitmap = rotateBitmap(bitmap, rotate);
        return bitmap;
    }

    /**
     * 绘制矩形
     *
     * @param width       宽
     * @param height      高
     * @param borderWidth 边框大小
     * @param rotate      旋转
     * @param paint       画笔
     * @param backColor   背景色
     * @return 绘制好的Bitmap
     */
    public static Bitmap drawRect(int width, int height, int borderWidth,
                                  int rotate, Paint paint, int backColor) {
        // The stroke is centered on the bitmap's edges, so half of each border lies outside and is
        // clipped; borderWidth 4 leaves 2 px visible.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backColor);
        canvas.drawRect(0, 0, width, height, paint);
        bitmap = rotateBitmap(bitmap, rotate);
        return bitmap;
    }

    /**
     * Rotates by rotate degrees with filtering, and the result is sized to the rotated bounds; for
     * example, 90 on a 200x100 bitmap gives 100x200.
     */
    public static Bitmap rotateBitmap(Bitmap sourcebitmap, int rotate) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap bmpResult = Bitmap.createBitmap(sourcebitmap, 0, 0,
                sourcebitmap.getWidth(), sourcebitmap.getHeight(), matrix, true);
        // Whenever a different bitmap comes back, the source is recycled, so callers must not
        // reuse the bitmap they passed in. Every draw method here passes one it created itself.
        if (bmpResult != sourcebitmap && sourcebitmap != null && !sourcebitmap.isRecycled()) {
            sourcebitmap.recycle();
        }
        return bmpResult;
    }

    /**
     * Scales x and y independently, so the aspect ratio can change, with filtering. For example,
     * 303x80 to 350x80 gives scaleX about 1.155 and scaleY 1. Unlike rotateBitmap, this leaves the
     * source bitmap unrecycled.
     */
    private static Bitmap scaleBitmap(Bitmap obmp, float width, float height) {
        int w = obmp.getWidth();
        int h = obmp.getHeight();
        float scaleX = width / w;
        float scaleY = height / h;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);

        Bitmap nbmp = Bitmap.createBitmap(obmp, 0, 0, w, h, matrix, true);
        return nbmp;
    }

}
