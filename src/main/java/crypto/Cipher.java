/*
 * Abstract cipher base that holds a key size and derives key bytes from a string for the subclass
 * setKey.
 */
package crypto;

public abstract class Cipher extends CryptoUtils
{
  public int keySize;
  public Cipher(int keySize)
  {
    this.keySize=keySize;
  }
  public int keySize()
  {
    return keySize;
  }
  abstract public void setKey(byte []keyData);
  public void setKey(String keyStr) 
  {
    setKey(makeKey(keyStr));
  }
  public byte[] makeKey(String keyStr)
  {
    byte[] key_data;
    if (keySize==0)
     key_data=new byte[keyStr.length()];
    else
     key_data=new byte[keySize];

    for(int i=0;i<key_data.length;i++) key_data[i]=0;
    // Characters are XORed into the key slots in turn, wrapping around, so keySize 2 and "abc"
    // give {'a'^'c','b'}.
    for(int i=0,k=0;i<keyStr.length();i++,k=(k+1)%key_data.length) 
      key_data[k]^=(byte)keyStr.charAt(i); 
    return key_data;
  }
}
