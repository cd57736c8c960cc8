package cn.com.ixvodor.extapi.universal;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import cn.com.ixvodor.extapi.permissions.PermissionsChecker;

import com.ixvodor.wewinprinter_utils.ixvodorPrinterNetWorkUtil;

import java.util.Set;

public class WwBoundDeviceUtils {
    /**
     * 获取已绑定的打印设备,并判断其类型,以便于库操作
     * @return wwBoundDevice
     */
    public static WwBoundDevice getWwBoundDevice() {
        BluetoothAdapter bluetoothAdapter = null;
        BluetoothDevice[] mmDevice = {null};
        String string = "";
        WwBoundDevice wwBoundDevice = new WwBoundDevice();
        WwCommon.ConnectType getConnectType = WwCommon.ConnectType.bluetooth;
        WwCommon.DeviceType getDeviceType = WwCommon.DeviceType.unknow;

        /**------------------------蓝牙相关----------------------------*/
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//获得BluetoothAdapter对象，表示手机的蓝牙适配器。
        // A missing or disabled adapter returns unknow for both types and a null device. This
        // differs from the no-match result below, whose connect type stays bluetooth.
        if (bluetoothAdapter == null){
            getConnectType = WwCommon.ConnectType.unknow;
            getDeviceType = WwCommon.DeviceType.unknow;
            wwBoundDevice.setConnectType(getConnectType);
            wwBoundDevice.setDeviceType(getDeviceType);
            wwBoundDevice.setDevice(null);
            return wwBoundDevice;
        }
        if (!bluetoothAdapter.isEnabled()) {
            getConnectType = WwCommon.ConnectType.unknow;
            getDeviceType = WwCommon.DeviceType.unknow;
            wwBoundDevice.setConnectType(getConnectType);
            wwBoundDevice.setDeviceType(getDeviceType);
            wwBoundDevice.setDevice(null);
            return wwBoundDevice;
        }

        // When the phone's own adapter name contains "h50" or "ixvodor h5", this returns a
        // serial-port h50 with no device, without looking at bonded devices.
        if((bluetoothAdapter.getName().toLowerCase().contains("h50")) || (bluetoothAdapter.getName().toLowerCase().contains("ixvodor h5"))) {
            getConnectType = WwCommon.ConnectType.serialport;
            getDeviceType = WwCommon.DeviceType.h50;
            wwBoundDevice.setConnectType(getConnectType);
            wwBoundDevice.setDeviceType(getDeviceType);
            wwBoundDevice.setDevice(null);
            return wwBoundDevice;
        }

        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();	//获取已经配对过的蓝牙设备
        for (BluetoothDevice device : devices) {	//循环遍历,每台蓝牙设备
            // Unnamed devices are skipped, because the prefix tests below need a name.
            if(device.getName() == null) {
                continue;
            }
            string = device.getName().toLowerCase();
            if (string.startsWith("p1200")) {
                mmDevice[0] = device;
                getConnectType = WwCommon.ConnectType.bluetooth;
                getDeviceType = WwCommon.DeviceType.p1200;
                break;
            }
            else if (string.startsWith("h50 printer") || string.contains("ixvodor h5")) {
                mmDevice[0] = device;
                getConnectType = WwCommon.ConnectType.bluetooth;
                getDeviceType = WwCommon.DeviceType.h50;
                break;
            }
            else if (string.startsWith("h50")) {
                // 旧款h50不返回蓝牙设备对象
                getConnectType = WwCommon.ConnectType.h50_old;
                getDeviceType = WwCommon.DeviceType.h50;
                break;
            }
            else if (string.startsWith("p20")) {
                mmDevice[0] = device;
                getConnectType = WwCommon.ConnectType.bluetooth;
                getDeviceType = WwCommon.DeviceType.p20;
                break;
            }
            else if (string.startsWith("p30")) {
                mmDevice[0] = device;
                getConnectType = WwCommon.ConnectType.bluetooth;
                getDeviceType = WwCommon.DeviceType.p30;
                break;
            }
            else if (string.startsWith("p31")) {
                mmDevice[0] = device;
                getConnectType = WwCommon.ConnectType.bluetooth;
                getDeviceType = WwCommon.DeviceType.p31;
                break;
            }
            else if (string.startsWith("w10") || string.startsWith("ixvodor")) {
                // w10不返回蓝牙设备对象
                getConnectType = WwCommon.ConnectType.w10;
                getDeviceType = WwCommon.DeviceType.w10;
                break;
            }
            else if (string.startsWith("p50")) {
                mmDevice[0] = device;
                getConnectType = WwCommon.ConnectType.bluetooth;
                getDeviceType = WwCommon.DeviceType.p50;
                break;
            }
            else if (string.startsWith("p51")) {
                mmDevice[0] = device;
                getConnectType = WwCommon.ConnectType.bluetooth;
                getDeviceType = WwCommon.DeviceType.p51;
                break;
            }
            else if (string.startsWith("p70") && !string.startsWith("p70s")) {
                mmDevice[0] = device;
                getConnectType = WwCommon.ConnectType.bluetooth;
                getDeviceType = WwCommon.DeviceType.p70;
                break;
            }
            else if (string.startsWith("p70s")) {
                mmDevice[0] = device;
                getConnectType = WwCommon.ConnectType.bluetooth;
                getDeviceType = WwCommon.DeviceType.p70s;
                break;
            }
            else if (string.startsWith("ds50") || string.startsWith("hs50")) {
                mmDevice[0] = device;
                getConnectType = WwCommon.ConnectType.bluetooth;
                getDeviceType = WwCommon.DeviceType.hs50;
                break;
            }
            else if (string.startsWith("ds51")) {
                mmDevice[0] = device;
                getConnectType = WwCommon.ConnectType.bluetooth;
                getDeviceType = WwCommon.DeviceType.ds51;
                break;
            }
            else if (string.startsWith("tb60") || string.startsWith("tp60")) {
                mmDevice[0] = device;
                getConnectType = WwCommon.ConnectType.bluetooth;
                getDeviceType = WwCommon.DeviceType.tp60;
                break;
            }
            else if (string.startsWith("ds60")) {
                mmDevice[0] = device;
                getConnectType = WwCommon.ConnectType.bluetooth;
                getDeviceType = WwCommon.DeviceType.ds60;
                break;
            }
            else if (string.startsWith("cp50")) {
                mmDevice[0] = device;
                getConnectType = WwCommon.ConnectType.bluetooth;
                getDeviceType = WwCommon.DeviceType.cp50;
                break;
            }

        }
        // If no bonded device matched, the result is bluetooth / unknow with a null device.
        wwBoundDevice.setConnectType(getConnectType);
        wwBoundDevice.setDeviceType(getDeviceType);
        wwBoundDevice.setDevice(mmDevice[0]);

        return wwBoundDevice;

    }

    /**
     * 扫描到的某个蓝牙设备符合打印机设备名称,则确认
     * @param device 蓝牙设备
     * @return 是否为支持的设备
     */
    public static boolean checkDeviceName(BluetoothDevice device){
        boolean distcover = false;
        if(device.getName() == null) {
            return distcover;
        }
        String string = device.getName().toLowerCase();

        if (string.startsWith("p1200")) {
            distcover = true;
        }
        else if (string.startsWith("h50 printer") || string.contains("ixvodor h5")) {
            distcover = true;
        }
        else if (string.startsWith("h50")) {
            distcover = true;
        }
        else if (string.startsWith("p20")) {
            distcover = true;
        }
        else if (string.startsWith("p30")) {
            distcover = true;
        }
        else if (string.startsWith("p31")) {
            distcover = true;
        }
        else if (string.startsWith("w10") || string.startsWith("ixvodor")) {
            distcover = true;
        }
        else if (string.startsWith("p50")) {
            distcover = true;
        }
        else if (string.startsWith("p51")) {
            distcover = true;
        }
        else if (string.startsWith("p70") && !string.startsWith("p70s")) {
            distcover = true;
        }
        else if (string.startsWith("p70s")) {
            distcover = true;
        }
        else if (string.startsWith("ds50") || string.startsWith("hs50")) {
            distcover = true;
        }
        else if (string.startsWith("ds51")) {
            distcover = true;
        }
        else if (string.startsWith("tb60") || string.startsWith("tp60")) {
            distcover = true;
        }
        else if (string.startsWith("ds60")) {
            distcover = true;
        }
        else if (string.startsWith("cp50")) {
            distcover = true;
        }

        return distcover;
    }

    /**
     * 获取已连接的WiFi打印设备,并判断其类型,以便于库操作
     * @param context 上下文
     * @return wwBoundDevice
     */
    public static WwBoundDevice getWwWifiDevice(Context context) {
        WwBoundDevice wwBoundDevice = new WwBoundDevice();
        WwCommon.ConnectType getConnectType = WwCommon.ConnectType.unknow;
        WwCommon.DeviceType getDeviceType = WwCommon.DeviceType.unknow;
        String string = "";
        try {
            wwBoundDevice.setConnectType(getConnectType);
            wwBoundDevice.setDeviceType(getDeviceType);
            wwBoundDevice.setDevice("");

            if (context == null) {
                System.out.println("Context为null");
                return wwBoundDevice;
            }

            if(!ixvodorPrinterNetWorkUtil.isEnableWIFIAdapter(context)) {
                System.out.println("WiFi未打开");
                return wwBoundDevice;
            }

            // The fine-location check runs before the SSID is read, and a missing permission
            // returns early.
            if(PermissionsChecker.getInstance().lacksPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
                System.out.println("未获得定位权限");
                return wwBoundDevice;
            }

            // A null SSID is treated as "", which matches no prefix and ends in the unmatched
            // branch.
            if(ixvodorPrinterNetWorkUtil.getWifiSSID(context) == null) {
                string = "";
            }
            else {
                string = ixvodorPrinterNetWorkUtil.getWifiSSID(context).toLowerCase();
            }
            if (string.startsWith("p1200")) {
                getDeviceType = WwCommon.DeviceType.p1200;
                getConnectType = WwCommon.ConnectType.wifi;
            }
            else if (string.startsWith("p20")) {
                getDeviceType = WwCommon.DeviceType.p20;
                getConnectType = WwCommon.ConnectType.wifi;
            }
            else if (string.startsWith("p30")) {
                getDeviceType = WwCommon.DeviceType.p30;
                getConnectType = WwCommon.ConnectType.wifi;
            }
            else if (string.startsWith("p31")) {
                getDeviceType = WwCommon.DeviceType.p31;
                getConnectType = WwCommon.ConnectType.wifi;
            }
            else if (string.startsWith("p50")) {
                getDeviceType = WwCommon.DeviceType.p50;
                getConnectType = WwCommon.ConnectType.wifi;
            }
            else if (string.startsWith("p51")) {
                getDeviceType = WwCommon.DeviceType.p51;
                getConnectType = WwCommon.ConnectType.wifi;
            }
            else if (string.startsWith("p70") && !string.startsWith("p70s")) {
                getDeviceType = WwCommon.DeviceType.p70;
                getConnectType = WwCommon.ConnectType.wifi;
            }
            else if (string.startsWith("p70s")) {
                getDeviceType = WwCommon.DeviceType.p70s;
                getConnectType = WwCommon.ConnectType.wifi;
            }
            else if (string.startsWith("ds50") || string.startsWith("hs50")) {
                getDeviceType = WwCommon.DeviceType.hs50;
                getConnectType = WwCommon.ConnectType.wifi;
            }
            else if (string.startsWith("ds51")) {
                getDeviceType = WwCommon.DeviceType.ds51;
                getConnectType = WwCommon.ConnectType.wifi;
            }
            else if (string.startsWith("tb60") || string.startsWith("tp60")) {
                getDeviceType = WwCommon.DeviceType.tp60;
                getConnectType = WwCommon.ConnectType.wifi;
            }
            else if (string.startsWith("ds60")) {
                getDeviceType = WwCommon.DeviceType.ds60;
                getConnectType = WwCommon.ConnectType.wifi;
            }
            else if (string.startsWith("cp50")) {
                getDeviceType = WwCommon.DeviceType.cp50;
                getConnectType = WwCommon.ConnectType.wifi;
            }
            else {
                // An unmatched SSID is cleared, so the device string is "" whenever the types stay
                // unknow.
                string = "";
            }

            wwBoundDevice.setConnectType(getConnectType);
            wwBoundDevice.setDeviceType(getDeviceType);
            // The match is made on the lowercased SSID, but the SSID is stored upper-cased.
            wwBoundDevice.setDevice(string.toUpperCase());

            return wwBoundDevice;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return wwBoundDevice;
    }

}
