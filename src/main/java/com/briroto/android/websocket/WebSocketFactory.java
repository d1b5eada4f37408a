/*
 * Hands out new WebSocketClient instances as WebSocket and reports version 2.
 */
package com.briroto.android.websocket;

public class WebSocketFactory {
  public static WebSocket createWebSocket() {
    return new WebSocketClient();
  }

  public static int getVersion() {
    return 2;
  }
}
