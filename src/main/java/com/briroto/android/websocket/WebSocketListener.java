/*
 * Callbacks a WebSocket delivers to its listener: open, close, received text or binary data, and
 * integer status.
 */
package com.briroto.android.websocket;

import com.briroto.android.core.Identity;

public interface WebSocketListener extends Identity {
  void onOpen(WebSocket socket);
  void onClose(WebSocket socket);
  void onText(WebSocket socket, String data);
  void onBinary(WebSocket socket, byte[] data);
  void onStatus(WebSocket socket, int status);
}
