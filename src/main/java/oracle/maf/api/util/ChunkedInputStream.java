package oracle.maf.api.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an HTTP chunked transfer-encoded stream, falling back to plain
 * reading when the data turns out not to be chunked.
 */
public final class ChunkedInputStream
  extends InputStream
{
  /**
   * Instantiates a new instance of this class.
   * @param wrapped The {@link InputStream} instance this class wraps: must be non-null.
   */
  public ChunkedInputStream(InputStream wrapped)
  {
    if(wrapped==null)
    {
      throw new IllegalArgumentException();
    }
    _wrapped = wrapped;
  }
  
  /**
   * @throws IOException
   */
  public int available() throws IOException
  {
    return _wrapped.available();
  }
  
  /**
   * @throws IOException
   */
  public void close() throws IOException
  {
    _wrapped.close();
  }

  /**
   * Marks are not supported: this method has no effect.
   * @param readLimit Irrelevant.
   */
  public void mark(int readLimit)
  {
    // No implementation
  }
  
  /**
   * @return false
   */
  public boolean markSupported()
  {
    return false;
  }
  
  /**
   * @throws IOException
   */
  public int read() throws IOException
  {
    if(_isChunked)
    {
      return readChunkedByte();
    }
    else
    {
      return readUnchunkedByte();
    }
  }
  
  /**
   * @throws IOException
   */
  public void reset() throws IOException
  {
    // Marks are not supported, so reset always fails.
    throw new IOException();
  }
  
  /**
   * @throws IOException
   */
  public long skip(long skip) throws IOException
  {
    // Skips by reading one byte at a time so chunk framing is consumed as usual. A zero or
    // negative count returns 0, and end of stream returns fewer than requested.
    long result = 0;
    
    while(result < skip)
    {
      int read = read();
      
      if(read >= 0)
      {
        result++;
      }
      else
      {
        break;
      }
    }
    return result;
  }
  
  private int readChunkedByte()
    throws IOException
  {
    int result = -1;
    
    // if we are completely done or at the the end of the chunk...
    if(!_isEndOfFile)
    {
      // Once every byte of the current chunk has been returned, the next read must parse a new
      // size line.
      if(_currentChunkIndex >= _currentChunkSize)
      {
        // verify if we need a new chunk
        _newChunk = true;
      }
      
      // if we need a new chunk
      if(_newChunk)
      {
        // chunk size above greater the zero means we have already read 
        // one chunk and just finished the data so read the CR LF
        if(_currentChunkSize > 0)
        {
          // Skips the CR LF that ends each chunk's data. The first chunk has no such prefix, which
          // is why the size starts at 0. The bytes are read without being checked.
          _wrapped.read(); // CR
          _wrapped.read(); // LF
        }

        // get the size of the next chunk
        long chunkSize = readNextChunkSize();
        
        // if this was not an error then it is a valid chunk
        // so get ready to read it
        if(chunkSize >= 0)
        {
          _currentChunkSize = chunkSize;
          _currentChunkIndex = 0;
          _newChunk = false;          
          
          // A zero-size chunk ends the data. After this, every read returns -1.
          if(chunkSize == 0)
          {
            _isEndOfFile = true;
          }
        }
        // if this is not chunked data it may have switched to unchunked
        else if(!_isChunked)
        {
          // readNextChunkSize has buffered the bytes it consumed, and readUnchunkedByte replays
          // them first. A size of -1 keeps the chunk read below from running, and later calls to
          // read() take the unchunked path.
          _currentChunkSize = -1;   
          _currentChunkIndex = 0;
          result = readUnchunkedByte();
        }
      }
      
      // This is false for the terminating zero chunk, so -1 is returned.
      if(_currentChunkSize > 0)
      {
        result = _wrapped.read();
        _currentChunkIndex++;        
      }
    }
    
    return result;
  }
  
  private int readUnchunkedByte()
    throws IOException
  {
    int b = -1;
    
    // Bytes consumed while probing for a chunk size are returned before anything further is read
    // from the wrapped stream.
    if(_tempInputStream!=null)
    {
      b = _tempInputStream.read();
      
      if(b < 0)
      {
        _tempInputStream.close();
        _tempInputStream = null;
        b = _wrapped.read();
      }
    }
    else
    {
      b = _wrapped.read();
    }

    return b;
  }
  
  // reads the hexadecimal value for the size of the next chunk, and if
  // it is invalid, sets the _isChunked flag to false and returns -1 
  private long readNextChunkSize()
    throws IOException
  {
    long result = -1;
    
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    
    int nChar = -1;
    
    while(true)
    {
      nChar = _wrapped.read();
      
      // The scan stops at the first byte that is not a hex digit, or at end of stream.
      if((nChar < 0) || (nChar == CR) || !isHexNumeric(nChar))
      {
        break;
      }
      
      baos.write(nChar);
    }
    
    byte[] sizeBytes = baos.toByteArray();
        
    if(sizeBytes.length > 0)
    {
      // A size is accepted only when the digits end with CR. For example, "1A\r\n" gives 26.
      // Digits followed by anything else, such as ';' or end of stream, leave the result at -1,
      // and the stream is treated as unchunked.
      if(nChar == CR)
      {
        String sizeString = new String(sizeBytes,ENCODING_UTF8);        
        // More than 16 digits, or 16 digits starting above 7, overflow a long and throw
        // NumberFormatException.
        result = Long.parseLong(sizeString, 16);
        // read the LF
        _wrapped.read();
      }
    }
    else
    {
      if(nChar == -1)
      {
        // End of stream with no digits at all counts as a zero-size chunk, which ends the data.
        result = 0;
      }
    }
    
    // if it was invalid, it was not chunked
    if(result < 0)
    {
      _isChunked = false;
      
      // The byte that ended the scan is kept for replay so it is not lost. End of stream (-1) is
      // not stored.
      if(nChar >= 0)
      {
        baos.write(nChar);
      }
      _tempInputStream = new ByteArrayInputStream(baos.toByteArray());      
    }
    
    return result;
  }
  
  private boolean isHexNumeric(int c)
  {
    boolean result = false;
    switch(c)
    {
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
      case 'a':
      case 'b':
      case 'c':
      case 'd':
      case 'e':
      case 'f':
      case 'A':
      case 'B':
      case 'C':
      case 'D':
      case 'E':
      case 'F':
        result = true;
        break;
    }
    return result;
  }
  
  private InputStream _wrapped;
  private boolean _isChunked = true;
  private ByteArrayInputStream _tempInputStream = null;
  private boolean _isEndOfFile = false;
  /**
   * Starting with _newChunk true and a size of 0 makes the first read parse a size line without
   * skipping a CR LF.
   */
  private boolean _newChunk = true;
  private long _currentChunkSize = 0;
  private long _currentChunkIndex = 0;
  private static final char CR = '\r';
  private static final String ENCODING_UTF8 = "UTF-8"; 
}
