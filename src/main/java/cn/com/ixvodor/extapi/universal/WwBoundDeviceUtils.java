/*
 * Decides which supported printer model the phone can reach and reports it as a WwBoundDevice
 * holding a connect type, a device type and a device handle. The Bluetooth path checks the adapter
 * first, then the phone's own adapter name, then matches the lowercased names of paired devices
 * against model prefixes, storing the matched BluetoothDevice or null. The Wi-Fi path matches the
 * current SSID against a similar prefix list and stores the uppercased SSID, or an empty string,
 * as the device. checkDeviceName repeats the Bluetooth prefix list as a yes/no test, so a new
 * model has to be added to each list to be recognised everywhere.
 */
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
        // Single-slot holder that stays null unless a matching branch stores a device, so the
        // old-h50 and w10 branches and a loop with no match all end with a null device.
        BluetoothDevice[] foundDevice = {null};
        String name = "";
        WwBoundDevice wwBoundDevice = new WwBoundDevice();
        // Defaults kept when the loop finishes without a match: connect type bluetooth with device
        // type unknow, unlike the early returns below, which report unknow for both.
        WwCommon.ConnectType connectType = WwCommon.ConnectType.bluetooth;
        WwCommon.DeviceType deviceType = WwCommon.DeviceType.unknow;

        /**------------------------蓝牙相关----------------------------*/
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//获得BluetoothAdapter对象，表示手机的蓝牙适配器。
        // BluetoothAdapter.getDefaultAdapter returns null on hardware without Bluetooth; the
        // result is then unknow/unknow with no device.
        if (bluetoothAdapter == null){
            connectType = WwCommon.ConnectType.unknow;
            deviceType = WwCommon.DeviceType.unknow;
            wwBoundDevice.setConnectType(connectType);
            wwBoundDevice.setDeviceType(deviceType);
            wwBoundDevice.setDevice(null);
            return wwBoundDevice;
        }
        // A switched-off adapter gives exactly the same result as a missing one, so callers cannot
        // tell the two apart from the returned object.
        if (!bluetoothAdapter.isEnabled()) {
            connectType = WwCommon.ConnectType.unknow;
            deviceType = WwCommon.DeviceType.unknow;
            wwBoundDevice.setConnectType(connectType);
            wwBoundDevice.setDeviceType(deviceType);
            wwBoundDevice.setDevice(null);
            return wwBoundDevice;
        }

        // When the phone's own adapter name contains "h50" or "ixvodor h5", this returns a
        // serial-port h50 with no device, without looking at bonded devices.
        if((bluetoothAdapter.getName().toLowerCase().contains("h50")) || (bluetoothAdapter.getName().toLowerCase().contains("ixvodor h5"))) {
            connectType = WwCommon.ConnectType.serialport;
            deviceType = WwCommon.DeviceType.h50;
            wwBoundDevice.setConnectType(connectType);
            wwBoundDevice.setDeviceType(deviceType);
            wwBoundDevice.setDevice(null);
            return wwBoundDevice;
        }

        // Bonded devices come back as a Set, so when several supported printers are paired, which
        // one is reported depends on the set's iteration order; an empty set skips the loop and
        // keeps the defaults.
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();	//获取已经配对过的蓝牙设备
        for (BluetoothDevice device : devices) {	//循环遍历,每台蓝牙设备
            // Paired devices whose name is null are skipped, since lowercasing a null name would
            // throw.
            if(device.getName() == null) {
                continue;
            }
            // Lowercasing makes every prefix test case-insensitive, e.g. "P30-A1" becomes "p30-a1"
            // and hits the p30 branch.
            name = device.getName().toLowerCase();
            // Branches are tested top to bottom and the first hit ends the loop with break, so the
            // order below decides how overlapping names are classed.
            if (name.startsWith("p1200")) {
                foundDevice[0] = device;
                connectType = WwCommon.ConnectType.bluetooth;
                deviceType = WwCommon.DeviceType.p1200;
                break;
            }
            else if (name.startsWith("h50 printer") || name.contains("ixvodor h5")) {
                // This test must stay ahead of the plain "h50" branch and the "ixvodor" branch:
                // "h50 printer" would otherwise be classed as h50_old and "ixvodor h5..." as w10.
                foundDevice[0] = device;
                connectType = WwCommon.ConnectType.bluetooth;
                deviceType = WwCommon.DeviceType.h50;
                break;
            }
            else if (name.startsWith("h50")) {
                // 旧款h50不返回蓝牙设备对象
                connectType = WwCommon.ConnectType.h50_old;
                // Any "h50" name that missed the test above lands here and is reported through the
                // h50_old connect type rather than bluetooth.
                deviceType = WwCommon.DeviceType.h50;
                break;
            }
            else if (name.startsWith("p20")) {
                foundDevice[0] = device;
                connectType = WwCommon.ConnectType.bluetooth;
                deviceType = WwCommon.DeviceType.p20;
                break;
            }
            else if (name.startsWith("p30")) {
                foundDevice[0] = device;
                connectType = WwCommon.ConnectType.bluetooth;
                deviceType = WwCommon.DeviceType.p30;
                break;
            }
            else if (name.startsWith("p31")) {
                foundDevice[0] = device;
                connectType = WwCommon.ConnectType.bluetooth;
                deviceType = WwCommon.DeviceType.p31;
                break;
            }
            else if (name.startsWith("w10") || name.startsWith("ixvodor")) {
                // w10不返回蓝牙设备对象
                connectType = WwCommon.ConnectType.w10;
                // Any name starting with "ixvodor" that did not contain "ixvodor h5" also lands
                // here, and is reported with connect type w10 instead of bluetooth.
                deviceType = WwCommon.DeviceType.w10;
                break;
            }
            else if (name.startsWith("p50")) {
                foundDevice[0] = device;
                connectType = WwCommon.ConnectType.bluetooth;
                deviceType = WwCommon.DeviceType.p50;
                break;
            }
            else if (name.startsWith("p51")) {
                foundDevice[0] = device;
                connectType = WwCommon.ConnectType.bluetooth;
                deviceType = WwCommon.DeviceType.p51;
                break;
            }
            else if (name.startsWith("p70") && !name.startsWith("p70s")) {
                // The explicit p70s exclusion lets "p70s..." names fall through to the next
                // branch; without it every p70s printer would be reported as p70.
                foundDevice[0] = device;
                connectType = WwCommon.ConnectType.bluetooth;
                deviceType = WwCommon.DeviceType.p70;
                break;
            }
            else if (name.startsWith("p70s")) {
                foundDevice[0] = device;
                connectType = WwCommon.ConnectType.bluetooth;
                deviceType = WwCommon.DeviceType.p70s;
                break;
            }
            else if (name.startsWith("ds50") || name.startsWith("hs50")) {
                foundDevice[0] = device;
                connectType = WwCommon.ConnectType.bluetooth;
                // Names starting with either ds50 or hs50 both map to the hs50 device type.
                deviceType = WwCommon.DeviceType.hs50;
                break;
            }
            else if (name.startsWith("ds51")) {
                foundDevice[0] = device;
                connectType = WwCommon.ConnectType.bluetooth;
                deviceType = WwCommon.DeviceType.ds51;
                break;
            }
            else if (name.startsWith("tb60") || name.startsWith("tp60")) {
                foundDevice[0] = device;
                connectType = WwCommon.ConnectType.bluetooth;
                // Both the tb60 and tp60 prefixes map to the tp60 device type.
                deviceType = WwCommon.DeviceType.tp60;
                break;
            }
            else if (name.startsWith("ds60")) {
                foundDevice[0] = device;
                connectType = WwCommon.ConnectType.bluetooth;
                deviceType = WwCommon.DeviceType.ds60;
                break;
            }
            else if (name.startsWith("cp50")) {
                foundDevice[0] = device;
                connectType = WwCommon.ConnectType.bluetooth;
                deviceType = WwCommon.DeviceType.cp50;
                break;
            }

        }
        // Written after the loop so that the matching branch's values, or the defaults when
        // nothing matched, end up in the result.
        wwBoundDevice.setConnectType(connectType);
        wwBoundDevice.setDeviceType(deviceType);
        wwBoundDevice.setDevice(foundDevice[0]);

        return wwBoundDevice;

    }

    /**
     * 扫描到的某个蓝牙设备符合打印机设备名称,则确认
     * @param device 蓝牙设备
     * @return 是否为支持的设备
     */
    public static boolean checkDeviceName(BluetoothDevice device){
        // Mirrors the prefix list of getWwBoundDevice's loop, but every branch only sets true, so
        // branch order does not change the answer here; a name with no matching prefix returns
        // false.
        boolean supported = false;
        // A device that reports no name counts as unsupported.
        if(device.getName() == null) {
            return supported;
        }
        String name = device.getName().toLowerCase();

        if (name.startsWith("p1200")) {
            supported = true;
        }
        else if (name.startsWith("h50 printer") || name.contains("ixvodor h5")) {
            supported = true;
        }
        else if (name.startsWith("h50")) {
            supported = true;
        }
        else if (name.startsWith("p20")) {
            supported = true;
        }
        else if (name.startsWith("p30")) {
            supported = true;
        }
        else if (name.startsWith("p31")) {
            supported = true;
        }
        else if (name.startsWith("w10") || name.startsWith("ixvodor")) {
            supported = true;
        }
        else if (name.startsWith("p50")) {
            supported = true;
        }
        else if (name.startsWith("p51")) {
            supported = true;
        }
        else if (name.startsWith("p70") && !name.startsWith("p70s")) {
            supported = true;
        }
        else if (name.startsWith("p70s")) {
            supported = true;
        }
        else if (name.startsWith("ds50") || name.startsWith("hs50")) {
            supported = true;
        }
        else if (name.startsWith("ds51")) {
            supported = true;
        }
        else if (name.startsWith("tb60") || name.startsWith("tp60")) {
            supported = true;
        }
        else if (name.startsWith("ds60")) {
            supported = true;
        }
        else if (name.startsWith("cp50")) {
            supported = true;
        }

        return supported;
    }

    /**
     * 获取已连接的WiFi打印设备,并判断其类型,以便于库操作
     * @param context 上下文
     * @return wwBoundDevice
     */
    public static WwBoundDevice getWwWifiDevice(Context context) {
        WwBoundDevice wwBoundDevice = new WwBoundDevice();
        WwCommon.ConnectType connectType = WwCommon.ConnectType.unknow;
        WwCommon.DeviceType deviceType = WwCommon.DeviceType.unknow;
        String name = "";
        try {
            // The result is filled with unknow/unknow and an empty device string first, so every
            // early return below and the exception path hand back these defaults.
            wwBoundDevice.setConnectType(connectType);
            wwBoundDevice.setDeviceType(deviceType);
            wwBoundDevice.setDevice("");

            // Each guard prints a message to standard output and returns the defaults: null
            // context, Wi-Fi switched off, or missing fine-location permission.
            if (context == null) {
                System.out.println("Context为null");
                return wwBoundDevice;
            }

            if(!ixvodorPrinterNetWorkUtil.isEnableWIFIAdapter(context)) {
                System.out.println("WiFi未打开");
                return wwBoundDevice;
            }

            // The permission is checked through the PermissionsChecker singleton, not through the
            // context passed in.
            if(PermissionsChecker.getInstance().lacksPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
                System.out.println("未获得定位权限");
                return wwBoundDevice;
            }

            // A null SSID becomes an empty string, which matches no prefix and ends in the final
            // else branch.
            if(ixvodorPrinterNetWorkUtil.getWifiSSID(context) == null) {
                name = "";
            }
            else {
                name = ixvodorPrinterNetWorkUtil.getWifiSSID(context).toLowerCase();
            }
            // Same prefix order as the Bluetooth list but without the h50 and w10 branches, so an
            // SSID starting with "h50" or "w10" yields unknow; p70 again excludes p70s so those
            // SSIDs reach their own branch.
            if (name.startsWith("p1200")) {
                deviceType = WwCommon.DeviceType.p1200;
                connectType = WwCommon.ConnectType.wifi;
            }
            else if (name.startsWith("p20")) {
                deviceType = WwCommon.DeviceType.p20;
                connectType = WwCommon.ConnectType.wifi;
            }
            else if (name.startsWith("p30")) {
                deviceType = WwCommon.DeviceType.p30;
                connectType = WwCommon.ConnectType.wifi;
            }
            else if (name.startsWith("p31")) {
                deviceType = WwCommon.DeviceType.p31;
                connectType = WwCommon.ConnectType.wifi;
            }
            else if (name.startsWith("p50")) {
                deviceType = WwCommon.DeviceType.p50;
                connectType = WwCommon.ConnectType.wifi;
            }
            else if (name.startsWith("p51")) {
                deviceType = WwCommon.DeviceType.p51;
                connectType = WwCommon.ConnectType.wifi;
            }
            else if (name.startsWith("p70") && !name.startsWith("p70s")) {
                deviceType = WwCommon.DeviceType.p70;
                connectType = WwCommon.ConnectType.wifi;
            }
            else if (name.startsWith("p70s")) {
                deviceType = WwCommon.DeviceType.p70s;
                connectType = WwCommon.ConnectType.wifi;
            }
            else if (name.startsWith("ds50") || name.startsWith("hs50")) {
                deviceType = WwCommon.DeviceType.hs50;
                connectType = WwCommon.ConnectType.wifi;
            }
            else if (name.startsWith("ds51")) {
                deviceType = WwCommon.DeviceType.ds51;
                connectType = WwCommon.ConnectType.wifi;
            }
            else if (name.startsWith("tb60") || name.startsWith("tp60")) {
                deviceType = WwCommon.DeviceType.tp60;
                connectType = WwCommon.ConnectType.wifi;
            }
            else if (name.startsWith("ds60")) {
                deviceType = WwCommon.DeviceType.ds60;
                connectType = WwCommon.ConnectType.wifi;
            }
            else if (name.startsWith("cp50")) {
                deviceType = WwCommon.DeviceType.cp50;
                connectType = WwCommon.ConnectType.wifi;
            }
            else {
                // Clearing the name makes the device field an empty string whenever the types stay
                // unknow.
                name = "";
            }

            wwBoundDevice.setConnectType(connectType);
            wwBoundDevice.setDeviceType(deviceType);
            // The device field holds the uppercased SSID, e.g. SSID "p30_ab12" gives "P30_AB12"
            // with device type p30 and connect type wifi.
            wwBoundDevice.setDevice(name.toUpperCase());

            return wwBoundDevice;
        }
        catch (Exception e) {
            // The exception is printed and the method falls through to return the object as last
            // set; since its fields are rewritten only at the end of the try, that is normally
            // still the defaults.
            e.printStackTrace();
        }

        return wwBoundDevice;
    }

}
