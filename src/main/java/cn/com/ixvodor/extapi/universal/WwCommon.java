/*
 * Holds the shared enums for this package: connection and model identifiers produced by
 * WwBoundDeviceUtils, the dots-per-millimetre scale returned by DotsUtils, and alignment, block,
 * cutter, orientation and result codes. Most enums wrap a fixed int, float or String that getValue
 * returns; PrintResult.getValue also prints a message for its code each time it is called.
 */
package cn.com.ixvodor.extapi.universal;

public class WwCommon {
    /**
     * WwBoundDeviceUtils uses w10 and h50_old for printers found by Bluetooth name but returned
     * without a BluetoothDevice, and serialport when the phone's own adapter name marks it as an
     * h50.
     */
    public enum ConnectType{/**连接方式*/
        unknow,
        bluetooth,
        bluetooth_ble,
        serialport,
        wifi,
        w10,
        h50_old,
    }

    /**
     * Models recognised from lowercased name or SSID prefixes; hs50 covers both ds50 and hs50
     * names, and tp60 covers tb60 and tp60.
     */
    public enum DeviceType{ /**通用设备型号*/
        unknow,
        w10,
        p1200,
        h50,
        p20,
        p30,
        p31,
        p50,
        p51,
        p70,
        p70s,
        hs50,
        ds51,
        tp60,
        ds60,
        cp50,
    }

    /**
     * Each value is dots per millimetre, i.e. dpi / 25.4: 300 / 25.4 ≈ 11.81 for Dots12 and 600 /
     * 25.4 ≈ 23.62 for Dots24.
     */
    public enum DPIDots{
        /**
         * 203dpi(8dots)---Dots7:178dpi(7dots)
         * 300dpi(12dots)---Dots11:288dpi(11dots)
         *              ---Dots24:600dpi(24dots)
         */
        Dots7(7.01f),
        Dots8(7.99f),
        Dots11(11.33f),
        Dots12(11.81f),
        Dots24(23.62f);


        private final float value;

        private DPIDots(float value) {
            this.value = value;
        }

        public float getValue() {
            return this.value;
        }
    }

    public enum HorizontalAlignment{/**水平对齐方式*/
        Left,
        Right,
        Center,
    }

    public enum VerticalAlignment{/**垂直对齐方式*/
        Top,
        Center,
        Bottom,
    }

    public enum LabelType{
        defualt,
        spaceLabel,
        ddfLabel,
        blackMarkLabel,
    }

    public enum CutOption{/**切刀蠕动模式*/
        /**
         * Default carries -1 so it stays distinct from Option0 to Option4, whose values equal
         * their option numbers.
         */
        Default(-1),
        Option0(0),
        Option1(1),
        Option2(2),
        Option3(3),
        Option4(4);

        private final int value;

        private CutOption(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * getValue returns the string key, which does not always match the constant name:
     * DissablePrintReason yields "dissableReason".
     */
    public enum MapKey{
        LabelTitle("labelTitle"),
        DissablePrint("dissablePrint"),
        DissablePrintReason("dissableReason"),
        ;

        private final String value;

        private MapKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Values are rotation angles in degrees, in 90-degree steps.
     */
    public enum Oritention{/**打印方向*/
        Oritention0(0),
        Oritention90(90),
        Oritention180(180),
        Oritention270(270),
        ;

        private final int value;

        private Oritention(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Codes pair up per setting, even for success and the next odd number for failure: darkness
     * 0/1, cut option 2/3.
     */
    public enum SetResult{/**设置结果*/
        darknessSetSuccess(0),
        darknessSetfailed(1),
        cutOptionSetSuccess(2),
        cutOptionSetfailed(3),
        ;

        private final int value;

        private SetResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Values 0 to 5 follow declaration order, so each equals its constant's ordinal.
     */
    public enum BlockType{/**Block类型*/
        Text(0),
        Barcode(1),
        Qrcode(2),
        Graphic(3),
        Line(4),
        Rect(5),
        ;

        private final int value;

        private BlockType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

    }

    /**
     * 0 means success and every error code is negative.
     */
    public enum PrintResult{/**
     * 打印返回结果
     */
        unknowError(-1),
        connectError(-3),
        connectDeviceError(-4),
        createLabelError(-5),
        printError(-6),
        printingError(-7),
        previewError(-8),
        printSuccess(0),
        ;

        private final int value;

        private PrintResult(int value) {
            this.value = value;
        }

        /**
         * Besides returning the code, each call prints a Chinese message for it to standard
         * output, so calling getValue repeatedly prints the message repeatedly.
         */
        public int getValue() {
            switch(this.value) {
                case 0:{
                    System.out.println("打印成功");
                    break;
                }
                case -1:{
                    System.out.println("未知异常");
                    break;
                }
                case -3:{
                    // The -3 and -4 messages give the same advice: for Bluetooth, switch it on and
                    // keep only one such printer paired; for Wi-Fi, switch it on and connect to
                    // the printer.
                    System.out.println("连接操作异常，若使蓝牙连接模式：请尝试打开蓝牙开关，且保证唯一配对示例科技打印机，若使Wifi模式，请在打开WIfi开关，且连接示例科技打印机");
                    break;
                }
                case -4:{
                    System.out.println("连接设备异常，若使蓝牙连接模式：请尝试打开蓝牙开关，且保证唯一配对示例科技打印机，若使Wifi模式，请在打开WIfi开关，且连接示例科技打印机");
                    break;
                }
                case -5:{
                    System.out.println("创建标签异常");
                    break;
                }
                case -6:{
                    System.out.println("打印异常");
                    break;
                }
                case -7:{
                    System.out.println("打印机被占用（或正在打印）");
                    break;
                }
                case -8:{
                    System.out.println("预览异常");
                    break;
                }
                default:{

                }
            }
            return this.value;
        }
    }
}
