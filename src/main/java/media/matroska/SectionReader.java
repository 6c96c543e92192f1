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
 * Reads EBML elements one at a time. init supplies the listener that readNext reports each element
 * to.
 */
interface SectionReader
{
	/**
	 * Configures the class to output element data to the provided {@link EbmlListener}.
	 */
	void init( EbmlListener eventHandler );

	/**
	 * Resets the reader.
	 */
	void reset();

	/**
	 * Reads data from the provided {@link s_2}, passing elements to the
	 * {@link EbmlListener}.
	 */
	boolean readNext( s_2 input )
			throws y_2, i0.a_2.a_3, i0.d_2.a_2,
			p_2.b_2, r_2, w_2.a_2,
			z_2.a_2, EOFException, InterruptedIOException;
}
