/*
 * Prints bitmaps on a bonded Bluetooth label printer whose name contains "IXVODOR", using the
 * Bluetooth class as transport. The first print looks the device up, probes the link with "N\r"
 * while reconnecting, and caches the working connection in a static field shared by all instances.
 * Each bitmap is packed into one bit per pixel, eight pixels per byte, and sent as a GW graphic
 * command followed by a W copies command. 3 means success and 2 means failure; Close drops the
 * cached link so the next print connects again.
 */
package cn.com.ixvodor.extapi.declare;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.List;
import java.util.Set;

public class PrinterW10 {

    private Bluetooth bluetooth = new Bluetooth();
    private String deviceMask="";
    /**
     * Static, so a second PrinterW10 reuses a link that another instance opened.
     */
    private static Bluetooth bluetooth_w10;
    //W10相关打印
    public int LabelPrint(List<Bitmap> bitmaps,int copies)
    {
        // Stays -1 for an empty list; otherwise it stops at the first bitmap that does not return
        // 3, with a 5-attempt connection budget.
        int result= -1;
        for (Bitmap itemBitmap : bitmaps) {
            result=PrintContent_W10(itemBitmap,copies,5);
            if (result!=3)
                break;
        }
        return result;
    }
    //关闭w10连接
    public void Close() {
        if (bluetooth!=null)
        {
            try {
                bluetooth.close();
                //必须将静态对象置空，否则多次打印会标记
                bluetooth_w10=null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    //W10打印操作
    private int PrintContent_W10(Bitmap theBitmap, int copies, int timeoutSec) {
        // Any exception, such as a missing adapter, a device with a null name or a null bitmap,
        // lands in the empty catch and returns 2 without closing the cached link.
        try {
            //连接w10打印机
            if (bluetooth_w10==null){
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                for (BluetoothDevice item : devices) {
                    // Uses the first bonded device whose name contains "IXVODOR". If none exists,
                    // deviceMask keeps its old value and connecting fails.
                    if (item.getName().contains("IXVODOR")) {
                        deviceMask = item.getAddress();
                        break;
                    }
                }
                bluetooth = new Bluetooth();
                int attempts = 0;
                if (timeoutSec < 2)
                    attempts = 2;
                else
                    attempts = timeoutSec;

                int written = -1;
                // Each pass probes before it connects, so the first probe always fails on the
                // fresh object; with 5 attempts the connect made in the last pass is never probed.
                for (int i = 0; i < attempts; i++) {
                    written = bluetooth.SendData("N\r", Bluetooth.charsetType.GBK);
                    if (written != -1)
                        break;
                    bluetooth.connect(deviceMask);
                }

                if (written == -1)
                    return 2;
                bluetooth_w10=bluetooth;
            }
            else
                bluetooth=bluetooth_w10;
            //排版
            int printMWidth=theBitmap.getWidth();//打印宽度
            int printMHeight=theBitmap.getHeight();//打印高度
            //复制为ARGB_8888位图，便于逐点取色
            Bitmap argbBitmap = Bitmap.createBitmap(printMWidth,printMHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(argbBitmap);
            canvas.drawBitmap(theBitmap, 0, 0, null);
            // Rounds the width up to whole bytes: 203 pixels give 25 full bytes plus 1, so 26
            // bytes per row.
            int len_x = printMWidth / 8;
            if (printMWidth % 8 > 0)
                len_x=len_x+1;
            byte buf[]=new byte[len_x*printMHeight];
            for (int i=0;i<printMHeight;i++){
                // Each row takes len_x bytes of the buffer.
                int pos = i*len_x;
                StringBuilder lineString = new StringBuilder();
                for (int j=0;j<printMWidth;j++){
                    // Fully transparent or opaque white pixels give bit 1 and any other color
                    // gives 0, so near-white grey is sent as 0; parsing base 2 puts the leftmost
                    // pixel in the highest bit.
                    if (argbBitmap.getPixel(j, i) ==0x00000000 || argbBitmap.getPixel(j, i) ==0xFFFFFFFF) {
                        lineString.append("1");
                    } else
                        lineString.append("0");

                    if (lineString.length() == 8) {
                        int char2byte = Integer.parseInt(lineString.toString(), 2);
                        // When j is 7 this indexes pos, and when j is 15 it indexes pos+1, so each
                        // full group lands in its own byte of the row.
                        buf[((j + 1) / 8) + pos - 1] = (byte) (char2byte & 0xFF);
                        lineString = new StringBuilder();
                    }
                }
                //行尾不足8位时补1
                if (lineString.length() > 0)
                    for (int m = lineString.length(); m < 8; m++) {
                        lineString.append("1");
                    }
                if (lineString.length() > 0) {
                    int char2byte = Integer.parseInt(lineString.toString(), 2);
                    // Fills the row's last byte; for width 203 the 3 leftover pixels are followed
                    // by five padding 1 bits.
                    buf[len_x * (i + 1) - 1] = (byte) (char2byte & 0xFF);
                }
            }

            //打印指令
            // The GW header gives the origin 0,0, the width in bytes, and the height in rows,
            // followed by the raw bitmap bytes and a carriage return. A failed send drops the
            // cached connection, so the next print connects again.
            if (bluetooth.SendData("N\r", Bluetooth.charsetType.GBK) == -1
                    || bluetooth.SendData("GW0,0," + len_x + "," + printMHeight + ",", Bluetooth.charsetType.GBK) == -1
                    || bluetooth.SendData(buf) == -1
                    || bluetooth.SendData("\r", Bluetooth.charsetType.GBK) == -1
                    || bluetooth.SendData("W"+copies + "\r", Bluetooth.charsetType.GBK) == -1) {
                Close();
                return 2;
            }
            // Reached only after all five sends returned something other than -1.
            return 3;//success成功打印
        } catch (Exception e) {
        }
        return 2;//网络通讯异常
    }
}
