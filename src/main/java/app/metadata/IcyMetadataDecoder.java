/*
 * Turns a metadata buffer into an IcyInfo. The bytes are decoded to text, key='value'; pairs are
 * matched out of it, and the stream title and URL are kept alongside a copy of the raw bytes.
 * Decoding tries one decoder and uses the second only after a coding error. If both fail, only the
 * raw bytes are kept.
 */
package app.metadata;

import G0.b_2;
import G0.c_2;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.icy.IcyInfo;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import m3.d_2;

public final class IcyMetadataDecoder extends c_2 {

  private static final Pattern ICY_PATTERN = Pattern.compile("(.+?)='(.*?)';", Pattern.DOTALL);

  private final CharsetDecoder utf8Decoder = d_2.c.newDecoder();
  private final CharsetDecoder latin1Decoder = d_2.b.newDecoder();

  /**
   * The finally blocks reset each decoder and rewind the buffer, so the fallback decode and the
   * byte copy in b both start at the buffer's beginning.
   */
  private String decodeText(ByteBuffer bytes) {
    try {
      return utf8Decoder.decode(bytes).toString();
    } catch (CharacterCodingException e) {
      // On failure, fall back to decoding with Latin-1.
    } finally {
      utf8Decoder.reset();
      bytes.rewind();
    }

    try {
      return latin1Decoder.decode(bytes).toString();
    } catch (CharacterCodingException e) {
      // Latin-1 decoder shouldn't fail. Just in case.
      return null;
    } finally {
      latin1Decoder.reset();
      bytes.rewind();
    }
  }

  @Override
  protected Metadata b(b_2 inputBuffer, ByteBuffer buffer) {
    String metadataString = decodeText(buffer);

    byte[] rawMetadata = new byte[buffer.limit()];
    buffer.get(rawMetadata);

    if (metadataString == null) {
      return new Metadata(new IcyInfo(rawMetadata, null, null));
    }

    String streamTitle = null;
    String streamUrl = null;
    Matcher matcher = ICY_PATTERN.matcher(metadataString);
    int matchPosition = 0;
    // find(int) restarts from matchPosition, which moves to the end of each match. The lazy groups
    // end a value at the first "';", and DOTALL lets values span line breaks. Keys other than the
    // two handled are ignored, and a repeated key replaces the earlier value.
    while (matcher.find(matchPosition)) {
      String key = matcher.group(1);
      String value = matcher.group(2);
      if (key != null) {
        switch (m3.b_2.e(key)) {
          case "streamurl":
            streamUrl = value;
            break;
          case "streamtitle":
            streamTitle = value;
            break;
        }
      }
      matchPosition = matcher.end();
    }

    return new Metadata(new IcyInfo(rawMetadata, streamTitle, streamUrl));
  }
}
