package media.matroska;

import g0.A_2;

import i0.p_2;
import i0.r_2;
import i0.w_2;
import i0.z_2;

import java.io.EOFException;
import java.io.InterruptedIOException;

import x0.s_2;

final class EbmlSniffer {
  private final A_2 scratch = new A_2(8);
  private int position;

  public EbmlSniffer() {
  }

  /**
   * Probes if the given stream can be parsed.
   *
   * @param input The stream to parse.
   * @return Whether or not the stream can be parsed.
   */
  public boolean probe(s_2 input) throws i0.a_2.a_3,
      i0.d_2.a_2, p_2.b_2, r_2, w_2.a_2,
      z_2.a_2, EOFException, InterruptedIOException {
      long inputLength = input.getLength();
      // Scan at most 1024 bytes. A known shorter input uses its own length, and an unknown length
      // (-1) uses 1024.
      int length = (int) ((inputLength == -1 || inputLength > 1024) ? 1024 : inputLength);
    input.m(scratch.e(), 0, 4);
    long tag = scratch.J();
    // Counts the bytes peeked so far, starting with the four tag bytes already read.
    position = 4;

    // Scan for the EBML header ID
    while (tag != 0x1A45DFA3L) {
      // Stop once the scan limit is reached without finding the ID.
      if (++position == length) {
        return false;
      }
      input.m(scratch.e(), 0, 1);
      // Slide the window by one byte: drop the oldest byte and append the new one.
      tag = ((tag << 8) & 0xFFFFFF00) | (scratch.e()[0] & 0xFF);
    }

    long headerSize = readVint(input);
    long headerStart = position;
    // Reject a size whose first byte is zero, or a header that reaches or passes the end of a
    // known-length input.
    if (headerSize == Long.MIN_VALUE || (inputLength != -1 && headerStart + headerSize >= inputLength))  {
      return false;
    }

    // Each child is an ID, then a size, then that many bytes to skip.
    while (position < headerStart + headerSize) {
      if (readVint(input) == Long.MIN_VALUE) { // id bytes
        return false;
      }
      long size = readVint(input);
      // The size is skipped as an int, so larger sizes are rejected.
      if (size < 0 || size > Integer.MAX_VALUE) {
        return false;
      }
      if (size != 0) {
        int sizeInt = (int) size;
        input.g(sizeInt);
        position += sizeInt;
      }
    }

    // The children must end exactly at the declared header size.
    return position == headerStart + headerSize;
  }

  /**
   * Peeks a variable-length integer, or returns Long.MIN_VALUE if its first byte is zero.
   */
  private long readVint(s_2 input) throws i0.a_2.a_3, i0.d_2.a_2, p_2.b_2,
      r_2, w_2.a_2, z_2.a_2, EOFException, InterruptedIOException {
    input.m(scratch.e(), 0, 1);
    int value = scratch.e()[0] & 0xFF;
    if (value == 0) {
      return Long.MIN_VALUE;
    }
    int mask = 0x80;
    int length = 0;
    // The count of leading zero bits is the number of extra bytes. For example, 0x41 has one
    // leading zero, so one more byte follows.
    while ((value & mask) == 0) {
      mask >>= 1;
      length++;
    }
    // Clear the marker bit so only value bits remain. For example, 0x81 alone yields 1.
    value &= ~mask;
    input.m(scratch.e(), 1, length);
    for (int i = 0; i < length; i++) {
      value = (value << 8) + (scratch.e()[i + 1] & 0xFF);
    }
    position += length + 1;
    return value;
  }

}
