package crypto;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * Reads what EncryptedOutputStream wrote: the initial vector, then the data decrypted with the
 * given Blowfish key.
 */
public class EncryptedInputStream extends FilterInputStream
{
  private javax.crypto.Cipher cipher;

  public EncryptedInputStream(BlowfishCipher blowfish,InputStream in) throws IOException, GeneralSecurityException
  {
    super(in);
    byte []iv=new byte[BlowfishCipher.BLOCK_SIZE];
    new DataInputStream(in).readFully(iv);
    cipher=blowfish.getCipher(javax.crypto.Cipher.DECRYPT_MODE,iv);
  }

  public int read() throws IOException
  {
    byte []b=new byte[1];
    return read(b,0,1)==-1 ? -1 : b[0]&0xFF;
  }

  /**
   * Fills b from off while data remains.
   */
  public int read(byte []b,int off,int len) throws IOException
  {
    int count=0;
    while (count<len)
    {
      int n=in.read(b,off+count,len-count);
      if (n==-1) break;
      count+=n;
    }
    if (count==0) return len>0 ? -1 : 0;
    System.arraycopy(cipher.update(b,off,count),0,b,off,count);
    return count;
  }
}
