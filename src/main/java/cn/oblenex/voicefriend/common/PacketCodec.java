/*
 * Builds push-center packets: encodeField frames one tagged UTF-8 string, and pack joins framed
 * fields behind a big-endian count of their total bytes.
 */
package cn.oblenex.voicefriend.common;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * The push center's wire format. A packet is a 4-byte body length followed by its fields; a field
 * is a 1-byte tag, a 2-byte length and that many bytes of UTF-8 text. PushUtils.readField reads
 * the fields back in order.
 */
public class PacketCodec {

	public static final Charset UTF8 = Charset.forName("UTF-8");

	public static byte[] encodeField(int tag, String value) {
		byte[] text = value.getBytes(UTF8);
		// The length takes two bytes and is read back as unsigned, so one field's text holds up to
		// 65535 bytes.
		return ByteBuffer.allocate(3 + text.length).put((byte) tag).putShort((short) text.length)
				.put(text).array();
	}

	public static byte[] pack(byte[][] fields) {
		int length = 0;
		for (byte[] field : fields) {
			length += field.length;
		}
		// Fields of 4 and 5 bytes give a header of 9 and a 13-byte packet; the header does not
		// count itself.
		ByteBuffer packet = ByteBuffer.allocate(4 + length).putInt(length);
		for (byte[] field : fields) {
			packet.put(field);
		}
		return packet.array();
	}
}
