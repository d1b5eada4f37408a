package com.lanrovio.lejaproject.usbline;

/**
 * USB Cable communicate helper
 * Read or Write data on the USB cable.
 */
public interface IConmunicateHelper {

	/**
	 * set a new thread to init its communicate helper.
	 * */
	public void openAsync();

	/**
	 * stop its communicate helper.
	 * */
	public void stop();

	/**
	 * clear the communicate Eque
	 * */
	public void close();

	/**
	 * Read data from the USB cable.
	 * @return data recieved from the USB cable
	 * */
	public byte[] readSyncFromUSB();

	/**
	 * write data to the USB cable , the data length is buff.length.
	 *
	 * @param buff with it's length is buff.length.
	 * @return true sucess , false Error.
	 * */
	public boolean writeSyncToUSB(byte[] buff);

	/**
	 * write data to the USB cable.
	 *
	 * @param buff byte[] to be writed to usb.
	 * @param start start position in buff.
	 * @param length length of the writing data.
	 * @return true sucess , false Error.
	 * */
	public boolean writeSyncToUSB(byte[] buff, int start, int length);

}
