/*
 * Renders a label's blocks (text, lines, rectangles, images) onto a scaled, rotated page bitmap
 * and turns it into LZO-compressed 1-bit dot data for the P51. The public method first sizes the
 * template from the label size, the scale argument and the shared verticalScale. It then draws
 * each block into its own bitmap, turns it by its own angle, clips it to the template with
 * getNewBlockRect, turns it by the page rotation and places it on the page. The page is padded to
 * the full print width and cut into row strips of at most 4096 packed bytes, each returned with
 * its row offset. Callers reach the object through getInstance, but verticalScale is static and
 * rewritten by every call.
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
import com.ixvodor.wewinprinter_api.ixvodorPrinterBlockParamHelper.ViewTypeEnum;
import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;

import java.util.ArrayList;

import org.zenlavex.common.LZOUtil;

/**
 * 生成P51的点阵内容
 */
public class CreateP51DotArray {
    /**
     * Volatile so that a thread passing the unlocked check in getInstance sees a fully built
     * instance; the object holds no per-call state of its own.
     */
    private static volatile CreateP51DotArray instance;
    public static CreateP51DotArray getInstance() {
        // Checked once without the lock and again inside it, so two threads racing on the first
        // call still create only one instance.
        if (instance == null) {
            synchronized (CreateP51DotArray.class) {
                if (instance == null) {
                    instance = new CreateP51DotArray();
                }
            }
        }
        return instance;
    }

    /**
     * Stretch applied along the direction rows are fed, while the scale argument applies across
     * the print width; it is static and overwritten at the start of every
     * getDotArrayFromPixelsForP51 call, so it holds whatever the latest call passed in.
     */
    public static float verticalScale = 1.4778326F; //拉伸、压缩比


    /**
     * 生成P51的点阵内容
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForP51(
            ixvodorPrinterLabelParamHelper ixvodorPrinterLabelParamHelper,
            int labelWidth, int labelHeight,
            int shiftCode,float scale,
            float verticalScale_Params,int maxSize,boolean needOffSet_Param) {

        // Stays null unless every step succeeds; an exception caught at the end makes the method
        // return null rather than a partial list.
        ArrayList<ixvodorPrinterByteArrayHelper> printerByteArrayHelpers = null;

        try{

            // Written before any sizing, because every later step in this call reads the static
            // field rather than the parameter.
            verticalScale=verticalScale_Params;

            //存储数据
            ArrayList<ixvodorPrinterByteArrayHelper> listData = new ArrayList<ixvodorPrinterByteArrayHelper>();
            ArrayList<Bitmap> listBitmaps = new ArrayList<Bitmap>();
            //模板实际宽
            int templateWidth = labelWidth;
            //模板实际高
            int templateHeight = labelHeight;
            //旋转后画布的高度
            int canvasHeight;
            //最大宽度
            int max = maxSize * 8;

            // Shared by the page canvas, the non-text block canvases and the padding canvas to
            // switch on antialiasing and bitmap filtering.
            PaintFlagsDrawFilter paintFlag = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // For 0 and 180 degrees the label width lies across the print head, so it takes scale,
            // the max cap and byte rounding, and the height takes verticalScale. canvasHeight, the
            // number of rows later fed, is that height. Since max is a multiple of 8, a capped
            // width never grows past max when rounded up.
            if(shiftCode!=1&&shiftCode!=3) {
                //不旋转或者180°旋转
                templateWidth = ixvodorPrinterManager.getInstance().MathFloat(templateWidth * 1.0F * scale);    //按原始宽度比例转换到画布上
                if(templateWidth > max)    //原始宽度超过最大宽度
                    templateWidth = max;
                // Rounds up to the next multiple of 8 for whole bytes per row: 300 becomes 304,
                // and 304 stays 304.
                int a = templateWidth % 8;
                a = (8 - a) % 8;
                templateWidth = templateWidth + a;    //当前宽度+剩余字节宽度=按8纠正后的宽度

                templateHeight = ixvodorPrinterManager.getInstance().MathFloat(templateHeight * 1.0F * CreateP51DotArray.verticalScale);    //按原始高度比例转换到画布上
                canvasHeight = templateHeight;
            }
            else    //P51 90°或者270°
            {
                // For 90 and 270 degrees the roles swap: the label width becomes the fed length
                // and takes verticalScale, while the height, which lies across the head after
                // rotation, is capped and rounded up to whole bytes, e.g. 301 becomes 304.
                templateWidth = ixvodorPrinterManager.getInstance().MathFloat(templateWidth * 1.0F * CreateP51DotArray.verticalScale);    //按原始宽度比例转换到画布上
                canvasHeight = templateWidth;

                templateHeight = ixvodorPrinterManager.getInstance().MathFloat(templateHeight * 1.0F * scale);    //按原始高度比例转换到画布上
                if(templateHeight > max)    //原始高度超过最大宽度
                    templateHeight = max;
                int b = templateHeight % 8;
                b = (8 - b) % 8;
                templateHeight = templateHeight + b;    //按8纠正后的高度
            }


            //画布
            Bitmap bitmap = null;
            Bitmap bitmap_new = null;
            // The background is stretched to the exact template size so it lines up with the block
            // coordinates computed below.
            if (ixvodorPrinterLabelParamHelper.getBackground() != null) { //生成新的bitmap
                bitmap_new = Bitmap.createScaledBitmap(ixvodorPrinterLabelParamHelper.getBackground(), templateWidth, templateHeight, true);
            }
            else { //无背景则创建空白画布
                bitmap_new = Bitmap.createBitmap(templateWidth, templateHeight, Bitmap.Config.ARGB_8888);
            }
            Matrix matrix = new Matrix();
            // Rotating by 90 times shiftCode, with createBitmap fitting the result, swaps width
            // and height for 90 and 270. The page bitmap therefore always has the capped,
            // byte-aligned dimension as its width.
            matrix.setRotate(90 * shiftCode, bitmap_new.getWidth() / 2, bitmap_new.getHeight() / 2);    //按中心点旋转
            bitmap = Bitmap.createBitmap(bitmap_new, 0, 0, bitmap_new.getWidth(), bitmap_new.getHeight(), matrix, true);    //旋转后的bitmap
            // Every block is composited onto this rotated page bitmap through value.
            Canvas value = new Canvas(bitmap);
            if (ixvodorPrinterLabelParamHelper.getBackground() == null) {
                // Only a blank canvas is filled white; drawColor blends source-over, so the
                // transparent fill in the other branch leaves the background pixels as they are.
                value.drawColor(Color.WHITE);
            }
            else {
                value.drawColor(Color.TRANSPARENT);
            }
            value.setDrawFilter(paintFlag);	//开启抗锯齿

            //画布上绘制各个view的bitmap，再切割打印
            for (int i = 0; i < ixvodorPrinterLabelParamHelper.getBlockParamList().size(); i++) {
                ixvodorPrinterBlockParamHelper viewParam = ixvodorPrinterLabelParamHelper.getBlockParamList().get(i);
                Paint paint = viewParam.getPaint();
                float degree = viewParam.getRotation() % 360;//旋转角度
                float width_old = viewParam.getWidth();    //原始宽
                float height_old = viewParam.getHeight(); //原始高
                //判断文本view修正
                if (viewParam.getViewType() == ViewTypeEnum.text ) {
                    //文本view宽度不小于最宽一行文本
                    if (viewParam.getBlockTextParamList() == null) {    //没有文本内容则跳过
                        // Text blocks without strings draw nothing and are skipped before any
                        // bitmap is made.
                        continue;
                    }
                    for (String text : viewParam.getBlockTextParamList()) {
                        // Text blocks are widened to their longest line so text is not cut off;
                        // null lines are skipped, as in the drawing loop.
                        if (text == null) {
                            continue;
                        }
                        float text_width = paint.measureText(text);    //文本内容实际宽
                        if (text_width > width_old) {
                            width_old = text_width;
                        }
                    }
                }

                // Sizes and positions are still in label units here; the scaling below maps them
                // onto the template with the same factors used to size it.
                width_old = ixvodorPrinterManager.getInstance().MathFloat(width_old);
                height_old = ixvodorPrinterManager.getInstance().MathFloat(height_old);
                float x = ixvodorPrinterManager.getInstance().MathFloat(viewParam.getLeft());
                float y = ixvodorPrinterManager.getInstance().MathFloat(viewParam.getTop());
                // For 90 and 270 degree pages the template got verticalScale on its width, so x
                // takes verticalScale and y takes scale to match that canvas.
                if(shiftCode==1||shiftCode==3){
                    //旋转，反一下
                    x = ixvodorPrinterManager.getInstance().MathFloat(x * CreateP51DotArray.verticalScale);    //x左边
                    y = ixvodorPrinterManager.getInstance().MathFloat(y * scale);
                }
                else{
                    //按间距调整坐标
                    x = ixvodorPrinterManager.getInstance().MathFloat(x * scale);    //x左边
                    y = ixvodorPrinterManager.getInstance().MathFloat(y * CreateP51DotArray.verticalScale);
                }
                // The block's own angle is added to the page turn to decide which block side ends
                // up along the print width. For example, shiftCode 1 with a block at 0 gives 90,
                // and shiftCode 1 with a block at 270 gives 0.
                float viewRotation = (90 * shiftCode + degree) % 360;   //总共旋转的角度
                int viewRotationWidth;
                int viewRotationHeight;
                // When the combined turn is 90 or 270, the block's width ends up along the fed
                // direction after both rotations, so it is stretched by verticalScale and its
                // height by scale.
                if(viewRotation==90.0f||viewRotation==270.0f){
                    //需要旋转，总共旋转角度为90或者270，反向拉伸
                    viewRotationWidth = ixvodorPrinterManager.getInstance().MathFloat(width_old*CreateP51DotArray.verticalScale);
                    viewRotationHeight  =ixvodorPrinterManager.getInstance().MathFloat(height_old*scale);
                } else {
                    //不需要旋转
                    viewRotationWidth = ixvodorPrinterManager.getInstance().MathFloat(width_old*scale);
                    viewRotationHeight  =ixvodorPrinterManager.getInstance().MathFloat(height_old*CreateP51DotArray.verticalScale);
                }

                // A block that rounds to zero or less in either direction is skipped, because
                // createBitmap rejects such sizes.
                if(viewRotationWidth<=0||viewRotationHeight<=0){    //宽高为0，不需要绘制内容
                    continue;
                }
                // Each block gets its own transparent bitmap, so only what it draws covers the
                // page when it is composited.
                Bitmap bmp = Bitmap.createBitmap(viewRotationWidth, viewRotationHeight, Bitmap.Config.ARGB_8888);//单个控件画布
                Canvas bmpCanvas = new Canvas(bmp);
                bmpCanvas.drawColor(Color.TRANSPARENT);
                // The block canvas is scaled by the same factors as its bitmap, so content is
                // drawn in label units and still fills the bitmap.
                if(viewRotation==90.0f||viewRotation==270.0f){
                    //需要旋转，总共旋转角度为90或者270，反向缩放画布
                    bmpCanvas.scale(CreateP51DotArray.verticalScale, scale);
                } else {
                    //不需要旋转,需要缩放画布
                    bmpCanvas.scale(scale, CreateP51DotArray.verticalScale);
                }
                //文本不开启抗锯齿
                if (viewParam.getViewType() != ViewTypeEnum.text )
                    bmpCanvas.setDrawFilter(paintFlag);    //开启抗锯齿
                //将文本内容重新绘制到bitmap上
                if (viewParam.getViewType() == ViewTypeEnum.text)
                {
                    try {
                        if (viewParam.getBlockTextParamList() == null) {
                            continue;
                        }


                        /*基础字体-基线-计算*/
                        paint.setAntiAlias(false);//关闭抗锯齿
                        // Antialiasing and dither are switched off on the block's own paint
                        // object, which keeps these settings afterwards, so glyph edges stay hard
                        // before the later 128 threshold.
                        paint.setDither(false);//关闭抖动

                        // The line count is the block height divided by one font line height,
                        // rounded, then kept between 1 and the number of strings. For example,
                        // height 60 with a line height of 28 gives 2, and a single string caps it
                        // at 1.
                        Paint.FontMetrics font = paint.getFontMetrics();
                        //计算行数
                        int num = Math.round(height_old / (font.descent - font.ascent + font.leading));
                        if(num < 1)
                            num = 1;
                        if(num > viewParam.getBlockTextParamList().length)
                            num = viewParam.getBlockTextParamList().length;

                        //计算每行所占矩形
                        Rect rectangle = new Rect(0, 0, (int) width_old, (int) height_old / num);

                        //计算每行基线，意思每行绘制的坐标
                        float baseline = (rectangle.top + (rectangle.bottom - rectangle.top - font.bottom + font.top) / 2 - font.top);
                        // The baseline centres the font's top-to-bottom box in one line slot. For
                        // a slot 30 high with font.top -20 and font.bottom 5 it is (30 - 5 - 20) /
                        // 2 + 20 = 22.5. The baseline plus h equals the slot height, so each later
                        // line moves down exactly 30.
                        float h = rectangle.height() - baseline;//基线以下的高度
                        float lineY = baseline;//当前行基线
                        float length = 0;//定义x坐标

                        // Only the first num strings are drawn; a null string is skipped without
                        // moving lineY, so the next string takes its slot.
                        for (int i1 = 0; i1 < num; i1++) {
                            String text = viewParam.getBlockTextParamList()[i1];
                            if (text != null) {
                                //方向：x起始坐标，左对齐沿用当前坐标
                                switch (viewParam.getPaintTextAlign()) {
                                    case CENTER://居中对齐
                                        length = (int) width_old / 2;
                                        break;
                                    case RIGHT://右对齐
                                        length = width_old ;
                                        break;
                                }

                                //绘制文本内容
                                bmpCanvas.drawText(text, length, lineY, paint);
                                lineY += baseline + h;    //叠加基线
                            }
                        }
                        /*结束*/
                    } catch (Exception e) {
                        // A text failure is only logged; the partly drawn block still goes on to
                        // be placed on the page.
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }
                }

                //绘制线、框内容
                if (viewParam.getViewType().toString().endsWith("line")) {    //线View
                    // Every view type whose name ends in line is stroked here; the stroke width is
                    // in label units because the canvas is already scaled.
                    try {
                        Paint mPaint_new = new Paint();
                        mPaint_new.setStrokeWidth(viewParam.getLineWidth());    //画笔粗细
                        mPaint_new.setAntiAlias(true);//开启抗锯齿，去锯齿
                        mPaint_new.setStyle(Paint.Style.STROKE);

                        float w = 0.0f;
                        // h is half the stroke width; since a stroke is centred on its path,
                        // insetting the path by h keeps the whole stroke inside the block.
                        float h = viewParam.getLineWidth() / 2.0f;
                        //需要设置线宽
                        Path path = new Path();
                        if (viewParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {    //矩形
                            // Rectangle example with line width 4, width 100 and height 50: h is
                            // 2, and the path runs (0,2), (98,2), (98,48), (2,48), (2,2). The top
                            // edge starts at x 0 so its stroke reaches the left border where the
                            // unclosed path ends.
                            int rect_xend = ixvodorPrinterManager.getInstance().MathFloat(w + viewParam.getWidth() - h);    //末尾距离半个宽度
                            int rect_yend = ixvodorPrinterManager.getInstance().MathFloat(viewParam.getHeight() + h - h * 2);

                            path.moveTo(w, h);
                            path.lineTo(rect_xend, h);
                            path.lineTo(rect_xend, rect_yend);
                            path.lineTo(w + h, rect_yend);//处理右下角的空缺
                            path.lineTo(w + h, h);
                        } else {
                            // Other line types draw one horizontal stroke h below the top edge,
                            // from x 0 to viewRotationWidth in canvas units.
                            path.moveTo(w, h);
                            path.lineTo(w + viewRotationWidth, h);
                        }
                        bmpCanvas.drawPath(path, mPaint_new);
                    } catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }

                //绘制图片内容
                if (viewParam.getViewType() == ViewTypeEnum.image ) {//图片空间为数据内容
                    Paint mPaint = new Paint();
                    mPaint.setStrokeWidth(1);
                    mPaint.setAntiAlias(true);//开启抗锯齿，去锯齿
                    mPaint.setStyle(Paint.Style.FILL);
                    if(viewParam.getBitmap() == null) {//没有图片内容则跳过
                        continue;
                    }

                    // A mutable copy is drawn and then recycled in the finally block, so this code
                    // never recycles the block's own bitmap.
                    Bitmap bitmap_temp = viewParam.getBitmap().copy(Bitmap.Config.ARGB_8888, true);    //复制图片
                    if(bitmap_temp == null) { //复制失败则跳过
                        continue;
                    }
                    boolean drawcopy = false;
                    try {
                        //还原缩放比例（解析绘制图片按倍数存储的），根据实际位置绘制
                        Matrix mt = new Matrix();
                        // The stored image is kept at imageScaleMultiple times its display size,
                        // so it is scaled down by that factor and centred. A 200x100 image with
                        // multiple 2 in a 120x60 block draws as 100x50 at offset (10,5).
                        mt.postScale(1.0f/ viewParam.getImageScaleMultiple(), 1.0f/ viewParam.getImageScaleMultiple());
                        float copyX = (width_old -(bitmap_temp.getWidth()/ viewParam.getImageScaleMultiple()))/2.0f;    //图片在控件中居中
                        float copyY = (height_old-(bitmap_temp.getHeight()/ viewParam.getImageScaleMultiple()))/2.0f;
                        mt.postTranslate(copyX,copyY);    //移动
                        bmpCanvas.drawBitmap(bitmap_temp, mt, mPaint);
                        mt.postTranslate(-copyX,-copyY);    //还原
                    } catch (Exception e) {
                        drawcopy = true;
                        System.out.println("重写图像至图片异常，原因：" + e.toString());
                    }finally {
                        if (bitmap_temp != null && !bitmap_temp.isRecycled()) {
                            bitmap_temp.recycle();
                            bitmap_temp = null;
                        }
                        // Continuing from inside finally skips placing a block whose image failed,
                        // after its copy has been released.
                        if(drawcopy)    //重写失败
                            continue;
                    }
                }

                //对文本、图片、二维码、线、线框的View。已经绘制完内容,开始绘制bitmap
                Matrix matrix_new = new Matrix();
                // The block is turned by its own angle about its centre; createBitmap grows the
                // result to the rotated bounding box, so angles that are not multiples of 90 give
                // a larger bitmap than bmp.
                matrix_new.setRotate(degree, bmp.getWidth() / 2, bmp.getHeight() / 2);
                Bitmap bitmap_temp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix_new, true);
                //获取旋转后bitmap应绘制区域
                Rect iSrc = new Rect(0, 0, templateWidth, templateHeight);
                // The block rectangle is compared with the template in the unrotated frame, the
                // frame in which x and y were scaled.
                Rect iViewRect = new Rect((int) x, (int) y, (int) x+bitmap_temp.getWidth(), (int) y + bitmap_temp.getHeight());
                iViewRect = getNewBlockRect(iSrc, iViewRect);//获取控件应绘制的区域
                if (iViewRect.isEmpty()) {//控件不在绘图区域内直接过滤
                    if (bitmap_temp != null && !bitmap_temp.isRecycled()) {
                        bitmap_temp.recycle();
                        bitmap_temp = null;
                    }
                    continue;
                }

                // Only the visible part is kept. A block at x -10 is clipped to left 0, so its cut
                // starts 10 pixels into the rotated bitmap.
                Bitmap bitmap_cut = Bitmap.createBitmap(bitmap_temp, iViewRect.left - (int) x, iViewRect.top - (int) y, iViewRect.width(), iViewRect.height(), null, true);
                if (bitmap_temp != null && !bitmap_temp.isRecycled()) {
                    bitmap_temp.recycle();
                    bitmap_temp = null;
                }
                matrix_new.reset();
                // The cut piece is turned by the page rotation to match the rotated page bitmap,
                // and its top-left corner is mapped into that frame below.
                matrix_new.setRotate(90 * shiftCode, bitmap_cut.getWidth() / 2, bitmap_cut.getHeight() / 2);
                bitmap_temp = Bitmap.createBitmap(bitmap_cut, 0, 0, bitmap_cut.getWidth(), bitmap_cut.getHeight(), matrix_new, true);
                // With W and H as the template width and height, and the clipped rect at (l, t)
                // sized w by h, the page corner is (l, t) for 0, (H - t - h, l) for 90, (W - l -
                // w, H - t - h) for 180 and (t, W - l - w) for 270. For W 304, H 200 and a 50x30
                // rect at (10, 20), shiftCode 1 gives (150, 10).
                int left = 0, top = 0;
                int[] array_rotate;
                left = iViewRect.left < 0 ? 0 : iViewRect.left;
                top = iViewRect.top < 0 ? 0 : iViewRect.top;
                array_rotate = new int[]{left, top};
                left = top;
                top = templateWidth-(iViewRect.left<0?0:iViewRect.left)-iViewRect.width();
                int[] array_rotate270 = new int[]{left, top};
                left = templateWidth-(iViewRect.left<0?0:iViewRect.left)-iViewRect.width();
                top =templateHeight-(iViewRect.top<0?0:iViewRect.top)-iViewRect.height();
                int[] array_rotate180 = new int[]{left, top};
                int[] array_rotate90 = {
                        templateHeight - (iViewRect.top < 0 ? 0 : iViewRect.top) - iViewRect.height(),
                        (iViewRect.left < 0 ? 0 : iViewRect.left)
                };
                Point point = new Point(0, 0);
                switch (shiftCode) {
                    case 1:
                        point.x = array_rotate90[0];
                        point.y = array_rotate90[1];
                        break;
                    case 2:
                        point.x = array_rotate180[0];
                        point.y = array_rotate180[1];
                        break;
                    case 3:
                        point.x = array_rotate270[0];
                        point.y = array_rotate270[1];
                        break;
                    default:
                        point.x = array_rotate[0];
                        point.y = array_rotate[1];
                        break;
                }
                // When needOffSet_Param is set, every block moves left by 16 label units times
                // scale. A block pushed past the left edge is clamped to 0, so it shifts less
                // instead of being cut.
                int offSetGap = 16;
                if(needOffSet_Param==false) offSetGap = 0;
                point.x -= ixvodorPrinterManager.getInstance().MathFloat(offSetGap * scale); // 需要时左移16点
                if (point.x < 0) point.x = 0;
                if (point.y < 0) point.y = 0;

                // 绘制旋转后的bitMap
                value.drawBitmap(bitmap_temp, point.x, point.y, null);

                if (bitmap_temp != null && !bitmap_temp.isRecycled()) {
                    bitmap_temp.recycle();
                    bitmap_temp = null;
                }
            }

            //存储画布bitmap
            Bitmap compareBitmap = Bitmap.createBitmap(max, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            //全屏画笔
            Canvas compareCanvas = new Canvas(compareBitmap);
            //不需要填充颜色，透明即可
            compareCanvas.drawColor(Color.TRANSPARENT);
            // The page is copied onto a bitmap exactly max pixels wide; columns beyond the page
            // stay transparent and pack as 0 bits, so every row has the full print width.
            compareCanvas.setDrawFilter(paintFlag);
            //全屏画图
            compareCanvas.drawBitmap(bitmap, 0, 0, null);
            //释放临时画布、位图资源
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            //画布增加bitmap
            listBitmaps.add(compareBitmap);//模板

            //分割处理全面图像并转换到内存图片
            for (int j = 0; j < listBitmaps.size(); j++) {
                // listBitmaps holds only the padded page at this point, so this loop runs once.
                bitmap = listBitmaps.get(j);
                ixvodorPrinterManager.getInstance().saveDebugImage(bitmap);

                //图片宽，大于最大宽度则为最大宽度
                int width = bitmap.getWidth() > max ? max : bitmap.getWidth();
                //图片高，大于画布高度则为画布高度
                int height = bitmap.getHeight() > canvasHeight ? canvasHeight : bitmap.getHeight();
                //一行像素所需字节数
                int sum_x = width / 8;
                // Bytes per row round up, e.g. a width of 384 needs 48.
                sum_x = width % 8 > 0 ? ++sum_x : sum_x;    //可能多一个字节

                //可传输图像高度，每次传输的字节数不超过4096
                int width_y = 4096 / sum_x;
                //分割包数量
                int bags = height / width_y;
                //判断是否还包含需要打印的图层数 =除了4096最大传输字节数外，还有剩余的字节需要传输
                bags = height % width_y > 0 ? ++bags : bags;
                //figure out how many bag
                for (int i = 0; i < bags; i++) {
                    // Rows per strip keep each strip's packed data within 4096 bytes. With 48
                    // bytes per row that is 85 rows (4080 bytes), so 500 rows give five full
                    // strips and a last one of 500 - 5 * 85 = 75 rows.
                    int y_height = width_y;
                    if (i == bags - 1) {
                        y_height = height - i * width_y;
                    }

                    //本次分割的起始行
                    int ori_y = i * width_y;
                    Bitmap store_bitmap = null;
                    // Each strip starts at row ori_y, which is later stored as the helper's top so
                    // the strips can be placed back in order.
                    store_bitmap = Bitmap.createBitmap(bitmap, 0, ori_y, width, y_height);
                    //单次传输行像素图片总字节数组
                    byte[] pixel = new byte[sum_x * y_height];
                    //单次传输 行像素图片总像素数组
                    int[] storePixels = new int[width * y_height];
                    //获取实际存储图像范围内的像素点数组
                    store_bitmap.getPixels(storePixels, 0, width, 0, 0, width, store_bitmap.getHeight());
                    //开始遍历像素点
                    StringBuilder stringBuilder = new StringBuilder();
                    // Bits are collected most significant first, with the leftmost pixel in the
                    // highest bit, and the builder is flushed to a byte every 8 pixels.
                    for (int currentY = 0; currentY < y_height; currentY++) {    //行控制
                        for (int currentX = 0; currentX < width; currentX++) {    //列控制
                            //当前像素在数组中的序号
                            int store_difference = currentY * width + currentX;
                            if (store_difference > storePixels.length)
                                break;
                            //单个像素点
                            int pixel_num = storePixels[store_difference];
                            //各颜色通道按128二值化，保留透明度
                            int blue = pixel_num & 0xff;
                            blue = blue >= 128 ? 0xFF : 0x00;
                            int green = (pixel_num & 0xff00) >> 8;
                            green = green >= 128 ? 0xFF : 0x00;
                            int red = (pixel_num & 0xff0000) >> 16;
                            red = red >= 128 ? 0xFF : 0x00;
                            // The sign extension from shifting the top byte down is dropped again
                            // when it is shifted back, so alpha is kept unchanged while the colour
                            // channels are thresholded.
                            int alpha = (~0xffffff & pixel_num) >> 24;
                            // After thresholding, only 0 (fully transparent with every channel
                            // below 128) and -1 (opaque with every channel at least 128) print as
                            // blank; every other result prints as a dot.
                            pixel_num = alpha << 24 | red << 16 | green << 8 | blue;
                            //白色或全透明为0，其他颜色为1
                            if (pixel_num == 0 || pixel_num == -1) {
                                stringBuilder.append("0");    //从左到右方式
                            } else {
                                stringBuilder.append("1");
                            }
                            //在此判断最后一个像素后，如果未填满8位，则点阵数据补足8位
                            if (currentX == width - 1) {    //遍历到一行的最后一个像素
                                // Pads a short final byte with 0 bits; this only matters when
                                // width is not a multiple of 8.
                                if (stringBuilder.length() < 8) {    //未填满8位
                                    int count = 8 - stringBuilder.length();
                                    for (int ii = 0; ii < count; ii++) {
                                        stringBuilder.append("0");
                                    }
                                }
                            }
                            if (stringBuilder.length() == 8) {//收集够8位二进制点阵数据
                                String unSignByte = stringBuilder.toString();
                                int value1 = Integer.parseInt(unSignByte, 2);    //转换2进制到10进制

                                //收集一个字节所有数据后，确定应该放到字节数组里面第几个
                                int difference_width = (((currentX + 7) / 8 * 8 + 1) / 8 - 1) + sum_x * currentY;
                                // The index works out to currentX / 8 plus the row start; e.g.
                                // currentX 15 in row 2 with 48 bytes per row gives 1 + 96 = 97.
                                pixel[difference_width] = (byte) (value1 & 0XFF);

                                // Each time an odd index is written, it trades places with the
                                // even byte before it, so the stored order is byte 1, byte 0, byte
                                // 3, byte 2 and so on. The pairing follows the index across the
                                // whole strip, not per row, and a final even-indexed byte stays
                                // where it is.
                                if ((difference_width + 1) % 2 == 0)    //每两个字节交换位置
                                {
                                    int least = difference_width - 1;
                                    byte temporary = pixel[least];
                                    pixel[least] = pixel[difference_width];
                                    pixel[difference_width] = temporary;
                                }
                                stringBuilder.delete(0, stringBuilder.length());
                            }
                        }
                    }
                    //当前小bitmap点阵数据
                    ixvodorPrinterByteArrayHelper printerByteArrayHelper = new ixvodorPrinterByteArrayHelper();
                    // Width and height describe the uncompressed strip, which the LZO output no
                    // longer shows; left is 0 because strips span the full width.
                    printerByteArrayHelper.setWidth(width);        //字节压缩前的整体打印宽度
                    printerByteArrayHelper.setHeight(y_height);    //字节压缩前的整体打印高度
                    printerByteArrayHelper.setLeft(0);            //bitmap点阵数据x起始点
                    printerByteArrayHelper.setTop(ori_y);         //bitmap点阵数据y起始点
                    printerByteArrayHelper.setByteArray(LZOUtil.lzo1xCompress(pixel));    //压缩后的点阵数据
                    listData.add(printerByteArrayHelper);

                    if (store_bitmap != null && !store_bitmap.isRecycled()) {
                        store_bitmap.recycle();
                        store_bitmap = null;
                    }
                }
                // This bitmap is compareBitmap, so the isRecycled check further down skips
                // recycling it a second time.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
            listBitmaps.clear();
            //释放背景
            if (ixvodorPrinterLabelParamHelper.getBackground() != null && !ixvodorPrinterLabelParamHelper.getBackground().isRecycled()) {
                // The caller's background bitmap is recycled and cleared from the label helper, so
                // the same helper has no background on a later call.
                ixvodorPrinterLabelParamHelper.getBackground().recycle();
                ixvodorPrinterLabelParamHelper.setBackground(null);
            }
            //释放画布、位图资源
            if (compareBitmap != null && !compareBitmap.isRecycled()) {
                compareBitmap.recycle();
                compareBitmap = null;
            }
            printerByteArrayHelpers = listData;
        } catch (Exception e){
            // Any failure, including one in the LZO step, is only logged and leaves the result
            // null.
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
        }
        return printerByteArrayHelpers;
    }

    /**
     * 获取view在模板中的区域
     *
     * @param r1 模板
     * @param r2 控件
     * @return 控件在模板中的实际区域
     */
    private Rect getNewBlockRect(Rect r1, Rect r2) {
        // Starts empty so that empty input, no overlap or an exception all yield an empty rect;
        // setIntersect leaves it unchanged when the two rects do not meet.
        Rect rect = new Rect(0,0,0,0);//实际区域
        try {
            if (r1.isEmpty() || r2.isEmpty()) {//传入区域为空直接返回实际区域
                return rect;
            }
            rect.setIntersect(r1, r2);
        } catch (Exception e) {
            System.out.println("获取块在模板中的区域异常，原因：" + e.getMessage());
        }
        return rect;
    }
}
