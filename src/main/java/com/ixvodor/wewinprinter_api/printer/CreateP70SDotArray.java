/*
 * Renders a label's blocks (text lines, lines and rectangle frames, images) onto one template
 * bitmap as wide as the print head, then encodes it as 1-bit rows split into LZO-compressed
 * chunks. For each block, getDotArrayFromPixelsForP70S draws the content on its own scaled bitmap
 * and rotates it by the block angle. It clips the result to the scaled label area with
 * getNewBlockRect, turns it to the label orientation and darkens it into the template. It records
 * the horizontal span of the placed blocks, and pixelsToByteArray sets bits only inside that span.
 * The static verticalScale is overwritten by every call and is shared by all instances.
 */
package com.ixvodor.wewinprinter_api.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.ixvodor.wewinprinter_api.ixvodorPrinterBlockParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;

import java.util.ArrayList;

import org.zenlavex.common.LZOUtil;

public class CreateP70SDotArray {

    /**
     * Declared volatile so that a thread reading it in getInstance without the lock sees a fully
     * constructed object.
     */
    private static volatile CreateP70SDotArray instance;

    // 构造函数
    public CreateP70SDotArray(){}

    // 单例模式，获得实例
    public static CreateP70SDotArray getInstance() {
        // The first check avoids locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (CreateP70SDotArray.class) {
                if (instance == null) {
                    instance = new CreateP70SDotArray();
                }
            }
        }
        return instance;
    }

    /**
     * Set to vScale at the start of each getDotArrayFromPixelsForP70S call, so it holds the most
     * recent call's value for every instance and thread.
     */
    public static float verticalScale = 1f;
    // 生成块点阵，将各块绘制到模板图片后分片转为LZO压缩的点阵数据
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForP70S(
            ixvodorPrinterLabelParamHelper labelParamHelper, int width, int height, int mRotate, float scale, float vScale, int printWidth){

        // scale applies to the axis that ends up across the print head and vScale to the printed
        // length. Any exception anywhere returns null instead of a partial list.
        try{
            CreateP70SDotArray.verticalScale = vScale;
            ArrayList<ixvodorPrinterByteArrayHelper> dotArrayLines = new ArrayList<>();

            // printWidth counts bytes per printed row, so 72 gives 576 dots.
            int printlabelWidth = printWidth*8; //打印总宽度

            // 缩放后图片的大小，有旋转
            int bitmapWidth = (mRotate == 1 || mRotate == 3) ? ixvodorPrinterManager.getInstance().MathFloat(height * scale) : ixvodorPrinterManager.getInstance().MathFloat(width * scale);
            // For orientation 1 or 3 the label is turned a quarter, so its height becomes the
            // printed width (times scale) and its width the printed length (times vScale).
            int bitmapHeight = (mRotate == 1 || mRotate == 3) ? ixvodorPrinterManager.getInstance().MathFloat(width * vScale) : ixvodorPrinterManager.getInstance().MathFloat(height * vScale);

            // 打印宽度大于图片宽度时居中，需要加上左侧偏移量
            int left_Offset = printlabelWidth > bitmapWidth ? ((printlabelWidth-bitmapWidth)/2) : 0;

            // 去除锯齿
            PaintFlagsDrawFilter filterForZoom = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
            // Bitmap。创建缩放后的空图片
            Bitmap bitmap = labelParamHelper.getBackground()!=null ? Bitmap.createScaledBitmap(labelParamHelper.getBackground(),printlabelWidth, bitmapHeight,true) : Bitmap.createBitmap(printlabelWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            // The template is always the full print width. When the image is narrower, left_Offset
            // centres it, e.g. (576-500)/2 = 38 is added to every block's x.
            Canvas canvasForZoom = new Canvas(bitmap);
            // 无背景时生成白色图层
            if (labelParamHelper.getBackground() != null){canvasForZoom.drawColor(Color.TRANSPARENT);} else {canvasForZoom.drawColor(Color.WHITE);}
            // This filter applies to every draw on the template, including the block bitmaps drawn
            // at the end of the loop.
            canvasForZoom.setDrawFilter(filterForZoom);

            // 模板区域大小，用于裁剪块
            int bitmapWidth2 = (mRotate == 1 || mRotate == 3) ? ixvodorPrinterManager.getInstance().MathFloat(width * vScale) : ixvodorPrinterManager.getInstance().MathFloat(width * scale);
            // Label area before the orientation turn. It clips each block and is the reference the
            // placement formulas mirror against.
            int bitmapHeight2 = (mRotate == 1 || mRotate == 3) ? ixvodorPrinterManager.getInstance().MathFloat(height * scale) : ixvodorPrinterManager.getInstance().MathFloat(height * vScale);

            // 块在模板图层中的范围
            int maxBlockWidth = 0;
            int maxBlockHeight = 0;
            int minBlockWidth = printlabelWidth;
            // Minimums start at the largest possible value and maximums at 0, so the first placed
            // block sets all four. If no block is placed they stay at these values.
            int minBlockHeight = bitmapHeight;

            // Blocks are drawn in list order. A later block can only darken, never lighten, pixels
            // left by earlier ones.
            for (int i = 0; i < labelParamHelper.getBlockParamList().size(); i++) {

                // 获得块实例
                ixvodorPrinterBlockParamHelper blockParamHelper = labelParamHelper.getBlockParamList().get(i);
                Paint paint = blockParamHelper.getPaint();
                // 不超过360
                float blockRotate = blockParamHelper.getRotation() % 360;
                float blockWidth = blockParamHelper.getWidth();
                float blockHeight = blockParamHelper.getHeight();

                // A text block widens blockWidth to its widest non-null line, measured with the
                // block's paint. A null line list skips the block.
                if(blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text)
                {
                    String[] blockTextParamList = blockParamHelper.getBlockTextParamList();
                    if(blockTextParamList==null) continue;//无文本则跳过该块

                    for(String blockTextParam:blockTextParamList)
                    {
                        if(blockTextParam==null) continue;
                        float blockTextWidth = paint.measureText(blockTextParam);
                        if(blockTextWidth>blockWidth) blockWidth = blockTextWidth;
                    }
                }

                // 转为整数
                int w = ixvodorPrinterManager.getInstance().MathFloat(blockWidth);
                int h = ixvodorPrinterManager.getInstance().MathFloat(blockHeight);
                int blockLeft = ixvodorPrinterManager.getInstance().MathFloat(blockParamHelper.getLeft());
                // Block coordinates are scaled with the factor of the axis they land on after the
                // label turn, matching the template size above.
                int blockTop = ixvodorPrinterManager.getInstance().MathFloat(blockParamHelper.getTop());
                // 块坐标按标签方向缩放
                int _left = (mRotate == 1 || mRotate == 3) ? ixvodorPrinterManager.getInstance().MathFloat(blockLeft * vScale) : ixvodorPrinterManager.getInstance().MathFloat(blockLeft * scale);
                int _top = (mRotate == 1 || mRotate == 3) ? ixvodorPrinterManager.getInstance().MathFloat(blockTop * scale) : ixvodorPrinterManager.getInstance().MathFloat(blockTop * vScale);
                // 根据标签方向和块旋转角度，确定块缩放后的尺寸
                float rotate_COM = (blockRotate + (90 * mRotate)) % 360;
                int _width = (rotate_COM == 90 || rotate_COM == 270) ? ixvodorPrinterManager.getInstance().MathFloat(w * vScale) : ixvodorPrinterManager.getInstance().MathFloat(w * scale);
                int _height = (rotate_COM == 90 || rotate_COM == 270) ? ixvodorPrinterManager.getInstance().MathFloat(h * scale) : ixvodorPrinterManager.getInstance().MathFloat(h * vScale);

                // Blocks that scale to zero or negative size are dropped, since
                // Bitmap.createBitmap rejects a zero dimension.
                if (_width <= 0 || _height <= 0) continue;

                // 准备新的画布
                Bitmap mbitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mbitmap);
                canvas.drawColor(Color.TRANSPARENT);

                // The canvas scale matches the _width/_height choice, so all drawing below uses
                // unscaled block units such as w, h and blockWidth.
                if ((rotate_COM == 90 || rotate_COM == 270)) {
                    canvas.scale(vScale, scale);
                }
                else {
                    canvas.scale(scale, vScale);
                }
                // Text gets no smoothing filter and has anti-alias and dither turned off below,
                // while other block types are drawn smoothed.
                if (blockParamHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text)
                {
                    // 去除锯齿
                    canvas.setDrawFilter(filterForZoom);
                }

                //绘制文本
                if(blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text)
                {
                    try
                    {
                        if (blockParamHelper.getBlockTextParamList() == null) continue;

                        //样式
                        paint.setAntiAlias(false);
                        paint.setDither(false);

                        //根据块高度和字体行高计算行数，每行高度均分
                        Paint.FontMetrics fm = paint.getFontMetrics();
                        // Number of lines that fit the block height. With h=60 and a font line
                        // height of 22, 2.73 rounds to 3, then the count is capped to the number
                        // of strings.
                        int lineCount = Math.round(h / (fm.descent - fm.ascent + fm.leading));
                        if (lineCount < 1) lineCount = 1;
                        if (lineCount > blockParamHelper.getBlockTextParamList().length) lineCount = blockParamHelper.getBlockTextParamList().length;
                        // Integer division, e.g. 60/3 = 20 pixels per line.
                        int lineHeight = h / lineCount;

                        // 获取坐标模板
                        Rect rect = new Rect(0, 0, w, lineHeight);
                        // Centres the font box in one line. With height 20, fm.top -18 and
                        // fm.bottom 5: (20-5-18)/2+18 = 16.5.
                        float baseline = rect.top + (rect.bottom - rect.top - fm.bottom + fm.top) / 2.0f - fm.top;
                        float bottomSpace = rect.height() - baseline;
                        float ypos = baseline;//纵坐标

                        // Because lineCount is capped to the list length, j never runs past the
                        // array. Strings beyond lineCount are not drawn.
                        for (int j = 0; j < lineCount; j++)
                        {
                            String txt = blockParamHelper.getBlockTextParamList()[j];
                            if(txt==null)continue;
                            float xPos = 0;//横坐标
                            // Only CENTER and RIGHT move the anchor. Any other alignment draws
                            // from x 0.
                            switch (blockParamHelper.getPaintTextAlign()){
                                case CENTER:
                                    xPos= w / 2;break;
                                case RIGHT:
                                    xPos = w;break;
                            }
                            canvas.drawText(txt, xPos, ypos, paint);
                            // baseline plus bottomSpace equals the rect height, so each line moves
                            // down exactly one lineHeight (20 in the example).
                            ypos += (baseline + bottomSpace);
                        }
                    }
                    catch (Exception e)
                    {
                        // The failure is only logged. The block is still rotated and placed with
                        // whatever was drawn.
                        System.out.println("重写文本至图片异常，原因："+e.toString());
                    }
                }

                //绘制线、线框
                if(blockParamHelper.getViewType().toString().endsWith("line"))
                {
                    try
                    {
                        Paint p = new Paint();
                        p.setStrokeWidth(blockParamHelper.getLineWidth());
                        p.setAntiAlias(true);//抗锯齿
                        p.setStyle(Paint.Style.STROKE);
                        // A stroke is centred on its path, so paths are inset by half the line
                        // width to keep the stroke inside the block.
                        float lineWidth2 = ((float) blockParamHelper.getLineWidth()) / 2;
                        Path path = new Path();
                        if(blockParamHelper.getViewType()== ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line)
                        {
                            // With blockWidth 100, blockHeight 50 and line width 4: half is 2, l
                            // is 98 and t is 48. The closed path runs (0,2) to (98,2) to (98,48)
                            // to (2,48) to (2,2), and the 4-pixel stroke reaches the block edges.
                            int l = ixvodorPrinterManager.getInstance().MathFloat((0 + blockWidth - lineWidth2));
                            int t = ixvodorPrinterManager.getInstance().MathFloat((blockHeight + lineWidth2 - lineWidth2 * 2));
                            path.moveTo(0 + 0, 0 + lineWidth2);
                            path.lineTo(l, 0 + lineWidth2);
                            path.lineTo(l, t);
                            path.lineTo(0 + 0 + lineWidth2, t);
                            path.lineTo(0 + 0 + lineWidth2, 0 + lineWidth2);
                        }
                        else
                        {
                            // Other line types draw one horizontal stroke across w along the top
                            // edge.
                            int l = w;
                            path.moveTo(0 + 0, 0 + lineWidth2);
                            path.lineTo(0 + 0 + l, 0 + lineWidth2);
                        }
                        canvas.drawPath(path, p);
                    }
                    catch (Exception e)
                    {
                        System.out.println("重绘线、线框至图片异常，原因："+e.toString());
                    }
                }
                else if(blockParamHelper.getViewType()== ixvodorPrinterBlockParamHelper.ViewTypeEnum.image)
                {
                    //绘制图像
                    paint.setStrokeWidth(1);
                    paint.setAntiAlias(true);//抗锯齿
                    paint.setStyle(Paint.Style.FILL);

                    // 绘制图片的拷贝
                    Bitmap blockImageBitmap = blockParamHelper.getBitmap() != null ? blockParamHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true) : null;
                    // 无图片则跳过该块
                    if (blockImageBitmap == null) continue;

                    boolean imageDrawn = false;
                    try
                    {
                        Matrix matrix = new Matrix();
                        // The image is shrunk by the scale multiple and then centred. A 300-wide
                        // image with multiple 2 becomes 150 wide, and in w=200 it starts at
                        // (200-150)/2 = 25.
                        matrix.postScale((float) (1.0f / blockParamHelper.getImageScaleMultiple()),(float) (1.0f / blockParamHelper.getImageScaleMultiple()));
                        //图片居中
                        float left_c = (float) ((w - (blockImageBitmap.getWidth() / blockParamHelper.getImageScaleMultiple())) / 2.0f);
                        float top_c = (float) ((h - (blockImageBitmap.getHeight() / blockParamHelper.getImageScaleMultiple())) / 2.0f);
                        matrix.postTranslate(left_c, top_c);
                        canvas.drawBitmap(blockImageBitmap, matrix, paint);
                        matrix.postTranslate((0 - left_c), (0 - top_c));
                        imageDrawn = true;
                    }
                    catch (Exception e2)
                    {
                        System.out.println("重写图像至图片异常，原因："+e2.toString());
                    }
                    finally
                    {
                        // 回收拷贝图像
                        if (!blockImageBitmap.isRecycled()){blockImageBitmap.recycle();}
                    }
                    // 图像绘制失败则跳过该块
                    if (!imageDrawn) continue;
                }

                Bitmap bm = mbitmap;
                //按块旋转角度旋转图像
                Bitmap rotateBitmap = null;
                Matrix m = new Matrix();
                // Rotation is about the centre. createBitmap with a matrix returns the rotated
                // content's bounding box, so 100x40 at 90 degrees becomes 40x100.
                m.setRotate(blockRotate, bm.getWidth() / 2, bm.getHeight() / 2);// 设置图片中心点
                rotateBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);

                //二次判定边界问题，兼容计算坐标负值
                Rect r2 = new Rect(0, 0, (int) (bitmapWidth2), (int) (bitmapHeight2));
                Rect mRect2 = new Rect(_left, _top, (int) (rotateBitmap.getWidth() + _left), (int) (rotateBitmap.getHeight() + _top));
                Rect rNew2 = getNewBlockRect(r2,mRect2);
                // An empty intersection means the block lies wholly outside the label, so it is
                // recycled and skipped.
                if(rNew2.isEmpty()) {
                    if (!rotateBitmap.isRecycled()){rotateBitmap.recycle();}
                    continue;
                }

                // 获取图片新从起始点到终点的尺寸，对图片进行裁剪，保证块内容是一个新的完全包在模板内的图
                mbitmap = Bitmap.createBitmap(rotateBitmap, rNew2.left - _left, rNew2.top - _top, rNew2.width(), rNew2.height() , null, true);
                // 回收旋转后的图像
                if (rotateBitmap != null && !rotateBitmap.isRecycled()){rotateBitmap.recycle();}

                // 二次旋转，旋转方向与标签一致
                Matrix m1 = new Matrix();
                // Turns the clipped block by the label orientation. For 1 and 3 its width and
                // height swap.
                m1.setRotate(90 * mRotate, mbitmap.getWidth() / 2, mbitmap.getHeight() / 2);// 以新的块矩形为基础，设置图片中心点
                mbitmap = Bitmap.createBitmap(mbitmap, 0, 0, mbitmap.getWidth(), mbitmap.getHeight(), m1, true);

                rotateBitmap = mbitmap;

                //按标签方向计算块在模板图层中的坐标
                String txt_x2;
                // Maps the clipped rectangle into the turned template. In orientation 1 (90
                // degrees clockwise) a block at top 5 and 40 high in a 300-high area lands at x
                // 300-5-40 = 255 plus left_Offset, and y equals its left.
                if (mRotate == 1)
                {
                    txt_x2 = (bitmapHeight2 - (_top<0 ? 0 : _top) - rNew2.height() + left_Offset)+"_"+(_left<0 ? 0 : _left);
                }
                else if (mRotate == 2)
                {
                    txt_x2 = (bitmapWidth2 - (_left<0 ? 0 : _left) - rNew2.width() + left_Offset)+"_"+(bitmapHeight2 - (_top<0 ? 0 : _top) - rNew2.height());
                }
                else if (mRotate == 3)
                {
                    txt_x2 = ((_top<0 ? 0 : _top) + left_Offset)+"_"+(bitmapWidth2 - (_left<0 ? 0 : _left) - rNew2.width());
                }
                else {
                    txt_x2 = ((_left<0 ? 0 : _left) + left_Offset)+"_"+(_top<0 ? 0 : _top);
                }
                // A negative coordinate in either part of the "x_y" string is clamped to 0.
                if (Integer.parseInt(txt_x2.split("_",2)[0])<0)
                    txt_x2 = "0"+"_"+txt_x2.split("_",2)[1];
                if (Integer.parseInt(txt_x2.split("_",2)[1])<0)
                    txt_x2 = txt_x2.split("_",2)[0]+"_"+"0";

                // 块在画布中的尺寸 (turned with the label for orientation 1 and 3)
                int blockCanvasWidth = (mRotate == 1 || mRotate == 3) ? rNew2.height() : rNew2.width();
                int blockCanvasHeight = (mRotate == 1 || mRotate == 3) ? rNew2.width() : rNew2.height();
                // 判断块最大尺寸
                int blockRightMax = Integer.parseInt(txt_x2.split("_",2)[0]) + blockCanvasWidth;
                maxBlockWidth = maxBlockWidth<blockRightMax ? blockRightMax : maxBlockWidth;
                int blockTopMax = Integer.parseInt(txt_x2.split("_",2)[1]) + blockCanvasHeight;
                maxBlockHeight = maxBlockHeight<blockTopMax ? blockTopMax : maxBlockHeight;
                // 判断块最小坐标
                minBlockWidth = minBlockWidth>Integer.parseInt(txt_x2.split("_",2)[0]) ? Integer.parseInt(txt_x2.split("_",2)[0]) : minBlockWidth;
                minBlockHeight = minBlockHeight>Integer.parseInt(txt_x2.split("_",2)[1]) ? Integer.parseInt(txt_x2.split("_",2)[1]) : minBlockHeight;

                //变暗混合，避免白色区域覆盖已绘制的内容
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                //绘制至模板图层，偏移量取整
                canvasForZoom.drawBitmap(rotateBitmap, Integer.parseInt(txt_x2.split("_",2)[0]) , Integer.parseInt(txt_x2.split("_",2)[1]) , paint);

                // 回收图像
                if (rotateBitmap != null && !rotateBitmap.isRecycled()){rotateBitmap.recycle();}
            }

            //生成块点阵获取像素完成，开始截取p70s点阵
            // 保存完整模板图片
            ixvodorPrinterManager.getInstance().saveDebugImage(bitmap);

            // 截取范围按16像素对齐
            minBlockWidth  = minBlockWidth / 16 * 16;
            maxBlockWidth += 15;
            maxBlockWidth  = maxBlockWidth / 16 * 16;

            //分片处理，宽度为864时每片600行，否则每片400行
            int img_widthTemp = bitmap.getWidth();
            int img_totalHeight = bitmap.getHeight();
            // Chunks hold 600 rows when the template is 864 dots wide, and 400 rows otherwise.
            int img_heightTemp = ((img_widthTemp == (48 * 18)) ? 600 : 400);
            int chunks = img_totalHeight / img_heightTemp;
            // A partial last chunk adds one: 1000 rows of 400 give 3 chunks.
            if ((img_totalHeight % img_heightTemp) > 0) chunks += 1;
            // One pixel buffer is reused for every chunk. A short last chunk fills only its first
            // chunkHeight rows, and only those are read.
            int[] pixels = new int[img_widthTemp * img_heightTemp];
            int startLine = 0;
            for (int i = 0; i < chunks; i++) {
                byte[] bytes = new byte[img_widthTemp / 8 * img_heightTemp];
                // 最后一片不足一片高度时取剩余行数
                int chunkHeight = (i == chunks - 1 && (img_totalHeight % img_heightTemp) > 0) ? img_totalHeight % img_heightTemp : img_heightTemp;
                // For the last of 1000 rows in chunks of 400, chunkHeight is 200, read from
                // startLine 800.
                bitmap.getPixels(pixels, 0, img_widthTemp, 0, startLine, img_widthTemp, chunkHeight);
                // The template width is always printWidth*8, so width/8 gives the exact bytes per
                // row.
                byte[] _bytes = pixelsToByteArray(pixels, chunkHeight, img_widthTemp, img_widthTemp / 8, minBlockWidth, maxBlockWidth);
                // The stored bytes are compressed, while the width and height set below are the
                // uncompressed pixel dimensions.
                bytes = LZOUtil.lzo1xCompress(_bytes);
                ixvodorPrinterByteArrayHelper bah = new ixvodorPrinterByteArrayHelper();
                bah.setWidth(img_widthTemp);
                bah.setHeight(chunkHeight);
                bah.setByteArray(bytes);
                dotArrayLines.add(bah);
                startLine += chunkHeight;
            }

            // 清理内存
            if (labelParamHelper.getBackground() != null && !labelParamHelper.getBackground().isRecycled()) {
                labelParamHelper.getBackground().recycle();
                labelParamHelper.setBackground(null);
            }
            if (bitmap != null && !bitmap.isRecycled()){bitmap.recycle();}

        // One entry per chunk, ordered from the top of the template down.
        return dotArrayLines;
        } catch (Exception e) {
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
            return null;
        }
    }

    /*
    * pixels转byte[]
    * 每个像素转为1位，非白色且非透明的像素为1，每16位高低字节对调写入
    * */
    private byte[] pixelsToByteArray(int[] pixels, int heightSize, int lineSize, int printLineTotal, int startLineIndex, int endLineIndex){

        // 定义起始点
        if (startLineIndex < 0) {startLineIndex = 0;}
        if (endLineIndex > lineSize) {endLineIndex = lineSize;}
        // 原始字节数组长度为：printLineTotal * heightSize
        byte[] lzoline = new byte[printLineTotal * heightSize];
        for (int i = 0; i < heightSize; i++) {

            StringBuilder stringBuilder = new StringBuilder();
            for (int j = startLineIndex; j < endLineIndex; j++) {
                //转为1，0数组
                int selIndex = i * lineSize + j;
                if (selIndex > pixels.length) break;
                int pixel = pixels[i * lineSize + j];

                int b1 = pixel & 0xFF;
                int g1 = (pixel & 0xFF00) >> 8;
                int r1 = (pixel & 0xFF0000) >> 16;
                // The shift sign-extends for alpha of 128 or more, but a1 << 24 restores the
                // original alpha byte. Each colour channel snaps to 0 or 255 at 128.
                int a1 = (pixel & 0XFF000000) >> 24;
                int rgb = a1 << 24 | (r1 >= 128 ? 255 : 0) << 16 | (g1 >= 128 ? 255 : 0) << 8 | (b1 >= 128 ? 255 : 0);
                // Only values that snap to exactly transparent (0) or opaque white become 0.
                // Opaque 0xFFC0C0C0 gives 0, opaque 0xFF7F7F7F gives 1, and a pixel with alpha 0
                // but a light colour also gives 1.
                if (rgb != Color.TRANSPARENT && rgb != Color.WHITE) {
                    stringBuilder.append("1");
                } else {
                    stringBuilder.append("0");
                }
                // Pads the final group at the row end. With lineSize 20, columns 16 to 19 give 4
                // bits, and 12 zeros complete the word.
                if (j == lineSize - 1 && stringBuilder.length() < 16)//结尾不足编码位数的，以0补满编码位数
                {
                    int diff = 16 - stringBuilder.length();
                    for(int s=0;s<diff;s++)
                    {
                        stringBuilder.append("0");
                    }
                }
                // Every full 16 bits is written and the builder reset. Because the start column is
                // a multiple of 16, group j/16 lines up with bytes 2*(j/16) and 2*(j/16)+1.
                if (stringBuilder.length() == 16) {
                    String binaryString = stringBuilder.substring(0, 8);
                    String binaryString1 = stringBuilder.substring(8, 16);
                    // Word j/16 takes bytes 2*(j/16) and 2*(j/16)+1 of the row, at offset
                    // printLineTotal*i. Example: j=15 gives byte 1 for the first 8 bits and byte 0
                    // for the last 8. This swaps the two bytes of each 16-bit word. A row with an
                    // odd byte count ends in a single byte, which takes the 8 real bits.
                    int lineIndex = j / 16 * 2 + 1 + printLineTotal * i; //前8位写入后一字节，后8位写入前一字节
                    if (j / 16 * 2 + 1 < printLineTotal) {
                        lzoline[lineIndex] = (byte) (Integer.parseInt(binaryString, 2) & 0Xff);
                        lzoline[lineIndex - 1] = (byte) ((Integer.parseInt(binaryString1, 2) & 0Xff));
                    } else {
                        lzoline[lineIndex - 1] = (byte) (Integer.parseInt(binaryString, 2) & 0Xff);
                    }
                    stringBuilder = new StringBuilder();
                }
            }
        }

        return lzoline;
    }

    /**
     * 块区域与画布区域的交集
     * @param r1 画布矩形
     * @param r2 块矩形
     * @return 交集区域，任一矩形为空时返回空矩形
     */
    private Rect getNewBlockRect(Rect r1, Rect r2) {
        Rect newRect = new Rect(0, 0, 0, 0);
        try {
            if (r1.isEmpty() || r2.isEmpty()) {
                return newRect;
            } else {
                // setIntersect leaves newRect at (0,0,0,0) when the rectangles do not overlap, so
                // the caller's isEmpty check also covers no overlap.
                newRect.setIntersect(r1, r2);
                return newRect;
            }
        } catch (Exception e) {
            System.out.println("获取块在模板中的区域异常，原因："+e.getMessage());
            return newRect;
        }
    }

}
