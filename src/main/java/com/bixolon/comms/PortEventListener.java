package com.bixolon.comms;

import java.util.EventListener;

/**
 * @class PortEventListener
 * @brief 포트 이벤트(데이터 수신, 연결 끊김, 재연결)를 받는 리스너
 */
public interface PortEventListener extends EventListener {
	/**
	 * PortManager calls this on its one event thread; a slow handler delays every later event.
	 */
	public void portEvent(PortEvent e);
}
