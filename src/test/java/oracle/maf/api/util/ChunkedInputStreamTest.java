/*
 * Feeds strings through a ByteArrayInputStream into ChunkedInputStream and checks the bytes it
 * returns: chunk size lines and CRLFs are dropped, input with no chunk framing passes through
 * unchanged, and skip counts only data bytes.
 */
package oracle.maf.api.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ChunkedInputStreamTest
{
  private static ChunkedInputStream stream(String data)
  {
    return new ChunkedInputStream(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
  }

  private static String readAll(InputStream in) throws IOException
  {
    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
  }

  @Test
  void readsTheDataOfEachChunk() throws IOException
  {
    assertEquals("hello world", readAll(stream("5\r\nhello\r\n6\r\n world\r\n0\r\n\r\n")));
  }

  @Test
  void readsDataThatIsNotChunkedUnchanged() throws IOException
  {
    assertEquals("{\"a\":1}", readAll(stream("{\"a\":1}")));
  }

  @Test
  void skipCountsDataBytesNotFraming() throws IOException
  {
    ChunkedInputStream in = stream("3\r\nabc\r\n3\r\ndef\r\n0\r\n\r\n");
    // Skipping 4 takes abc from the first chunk and d from the second, which leaves ef to read.
    assertEquals(4, in.skip(4));
    assertEquals("ef", readAll(in));
  }
}
