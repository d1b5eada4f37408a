/*
 * Static helpers for the client side of a WebSocket: building the upgrade request and checking the
 * server's reply, encoding outgoing frames with a random mask, and reading header bits, big-endian
 * values and close payloads from incoming data. No state is kept between calls. buildFrame relies
 * on lengthFieldSize and frameSize agreeing on the header size so that the mask key and the
 * payload land at the right offsets.
 */
package com.briroto.android.websocket;

import com.briroto.android.hal.ByteArrayBuffer;
import com.briroto.android.hal.DataBuffer;
import com.briroto.android.hal.MathUtil;
import com.briroto.android.hal.StringUtil;

public class WebSocketFrame {
  // Opcode constants
  public static final int OP_CONTINUATION = 0;
  public static final int OP_TEXT = 1;
  public static final int OP_BINARY = 2;
  public static final int OP_CLOSE = 8;
  public static final int OP_PING = 9;
  public static final int OP_PONG = 10;

  // Internal constants
  private static final int BYTE_MASK = 0xFF;
  private static final int MASK_BIT = 0x80;
  private static final int OPCODE_MASK = 0x0F;
  private static final int MASKED_FLAG = 0x80;
  private static final int PAYLOAD_LENGTH_MASK = 0x7F;
  private static final int FLAG_ONE = 1;
  private static final int FLAG_TWO = 2;

  // Header validation
  public static boolean isValidHeader(byte[] data) {
    // Passes only when byte 0 has its reserved bits (0x70) clear and byte 1 has no mask bit set;
    // data needs at least two bytes.
    return (data[0] & 0x70) == 0 && (data[1] & MASK_BIT) != MASK_BIT;
  }

  public static boolean hasReservedBits(byte b) {
    return (b & 0x70) != 0;
  }

  public static boolean isMasked(byte b) {
    return (b & MASK_BIT) == MASK_BIT;
  }

  public static int getOpcode(byte b) {
    return b & OPCODE_MASK;
  }

  public static int getLengthCode(byte b) {
    return b & PAYLOAD_LENGTH_MASK;
  }

  // Length encoding
  public static byte[] encodeShortLength(int length) {
    // Lengths above 0xFFFF do not fit in two bytes, so null is returned; otherwise the result is
    // big-endian, e.g. 300 gives 0x01, 0x2C.
    if (length > 0xFFFF) {
      return null;
    }
    return new byte[] { (byte)(length >> 8), (byte)length };
  }

  public static int lengthFieldSize(long payloadLength) {
    // Returns the header size before the mask key: 2 bytes up to 125, 4 (2 plus a 16-bit length)
    // up to 65535, and otherwise 10 (2 plus a 64-bit length).
    if (payloadLength <= 125L) {
      return FLAG_TWO;
    }
    if (payloadLength <= 65535L) {
      return 4;
    }
    return 7 + FLAG_ONE + FLAG_TWO;
  }

  // Big-endian value reading
  private static long readBigEndian(byte[] data, int byteCount, int offset) {
    // Byte 0 is taken signed and the later bytes are masked, e.g. 0x03, 0xE8 with byteCount 2
    // yields 0x03E8 = 1000; two-byte results are then trimmed to 16 bits.
    int shift = (byteCount - FLAG_ONE) * 8;
    long result = 0;
    for (int i = 0; i < byteCount; i++) {
      if (i > 0) {
        result |= ((long)(data[offset + i] & BYTE_MASK)) << (shift - (i * 8));
      }
      else {
        result |= ((long)data[offset + i]) << (shift - (i * 8));
      }
    }
    if (byteCount == FLAG_TWO) {
      return result & 0x0000FFFFL;
    }
    return result;
  }

  public static long readBigEndianFrom(DataBuffer data, int byteCount, int offset) {
    return readBigEndian(data.toBytes(), byteCount, offset);
  }

  // Close frame parsing
  public static int readCloseCode(DataBuffer data) {
    // A close payload shorter than its two-byte code is reported as 1000.
    if (data.size() < FLAG_TWO) {
      return 1000;
    }
    return (int)readBigEndian(data.toBytes(), FLAG_TWO, 0);
  }

  public static String readText(DataBuffer data, boolean useStrict) {
    // Skips the two-byte close code and decodes the rest as UTF-8; with nothing after the code,
    // the initial literal is returned.
    int remaining = data.size() - FLAG_TWO;
    String result = StringUtil.literal("");
    if (remaining > 0) {
      DataBuffer buffer = new ByteArrayBuffer(remaining);
      byte[] allData = data.toBytes();
      buffer.write(allData, FLAG_TWO, remaining);
      result = buffer.readString(StringUtil.literal("UTF-8"), useStrict);
    }
    return result;
  }

  // Frame construction
  public static int frameSize(int payloadLength) {
    // Header plus payload plus the 4-byte mask key, e.g. 200 payload bytes give 4 + 200 + 4 = 208.
    return lengthFieldSize(payloadLength) + payloadLength + 4;
  }

  public static byte[] buildFrame(byte[] payload, int opcode) {
    int length = payload.length;
    byte[] frame = new byte[frameSize(length)];
    int lengthFieldSize = lengthFieldSize(length);
    int offset = lengthFieldSize + 4; // header + mask key

    frame[0] = (byte)((byte)opcode | MASKED_FLAG);

    // Lengths 126 to 65535 use marker 126 with the mask bit (0xFE) and a 16-bit length in bytes 2
    // and 3; longer payloads use 127 and eight bytes, each taken by dividing by a power of two and
    // keeping the low 8 bits.
    if (length <= 125) {
      frame[1] = (byte)(length | MASKED_FLAG);
    }
    else if (length <= 65535) {
      frame[1] = (byte)(0xFE);
      frame[2] = (byte)Math.floor(length / 256.0);
      frame[3] = (byte)(length & BYTE_MASK);
    }
    else {
      frame[1] = (byte)(0x7F | MASKED_FLAG);
      frame[2] = (byte)((int)Math.floor(((double)length) / Math.pow(2, 56)) & BYTE_MASK);
      frame[3] = (byte)((int)Math.floor(((double)length) / Math.pow(2, 48)) & BYTE_MASK);
      frame[4] = (byte)((int)Math.floor(((double)length) / Math.pow(2, 40)) & BYTE_MASK);
      frame[5] = (byte)((int)Math.floor(((double)length) / Math.pow(2, 32)) & BYTE_MASK);
      frame[6] = (byte)((int)Math.floor(((double)length) / Math.pow(2, 24)) & BYTE_MASK);
      frame[7] = (byte)((int)Math.floor(((double)length) / Math.pow(2, 16)) & BYTE_MASK);
      frame[8] = (byte)((int)Math.floor(((double)length) / Math.pow(2, 8)) & BYTE_MASK);
      frame[9] = (byte)(length & BYTE_MASK);
    }

    // Copy payload after header + mask key
    StringUtil.copyBytes(payload, 0, frame, offset, length);

    // Generate and apply mask
    byte[] maskKey = generateMask();
    // The key fills the 4 bytes between the length field and offset, and masking must come after
    // the payload copy because it rewrites those bytes in place.
    StringUtil.copyBytes(maskKey, 0, frame, lengthFieldSize, maskKey.length);
    applyMask(frame, maskKey, offset);

    return frame;
  }

  // Masking
  private static byte[] generateMask() {
    byte[] mask = new byte[4];
    for (int i = 0; i < 4; i++) {
      mask[i] = (byte)Math.floor(MathUtil.random() * 256);
    }
    return mask;
  }

  private static byte[] applyMask(byte[] data, byte[] mask, int offset) {
    // XORs each byte from offset onward with the key, cycling through its 4 bytes, so applying it
    // twice restores the data.
    for (int i = 0; i < (data.length - offset); i++) {
      data[offset + i] ^= mask[i % 4];
    }
    return data;
  }

  // Handshake
  public static byte[] buildHandshakeRequest(String path, String host, String origin, String key) {
    StringBuilder sb = new StringBuilder(256);
    sb.append("GET " + path + " HTTP/1.1\r\n");
    sb.append("Upgrade: websocket\r\n");
    sb.append("Connection: Upgrade\r\n");
    sb.append("Host: " + host + "\r\n");
    sb.append("Origin: " + origin + "\r\n");
    sb.append("Sec-WebSocket-Key: " + key + "\r\n");
    sb.append("Sec-WebSocket-Version: 13\r\n");
    sb.append("\r\n");
    return StringUtil.toBytes(sb.toString());
  }

  public static byte[] randomKey() {
    byte[] key = new byte[16];
    for (int i = 0; i < 16; i++) {
      key[i] = (byte)(MathUtil.random() * 256);
    }
    return key;
  }

  public static String readHttpHeaders(DataBuffer data) {
    int maxLen = data.size();
    byte[] buf = new byte[maxLen];
    byte[] crlfcrlf = {13, 10, 13, 10};
    boolean found = false;
    int matched = 0;
    int pos;
    // Copies bytes until CR LF CR LF is matched, and any mismatch resets the match count. pos ends
    // one past the terminator, so the returned text includes it; without a terminator, null is
    // returned.
    for (pos = 0; !found && (pos < maxLen); pos++) {
      buf[pos] = data.readByte(pos);
      if (buf[pos] == crlfcrlf[matched]) {
        matched++;
        if (matched == 4) {
          found = true;
        }
      }
      else {
        matched = 0;
      }
    }
    if (!found) {
      return null;
    }
    DataBuffer headers = new ByteArrayBuffer(pos);
    headers.write(buf, 0, pos);
    return headers.readString(StringUtil.literal("UTF-8"));
  }

  public static boolean isHandshakeAccepted(String headers, String key) {
    // The status check only needs "101" to appear in the first line, before its first CR LF.
    int codeIndex = headers.indexOf("101", 0);
    int headerEnd = headers.indexOf("\r\n", 0);
    if (codeIndex >= 0 && headerEnd >= 0 && codeIndex <= headerEnd) {
      String name = StringUtil.literal("Sec-WebSocket-Accept");
      int index = headers.indexOf(name);
      if (index >= 0) {
        headerEnd = headers.indexOf("\r\n", index);
        // The value starts just past the colon after the header name and runs to the next CR LF;
        // e.g. "Sec-WebSocket-Accept: abc" gives " abc", which is trimmed to "abc" and must equal
        // key exactly.
        int valueOffset = index + name.length() + FLAG_ONE;
        if (headerEnd >= 0 && headerEnd >= valueOffset) {
          String acceptKey = StringUtil.substring(headers, valueOffset, headerEnd);
          if (acceptKey != null && StringUtil.isEqual(acceptKey.trim(), key)) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
