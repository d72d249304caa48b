// Stand-in for Minecraft's PacketByteBuf (class_2540): a growable byte buffer; not the game's code.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void put(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
    }

    /** Writes the low 8 bits only. */
    public class_2540 method_52997(int value) {
        put(value);
        return this;
    }

    public class_2540 method_52964(boolean value) {
        put(value ? 1 : 0);
        return this;
    }

    public class_2540 method_52941(float value) {
        writeInt(Float.floatToIntBits(value));
        return this;
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            put(value & 0x7F | 0x80);
            value >>>= 7;
        }
        put(value);
        return this;
    }

    /** Length-prefixed UTF-8. */
    public class_2540 method_10814(String value) {
        // No length cap here; the game's writer rejects strings over 32767 characters.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        for (byte b : bytes) put(b);
        return this;
    }

    public class_2540 method_10807(class_2338 pos) {
        long packed = pos.method_10063();
        writeInt((int) (packed >>> 32));
        writeInt((int) packed);
        return this;
    }

    private void writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) put(value >>> shift);
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return data[readerIndex++];
    }

    public short readUnsignedByte() {
        return (short) (readByte() & 0xFF);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    private int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = value << 8 | readUnsignedByte();
        return value;
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public String method_19772() {
        // The game's reader also rejects a negative or over-limit length before reading; here only
        // the bytes left bound it.
        int length = method_10816();
        if (length > readableBytes()) throw new IndexOutOfBoundsException("String longer than the buffer");
        String value = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return value;
    }

    public class_2338 method_10811() {
        long high = readInt() & 0xFFFFFFFFL;
        return class_2338.method_10092(high << 32 | readInt() & 0xFFFFFFFFL);
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }
}
