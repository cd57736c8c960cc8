/*
 * Runs a printer firmware update on its own thread, sending framed commands through the shared
 * operate helper. The constructor makes this object the helper's connection callback and saves the
 * previous one. run() then sends commands 0x51 to 0x56 in a fixed order: switch to update mode,
 * reconnecting if the printer asks, then query the boot loader, announce the file's checksum and
 * size, stream the file in 8 KiB blocks, check the write and finish. run() and the connection
 * callback share isContinueUpdate, which marks that the link is back. Every exit clears the
 * helper's updating and paused-check flags and reports failure or success through the update
 * callback.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;

/**
 * Extends Thread so the whole update runs in run() after start(). It implements the connection
 * callback so it can see the link drop and come back while the printer changes mode.
 */
public class UpdateP20PrinterFirmware extends Thread implements ixvodorPrinterOperateAPI.IPrinterConnectionInterface{

    private ixvodorPrinterOperateHelper operateHelper;                                                                //打印机操作Helper类引用。
    private ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface iPrinterUpdateFirmwareInterface = null;         //升级回调引用。
    /**
     * Holds the callback that was installed before this one. It is restored and given the event
     * once the helper stops reporting an update in progress.
     */
    private ixvodorPrinterOperateAPI.IPrinterConnectionInterface tempInterface = null;                                //临时打印机连接回调。

    /**
     * 升级打印机固件构造方法。
     * @param operateHelper 打印机操作Helper类引用。
     * @param fileByteArray 升级文件字节数据。
     * @param iPrinterUpdateFirmwareInterface 升级回调引用。
     */
    public UpdateP20PrinterFirmware(ixvodorPrinterOperateHelper operateHelper, byte[] fileByteArray, ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface iPrinterUpdateFirmwareInterface){
        this.operateHelper = operateHelper;
        this.fileByteArray = fileByteArray;
        this.iPrinterUpdateFirmwareInterface = iPrinterUpdateFirmwareInterface;

        //替换打印机连接回调。
        tempInterface = operateHelper.getIPrinterConnectionInterface();
        // The swap happens at construction time, before the thread starts, so connection events
        // during the mode switch already reach this object.
        operateHelper.setIPrinterConnectionInterface(this);
    }

    private static final int BLUETOOTH_READ_DATA_TIMEOUT = 12000;   //读取超时时间。
    private byte[] fileByteArray;                                   //升级文件字节数据。
    /**
     * Written by the connection callback and polled by run(); volatile makes the write visible
     * when the two run on different threads.
     */
    private volatile boolean isContinueUpdate = false;              //是否继续升级。
    private int dataBlockNums = 0;                                  //数据块数目.
    /**
     * Block size in bytes; it decides how many 0x54 packets are sent and when an extra empty
     * packet is needed.
     */
    private int byteArrayCount = 8 * 1024;                          //单个数据块字节缓冲区。


    //请求打印机切换到升级模式。
    private byte[] operate51Command(){
        // Every frame starts with 0x66, a two-byte little-endian total frame length and the
        // command byte, and ends with a checksum byte.
        byte[] data = new byte[6];
        data[0] = (byte) 0x66;
        data[1] = (byte) 0x06;
        data[2] = (byte) 0x00;
        data[3] = (byte) 0x51;
        data[4] = (byte) 0x00;
        // The checksum is computed over the whole frame while its last byte is still zero.
        data[5] = operateHelper.getCheckNum(data);

        // Each command waits up to 12 seconds for a reply; a null result is treated as no answer
        // by run().
        return operateHelper.sendMessage(data, 0, false, BLUETOOTH_READ_DATA_TIMEOUT);
    }

    //查询BootLoader版本号。
    private byte[] operate52Command(){
        byte[] data = new byte[5];
        data[0] = (byte) 0x66;
        data[1] = (byte) 0x05;
        data[2] = (byte) 0x00;
        data[3] = (byte) 0x52;
        data[4] = operateHelper.getCheckNum(data);

        return operateHelper.sendMessage(data, 0, false, BLUETOOTH_READ_DATA_TIMEOUT);
    }

    //发送升级文件信息。
    private byte[] operate53Command(){
        byte[] data = new byte[12];
        data[0] = (byte) 0x66;
        data[1] = (byte) 0x0C;
        data[2] = (byte) 0x00;
        data[3] = (byte) 0x53;
        data[4] = (byte) 0x01;                              //升级文件格式：0x01 : 二进制文件。
        // The second checksum covers the firmware bytes themselves, not the frame.
        data[5] = operateHelper.getCheckNum(fileByteArray); //升级文件校验和。
        data[6] = (byte) 0x00;
        // The file length goes out as four little-endian bytes; 20000 bytes (0x4E20) gives 0x20,
        // 0x4E, 0x00, 0x00.
        data[7] = (byte) (fileByteArray.length & 0xFF);
        data[8] = (byte) (fileByteArray.length >> 8 & 0xFF);
        data[9] = (byte) (fileByteArray.length >> 16 & 0xFF);
        data[10] = (byte) (fileByteArray.length >> 24 & 0xFF);

        data[11] = operateHelper.getCheckNum(data);

        return operateHelper.sendMessage(data, 0, false, BLUETOOTH_READ_DATA_TIMEOUT);
    }

    //发送升级数据包。
    private byte[] operate54Command(int packetNum, byte[] packetArray){
        // Seven bytes of overhead: header, command, two-byte packet number and checksum.
        byte[] data = new byte[packetArray.length + 7];
        data[0] = (byte) 0x66;
        // For a full 8192-byte block the frame is 8199 bytes (0x2007), so bytes 1 and 2 are 0x07
        // and 0x20.
        data[1] = (byte) (data.length & 0xFF);
        data[2] = (byte) (data.length >> 8 & 0xFF);
        data[3] = (byte) 0x54;
        data[4] = (byte) (packetNum & 0xFF);                     //数据包编号
        data[5] = (byte) (packetNum >> 8 & 0xFF);     

        // For an empty block nothing is copied and the frame is just the 7 overhead bytes.
        if(packetArray != null && packetArray.length > 0){
            System.arraycopy(packetArray, 0, data, 6, packetArray.length);
        }
        data[data.length - 1] = operateHelper.getCheckNum(data);

        return operateHelper.sendMessage(data, 0, false, BLUETOOTH_READ_DATA_TIMEOUT);
    }

    //查询升级过程。
    private byte[] operate55Command(){
        byte[] data = new byte[5];
        data[0] = (byte) 0x66;
        data[1] = (byte) 0x05;
        data[2] = (byte) 0x00;
        data[3] = (byte) 0x55;
        data[4] = operateHelper.getCheckNum(data);

        return operateHelper.sendMessage(data, 0, false, BLUETOOTH_READ_DATA_TIMEOUT);
    }

    //通知全部升级数据发送完成。
    private byte[] operate56Command(){
        byte[] data = new byte[5];
        data[0] = (byte) 0x66;
        data[1] = (byte) 0x05;
        data[2] = (byte) 0x00;
        data[3] = (byte) 0x56;
        data[4] = operateHelper.getCheckNum(data);

        return operateHelper.sendMessage(data, 0, false, BLUETOOTH_READ_DATA_TIMEOUT);
    }

    //创建数据块。
    private byte[] createByteArray(int blockNum){
        byte[] dataBlockArray = new byte[0];

        // Asking for a block past the last one gives an empty array; run() uses this for the
        // trailing empty packet.
        if(blockNum > dataBlockNums - 1){
            return dataBlockArray;
        }else{
            if(blockNum == dataBlockNums - 1){
                // Only the last block may be short; for a 20000-byte file, block 2 is 20000 -
                // 16384 = 3616 bytes.
                dataBlockArray = new byte[fileByteArray.length - byteArrayCount * blockNum];
            }else{
                dataBlockArray = new byte[byteArrayCount];
            }

            System.arraycopy(fileByteArray, blockNum * byteArrayCount, dataBlockArray, 0, dataBlockArray.length);
        }

        return dataBlockArray;
    }

    @Override
    public void run() {
        // Thread was built without a Runnable target, so this call does nothing.
        super.run();

        //计算数据块数目。
        dataBlockNums = fileByteArray.length / byteArrayCount;
        // Rounds up and always gives at least one block: 20000 bytes gives 3 blocks, 16384 gives
        // 2, and an empty file gives 1 empty block.
        if(dataBlockNums == 0 || fileByteArray.length % byteArrayCount > 0){
            dataBlockNums += 1;
        }

        //进度总步数为数据块数目加5。
        int dataBlockNumsFlag = dataBlockNums + 5;

        if(iPrinterUpdateFirmwareInterface != null){
            iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareProgressEvent(0, dataBlockNumsFlag);
        }

        //操作51指令。
        byte[] byteArray = operate51Command();

        // A reply shorter than 5 bytes has no status byte at index 4, so it counts the same as no
        // answer.
        if(byteArray == null || byteArray.length < 5){
            operateHelper.setUpdatingFirmware(false);
            operateHelper.setPausedCheckConnection(false);
            System.out.println("升级打印机固件失败，打印机无应答！");
            if(iPrinterUpdateFirmwareInterface != null){
                iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
            }

            return;
        }

        // Status 0x02 means the link has to be rebuilt; 0x01 means the printer can go on without a
        // reconnect.
        if(byteArray[4] == 0x02){
            // Cleared before the link is closed, so the wait below ends on the connected callback
            // however early it comes.
            isContinueUpdate = false;
            operateHelper.doCloseConnection();

            try {
                // Waits the full 12 seconds before reopening, so the printer has time to change
                // mode.
                Thread.sleep(BLUETOOTH_READ_DATA_TIMEOUT);
            }catch (Exception e){
                e.printStackTrace();
            }

            operateHelper.doOpenConnection(operateHelper.operatePrinterType, operateHelper.deviceObject);
            // Connection checking is paused, and the loop below waits until any check already
            // running has finished.
            operateHelper.setPausedCheckConnection(true);
            while(operateHelper.isCheckingConnection()){
                try{
                    Thread.sleep(10);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else if(byteArray[4] == 0x01){
            isContinueUpdate = true;
        }else{
            //切换BootLoader模式失败，标志固件升级失败，退出线程。
            operateHelper.setUpdatingFirmware(false);
            operateHelper.setPausedCheckConnection(false);
            System.out.println("升级打印机固件失败，打印机切换模式失败！");
            if(iPrinterUpdateFirmwareInterface != null){
                iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
            }

            return;
        }

        //等待打印机切换完成后继续升级。 A reconnect that takes longer than a read fails the update.
        long waitStart = System.currentTimeMillis();
        while(!isContinueUpdate){
            // The timeout counts from the start of this wait, so a 0x01 reply passes at once.
            // After a 0x02 reply the callback must report the link as connected within 12 seconds.
            if(System.currentTimeMillis() - waitStart > BLUETOOTH_READ_DATA_TIMEOUT){
                operateHelper.setUpdatingFirmware(false);
                operateHelper.setPausedCheckConnection(false);
                System.out.println("升级打印机固件失败，打印机重新连接超时！");
                if(iPrinterUpdateFirmwareInterface != null){
                    iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
                }
                return;
            }
            try{
                Thread.sleep(10);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(iPrinterUpdateFirmwareInterface != null){
            iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareProgressEvent(1, dataBlockNumsFlag);
        }

        //操作52命令指令。
        byteArray = operate52Command();

        // Only the absence of a reply is checked here; the version bytes are not read.
        if(byteArray == null){
            operateHelper.setUpdatingFirmware(false);
            operateHelper.setPausedCheckConnection(false);
            System.out.println("升级打印机固件失败，查询BootLoader版本号失败！");
            if(iPrinterUpdateFirmwareInterface != null){
                iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
            }

            return;
        }

        //标志已经查询BootLoader版本号成功。
        if(iPrinterUpdateFirmwareInterface != null){
            iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareProgressEvent(2, dataBlockNumsFlag);
        }

        //操作53命令指令，设置升级文件信息。
        byteArray = operate53Command();

        // A zero status byte means the printer refused the file information.
        if(byteArray == null || byteArray.length < 5 || byteArray[4] == 0x00){
            operateHelper.setUpdatingFirmware(false);
            operateHelper.setPausedCheckConnection(false);
            System.out.println("升级打印机固件失败，请求升级失败！");
            if(iPrinterUpdateFirmwareInterface != null){
                iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
            }

            return;
        }

        //开始发送升级数据包
        final int RETRY_NUMS = 3;     //发送失败重试次数。
        // The retry budget is reset after each block that succeeds, so every block gets up to four
        // tries in all.
        int retryNums = RETRY_NUMS;
        int currentBlockCount = 0;
        for(int i = 0; i < dataBlockNums; i++){
            byte[] dataBlockArray = createByteArray(i);
            byte[] flagReturnArray = operate54Command(i, dataBlockArray);

            // The status for a data packet is at index 6, and only 0x00 counts as a refusal.
            if(flagReturnArray == null || flagReturnArray.length < 7 || flagReturnArray[6] == 0x00){
                if(retryNums <= 0){
                    operateHelper.setUpdatingFirmware(false);
                    operateHelper.setPausedCheckConnection(false);
                    System.out.println("升级打印机固件失败，发送数据块"+i+"失败！");
                    if(iPrinterUpdateFirmwareInterface != null){
                        iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
                    }

                    return;
                }else{
                    //失败继续发送
                    retryNums --;
                    // Undoes the loop increment, so the same block is built and sent again.
                    i --;
                    continue;
                }
            }

            //如果是发送最后一个数据块，然后再试一次发送一个空包。
            if(i == dataBlockNums - 1 && dataBlockArray.length == byteArrayCount){
                int emptyBlockNum = i + 1;
                dataBlockArray = createByteArray(emptyBlockNum);
                boolean isSuccess = false;

                for(int j = 0; j < RETRY_NUMS; j++){
                    flagReturnArray = operate54Command(emptyBlockNum, dataBlockArray);
                    // Unlike the normal blocks, the empty packet needs a status of exactly 0x01,
                    // and it gets three tries in all.
                    if(flagReturnArray == null || flagReturnArray.length < 7 || flagReturnArray[6] != 0x01){
                        //发送数据包失败，重试。
                    }else{
                        isSuccess = true;
                        break;
                    }
                }

                //发送空包失败，退出线程。
                if(!isSuccess){
                    operateHelper.setUpdatingFirmware(false);
                    operateHelper.setPausedCheckConnection(false);
                    System.out.println("升级打印机固件失败，发送数据块"+emptyBlockNum+"失败！");
                    if(iPrinterUpdateFirmwareInterface != null){
                        iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
                    }

                    return;
                }
            }

            retryNums = RETRY_NUMS;
            // Progress steps 0 to 2 are the first three commands, so block i is reported as step i
            // + 3. The last block reaches dataBlockNums + 2 of a total of dataBlockNums + 5.
            currentBlockCount = i + 2 + 1;

            //回调进展。
            if(iPrinterUpdateFirmwareInterface != null){
                iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareProgressEvent(currentBlockCount, dataBlockNumsFlag);
            }
        }

        //操作55命令，查询升级过程。
        byteArray = operate55Command();
        // A zero status means the printer did not accept the written data.
        if(byteArray == null || byteArray.length < 5 || byteArray[4] == 0x00){
            operateHelper.setUpdatingFirmware(false);
            operateHelper.setPausedCheckConnection(false);
            System.out.println("升级打印机固件失败，写入数据包失败！");
            if(iPrinterUpdateFirmwareInterface != null){
                iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
            }

            return;
        }

        //标志已经发送固件升级单片机。
        if(iPrinterUpdateFirmwareInterface != null){
            iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareProgressEvent(dataBlockNumsFlag - 1, dataBlockNumsFlag);
        }

        //操作56命令，通知全部数据已经发送完毕。
        operate56Command();

        //操作完成。
        operateHelper.setUpdatingFirmware(false);
        // Clearing the updating flag makes the next connection event give the saved callback back
        // to the helper.
        operateHelper.setPausedCheckConnection(false);
        if(iPrinterUpdateFirmwareInterface != null){
            iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareProgressEvent(dataBlockNumsFlag, dataBlockNumsFlag);
        }

        //通知打印机固件升级成功。
        if(iPrinterUpdateFirmwareInterface != null){
            iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareSuccessEvent();
        }
    }

    /**
     * 实现升级操作时切换模式自动连接。
     */
    @Override
    public void OnPrinterConnectionChangeListener(boolean b, Object object) {
        // After the update is over, the previous callback is put back and the event is passed on,
        // so its owner still sees it.
        if(!operateHelper.isUpdatingFirmware()){
            operateHelper.setIPrinterConnectionInterface(tempInterface);
            if(tempInterface != null){
                tempInterface.OnPrinterConnectionChangeListener(b, object);
            }
            return;
        }

        if(!b){
            // A drop during the update is answered by reopening with the device object from the
            // event.
            operateHelper.doOpenConnection(operateHelper.operatePrinterType, object);
        }else{
            isContinueUpdate = true;
       }
    }

    /**
     * Disconnect-reason events are ignored here and are not passed to the saved callback.
     */
    @Override
    public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason reason) {

    }
}
