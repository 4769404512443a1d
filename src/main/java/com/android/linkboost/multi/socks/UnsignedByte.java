package com.android.linkboost.multi.socks;

public final class UnsignedByte {

    private byte num;

    /**
     * Keeps only the low 8 bits, so 300 (0x12C) is stored as 44 and 255 is stored as signed -1.
     */
    public UnsignedByte(int a) {
        num = (byte) a;
    }

    /**
     * Creates a new UnsignedByte object with the given
     * number.
     *
     * @param a a signed byte value to wrap
     */
    public UnsignedByte(byte a) {
        num = a;
    }

    /**
     * Convert a byte to an int, treating the byte as unsigned.
     */
    public static int toInt(byte b) {
        // Masking undoes sign extension, so byte -1 gives 255, not -1.
        return b & 0xFF;
    }

    /**
     * Convert a byte to a hex string, treating the byte as unsigned.
     */
    public static String toHexString(byte b) {
        return Integer.toHexString(toInt(b));
    }

    /**
     * Returns the unsigned value of this number.
     *
     * @return the unsigned value of this number.
     */
    public int getUnsignedValue() {
        return (num & 0xFF);
    }

    /**
     * Returns the signed value of this number.
     *
     * @return the signed value of this number.
     */
    public byte getSignedValue() {
        return num;
    }

    /**
     * Returns true if the unsigned value of the given object
     * equals the unsigned value of this object.
     */
    public boolean equals(Object o) {
        if (o instanceof UnsignedByte) {
            // Signed and unsigned values map one to one, so comparing the stored signed bytes is
            // enough.
            return num == ((UnsignedByte) o).getSignedValue();
        }
        return false;
    }

    public int hashCode() {
        return new Integer(num).hashCode();
    }
}
