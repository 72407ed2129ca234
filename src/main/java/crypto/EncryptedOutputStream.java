/*
 * Writes a random 8-byte initial vector straight to the underlying stream, then passes each
 * written byte through a Blowfish CFB8 cipher set up with that vector. EncryptedInputStream reads
 * the vector first and decrypts the rest with the same key.
 */
package crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

/**
 * Writes a random initial vector, then the data encrypted with the given Blowfish key.
 */
public class EncryptedOutputStream extends FilterOutputStream
{
  private javax.crypto.Cipher cipher;

  public EncryptedOutputStream(BlowfishCipher blowfish,OutputStream out) throws IOException, GeneralSecurityException
  {
    super(out);
    byte []iv=new byte[BlowfishCipher.BLOCK_SIZE];
    new SecureRandom().nextBytes(iv);
    out.write(iv);
    cipher=blowfish.getCipher(javax.crypto.Cipher.ENCRYPT_MODE,iv);
  }

  public void write(int b) throws IOException
  {
    write(new byte[] {(byte)b},0,1);
  }

  public void write(byte []b,int off,int len) throws IOException
  {
    // In CFB8 mode update hands back as many bytes as it is given, so every write reaches the
    // underlying stream at once and none is held in the cipher.
    out.write(cipher.update(b,off,len));
  }
}
