/*
 * Holds one bitmap's type, alignment, pixel size and a save flag. It also holds two queues of byte
 * chunks, one for image data and one for settings. The size starts at zero and both queues start
 * empty.
 */
package com.bixolon.jpos.services.labelprinter.command;

import com.bixolon.jpos.util.BQueue;

class BitmapData {
	public int m_nImageType = 0;
	public int m_nImageAligmnet;
	public int m_nBitmapWidth;
	public int m_nBitmapHeight;
	public BQueue<byte[]> m_setBitmapImageData;
	public BQueue<byte[]> m_setBitmapSettingData;
	public boolean m_bSaveBitmap = false;
	public BitmapData() {
		m_nBitmapWidth = 0;
		m_nBitmapHeight = 0;
		m_setBitmapImageData = new BQueue<byte[]>();
		m_setBitmapSettingData = new BQueue<byte[]>();
	}
}
