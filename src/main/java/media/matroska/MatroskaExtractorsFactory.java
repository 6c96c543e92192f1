/*
 * c() returns the array from MkvExtractor.createExtractors(), and a, d and b each forward their
 * arguments, together with this factory, to the same-lettered static methods of w_2.
 */
package media.matroska;

import R0.t_2;

import android.net.Uri;

import java.util.Map;

import x0.r_2;
import x0.w_2;
import x0.x_2;

/** Factory for the extractors provided in this package. */
public final class MatroskaExtractorsFactory implements x_2 {

  @Override
  public final r_2[] c() {
    return MkvExtractor.createExtractors();
  }
  
  @Override
  public r_2[] a(Uri uri, Map map) {
    return w_2.a(this, uri, map);
  }
  
  @Override
  public x_2 d(boolean sniff) {
    return w_2.b(this, sniff);
  }

  @Override
  public x_2 b(t_2.a_2 factory) {
    return w_2.c(this, factory);
  }
}
