package media.matroska;

import d0.y_2;

import i0.p_2;
import i0.r_2;
import i0.w_2;
import i0.z_2;

import java.io.EOFException;
import java.io.InterruptedIOException;

import x0.s_2;

/**
 * Receives the elements that a SectionReader parses from an EBML stream. Each method is given the
 * element ID that the element was read with.
 */
public interface EbmlListener {

  public int getElementType(int iD);

  public boolean isMasterElement(int iD);

  public void startMasterElement(int iD, long time, long l) throws y_2;

  public void endMasterElement(int iD) throws y_2;

  public void integerElement(int iD, long value) throws y_2;

  public void floatElement(int iD, double value) throws y_2;

  public void stringElement(int iD, String text) throws y_2;

  /**
   * Handles the content of a binary element, read from {@code in}.
   * @param iD
   * @param length
   * @param in
   */
  public void binaryBytes(int iD, int length, s_2 in)
      throws y_2, i0.a_2.a_3,
      i0.d_2.a_2, p_2.b_2,
      r_2, w_2.a_2,
      z_2.a_2, EOFException,
      InterruptedIOException;

}
