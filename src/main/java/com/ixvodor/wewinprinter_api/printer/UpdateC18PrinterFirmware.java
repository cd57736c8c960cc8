/*
 * Runs a printer firmware upgrade on its own thread by sending framed commands 51H to 56H through
 * the helper in a fixed order: switch mode, query the boot version, announce checksum and length,
 * write the file in 8192-byte blocks, mark the end, then run the new firmware. The constructor
 * installs this object as the helper's connection listener, so reconnect events during the upgrade
 * set the volatile isContinueUpdate flag that run() polls. Progress goes to the update listener as
 * step counts out of the block count plus five. Every failure branch and the success path clear
 * the helper's updating and paused-check flags before notifying the listener.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;

/**
 * 升级C-18系列打印机固件线程
 * 
 */
public class UpdateC18PrinterFirmware extends Thread implements ixvodorPrinterOperateAPI.IPrinterConnectionInterface {

	// 打印机操作辅助类
	private ixvodorPrinterOperateHelper operateHelper;
	// 要升级的打印机固件文件内容
	private byte[] fileByteArray;
	// 打印机升级固件监听接口
	private ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface updateListener;
	// 备份原始打印机连接监听接口
	private ixvodorPrinterOperateAPI.IPrinterConnectionInterface tempInterface;

	// 是否继续升级打印机固件
	private volatile boolean isContinueUpdate = false;
	// 要升级的打印机固件文件数据块数量
	private int dataBlockNums = 0;
	// 固件文件数据块长度
	private int byteArrayCount = 4 * 1024 * 2;
	// 蓝牙连接读取数据超时时长
	private static final int BLUETOOTH_READ_DATA_TIMEOUT = 12 * 1000;
	/**
	 * 升级C-18系列打印机固件线程类构造方法
	 * 
	 * @param helper
	 * @param byteArray
	 * @param listener
	 */
	public UpdateC18PrinterFirmware(ixvodorPrinterOperateHelper helper, byte[] byteArray, ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface listener) {
		operateHelper = helper;
		fileByteArray = byteArray;
		updateListener = listener;
		// The existing listener must be read before this object replaces it; otherwise the saved
		// value would be this object and the old listener could never be restored.
		tempInterface = helper.getIPrinterConnectionInterface();
		helper.setIPrinterConnectionInterface(this);
	}

	/**
	 * 51H命令，进入BootLoader模式
	 */
	private byte[] operate51Command() {
		// Every frame uses the same layout: byte 0 is 102, bytes 1 and 2 hold the total frame
		// length low byte first (6 here), byte 3 is the command, then the payload, and the last
		// byte is getCheckNum over the frame while that byte is still zero.
		byte[] bytes = new byte[6];
		bytes[0] = 102;
		bytes[1] = (byte) (bytes.length & 0xff);
		bytes[2] = (byte) (bytes.length >> 8 & 0xff);
		bytes[3] = 0x51;
		bytes[4] = 0x00;
		bytes[5] = operateHelper.getCheckNum(bytes);
		// Blocks up to 12 seconds for the reply, and run() treats a null or short reply as no
		// answer.
		return operateHelper.sendMessage(bytes, 0, false, BLUETOOTH_READ_DATA_TIMEOUT);
	}

	/**
	 * 52H命令，查询BootLoader版本号
	 */
	private byte[] operate52Command() {
		byte[] bytes = new byte[5];
		bytes[0] = 102;
		bytes[1] = (byte) (bytes.length & 0xff);
		bytes[2] = (byte) (bytes.length >> 8 & 0xff);
		bytes[3] = 0x52;
		bytes[4] = operateHelper.getCheckNum(bytes);
		return operateHelper.sendMessage(bytes, 0, false, BLUETOOTH_READ_DATA_TIMEOUT);
	}

	/**
	 * 53H命令，清空Flash并请求升级
	 */
	private byte[] operate53Command() {
		// The payload is subcommand 1, the whole file's getCheckNum value, a zero byte, and the
		// file length as four bytes low first; a 20000-byte file gives 0x20, 0x4E, 0, 0.
		byte[] bytes = new byte[12];
		bytes[0] = 102;
		bytes[1] = (byte) (bytes.length & 0xff);
		bytes[2] = (byte) (bytes.length >> 8 & 0xff);
		bytes[3] = 0x53;
		bytes[4] = 0x01;

		//校验和
		bytes[5] = operateHelper.getCheckNum(fileByteArray);
		bytes[6] = 0;

		//文件长度
		bytes[7] = (byte) (fileByteArray.length & 0xff);
		bytes[8] = (byte) (fileByteArray.length >> 8 & 0xff);
		bytes[9] = (byte) (fileByteArray.length >> 16 & 0xff);
		bytes[10] = (byte) (fileByteArray.length >> 24 & 0xff);
		bytes[11] = operateHelper.getCheckNum(bytes);
		return operateHelper.sendMessage(bytes, 0, false, BLUETOOTH_READ_DATA_TIMEOUT);
	}

	/**
	 * 54H命令，写入数据包
	 */
	private byte[] operate54Command(int dataIndex, byte[] datas) {
		// Overhead is seven bytes, so a full 8192-byte block makes an 8199-byte frame, which still
		// fits the two-byte length field.
		byte[] bytes = new byte[7 + datas.length];
		bytes[0] = 102;
		bytes[1] = (byte) (bytes.length & 0xff);
		bytes[2] = (byte) (bytes.length >> 8 & 0xff);
		bytes[3] = 0x54;
		// The block index travels in two bytes, low first, so it wraps after 65535.
		bytes[4] = (byte) (dataIndex & 0xff);
		bytes[5] = (byte) (dataIndex >> 8 & 0xff);
		// An empty block, such as the trailing packet after an exact final block, copies nothing
		// and leaves a seven-byte frame.
		if (datas != null && datas.length > 0) {
			System.arraycopy(datas, 0, bytes, 6, datas.length);
		}
		bytes[bytes.length - 1] = operateHelper.getCheckNum(bytes);
		return operateHelper.sendMessage(bytes, 0, false, BLUETOOTH_READ_DATA_TIMEOUT);
	}

	/**
	 * 55H命令，数据包发送完毕
	 */
	private byte[] operate55Command() {
		byte[] bytes = new byte[5];
		bytes[0] = 102;
		bytes[1] = (byte) (bytes.length & 0xff);
		bytes[2] = (byte) (bytes.length >> 8 & 0xff);
		bytes[3] = 0x55;
		bytes[4] = operateHelper.getCheckNum(bytes);
		return operateHelper.sendMessage(bytes, 0, false, BLUETOOTH_READ_DATA_TIMEOUT);
	}

	/**
	 * 56H命令，运行新固件
	 */
	private byte[] operate56Command() {
		byte[] bytes = new byte[5];
		bytes[0] = 102;
		bytes[1] = (byte) (bytes.length & 0xff);
		bytes[2] = (byte) (bytes.length >> 8 & 0xff);
		bytes[3] = 0x56;
		bytes[4] = operateHelper.getCheckNum(bytes);
		return operateHelper.sendMessage(bytes, 0, false, BLUETOOTH_READ_DATA_TIMEOUT);
	}
	
	 /**
	  * 创建数据包
	  * @param dataIndex 数据索引
	  * @return
	  */
	 private byte[] createByteArray(int dataIndex){
		 // Any index past the last block yields an empty array, and run() relies on this to build
		 // the trailing empty packet.
		 byte[] dataBuffer = new byte[0];
		 if(dataIndex > dataBlockNums - 1)
			 return dataBuffer;

		 int count = dataBlockNums;
		 // Only the last block may be short: for a 20000-byte file, block 2 gets 20000 − 2·8192 =
		 // 3616 bytes, and the others get 8192.
		 if(dataIndex == count - 1){
			 dataBuffer = new byte[fileByteArray.length - byteArrayCount * dataIndex];
		 }
		 else{
			 dataBuffer = new byte[byteArrayCount];
		 }
		 System.arraycopy(fileByteArray, dataIndex * byteArrayCount, dataBuffer, 0, dataBuffer.length);
		 return dataBuffer;
	 }

	@Override
	public void run() {
		super.run();
		// Rounds up with a minimum of one block: 20000 bytes gives 2 plus 1 for the remainder,
		// 16384 gives exactly 2, and an empty file gives one zero-length block.
		dataBlockNums = (fileByteArray.length / byteArrayCount);
		if((dataBlockNums == 0) || ((fileByteArray.length % byteArrayCount) > 0)){
			dataBlockNums++;
		}
		// With 3 blocks the total is 8, and events report 0, 1, 2, then 3 to 5 per block, 7 after
		// 55H and 8 on success.
		int stepUnits = dataBlockNums + 5;
		if(updateListener != null) updateListener.OnPrinterUpdateFirmwareProgressEvent(0, stepUnits);

		//发送51H命令
		byte[] datas = operate51Command();
		if((datas != null) && (datas.length >= 5)) {
			// Reply byte 4 picks the path: 2 drops and reopens the link, then waits for a
			// reconnect event; 1 goes on at once; anything else aborts.
			if (datas[4] == 0x02) {
				//需要断开连接然后再次连接 (cleared first, so an early connected callback is kept)
				isContinueUpdate = false;
				// The link is closed for 12 seconds and reopened to the same device; the
				// connection check is paused, and this thread polls every 10 ms until the helper
				// reports no check running.
				operateHelper.doCloseConnection();
				try { // sleep milli second
					Thread.sleep(12 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}

				operateHelper.doOpenConnection(operateHelper.operatePrinterType, operateHelper.deviceObject);
				operateHelper.setPausedCheckConnection(true);
				while(operateHelper.isCheckingConnection()){
					try { // sleep milli second
						Thread.sleep(10);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else if (datas[4] == 0x01) {
				isContinueUpdate = true;
			}
			else{
				operateHelper.setUpdatingFirmware(false);
				operateHelper.setPausedCheckConnection(false);
				System.out.println("升级打印机固件失败，打印机切换模式失败！");
				if(updateListener != null) updateListener.OnPrinterUpdateFirmwareFailedEvent();
				return;
			}

			// Busy-waits until OnPrinterConnectionChangeListener reports a reconnect. If none
			// arrives within a read's timeout, the update fails.
			long waitStart = System.currentTimeMillis();
			// The 12-second limit starts only after the reopen, so the reply-2 path can take over
			// 24 seconds before it fails.
			while(!isContinueUpdate){
				if(System.currentTimeMillis() - waitStart > BLUETOOTH_READ_DATA_TIMEOUT){
					operateHelper.setUpdatingFirmware(false);
					operateHelper.setPausedCheckConnection(false);
					System.out.println("升级打印机固件失败，打印机重新连接超时！");
					if(updateListener != null) updateListener.OnPrinterUpdateFirmwareFailedEvent();
					return;
				}
				try { // sleep milli second
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			//发送52H命令查询BootLoader版本号
			if(updateListener != null) updateListener.OnPrinterUpdateFirmwareProgressEvent(1, stepUnits);
			datas = operate52Command();
			// Only a null reply fails here; the content of the 52H reply is not checked.
			if(datas != null){
				if(updateListener != null) updateListener.OnPrinterUpdateFirmwareProgressEvent(2, stepUnits);

				//发送53H命令
				datas = operate53Command();
				if((datas != null) && (datas.length >= 5)) {
					// A nonzero byte 4 means the request was accepted, and zero falls to the
					// request-failed branch.
					if(datas[4] != 0) {
						// This retry budget is reset to 3 after each accepted block, so every
						// block gets up to three resends.
						int emptyCount = 3;
						for (int i = 0; i < dataBlockNums; i++) {
							//写入数据包
							byte[] bytes = createByteArray(i);
							datas = operate54Command(i, bytes);
							// A block is accepted when reply byte 6 is nonzero, and a missing or
							// shorter reply counts as a rejection.
							if((datas != null) && (datas.length >= 7) && (datas[6] != 0)){
								boolean isSucess = true;
								// 最后一块刚好为整块时，再补发一个空数据包
								if((i == dataBlockNums - 1) && (bytes.length == byteArrayCount)) {
									isSucess = false;
									emptyCount = 3;
									int count = i + 1;
									bytes = createByteArray(count);
									while(emptyCount > 0) {
										datas = operate54Command(count, bytes);
										if ((datas != null) && (datas.length >= 7)){
											if(datas[6] == 1){
												isSucess = true;
												break;
											}
										}
										emptyCount--;
									}
									if(isSucess == false){
										operateHelper.setUpdatingFirmware(false);
										operateHelper.setPausedCheckConnection(false);
										System.out.println("升级打印机固件失败，发送数据块" + count +"失败！");
										if(updateListener != null) updateListener.OnPrinterUpdateFirmwareFailedEvent();
										return;
									}
								}
								emptyCount = 3;
							}
							else{
								if(emptyCount > 0){
									emptyCount--;
									// Decrementing i makes the loop's i++ land on the same block,
									// so it is resent; once the budget is spent the upgrade fails.
									i--;
									continue;
								}
								operateHelper.setUpdatingFirmware(false);
								operateHelper.setPausedCheckConnection(false);
								System.out.println("升级打印机固件失败，发送数据块" + i +"失败！");
								if(updateListener != null) updateListener.OnPrinterUpdateFirmwareFailedEvent();
								return;
							}
							// Block i reports step i + 3, so step dataBlockNums + 3 is never sent
							// before the 55H stage.
							if(updateListener != null) updateListener.OnPrinterUpdateFirmwareProgressEvent(i + 2 + 1, stepUnits);
						}

						//发送55H命令表示数据包写入完毕
						datas = operate55Command();
						if((datas != null) && (datas.length >= 5)) {
							// 55H must return a nonzero byte 4; afterwards 56H is sent and its
							// reply is ignored, so success is reported whatever it returns.
							if(datas[4] != 0) {
								if(updateListener != null) updateListener.OnPrinterUpdateFirmwareProgressEvent(stepUnits - 1, stepUnits);

								//发送56H命令表示运行新固件
								operate56Command();
							}
							else{
								operateHelper.setUpdatingFirmware(false);
								operateHelper.setPausedCheckConnection(false);
								System.out.println("升级打印机固件失败，写入数据包失败！");
								if(updateListener != null) updateListener.OnPrinterUpdateFirmwareFailedEvent();
								return;
							}
						}
						else{
							operateHelper.setUpdatingFirmware(false);
							operateHelper.setPausedCheckConnection(false);
							System.out.println("升级打印机固件失败，写入数据包失败！");
							if(updateListener != null) updateListener.OnPrinterUpdateFirmwareFailedEvent();
							return;
						}

						// Flags are cleared before the success event, so the next connection event
						// finds the helper not updating and restores the saved listener.
						operateHelper.setUpdatingFirmware(false);
						operateHelper.setPausedCheckConnection(false);
						if(updateListener != null) updateListener.OnPrinterUpdateFirmwareProgressEvent(stepUnits, stepUnits);
						if(updateListener != null) updateListener.OnPrinterUpdateFirmwareSuccessEvent();
					}
					else{
						operateHelper.setUpdatingFirmware(false);
						operateHelper.setPausedCheckConnection(false);
						System.out.println("升级打印机固件失败，请求升级失败！");
						if(updateListener != null) updateListener.OnPrinterUpdateFirmwareFailedEvent();
					}
				}
				else{
					operateHelper.setUpdatingFirmware(false);
					operateHelper.setPausedCheckConnection(false);
					System.out.println("升级打印机固件失败，请求升级失败！");
					if(updateListener != null) updateListener.OnPrinterUpdateFirmwareFailedEvent();
				}
			}
			else{
				operateHelper.setUpdatingFirmware(false);
				operateHelper.setPausedCheckConnection(false);
				System.out.println("升级打印机固件失败，查询BootLoader版本号失败！");
				if(updateListener != null) updateListener.OnPrinterUpdateFirmwareFailedEvent();
			}
		}
		else{
			operateHelper.setUpdatingFirmware(false);
			operateHelper.setPausedCheckConnection(false);
			System.out.println("升级打印机固件失败，打印机无应答！");
			if(updateListener != null) updateListener.OnPrinterUpdateFirmwareFailedEvent();
		}
	}

	/**
	 * 打印机连接状态发生变化监听事件
	 * 
	 * @param isConnected 是否连接成功
	 * @param object 连接设备对象
	 */
	@Override
	public void OnPrinterConnectionChangeListener(boolean isConnected, Object object) {
		// Once the upgrade is over, this object reinstalls the saved listener and passes the
		// current event on to it.
		if(operateHelper.isUpdatingFirmware() == false){
			operateHelper.setIPrinterConnectionInterface(tempInterface);
			if(tempInterface != null){
				tempInterface.OnPrinterConnectionChangeListener(isConnected, object);
			}
			return;
		}
		
		// During an upgrade, a dropped link is reopened to the reported device, and a restored
		// link releases run()'s wait loop.
		if(isConnected == false)
			operateHelper.doOpenConnection(operateHelper.operatePrinterType, object);
		else
			isContinueUpdate = true;
	}

	/**
	 * 打印机断开连接监听事件
	 *
	 * @param reason 断开连接原因
	 */
	@Override
	public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason reason) {

	}

}
