package media.matroska;

import i0.p_2;
import i0.r_2;
import i0.w_2;
import i0.z_2;

import java.io.EOFException;
import java.io.InterruptedIOException;

import x0.s_2;

final class VarintReader {

  /**
   * Index i holds the marker bit for a varint of i + 1 bytes.
   */
  private static final long[] lengthMasks = new long[] {
      0x80L, 0x40L, 0x20L, 0x10L, 0x08L, 0x04L, 0x02L, 0x01L
  };

  /**
   * Eight bytes is the longest length the masks allow.
   */
  private final byte[] buffer;

  private int length;
  private int state;

  public VarintReader() {
    buffer = new byte[8];
  }

  /**
   * Looks up the length of a varint from its initial byte value.
   *
   * @return The length of the varint (between 1 and 8) including the initial byte, or -1 if no
   *         length mask matches.
   */
  public static int lengthFromMask(int mask) {
    // The highest set bit decides the length. For example, 0x40 gives 2 and 0x01 gives 8, while
    // 0x00 matches no mask and gives -1.
    int maskInt = mask;
    for (int i = 0; i < lengthMasks.length; i++) {
      if ((maskInt & lengthMasks[i]) != 0) {
        return i + 1;
      }
    }
    return -1;
  }

  /**
   * Parses and returns the value of a variable-length integer (varint).
   *
   * @param bytes       Array containing the varint.
   * @param length      Length of the varint, including the initial byte.
   * @param removeLengthMask Removes the variable-length integer length mask from the value.
   * @return Integer value of the parsed varint.
   */
  public static long parseVarint(byte[] bytes, int length, boolean removeLengthMask) {
    long varint = bytes[0] & 0xFFL;
    if (removeLengthMask) {
      // Clear only this length's marker bit. For example, the bytes 0x40 0x05 with length 2 give
      // 5.
      varint &= ~lengthMasks[length - 1];
    }
    for (int i = 1; i < length; i++) {
      // The remaining bytes are big-endian.
      varint = (varint << 8) | (bytes[i] & 0xFFL);
    }
    return varint;
  }

  /**
   * Gets the length in bytes of the variable-length integer most recently read by {@link
   * #readVarint(s_2, boolean, boolean, int)}.
   * <p>
   * The value is valid only after returning from {@link #readVarint(s_2, boolean, boolean, int)}.
   *
   * @return Length of the most recently read varint in bytes, between 1 and 8.
   */
  public int getLength() {
    return length;
  }

  /**
   * Resets the reader.
   */
  public void reset() {
    state = 0;
    length = 0;
  }

  /**
   * Reads up to eight bytes to construct a variable-length integer.
   *
   * @param input              Input stream to read from.
   * @param assumeValid        Passed on to the input when reading the first byte.
   * @param removeLengthMask   Removes the variable-length integer length mask from the value.
   * @param maxAllowedLength   Maximum allowed length in bytes of the variable-length integer.
   * @return The varint value, -1 if the first byte could not be read, or -2 if the length of the
   *         varint exceeds maxAllowedLength.
   */
  public long readVarint(s_2 input, boolean assumeValid,
                         boolean removeLengthMask, int maxAllowedLength)
      throws i0.a_2.a_3, i0.d_2.a_2, p_2.b_2,
      r_2, w_2.a_2, z_2.a_2, EOFException, InterruptedIOException {
    // State 1 means the first byte and the length are already known. If a later read throws, the
    // next call resumes there instead of reading a new first byte.
    if (state == 0) { // First byte not read yet
      if (!input.e(buffer, 0, 1, assumeValid)) {
        return -1;
      }
      length = lengthFromMask(buffer[0] & 0xFF);
      if (length == -1) {
        throw new IllegalStateException("No valid varint length mask found");
      }
      state = 1;
    }
    // Reset the state so that the next call starts at a fresh first byte.
    if (length > maxAllowedLength) {
      state = 0;
      return -2;
    }
    if (length != 1) {
      input.readFully(buffer, 1, length - 1);
    }
    // Reset before parsing so the next call begins a new varint.
    state = 0;
    return parseVarint(buffer, length, removeLengthMask);
  }
}
