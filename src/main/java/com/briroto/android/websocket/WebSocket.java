/*
 * Client socket contract: connect to a URL with a listener, send text, binary or scheduled frames,
 * set a secure flag, close.
 */
package com.briroto.android.websocket;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Scheduler;

public interface WebSocket extends Identity {
  void connect(String url, WebSocketListener listener);
  void send(Scheduler command);
  void sendText(String message);
  void sendBinary(byte[] data);
  void sendFrame(Scheduler command);
  void close();
  void setSecure(boolean flag);
}
