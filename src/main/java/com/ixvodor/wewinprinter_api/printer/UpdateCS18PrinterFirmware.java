/*
 * A background thread that upgrades printer firmware by sending a fixed sequence of framed
 * commands (0x51 to 0x56) through the helper and checking each reply. The file is cut into 8 KB
 * blocks and streamed with retries. Progress, success and failure go to the listener. From
 * construction onward, this object stands in as the helper's connection listener. While the helper
 * reports an update in progress, connection events drive the reconnect wait in run. Once that flag
 * is cleared, the next event puts the saved listener back and hands the event on to it.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;

/**
 * @Describe 更新CS18打印机固件
 */
public class UpdateCS18PrinterFirmware extends Thread implements ixvodorPrinterOperateAPI.IPrinterConnectionInterface{
    private ixvodorPrinterOperateHelper operateHelper;//打印操作助手对象
    private ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface iPrinterUpdateFirmwareInterface;//打印机更新固件接口--回调方法
    /**
     * Set from OnPrinterConnectionChangeListener (or directly on a 0x01 reply) and polled by run's
     * wait loop; volatile so the polling thread sees the write.
     */
    private volatile boolean isContinueUpdate=false;//设置是否继续
    private byte[] fileByteArray;//文件字节数组
    /**
     * Passed as the reply timeout for every command and reused as the deadline, in milliseconds,
     * for the reconnect wait in run.
     */
    private static final int BLUETOOTH_READ_DATA_TIMEOUT=12000;//超时时间--蓝牙
    /**
     * Listener that was installed before this object took over; restored and forwarded to once the
     * helper no longer reports an update in progress.
     */
    private ixvodorPrinterOperateAPI.IPrinterConnectionInterface tempInterface;//连接回调对象（原先设置的回调对象）
    /**
     * Computed at the start of run; createByteArray relies on it, so it must not be called before
     * run sets it.
     */
    private int dataBlockNums=0;//数据块的个数
    private int byteArrayCount=8*1024;//每个字节数组的数量

    public UpdateCS18PrinterFirmware(
            ixvodorPrinterOperateHelper helper,
            byte[] byteArray,
            ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface listener
            //进度变更接口回调
    ) {
        super();
        this.operateHelper=helper;
        this.fileByteArray=byteArray;
        this.iPrinterUpdateFirmwareInterface=listener;
        // The previous listener is read before being replaced, so it can be restored later;
        // swapping the order would save this object instead.
        this.tempInterface=helper.getIPrinterConnectionInterface();
        helper.setIPrinterConnectionInterface(UpdateCS18PrinterFirmware.this);//设置链接委托给此类
    }

    /**
     *第一步:请求下载 5-1
     */
    private byte[] operate51Command() {
        // Every frame here follows one layout: 0x66, total length as low byte then high byte,
        // command byte, optional payload, and a checksum in the last byte. The checksum is
        // computed over the whole array while that last byte is still 0.
        byte[] sendByteArray = new byte[6];
        sendByteArray[0]=(byte)(0x66);//命令头
        sendByteArray[1]=(byte)(0x06);//数据包总长度--6
        sendByteArray[2]=(byte)(0x00);//数据包总长度--设置为0
        sendByteArray[3]=(byte)(0x51);//命令头
        sendByteArray[4] = (byte)(0x00);//数据
        sendByteArray[5]=(byte)(operateHelper.getCheckNum(sendByteArray));//校验和

        // Returns the printer's reply, or null when none arrives. run reads byte 4 of the reply to
        // choose the mode path.
        return operateHelper.sendMessage(sendByteArray,0,false,BLUETOOTH_READ_DATA_TIMEOUT);
    }

    /**
     * 第二步:查询BootLoader版本号 5-2
     */
    private byte[] operate52Command() {
        byte[] sendByteArray = new byte[5];
        sendByteArray[0]=(byte)(0x66);//命令头
        sendByteArray[1]=(byte)(0x05);//数据包总长度--5
        sendByteArray[2]=(byte)(0x00);//数据包总长度--设置为0
        sendByteArray[3]=(byte)(0x52);//命令
        sendByteArray[4]=(byte)(operateHelper.getCheckNum(sendByteArray));//校验和

        return operateHelper.sendMessage(sendByteArray,0,false,BLUETOOTH_READ_DATA_TIMEOUT);
    }
    /**
     * 第三步 发送升级文件的总数据量以及文件的校验和 5-3
     */
    private byte[] operate53Command() {
        // The 12-byte frame carries the whole file's checksum at byte 5, then byte 6 fixed at 0,
        // then the file length over bytes 7 to 10.
        byte[] sendByteArray = new byte[12];
        sendByteArray[0]=(byte)(0x66);//命令头
        sendByteArray[1]=(byte)(0x0C);//数据包总长度--12
        sendByteArray[2]=(byte)(0x00);//数据包总长度--设置为0
        sendByteArray[3]=(byte)(0x53);//命令
        sendByteArray[4]=(byte)(0x01);// 对应写入位置0x01
        //升级文件校验和
        sendByteArray[5]=(byte)(operateHelper.getCheckNum(fileByteArray));
        //升级文件总数据量
        sendByteArray[6]=(byte)(0x00);
        // The length goes out least significant byte first. For example, 20000 (0x4E20) is sent as
        // 0x20, 0x4E, 0x00, 0x00.
        sendByteArray[7]=(byte)((fileByteArray.length)&0xFF);
        sendByteArray[8]=(byte)(((fileByteArray.length)>>8)&0xFF);
        sendByteArray[9]=(byte)(((fileByteArray.length)>>16)&0xFF);
        sendByteArray[10]=(byte)(((fileByteArray.length)>>24)&0xFF);

        sendByteArray[11]=(byte)(operateHelper.getCheckNum(sendByteArray));//校验和

        return operateHelper.sendMessage(sendByteArray,0,false,BLUETOOTH_READ_DATA_TIMEOUT);
    }

    /**
     * 第四步:写入流数据包 5-4
     * @param segmentIndex 段索引
     * @param sendByteArray 数据
     */
    private byte[] operate54Command(int segmentIndex, byte[] sendByteArray) {

        // Seven bytes of framing are wrapped around the data: header, two length bytes, command,
        // two index bytes and the checksum. A full 8192-byte block gives 8199 (0x2007), so bytes 1
        // and 2 become 0x07 and 0x20. An empty block gives a 7-byte frame.
        byte[] packageByteArray = new byte[sendByteArray.length+7];
        packageByteArray[0]=(byte)(0x66);//命令头
        packageByteArray[1]=(byte)((packageByteArray.length)&0xFF);//数据包总长度-低位
        packageByteArray[2]=(byte)(((packageByteArray.length)>>8)&0xFF);//数据包总长度-高位
        packageByteArray[3]=(byte)(0x54);//命令
        // The segment index is sent as 16 bits, low byte first.
        packageByteArray[4]=(byte)((segmentIndex)&0xFF);//段索引-低位
        packageByteArray[5]=(byte)(((segmentIndex)>>8)&0xFF);//段索引-高位

        if(sendByteArray!=null&&sendByteArray.length>0){
            System.arraycopy(sendByteArray,0,packageByteArray,6,sendByteArray.length);
        }
        packageByteArray[packageByteArray.length-1]=(byte)(operateHelper.getCheckNum(packageByteArray));//校验和
        return operateHelper.sendMessage(packageByteArray,0,false,BLUETOOTH_READ_DATA_TIMEOUT);
    }

    /**
     * 第五步:请求写入完成 5-5
     */
    private byte[] operate55Command() {
        byte[] sendByteArray = new byte[5];
        sendByteArray[0]=(byte)(0x66);//命令头
        sendByteArray[1]=(byte)(0x05);//数据包总长度--5
        sendByteArray[2]=(byte)(0x00);//数据包总长度--设置为0
        sendByteArray[3]=(byte)(0x55);//命令
        sendByteArray[4]=(byte)(operateHelper.getCheckNum(sendByteArray));//校验和
        return operateHelper.sendMessage(sendByteArray,0,false,BLUETOOTH_READ_DATA_TIMEOUT);
    }

    /**
     * 第六步: 芯片复位 5-6
     */
    private byte[] operate56Command() {
        byte[] sendByteArray = new byte[5];
        sendByteArray[0]=(byte)(0x66);//命令头
        sendByteArray[1]=(byte)(0x05);//数据包总长度--5
        sendByteArray[2]=(byte)(0x00);//数据包总长度--设置为0
        sendByteArray[3]=(byte)(0x56);//命令
        sendByteArray[4]=(byte)(operateHelper.getCheckNum(sendByteArray));//校验和

        return operateHelper.sendMessage(sendByteArray,0,false,BLUETOOTH_READ_DATA_TIMEOUT);
    }

    /**
     * 创建字节数组
     * @return 字节数组
     */
    private byte[] createByteArray(int segmentIndex){
        byte[] byteArray = new byte[0];
        // An index past the last block yields an empty array; run uses this to build the trailing
        // empty block.
        if (segmentIndex>dataBlockNums-1)return byteArray;
        if (segmentIndex==dataBlockNums-1){
            // The last block takes the remainder. For a 20000-byte file it is index 2, with 20000
            // - 8192*2 = 3616 bytes. For an empty file it is index 0, with 0 bytes.
            byteArray = new byte[(fileByteArray.length-byteArrayCount*segmentIndex)];
        }else {
            byteArray = new byte[byteArrayCount];
        }
        System.arraycopy(fileByteArray,segmentIndex*byteArrayCount,byteArray,0,byteArray.length);
        return byteArray;
    }

    @Override
    public void run() {
        // The thread was built with no Runnable target, so Thread.run does nothing here.
        super.run();
        dataBlockNums=fileByteArray.length/byteArrayCount;
        // Rounds up, with at least one block. 20000 bytes gives 2 + 1 = 3 blocks; 16384 gives
        // exactly 2; 0 gives 1.
        if (dataBlockNums==0||(fileByteArray.length%byteArrayCount)>0)dataBlockNums++;
        // Steps counted are request, version query, one per block, write-complete and reset. For 3
        // blocks that is 8, and the values reported are 0, 1, 2, then 3 to 5 for the blocks, then
        // 7 and 8.
        int totalSteps=5+dataBlockNums;
        //通知更新过程进度信息
        if (iPrinterUpdateFirmwareInterface!=null){
            iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareProgressEvent(0,totalSteps);
        }
        //第一步 请求下载--如果为Bootloader固件则需要打印机自动复位
        byte[] byteArray = operate51Command();
        // Byte 4 of the reply chooses the path. 0x02 means the printer must reset into its
        // bootloader and be reconnected. 0x01 means the update can go on at once. Any other value
        // ends the update as failed.
        if (byteArray!=null&&byteArray.length>=5) {
            if (byteArray[4]==0x02){
                //关闭连接 -- 由于要跳转到bootloader 所以需要等待十二秒时间
                // Cleared before the link is closed, so an early connected event is kept.
                isContinueUpdate=false;
                operateHelper.doCloseConnection();
                try {
                    Thread.sleep(12*1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //开启连接-等待连接完成
                operateHelper.doOpenConnection(operateHelper.operatePrinterType,operateHelper.deviceObject);
                // Pauses the helper's connection checking, then polls every 10 ms until the helper
                // no longer reports that a check is running.
                operateHelper.setPausedCheckConnection(true);
                while (operateHelper.isCheckingConnection()){
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // After reconnecting, the thread waits in the loop below until
                // OnPrinterConnectionChangeListener reports a connection and sets
                // isContinueUpdate, and fails the update if none arrives within a read's timeout.
            }else if (byteArray[4]==0x01){
                isContinueUpdate=true;
            }else {
                operateHelper.setUpdatingFirmware(false);
                operateHelper.setPausedCheckConnection(false);
                System.out.println("升级打印机固件失败，打印机切换模式失败！");
                if (iPrinterUpdateFirmwareInterface!=null){
                    iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
                }
                return;
            }
            // On the 0x01 path the flag is already true, so this loop is skipped. Otherwise it
            // waits for a connected event, up to 12000 ms from this point.
            long waitStart=System.currentTimeMillis();
            while (!isContinueUpdate){
                if (System.currentTimeMillis()-waitStart>BLUETOOTH_READ_DATA_TIMEOUT){
                    operateHelper.setUpdatingFirmware(false);
                    operateHelper.setPausedCheckConnection(false);
                    System.out.println("升级打印机固件失败，打印机重新连接超时！");
                    if (iPrinterUpdateFirmwareInterface!=null){
                        iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
                    }
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //通知更新过程进度信息
            if (iPrinterUpdateFirmwareInterface!=null){
                iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareProgressEvent(1,totalSteps);
            }
            //第二步 查询BootLoader版本信息
            if (operate52Command()==null){
                operateHelper.setUpdatingFirmware(false);
                operateHelper.setPausedCheckConnection(false);
                System.out.println("升级打印机固件失败，查询BootLoader版本号失败！");
                if (iPrinterUpdateFirmwareInterface!=null){
                    iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
                }
                return;
            }
            //通知更新过程进度信息
            if (iPrinterUpdateFirmwareInterface!=null){
                iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareProgressEvent(2,totalSteps);
            }
            //第三步 发送升级文件的总数据量以及文件的校验和
            byteArray = operate53Command();
            if (byteArray!=null&&byteArray.length>=5) {
                // A reply byte 4 of 0x00 means the printer refused the size and checksum; any
                // other value starts the block transfer.
                if (byteArray[4]!=0x00){
                    //第四步写入流数据包
                    int currentRepeatNum=3;
                    for (int i = 0; i < dataBlockNums; i++) {
                        byte[] tempByteArray = createByteArray(i);
                        byte[] resultByteArray = operate54Command(i, tempByteArray);
                        // A block counts as written when byte 6 of the reply is present and
                        // nonzero.
                        if (resultByteArray==null||resultByteArray.length<7||resultByteArray[6]==0){
                            if (currentRepeatNum<=0){
                                operateHelper.setUpdatingFirmware(false);
                                operateHelper.setPausedCheckConnection(false);
                                System.out.println("升级打印机固件失败，发送数据块"+i+"失败！");
                                if (iPrinterUpdateFirmwareInterface!=null){
                                    iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
                                }
                                return;
                            }
                            currentRepeatNum--;
                            // Stepping i back before continue makes the loop increment land on the
                            // same index, so the same block is rebuilt and sent again.
                            i--;//重发当前数据块
                            continue;
                        }
                        //最后一个数据块刚好为整块时，需再发送一个空数据块
                        if (i==dataBlockNums-1&&tempByteArray.length==byteArrayCount){
                            int nextIndex=i+1;
                            byte[] emptyByteArray = createByteArray(nextIndex);
                            currentRepeatNum=3;
                            boolean isSuccess=false;
                            while (currentRepeatNum>0){
                                resultByteArray = operate54Command(nextIndex, emptyByteArray);
                                if (resultByteArray!=null
                                        &&resultByteArray.length>=7
                                        &&resultByteArray[6]==(byte)0x01){
                                    isSuccess=true;
                                    break;
                                }
                                currentRepeatNum--;
                            }
                            if (!isSuccess){
                                operateHelper.setUpdatingFirmware(false);
                                operateHelper.setPausedCheckConnection(false);
                                System.out.println("升级打印机固件失败，发送数据块"+nextIndex+"失败！");
                                if (iPrinterUpdateFirmwareInterface!=null){
                                    iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
                                }
                                return;
                            }
                        }else{
                            // The budget is reset only after a success, so retries are counted per
                            // block and not across the whole file.
                            currentRepeatNum=3;//每次重试为3次
                        }
                        //通知更新过程进度信息
                        if (iPrinterUpdateFirmwareInterface!=null){
                            // Blocks report progress 3 through dataBlockNums+2, after the two
                            // setup steps.
                            iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareProgressEvent(i+3,totalSteps);
                        }
                    }
                    //第五步请求写入完成
                    byteArray = operate55Command();
                    // The write-complete request must get a reply of at least 5 bytes with a
                    // nonzero byte 4; otherwise the update fails after all blocks were sent.
                    if (byteArray!=null&&byteArray.length>=5&&byteArray[4]!=0x00){
                        //通知更新过程进度信息
                        if (iPrinterUpdateFirmwareInterface!=null){
                            iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareProgressEvent(totalSteps-1,totalSteps);
                        }
                        //第六步 芯片复位
                        operate56Command();

                        // Every path that ends run clears the updating flag and resumes connection
                        // checking. Once the flag is cleared, the next connection event restores
                        // the saved listener.
                        operateHelper.setUpdatingFirmware(false);
                        operateHelper.setPausedCheckConnection(false);

                        if (iPrinterUpdateFirmwareInterface!=null){
                            iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareProgressEvent(totalSteps,totalSteps);
                        }

                        if (iPrinterUpdateFirmwareInterface!=null){
                            iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareSuccessEvent();
                        }
                    }else {
                        operateHelper.setUpdatingFirmware(false);
                        operateHelper.setPausedCheckConnection(false);
                        System.out.println("升级打印机固件失败，写入数据包失败！");
                        if (iPrinterUpdateFirmwareInterface!=null){
                            iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
                        }
                    }
                }else {
                    operateHelper.setUpdatingFirmware(false);
                    operateHelper.setPausedCheckConnection(false);
                    System.out.println("升级打印机固件失败，请求升级失败！");
                    if (iPrinterUpdateFirmwareInterface!=null){
                        iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
                    }
                }
            }else {
                operateHelper.setUpdatingFirmware(false);
                operateHelper.setPausedCheckConnection(false);
                System.out.println("升级打印机固件失败，请求升级失败！");
                if (iPrinterUpdateFirmwareInterface!=null){
                    iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
                }
            }
        }else {
            operateHelper.setUpdatingFirmware(false);
            operateHelper.setPausedCheckConnection(false);
            System.out.println("升级打印机固件失败，打印机无应答！");
            if (iPrinterUpdateFirmwareInterface!=null){
                iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
            }
        }
    }

    @Override
    public void OnPrinterConnectionChangeListener(boolean isConnected, Object object) {
        // Events are handled here only while the helper reports an update in progress. Afterwards
        // the saved listener is put back, so this object receives at most one event past that
        // point.
        if (operateHelper.isUpdatingFirmware()){
            if (isConnected){
                isContinueUpdate=true;
            }else {
                // A disconnect during the update triggers an immediate reopen with the device
                // object carried by the event. The connected event that follows releases run's
                // wait loop.
                operateHelper.doOpenConnection(operateHelper.operatePrinterType,object);
            }
        }else {
            operateHelper.setIPrinterConnectionInterface(tempInterface);
            if (tempInterface!=null){
                tempInterface.OnPrinterConnectionChangeListener(isConnected,object);
            }
        }
    }

    @Override
    public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason reason) {

    }
}
