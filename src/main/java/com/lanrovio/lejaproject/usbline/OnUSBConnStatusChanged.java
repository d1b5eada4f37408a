package com.lanrovio.lejaproject.usbline;

import android.hardware.usb.UsbAccessory;

/**
 * Listen the USB Cable Connection Status
 */
public interface OnUSBConnStatusChanged {
	/**
	 * 插入usb线，并被识别后调用
	 *
	 * @param accessory 被识别的USB线
	 * @return true 进入数据传输
	 * */
	public boolean onUSBConnect(UsbAccessory accessory);

	/**
	 * USB插线被断开时触发该方法。
	 * @param accessory 被断开的USB线
	 */
	public void onUSBDisconnect(UsbAccessory accessory);
	/**
	 * 线被找到但无法打开，一般可能是权限被拒绝或没有操作USB线的权限。
	 * @param accessory 无法打开的USB线
	 */
	public void onUSBConnectFailed(UsbAccessory accessory);
}
