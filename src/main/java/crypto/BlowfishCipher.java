package crypto;

import java.security.GeneralSecurityException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish key for the encrypted streams; the cipher itself is the JDK's "Blowfish".
 * CFB8 without padding: any key decrypts without an error, a wrong key gives wrong bytes.
 */
public class BlowfishCipher extends Cipher
{
  public static final int BLOCK_SIZE=8;
  private SecretKeySpec key;

  public BlowfishCipher(String keyStr)
  {
    super(16);
    setKey(keyStr);
  }

  public void setKey(byte []keyData)
  {
    key=new SecretKeySpec(keyData,"Blowfish");
  }

  javax.crypto.Cipher getCipher(int mode,byte []iv) throws GeneralSecurityException
  {
    javax.crypto.Cipher cipher=javax.crypto.Cipher.getInstance("Blowfish/CFB8/NoPadding");
    cipher.init(mode,key,new IvParameterSpec(iv));
    return cipher;
  }
}
