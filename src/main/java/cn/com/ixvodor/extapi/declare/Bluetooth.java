/*
 * Wraps the default Bluetooth adapter to bond with, connect to and exchange bytes with one remote
 * device over an RFCOMM socket. connect opens the socket and caches its input and output streams.
 * Both SendData overloads write to the output stream, both ReceiveData overloads read from the
 * input stream, and close releases all three. The volatile isconnect flag is shared by these
 * methods: connect sets it, and socketIsClosed and close overwrite it. connect must succeed before
 * any transfer; until then sends return -1 and receives return null.
 */
package cn.com.ixvodor.extapi.declare;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;

/**
 * Holds at most one device, socket and stream pair at a time; a new connect replaces btDev, and
 * the socket is kept until close.
 */
public class Bluetooth {

    public enum chkType
    {
        Search,//搜索有效设备
        Bound  //配对设备
    }

    public enum charsetType
    {
        GB2312,//GB2312
        GBK,   //GBK
        UTF8   //UTF8
    }

    /**
     * Parsed on each connect to pick the service record the RFCOMM socket connects to.
     */
    protected final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    private final BluetoothAdapter btAdapt;// 本地蓝牙
    private BluetoothDevice btDev;
    private BluetoothSocket btSocket;
    private OutputStream outStream = null;//打印输出流;
    private InputStream inStream=null;//打印输入流;
    /**
     * Volatile, so a change made by close or socketIsClosed on one thread is seen by a ReceiveData
     * loop running on another.
     */
    private volatile boolean isconnect;
    /**
     * connect sets it to true; apart from that it changes only through its setter.
     */
    private volatile boolean _discoveryFinished;//查找设备是否已完成
    protected byte mInputMode;
    protected byte mOutputMode;

    public Bluetooth() {
        super();
        // getDefaultAdapter returns null on hardware without Bluetooth, which hasAdapter reports.
        btAdapt = BluetoothAdapter.getDefaultAdapter();
    }
    //判断蓝牙通讯是否通畅
    public Boolean isConnect() {
        return isconnect;
    }

    public  void set_isConnect(boolean b) {
        isconnect = b;
    }
    //判断是否有蓝牙适配器
    public Boolean hasAdapter() {
        if (this.btAdapt == null)
            return false;
        return true;
    }

    public BluetoothAdapter adapter(){
        return this.btAdapt;
    }

    public boolean is_discoveryFinished() {
        return _discoveryFinished;
    }

    public void set_discoveryFinished(boolean _discoveryFinished) {
        this._discoveryFinished = _discoveryFinished;
    }

    @SuppressLint("MissingPermission")
    public String BoundDevice(String mac) {
        if (btAdapt != null)
            btAdapt.cancelDiscovery();//取消扫描蓝牙设备，以保证连接效率

        String err = "";
        //必须是合法的蓝牙Mac地址。
        if (!BluetoothAdapter.checkBluetoothAddress(mac))
            return "获取远程蓝牙设备Mac地址失败！";
        btDev = btAdapt.getRemoteDevice(mac);//获取远程蓝牙设备对象
        if (btDev == null) {
            err = "创建远程蓝牙设备对象失败！";
            return err;
        }
        try {
            if (btDev.getBondState() != BluetoothDevice.BOND_BONDED) {
                if (!BluetoothHelper.createBond(btDev)) {
                    err = "配对打印机失败！";
                    return err;
                }
            }
        } catch (Exception e) {
            System.out.println(e);
            err = "系统异常，配对蓝牙设备请求失败！";
        }
        return err;
    }


    /**
     * Works only from non-null references and the adapter state, without probing the link, and as
     * a side effect overwrites isconnect with the result's inverse.
     */
    public boolean socketIsClosed()
    {
        // An adapter that is off or turning off means closed; otherwise the socket and both
        // streams must be non-null.
        if ( !btAdapt.isEnabled() || btAdapt.getState() == BluetoothAdapter.STATE_TURNING_OFF || btAdapt.getState()== BluetoothAdapter.STATE_OFF) {
            isconnect = false;
        }
        //检查蓝牙套接字、缓冲区读写流是否可用;
        else if (btSocket == null || inStream == null || outStream == null) {
            isconnect = false;
        }
        else {
            isconnect = true;
        }
        return !isconnect;
    }

    @SuppressLint("MissingPermission")
    public boolean connect(String mac) {
        boolean isConnectSucc = false;
        _discoveryFinished = true;
        if (btAdapt!=null)
            btAdapt.cancelDiscovery();//取消扫描蓝牙设备，以保证连接效率
        //必须是合法的蓝牙Mac地址。
        if (BluetoothAdapter.checkBluetoothAddress(mac)) {
            btDev=btAdapt.getRemoteDevice(mac);
            //连接打印机;
            try {
                if (!isconnect){
                    if (btDev!=null){
                        UUID uuid = UUID.fromString(SPP_UUID);
                        btSocket = btDev.createRfcommSocketToServiceRecord(uuid);
                        // Blocks until the link is up or throws; a throw skips the stream setup
                        // and leaves isConnectSucc false.
                        btSocket.connect();
                        //获取输出流、输入流;
                        outStream = btSocket.getOutputStream();
                        inStream = btSocket.getInputStream();
                        System.out.println("连接成功！");
                        isconnect = true;
                        isConnectSucc=true;
                    }
                }
                else
                    isConnectSucc= true;
            } catch (Exception e) {
                System.out.println("连接失败，原因："+e);
            }
        }
        // Any failure, including an invalid address, runs close so that no half-opened socket or
        // stale stream stays behind for socketIsClosed to see.
        if (!isConnectSucc)
            this.close();
        return isConnectSucc;
    }
    @SuppressLint("MissingPermission")
    public void openBluetooth(){
        // enable only starts the switch-on, so isEnabled may still be false right after this
        // returns.
        if(btAdapt!=null && !btAdapt.isEnabled())
            btAdapt.enable();//启用蓝牙
    }
    @SuppressLint("MissingPermission")
    public void closeBluetooth(){
        if(btAdapt!=null && btAdapt.isEnabled())
            btAdapt.disable();//关闭蓝牙
    }
    public BluetoothDevice connectDevice() {
        return btDev;
    }

    /**
     * Closes the socket before its streams; if a close throws, isconnect goes back to true and the
     * resources not yet reached stay non-null.
     */
    public void close()
    {
        isconnect = false;
        try {
            if (btAdapt!=null)
                btAdapt.cancelDiscovery();

            if (btSocket != null) {
                btSocket.close();
                btSocket = null;
            }
            if (inStream!=null)
            {
                inStream.close();
                inStream = null;
            }
            if (outStream!=null)
            {
                outStream.close();
                outStream = null;
            }

        } catch (Exception e) {
            isconnect = true;
            System.out.println("关闭连接失败，原因："+e);
        }
    }

    /**
     * 从蓝牙返回指令;
     **/
    public byte[] ReceiveData()
    {
        // Reads one frame whose first byte is 0x66 and whose second byte is the total frame
        // length, header included; for a header of 0x66, 0x05 three more bytes are read and a
        // 5-byte array is returned.
        byte[] BUFFERS = null;
        try {
            if (inStream != null) {
                Date date1=new Date();
                long startTime=date1.getTime();
                byte[] buffer = new byte[256];
                int bytes = 0;
                while (bytes<1 && !this.socketIsClosed() && this.isConnect()) {
                    while (inStream.available() == 0) {
                        // Integer division makes the limit 6 s, not 5: 5999 ms gives 5, which does
                        // not pass, and 6000 ms gives 6, which does.
                        if (((new Date().getTime())-startTime)/1000 > 5)
                            return null;
                        Thread.sleep(50);
                    }
                    //读取头部最多2个字节;
                    bytes = inStream.read(buffer, 0, 2);
                    if (bytes>0)
                        break;
                }
                if (bytes>0){
                    // A wrong start byte returns null, and the bytes already read are lost.
                    if (buffer[0]!=0x66)
                        return null;
                    if (bytes==1)
                    {
                        // Only one header byte arrived, so it waits, then does a blocking read of
                        // the length byte into buffer[1].
                        Thread.sleep(500);
                        bytes=bytes+inStream.read(buffer, 1, 1);
                    }
                    //根据长度读取剩余字节;
                    bytes=bytes+inStream.read(buffer, 2, (buffer[1]&0xff)-2);
                    // Keeps reading every 500 ms, only bytes that have arrived, until the byte count
                    // equals the declared length; gives up with null like the wait for the header.
                    while (bytes != (buffer[1]&0xff))
                    {
                        if (((new Date().getTime())-startTime)/1000 > 5)
                            return null;
                        Thread.sleep(500);
                        if (inStream.available() > 0)
                            bytes=bytes+inStream.read(buffer, bytes, (buffer[1]&0xff)-bytes);
                    }
                    //实际接收字节;
                    BUFFERS = new byte[bytes];
                    System.arraycopy(buffer, 0, BUFFERS, 0, bytes);
                }
            }
        } catch (Exception e) {
            System.out.println("接收信息失败，原因："+e);
        }
        return BUFFERS;
    }
    /**
     * 向蓝牙写入字节指令;
     */
    public int SendData(byte[] cmdBytes) {
        int written = -1;//返回实际写入字节;
        try {
            if (outStream != null && cmdBytes != null)
            {
                // Example: 10000 bytes go out as 4096 at offset 0, 4096 at 4096, then the
                // 1808-byte tail from 8192; exactly 8192 bytes leave no tail, so no tail write
                // runs.
                int datasize=4096;//每次发送字节，防止蓝牙溢出;
                if (cmdBytes.length>datasize)//大于4096字节循环发送;
                {
                    int i=0;
                    int partsize=cmdBytes.length;
                    while (i<cmdBytes.length)
                    {
                        if (partsize>=datasize) {
                            outStream.write(cmdBytes, i, datasize);
                            partsize -= datasize;
                            Thread.sleep(5);
                            i += datasize;
                        }
                        else
                            break;
                    }
                    if (partsize>0){
                        Thread.sleep(5);
                        outStream.write(cmdBytes, cmdBytes.length-partsize, partsize);
                    }
                }
                else
                    outStream.write(cmdBytes, 0, cmdBytes.length);

                outStream.flush();
                written = cmdBytes.length;
            }
        } catch (Exception e) {
            // Unlike the String overload, a write failure here closes the connection, so later
            // sends return -1 until connect succeeds again.
            this.close();
            System.out.println("发送信息失败，原因："+e);
        }
        return written;
    }

    /**
     * 向蓝牙写入字符串指令;
     */
    public int SendData(String cmdStrings,charsetType type) {
        // A null string or type throws inside the try and yields -1, like a closed stream.
        int written = -1;//返回实际写入字节;
        try {
            if (outStream != null) {
                // 传送打印内容
                String text_charSet;
                switch (type)
                {
                    case GB2312:
                        text_charSet="GB2312";
                        break;
                    case GBK:
                        text_charSet="GBK";
                        break;
                    case UTF8:
                        text_charSet="UTF-8";
                        break;
                    default:
                        text_charSet="UTF-8";
                        break;
                }
                byte[] cmdBytes = cmdStrings.getBytes(text_charSet);
                outStream.write(cmdBytes);
                outStream.flush();
                written = cmdBytes.length;
            }
        } catch (Exception e) {
            System.out.println("发送信息失败，原因："+e);
        }
        return written;
    }

    /**
     * 从蓝牙返回相关字符串指令;
     */
    public String ReceiveData(String cmdStrings,charsetType type) {
        // The read blocks with no timeout until data or end of stream; for "ABC" in UTF-8 the
        // buffer is 3 bytes, so at most 3 bytes come back.
        String reply = null;
        try {
            if (inStream != null) {
                String text_charSet;
                switch (type)
                {
                    case GB2312:
                        text_charSet="GB2312";
                        break;
                    case GBK:
                        text_charSet="GBK";
                        break;
                    case UTF8:
                        text_charSet="UTF-8";
                        break;
                    default:
                        text_charSet="UTF-8";
                        break;
                }
                // Reads at most as many bytes as cmdStrings encodes to and returns them as a string;
                // null when no stream exists, nothing was read or an error occurs.
                byte[] buffer = cmdStrings.getBytes(text_charSet);
                int bytes = inStream.read(buffer);
                if (bytes > 0)
                    reply = new String(buffer, 0, bytes, text_charSet);
            }
        } catch (Exception e) {
            System.out.println("接收信息失败，原因："+e);
        }
        return reply;
    }
}
