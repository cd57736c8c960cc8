/*
 * Turns a raw status reply from the printer into a ResponseResult holding a ResponseType and an
 * error code. Null or empty replies give resnull, replies shorter than 0x24 bytes give resend or
 * resnull, and longer replies are decoded from byte 0x04 and byte 0x23. For P30-series printers,
 * the label name the printer reports is also compared with the label name the operation expects,
 * and a mismatch becomes error 0x10.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;

import java.util.Locale;

/**
 * 解析打印机反馈信息
 *
 */
public class ixvodorPrinterParsingProtocol {
		
	/**
	 * May be null, in which case the P30 label comparison is skipped.
	 */
	private ixvodorPrinterOperateHelper operateHelper;
	
	public ixvodorPrinterParsingProtocol(ixvodorPrinterOperateHelper operateHelper) {
		super();
		this.operateHelper = operateHelper;
	}
	
	public enum ResponseType {
		wait,
		error,
		pause,
		resend,
		exit,
		success,
		resnull,
	}
	
	/**
	 * Starts as success with error 0, so any path that sets nothing reports success.
	 */
	public class ResponseResult {
		public ResponseType responseType;
		public int reError;
		
		public ResponseResult() {
			super();
			this.responseType = ResponseType.success;
			this.reError = 0;
		}
	}
	
	
	/**
	 * 解析打印机返回的FF数据
	 * @param resultByte 返回的数据
	 * @return 解析结果
	 */
	public ResponseResult parsingResponseByteArray(byte[] resultByte) {
		ResponseResult result = new ResponseResult();
		
		if (resultByte != null && resultByte.length > 0) {
			// Replies shorter than 0x24 (36) bytes are not decoded: a reply of 6 or more bytes
			// whose byte 3 is 0x11 gives resnull, and anything else gives resend.
			if (resultByte.length < 0x24) {
				// 如果命令头的标识ID是0x11，那么返回的是资源不全的打印资源，打印资源为空时，就不传送
				if (resultByte.length >= 6 && resultByte[0x03] == 0x11) {						
					result.responseType = ResponseType.resnull;
				} else {
					result.responseType = ResponseType.resend;
				}
			} else {
				// 获取打印机状态
				switch (resultByte[0x04] & 0x3F) {
				// Only the low six bits of byte 4 select the error code; bits 6 and 7 are read
				// later as the resend and wait flags. Listed values map to fixed codes, 0x10
				// returns exit at once, and any other value such as 0x11 gives 0x23.
				case 0x00:
					result.reError = 0;
					break;
				case 0x01:
					result.reError = 0x11;
					break;
				case 0x02:
					result.reError = 0x07;
					break;
				case 0x03:
					result.reError = 0x0F;
					break;
				case 0x04:
					result.reError = 0x13;
					break;
				case 0x05:
					result.reError = 0x14;
					break;
				case 0x06:
					result.reError = 0x06;
					break;
				case 0x07:
					result.reError = 0x2A;
					break;
				case 0x08:
					result.reError = 0x1D;
					break;
				case 0x09:
					result.reError = 0x18;
					break;
				case 0x0A:
					result.reError = 0x16;
					break;
				case 0x0B:
					result.reError = 0x0C;
					break;
				case 0x0C:
					result.reError = 0x1B;
					break;
				case 0x0D:
					result.reError = 0x25;
					break;
				case 0x0E:
					result.reError = 0x26;
					break;
				case 0x0F:
					result.reError = 0x27;
					break;
				case 0x10:
					result.responseType = ResponseType.exit;
					return result;
				default:
					result.reError = 0x23;
					break;
				}
				
				// Any nonzero code wins, and the label check and the wait, resend and pause bits
				// are not examined.
				if (result.reError != 0) {
					result.responseType = ResponseType.error;
				} else {
					if (operateHelper != null && ixvodorPrinterManager.IsP30SeriesPrinter(operateHelper.getPrinterName())) {
						// 如果是P30系列打印机，那么判断标签类型是否正确
						byte[] labelBytes = new byte[14];
						// Bytes 0x14 to 0x21 hold the reported label name; zero bytes become
						// spaces so that trim removes the padding.
						for (int i = 0; i < labelBytes.length; i++) {
							if (resultByte[0x14+i] != 0x00) {
								labelBytes[i] = resultByte[0x14+i];
							} else {
								// 将0x00转成0x20(32，空格)
								labelBytes[i] = 0x20;
							}
						}
						String labelStr = ixvodorPrinterByteHelper.Bytes2String(labelBytes, "utf-8").toLowerCase(Locale.US).trim();
						String queryLabelStr = operateHelper.getLabelName().toLowerCase(Locale.US);
						
						// The comparison is skipped when either name is empty.
						if (!labelStr.isEmpty() && !queryLabelStr.isEmpty()) {
							if (ixvodorPrinterManager.IsDDFAndP30SeriesPrinter(operateHelper.getPrinterName(), labelStr) &&
									queryLabelStr.contains("-")) {
								// 同时满足以下条件时，只比较标签型号中-之前的部分：
								// 1 P30系列打印机
								// 2 DDF标签
								// 3 标签型号中包含-
								queryLabelStr = queryLabelStr.substring(0, queryLabelStr.indexOf("-"));
							} else {
								// 去除纸张自动检测失败的标识符
								while (queryLabelStr.length() > 0) {
									// Strips trailing characters until the last one is a digit,
									// '-', 'f' or 't'; for example, the expected name abc12xy
									// becomes abc12. A name containing none of these is emptied
									// completely, and the prefix test below then passes.
									String lastStr = queryLabelStr.substring(queryLabelStr.length()-1);
									
									if (ixvodorPrinterCommonUtil.isNumeric(lastStr) ||
											lastStr.equals("-") ||
											lastStr.equals("f") ||
											lastStr.equals("t")) {
										break;
									} else {
										queryLabelStr = queryLabelStr.substring(0, queryLabelStr.length()-1);
									}
								}
							}
							
							// The names match if either is a prefix of the other, so a reported
							// abc12 accepts an expected abc1 or abc123.
							if (labelStr.startsWith(queryLabelStr) || queryLabelStr.startsWith(labelStr)) {
								// 标签型号一致，才继续判断
							} else {
								// 返回结果为标签型号错误
								result.reError = 0x10;
								result.responseType = ResponseType.error;
								return result;
							}
						}
					}
					
					// 判断打印机状态
					if (((resultByte[0x04] & 0x80) >> 7) == 0x01) {
						// Bit 7 of byte 4 is tested before bit 6, so a reply with both bits set
						// counts as wait.
						result.responseType = ResponseType.wait;
					} else if (((resultByte[0x04] & 0x40) >> 6) == 0x01) {
						result.responseType = ResponseType.resend;
					} else {
						// With neither flag set, the top three bits of byte 0x23 decide: 1 gives
						// pause, 3 gives exit, and any other value gives success.
						byte pause = (byte) ((resultByte[0x23] & 0xFF) >> 5);
						if (pause == 0x01) {
							result.responseType = ResponseType.pause;
						} else if (pause == 0x03) {
							result.responseType = ResponseType.exit;
						} else {
							result.responseType = ResponseType.success;
						}
					}				
				}
			}
		} else {
			// A null or empty reply counts as resnull.
			result.responseType = ResponseType.resnull;
		}
		
		return result;
	}

}
