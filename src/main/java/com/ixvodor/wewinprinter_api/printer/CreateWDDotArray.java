/*
 * Renders a label's blocks (text, lines and rectangles, images) onto one bitmap sized from the raw
 * label size and the two scale factors, then turns that bitmap into 1-bit rows packed into
 * compressed byte strips. A blank canvas (stretched background or new white bitmap) is turned by
 * the label rotation. Each block is drawn on its own scaled layer, turned by its own angle,
 * clipped to the label through getNewBlockRect, turned again by the label rotation and placed at a
 * corner-mapped point. The finished canvas is centred on a bitmap dotContainerWidth*8 pixels wide
 * and cut into horizontal strips, each wrapped in an ixvodorPrinterByteArrayHelper. The static
 * verticalScale is rewritten on every call, and the caller's background bitmap is recycled at the
 * end.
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
 * @Description: 创建wd机型点阵数据类
 */
public class CreateWDDotArray {
    /**
     * Vertical scale for the current conversion; the initializer is replaced with rateH at the
     * start of each getDotArrayFromPixelsForWD call, and every vertical distance below is scaled
     * through this field.
     */
    public static float verticalScale = 1.47783250f;
    private static volatile CreateWDDotArray instance = null;

    /**
     * Double-checked locking: the volatile field makes the instance built inside the synchronized
     * block visible to threads that skip the lock.
     */
    public static CreateWDDotArray getInstance() {
        if (instance == null) {
            synchronized (CreateWDDotArray.class) {
                if (instance == null) {
                    instance = new CreateWDDotArray();
                }
            }
        }
        return (CreateWDDotArray)instance;
    }

    /**
     * @param lpHelper 标签配置参数类
     * @param blockRealRawWidth 标签原始宽度
     * @param blockRealRawHeight 标签原始高度
     * @param rotation 标签当前方位,0标准0度，1顺时针90，2顺时针180，3顺时针270
     * @param rateW 横向缩放比例
     * @param rateH 竖向缩放比例
     * @param dotContainerWidth 点阵容器宽度(字节)
     * @method getDotArrayFromPixelsForWD
     * @description 创建wd机型点阵数据方法
     * @return ArrayList<ixvodorPrinterByteArrayHelper>
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForWD(ixvodorPrinterLabelParamHelper lpHelper, int blockRealRawWidth,int blockRealRawHeight, int rotation,float rateW, float rateH,int dotContainerWidth) {
        // Any exception anywhere in the conversion is printed and turned into a null result, so
        // callers must handle null as well as a list.
        try {
            CreateWDDotArray.verticalScale = rateH;
            ArrayList<Bitmap> listWd = new ArrayList<Bitmap>(); //待生成点阵的图片集合
            ArrayList<ixvodorPrinterByteArrayHelper> list_byteArr = new ArrayList<ixvodorPrinterByteArrayHelper>(); //点阵集合
            // Byte budget for one strip; the strip height below is this size divided by the bytes
            // in one row.
            int dotBufferSize = 16 * 1024; //需要注意，bufferSize必须为8的倍数
            // Width in dots of the final bitmap, for example 48 bytes give 384 dots; the label is
            // centred or cropped to this width.
            int imageMaxWidth = dotContainerWidth * 8; //点阵图最大宽度
            int imageMaxHeight; //点阵图最大高度
            int temp_byte;//临时点阵字节

            //根据标签参数计算画布宽高
            int labelRealWidth, labelRealHeight,labelRealRawWidth,labelRealRawHeight;
            //当标签旋转为1、3时，宽按竖向比例、高按横向比例计算，并将高补齐为8的倍数
            if (rotation == 1 || rotation == 3) {
                // For a quarter-turned label the canvas is rotated later, so the raw width ends up
                // vertical and is scaled with verticalScale while the raw height uses rateW.
                labelRealRawWidth=ixvodorPrinterManager.getInstance().MathFloat(blockRealRawWidth * verticalScale);
                labelRealRawHeight=ixvodorPrinterManager.getInstance().MathFloat(blockRealRawHeight * rateW);
                labelRealWidth = labelRealRawWidth;
                // Adds 0 to 7 padding rows; an already aligned 200 stays 200, and 203 becomes 208.
                labelRealHeight=labelRealRawHeight+(8-labelRealRawHeight%8)%8;
                // After the quarter turn the unpadded width becomes the height, so it caps the
                // number of dot rows.
                imageMaxHeight = labelRealRawWidth;
            } else {
                labelRealRawWidth=ixvodorPrinterManager.getInstance().MathFloat(blockRealRawWidth * rateW);
                labelRealRawHeight=ixvodorPrinterManager.getInstance().MathFloat(blockRealRawHeight * verticalScale);
                // Same padding on width for upright labels: 203 becomes 208, 208 stays 208.
                labelRealWidth=labelRealRawWidth+(8-labelRealRawWidth%8)%8;
                labelRealHeight = labelRealRawHeight;
                // Either branch pads exactly the side that is horizontal after the canvas
                // rotation, so the final rows always hold whole bytes.
                imageMaxHeight = labelRealRawHeight;
            }

            // Clears no paint flags and sets anti-alias and bitmap filtering; applied to the label
            // canvas, non-text layers and the final canvas.
            PaintFlagsDrawFilter pfDraw = new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Bitmap blankBitmap;

            if (lpHelper.getBackground() != null) {
                // The background is stretched to the padded size without keeping its aspect ratio.
                blankBitmap = Bitmap.createScaledBitmap(lpHelper.getBackground(), labelRealWidth, labelRealHeight, true);
            } else {
                blankBitmap = Bitmap.createBitmap(labelRealWidth, labelRealHeight, Bitmap.Config.ARGB_8888);
            }
            //根据标签旋转方式将画布旋转一次，以方便标签层在对应的画布上进行统计处理计算需要打印的黑点坐标点
            Matrix matrixBlank = new Matrix();
            // Turns around the centre; with rotation 1 or 3 createBitmap swaps the bounds, so a
            // 208x120 canvas becomes 120x208.
            matrixBlank.setRotate(rotation * 90, blankBitmap.getWidth() / 2, blankBitmap.getHeight() / 2);
            Bitmap tempBlankBitmap = Bitmap.createBitmap(blankBitmap, 0, 0, blankBitmap.getWidth(), blankBitmap.getHeight(), matrixBlank, true);

            Canvas blankCanvas = new Canvas(tempBlankBitmap);
            // With no background the canvas is filled white, which the thresholding below reads as
            // an empty dot.
            if (lpHelper.getBackground() == null) {
                blankCanvas.drawColor(Color.WHITE);
            }else{
                blankCanvas.drawColor(Color.TRANSPARENT);
            }
            blankCanvas.setDrawFilter(pfDraw);


            // Blocks are drawn in list order, so later blocks are composited over earlier ones.
            for (int blocki = 0; blocki < lpHelper.getBlockParamList().size(); blocki++) {
                ixvodorPrinterBlockParamHelper blockParamHelper = lpHelper.getBlockParamList().get(blocki);
                Paint textPaint = blockParamHelper.getPaint();

                // Java's % keeps the sign, so a block rotation of -90 stays -90 here; the combined
                // angle below folds it into 0..359.
                float blockRotation=blockParamHelper.getRotation() % 360,blockWidth=blockParamHelper.getWidth(),blockHeight=blockParamHelper.getHeight(),blockLeft=blockParamHelper.getLeft(),blockTop=blockParamHelper.getTop();
                //text情况下的组件
                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    String[] listStr = blockParamHelper.getBlockTextParamList();
                    if (listStr == null) {
                        continue;
                    }
                    //文本宽度超过组件宽度时，以最长的文本宽度为准
                    for (String s : listStr) {
                        if (s == null) continue;
                        float s_width = textPaint.measureText(s);
                        if (s_width > blockWidth) {
                            blockWidth = s_width;
                        }
                    }
                }
                // Block geometry in unscaled label units; scaling to dots happens in the next two
                // steps.
                int realDotBlockWidth=ixvodorPrinterManager.getInstance().MathFloat(blockWidth);
                int realDotBlockHeight=ixvodorPrinterManager.getInstance().MathFloat(blockHeight);
                int realDotBlockLeft=ixvodorPrinterManager.getInstance().MathFloat(blockLeft);
                int realDotBlockTop=ixvodorPrinterManager.getInstance().MathFloat(blockTop);
                int scaledDotBlockLeft;
                int scaledDotBlockTop;
                //当标签旋转为1、3时，对应旋转组件坐标
                if (rotation == 1 || rotation == 3) {
                    scaledDotBlockLeft = ixvodorPrinterManager.getInstance().MathFloat(realDotBlockLeft * verticalScale);
                    scaledDotBlockTop = ixvodorPrinterManager.getInstance().MathFloat(realDotBlockTop * rateW);
                } else {
                    scaledDotBlockLeft = ixvodorPrinterManager.getInstance().MathFloat(realDotBlockLeft * rateW);
                    scaledDotBlockTop = ixvodorPrinterManager.getInstance().MathFloat(realDotBlockTop * verticalScale);
                }

                //最终呈现角度为标签旋转角度+组件旋转角度
                float fRotatedx = ((rotation * 90 + blockRotation) % 360 + 360) % 360;
                int scaledDotBlockWidth,scaledDotBlockHeight;
                // Only an exact 90 or 270 swaps the scales; an angle such as 45 uses the upright
                // branch.
                if (fRotatedx == 90 || fRotatedx == 270) {
                    scaledDotBlockWidth= ixvodorPrinterManager.getInstance().MathFloat(realDotBlockWidth * verticalScale);
                    scaledDotBlockHeight = ixvodorPrinterManager.getInstance().MathFloat(realDotBlockHeight * rateW);
                } else {
                    scaledDotBlockWidth = ixvodorPrinterManager.getInstance().MathFloat(realDotBlockWidth * rateW);
                    scaledDotBlockHeight = ixvodorPrinterManager.getInstance().MathFloat(realDotBlockHeight * verticalScale);
                }

                //生成对应组件图层
                Bitmap blockBitmap;
                // A layer with a zero or negative side cannot be created, so that block is skipped
                // and nothing of it is drawn.
                if (scaledDotBlockWidth > 0&&scaledDotBlockHeight>0) {
                    blockBitmap = Bitmap.createBitmap(scaledDotBlockWidth,scaledDotBlockHeight, Bitmap.Config.ARGB_8888);
                }else{
                    continue;
                }
                Canvas blockCanvas = new Canvas(blockBitmap);
                blockCanvas.drawColor(Color.TRANSPARENT);
                // The canvas scale lets every draw call below use unscaled block units; with rateW
                // 2 a stroke 10 units long covers 20 layer pixels.
                if(fRotatedx == 90 || fRotatedx == 270){
                    blockCanvas.scale(verticalScale,rateW);
                }else{
                    blockCanvas.scale(rateW,verticalScale);
                }
                // Text layers get no filter and, below, the block's own Paint has anti-alias and
                // dither switched off, so glyph edges stay hard for the 128 threshold; the Paint
                // keeps those settings after this call.
                if(blockParamHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text){
                    blockCanvas.setDrawFilter(pfDraw);
                }

                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        if (blockParamHelper.getBlockTextParamList() == null) {
                            continue;
                        }
                        //文本组件内容垂直居中
                        textPaint.setAntiAlias(false);
                        textPaint.setDither(false);
                        Paint.FontMetrics fontMetrics =textPaint.getFontMetrics();
                        //文本高度
                        int layoutHeight = realDotBlockHeight;
                        int layoutWidth = realDotBlockWidth;
                        //计算总行数，至少一行，最多为文本行数
                        float textOneHeight =(fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading);
                        // Example: a block 60 high with a 28-unit line gives round(2.14) = 2
                        // lines, then clamped to 1..array length. With an empty array lineSize
                        // ends at 0, the division below throws ArithmeticException, the catch
                        // prints it and the layer stays blank.
                        int lineSize = Math.round(layoutHeight / textOneHeight);
                        if(lineSize<1){
                            lineSize = 1;
                        }
                        if(lineSize>blockParamHelper.getBlockTextParamList().length){
                            lineSize = blockParamHelper.getBlockTextParamList().length;
                        }
                        //根据文本行数平均分配每行高度(得到单行矩形高度)
                        int lineHeight = layoutHeight / lineSize;
                        Rect lineRect = new Rect(0, 0, layoutWidth, lineHeight);
                        //根据行高获取居中竖直方向的基线值
                        float base = lineRect.top + (lineRect.bottom - lineRect.top - fontMetrics.bottom + fontMetrics.top) / 2f - fontMetrics.top ;
                        // Space below the baseline in one line, 30-24 = 6 in the same example, so
                        // base+base2 advances exactly one lineHeight.
                        float base2 = lineRect.height() - base;
                        //确定文本起始xy坐标
                        float left = 0;
                        float top = base;
                        // Only the first lineSize strings are drawn; a null entry is skipped
                        // without advancing top, so the next string takes its slot.
                        for (int listTextIndex = 0; listTextIndex < lineSize; listTextIndex++) {
                            String text = blockParamHelper.getBlockTextParamList()[listTextIndex];
                            if (text == null) {
                                continue;
                            }
                            switch (blockParamHelper.getPaintTextAlign()) {
                                case CENTER:
                                    left = layoutWidth/2;
                                    break;
                                case RIGHT:
                                    left = layoutWidth;
                                    break;
                            }
                            //使用指定画笔内容重写文本
                            blockCanvas.drawText(text,left,top,textPaint);
                            //确定行高
                            top += base+base2;
                        }
                    } catch (Exception ex) {
                        System.out.println("重写文本至图片异常，原因：" + ex.toString());
                    }
                }

                // Matches every view type whose name ends in "line", which includes
                // rectangle_line.
                if (blockParamHelper.getViewType().toString().endsWith("line")) {
                    try {
                        Paint drawPaint = new Paint();
                        drawPaint.setStrokeWidth(blockParamHelper.getLineWidth());
                        drawPaint.setAntiAlias(true);
                        drawPaint.setStyle(Paint.Style.STROKE);
                        // Half the stroke width: a stroke is centred on its path, so insetting by
                        // half keeps the whole stroke inside the layer.
                        float lineWidth = (float) blockParamHelper.getLineWidth() / 2;
                        Path disPath = new Path();
                        if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            // With width 100, height 50 and stroke 4, the right and bottom edges
                            // sit at 98 and 48 before MathFloat; the bottom expression reduces to
                            // blockHeight minus half the stroke.
                            int right = ixvodorPrinterManager.getInstance().MathFloat(0 + blockWidth - lineWidth);
                            int bottom = ixvodorPrinterManager.getInstance().MathFloat(0 + blockHeight + lineWidth - lineWidth * 2);

                            // The outline starts at the top-left corner and ends at (half stroke,
                            // half stroke); the path is not closed.
                            disPath.moveTo(0, lineWidth);
                            disPath.lineTo(right, lineWidth);
                            disPath.lineTo(right, bottom);
                            disPath.lineTo(0 + lineWidth, bottom);
                            disPath.lineTo(0 + lineWidth, lineWidth);
                        } else {
                            // A single horizontal stroke along the top, from x 0 to
                            // scaledDotBlockWidth in canvas units.
                            disPath.moveTo(0, lineWidth);
                            disPath.lineTo(0 + scaledDotBlockWidth, lineWidth);
                        }
                        blockCanvas.drawPath(disPath, drawPaint);
                    } catch (Exception ex) {
                        System.out.println("重绘线、线框至图片异常，原因：" + ex.toString());
                    }
                }

                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    Paint drawPaint = new Paint();
                    drawPaint.setStrokeWidth(1);
                    drawPaint.setAntiAlias(true);
                    drawPaint.setStyle(Paint.Style.FILL);
                    if (blockParamHelper.getBitmap() != null) {
                        // Drawing uses a mutable ARGB_8888 copy, which the finally block recycles;
                        // the block's own bitmap is left as it is.
                        Bitmap disBitmap = blockParamHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        if (disBitmap != null) {
                            try {
                                //按图片缩放倍数缩放后居中绘制
                                Matrix m = new Matrix();
                                // The image is shrunk by the block's scale multiple and centred in
                                // the unscaled block box; with a multiple of 1, a 100x40 image in
                                // a 150x80 block gets dx 25 and dy 20.
                                m.postScale(1/blockParamHelper.getImageScaleMultiple(),1/blockParamHelper.getImageScaleMultiple()); //按指定比例缩放
                                //移动图片位置居中显示
                                float dx = (realDotBlockWidth-disBitmap.getWidth()/blockParamHelper.getImageScaleMultiple()) / 2f;
                                float dy = (realDotBlockHeight-disBitmap.getHeight()/blockParamHelper.getImageScaleMultiple()) / 2f;
                                m.postTranslate(dx, dy);
                                blockCanvas.drawBitmap(disBitmap, m, drawPaint);
                                m.postTranslate(-dx, -dy);//还原平移
                            } catch (Exception ex) {
                                System.out.println("重写图像至图片异常，原因：" + ex.toString());
                                // On failure the block is not placed at all; the finally block
                                // still recycles the copy.
                                continue;
                            } finally {
                                if (!disBitmap.isRecycled()) {
                                    disBitmap.recycle();
                                }
                            }
                        } else {
                            // A missing image, or a failed copy, skips the block entirely.
                            continue;
                        }
                    } else {
                        continue;
                    }
                }

                Matrix matrix = new Matrix();
                // Turns the layer by the block's own angle around its centre; for angles that are
                // not multiples of 90 createBitmap enlarges the bounds, and placement uses the
                // enlarged size.
                matrix.setRotate(blockRotation, blockBitmap.getWidth() / 2, blockBitmap.getHeight() / 2);
                Bitmap tempBitmap = Bitmap.createBitmap(blockBitmap, 0, 0, blockBitmap.getWidth(), blockBitmap.getHeight(), matrix, true);

                //将组件图层绘制到目标画布中指定的位置
                Rect canvasRect = new Rect(0, 0, labelRealWidth, labelRealHeight);
                Rect blockRect = new Rect(scaledDotBlockLeft, scaledDotBlockTop, scaledDotBlockLeft + tempBitmap.getWidth(), scaledDotBlockTop + tempBitmap.getHeight());
                // The part of the placed layer inside the label; an empty result drops the layer.
                Rect blockInDisRect = getNewBlockRect(canvasRect, blockRect);
                if (!blockInDisRect.isEmpty()) {

                    // The crop starts where the clip starts inside the layer, so a block at left
                    // -10 is cropped from x 10 onward.
                    Bitmap newBlockBitmap = Bitmap.createBitmap(tempBitmap, blockInDisRect.left - scaledDotBlockLeft, blockInDisRect.top - scaledDotBlockTop, blockInDisRect.width(), blockInDisRect.height(),null, true);
                    if (tempBitmap != null && !tempBitmap.isRecycled()) {
                        tempBitmap.recycle();
                    }
                    //再按标签方位旋转一次
                    Matrix matrixBitmap = new Matrix();
                    // Second turn by the label rotation, so the piece matches the already rotated
                    // blank canvas.
                    matrixBitmap.setRotate(rotation * 90, newBlockBitmap.getWidth() / 2, newBlockBitmap.getHeight() / 2);
                    Bitmap rotateNewBlockBitmap = Bitmap.createBitmap(newBlockBitmap, 0, 0, newBlockBitmap.getWidth(), newBlockBitmap.getHeight(), matrixBitmap, true);

                    //负坐标按0处理
                    int originLeft = scaledDotBlockLeft < 0 ? 0 : scaledDotBlockLeft;
                    int originTop = scaledDotBlockTop < 0 ? 0 : scaledDotBlockTop;

                    // Maps the clipped piece's top-left corner into the rotated canvas. With a
                    // label 200x100 and a piece at (20,10) of size 50x30, rotation 1 uses
                    // origin_position_360 = (60,20), rotation 2 uses origin_position_270 =
                    // (130,60) and rotation 3 uses origin_position_180 = (10,130).
                    int[] origin_position_90 = new int[]{originLeft, originTop};
                    int[] origin_position_180 = new int[]{originTop, labelRealWidth - originLeft - blockInDisRect.width()};
                    int[] origin_position_270 = new int[]{labelRealWidth - originLeft - blockInDisRect.width(), labelRealHeight - originTop - blockInDisRect.height()};
                    int[] origin_position_360 = new int[]{labelRealHeight - originTop - blockInDisRect.height(), originLeft};
                    Point point = new Point(0, 0);
                    switch (rotation) {
                        // Rotation 0, and any value other than 1 to 3, uses the unmoved position.
                        default:
                            point.x = origin_position_90[0];
                            point.y = origin_position_90[1];
                            break;
                        case 1:
                            point.x = origin_position_360[0];
                            point.y = origin_position_360[1];
                            break;
                        case 2:
                            point.x = origin_position_270[0];
                            point.y = origin_position_270[1];
                            break;
                        case 3:
                            point.x = origin_position_180[0];
                            point.y = origin_position_180[1];
                            break;
                    }
                    // Coordinates are clamped to the canvas edge when the piece is larger than the
                    // space left.
                    if (point.x < 0) {
                        point.x = 0;
                    }
                    if (point.y < 0) {
                        point.y = 0;
                    }

                    // A null paint composites with the default mode, so transparent pixels of the
                    // piece leave earlier content visible.
                    blankCanvas.drawBitmap(rotateNewBlockBitmap, point.x, point.y, null);
                    if (!rotateNewBlockBitmap.isRecycled()) {
                        rotateNewBlockBitmap.recycle();
                    }
                } else {
                    if (!tempBitmap.isRecycled()) {
                        tempBitmap.recycle();
                    }
                }
            }

            // The final bitmap is always imageMaxWidth wide and as tall as the rotated label
            // canvas.
            Bitmap lastBitmap = Bitmap.createBitmap(imageMaxWidth, tempBlankBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas lastCanvas = new Canvas(lastBitmap);
            lastCanvas.drawColor(Color.TRANSPARENT);
            lastCanvas.setDrawFilter(pfDraw);
            //标签画布居中绘制到最大宽度画布上
            int left_tempBlankBitmap = (lastBitmap.getWidth()-tempBlankBitmap.getWidth())/2;
            if(left_tempBlankBitmap>=0){
                lastCanvas.drawBitmap(tempBlankBitmap,left_tempBlankBitmap,0f,null);
            }else{
                // A label wider than the container is cropped equally on both sides: at 400 wide
                // the source runs from 8 to 392, which is 384 wide.
                int absLeft = Math.abs(left_tempBlankBitmap);
                lastCanvas.drawBitmap(tempBlankBitmap,new Rect(absLeft,0,tempBlankBitmap.getWidth()-absLeft,lastBitmap.getHeight()),new Rect(0,0,lastBitmap.getWidth(),lastBitmap.getHeight()),null);
            }
            if (tempBlankBitmap != null && !tempBlankBitmap.isRecycled()) {
                tempBlankBitmap.recycle();
            }
            // The list holds only this bitmap, so the loop below runs once.
            listWd.add(lastBitmap);

            //处理最终图片参数 按标签旋转0度标准方位生成点阵数据
            for (int targeti = 0; targeti < listWd.size(); targeti++) {
                Bitmap target = listWd.get(targeti);
                ixvodorPrinterManager.getInstance().saveDebugImage(target);
                // Final size is capped by the container width and the unpadded vertical size.
                int finalWidth = target.getWidth() > imageMaxWidth ? imageMaxWidth : target.getWidth();
                int finalHeight = target.getHeight() > imageMaxHeight ? imageMaxHeight : target.getHeight();
                // Bytes per row rounded up, for example 12 dots need 2 bytes.
                int width_byte = finalWidth / 8;
                if (finalWidth % 8 > 0) {
                    width_byte++;
                }
                // Example: 64 bytes per row gives 16384/64 = 256 rows per strip; 600 rows then
                // make 3 strips at offsets 0, 256 and 512, the last one 88 rows high.
                int disH = ixvodorPrinterManager.getInstance().MathFloat(dotBufferSize / (float) width_byte);
                int linePage = finalHeight / disH;
                if (finalHeight % disH > 0) {
                    linePage++;
                }
                for (int i = 0; i < linePage; i++) {
                    int pageHeight;
                    if (i == (linePage - 1)) {
                        pageHeight = finalHeight - i * disH;
                    } else {
                        pageHeight = disH;
                    }
                    int offYhead = i * disH;
                    Bitmap tempBitmap = Bitmap.createBitmap(target, 0, offYhead, finalWidth, pageHeight);
                    // One strip's packed dots, row after row, each row padded to whole bytes.
                    byte[] bits = new byte[width_byte * pageHeight];
                    int[] pixels = new int[finalWidth * pageHeight];
                    tempBitmap.getPixels(pixels, 0, finalWidth, 0, 0, finalWidth, tempBitmap.getHeight());
                    for (int j = 0; j < pageHeight; j++) {
                        StringBuilder sb = new StringBuilder();
                        for (int k = 0; k < finalWidth; k++) {
                            // Guard against reading past the pixel array.
                            if((j * finalWidth + k)>pixels.length){
                                break;
                            }
                            int pixel = pixels[j * finalWidth + k];

                            // 分离出像素颜色分量
                            int alpha = (pixel & 0xFF000000) >> 24;
                            int red = (pixel & 0x00FF0000) >> 16;
                            int green = (pixel & 0x0000FF00) >> 8;
                            int blue = (pixel & 0x000000FF);

                            // 各颜色分量按128阈值二值化
                            red = red >= 128 ? 0xFF : 0x00;
                            green = green >= 128 ? 0xFF : 0x00;
                            blue = blue >= 128 ? 0xFF : 0x00;

                            // 组合修改后的像素值
                            int modifiedPixel = (alpha << 24) | (red << 16) | (green << 8) | blue;


                            // Only opaque white (-1) and fully transparent dark (0) give a blank
                            // dot. Opaque black 0xFF000000 gives 1, as do pure red and a
                            // half-transparent white 0x80FFFFFF, whose alpha stays 0x80.
                            if (modifiedPixel == 0 || modifiedPixel == -1) {
                                sb.append("0");
                            } else {
                                sb.append("1");
                            }
                            // Pads the last byte of a row with zero bits, so a 12-dot row fills
                            // its second byte with 4 pixel bits and 4 zeros.
                            if ((k == finalWidth - 1) && (sb.length() < 8)) {
                                int bufferNumber = 8 - sb.length();
                                for (int l = 0; l < bufferNumber; l++) {
                                    sb.append("0");
                                }
                            }
                            if (sb.length() == 8) {
                                // Reads the eight characters as a binary number, so the leftmost
                                // pixel becomes the high bit.
                                temp_byte = Integer.parseInt(sb.toString(), 2);
                                // The byte index inside the row comes from the last pixel of the
                                // group: k 7 gives byte 0, k 15 gives byte 1 and the padded k 11
                                // also gives byte 1.
                                int tempPosition = j * width_byte + (((k + 7) / 8 * 8 + 1) / 8) - 1;
                                bits[tempPosition] = (byte) (temp_byte & 0xff);
                                //每两个字节交换前后位置
                                if ((tempPosition + 1) % 2 == 0) {
                                    temp_byte = bits[tempPosition - 1];
                                    bits[tempPosition - 1] = bits[tempPosition];
                                    bits[tempPosition] = (byte) temp_byte;
                                }
                                sb = new StringBuilder();
                            }
                        }
                    }

                    // Each strip records its size in dots and its vertical offset; its bytes go
                    // through LZOUtil.lzo1xCompress before storing.
                    ixvodorPrinterByteArrayHelper byte_helper = new ixvodorPrinterByteArrayHelper();
                    byte_helper.setWidth(finalWidth);
                    byte_helper.setHeight(pageHeight);
                    byte_helper.setLeft(0);
                    byte_helper.setTop(offYhead);
                    byte_helper.setByteArray(LZOUtil.lzo1xCompress(bits));

                    list_byteArr.add(byte_helper);

                    if (tempBitmap != null && !tempBitmap.isRecycled()) {
                        tempBitmap.recycle();
                    }
                }

                // This recycles lastBitmap, which is why the later check tests isRecycled before
                // recycling it again.
                if (target != null && !target.isRecycled()) {
                    target.recycle();
                }
            }

            listWd.clear();

            // The caller's background is recycled and cleared on the helper, so a reused helper
            // has no background and draws on white next time.
            if (lpHelper.getBackground() != null && !lpHelper.getBackground().isRecycled()) {
                lpHelper.getBackground().recycle();
                lpHelper.setBackground(null);
            }
            if (lastBitmap != null && !lastBitmap.isRecycled()) {
                lastBitmap.recycle();
            }

            return list_byteArr;
        } catch (Exception ex) {
            System.out.println("生成块点阵内容异常，原因：" + ex.toString());
            return null;
        }
    }

    /**
     * Returns the intersection of the two rects, or an empty rect when either is empty or they do
     * not overlap; setIntersect leaves resultRect unchanged when there is no overlap.
     */
    private Rect getNewBlockRect(Rect originRect,Rect blockRect){
        Rect resultRect=new Rect(0,0,0,0);
        try {
            if(originRect.isEmpty()||blockRect.isEmpty()){
                return resultRect;
            }
            resultRect.setIntersect(originRect, blockRect);
        } catch (Exception e) {
            System.out.println("获取块在模板中的区域异常，原因：" + e.getMessage());
        }
        return resultRect;
    }
}
