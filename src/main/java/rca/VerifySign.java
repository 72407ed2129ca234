package rca;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.Signature;

import sun.misc.BASE64Decoder;
import sun.security.provider.DSAPublicKey;

import utils.StringUtils;

/**
 * класс для работы с подписаным документом и проверки его подписей
 */
public class VerifySign {

  /**
   * верификация
   */
  public boolean checkSignature( byte [] data, byte [] signatureByte, PublicKey pbKey ) {

    boolean isCorrectSignature;

    // Stays false if any exception is caught, so callers see every failure as an invalid
    // signature.
    isCorrectSignature = false;
        
    try {      
            
     // Создать с помощью открытого ключа объект Signature, чтобы проверить подпись
     Signature signature = Signature.getInstance( "SHA/DSA" );

     signature.initVerify( pbKey );

     // Инициализировать объект байтами из файла данных
     signature.update( data );

     // Проверить подпись
     isCorrectSignature = signature.verify( signatureByte );

     if ( isCorrectSignature ){
      System.out.println( "VERIFIED: The signature on the file is correct." );
     } else {
      System.out.println( "WARNING: The signature on the file has been tampered with." );
     }

    } catch ( Exception e ) {
       
      System.out.println( "Caught Exception: " + e );
    }

    return isCorrectSignature;

  }

  public Document init(String fileName) {
    return initByOldFormat(fileName);
  }

  /**
   * Reads the whole file as Cp1251 and cuts fields out by literal markers. Each attribute value
   * must be followed by a quote and a space. Returns null if the file cannot be read or is not a
   * signed document.
   */
  public Document initByOldFormat(String fileName) {
    Document sd = new Document();
    try {
      System.out.println("Try read document in Cp1251");
      FileInputStream fis=new FileInputStream(new File(fileName));
      byte [] buff = new byte[fis.available()];
      fis.read(buff);
      fis.close();
      String str = new String(buff, "Cp1251");

      sd.setServerKeyId(Integer.parseInt(StringUtils.substringBetween(str, "bank=\"", "\" ")));
      sd.setClientKeyId(Integer.parseInt(StringUtils.substringBetween(str, "client=\"", "\" ")));

      // The data goes back to Cp1251 bytes, so the verified bytes match the text as decoded from
      // the file.
      sd.setData(StringUtils.substringBetween(str, "<![CDATA[", "]]").getBytes("Cp1251"));

      String tmp;
      BASE64Decoder base64Decoder = new BASE64Decoder();


      tmp = StringUtils.substringBetween(str, "<bank-signature>", "</bank-signature>");
      sd.setBankSignature(base64Decoder.decodeBuffer(tmp));

      tmp = StringUtils.substringBetween(str, "<client-signature>", "</client-signature>");
      sd.setClientSignature(base64Decoder.decodeBuffer(tmp));
    } catch (Exception e){
      e.printStackTrace();
      sd = null;
    }
    return sd;
  }

  private byte[] convertToCp1251(byte[] data) {
    // получаем кодировку платформы
    String fileEncoding = System.getProperty("file.encoding");
    try {

      String cp1251String = new String(new String(data, fileEncoding).getBytes("Cp1251"));
      return cp1251String.getBytes();
    } catch(UnsupportedEncodingException e){
      System.out.println("Error: " + e.getMessage());
      e.printStackTrace();
    }
    return new byte[0];
  }

  /**
   * загрузить открытый ключ
   */
  public PublicKey loadPublicKey( String pkFile ) {
    try {
      // Прочитать байты файла открытого ключа
      FileInputStream fis = new FileInputStream(new File(pkFile));
      byte [] encKey = new byte[fis.available()];
      fis.read(encKey);

      fis.close();

      // Expects the raw encoded DSA key. Returns null if the file cannot be read or parsed.
      return new DSAPublicKey(encKey);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    }
    return null;
  }

  public PublicKey loadPublicKeyFromBase64File( String pkFile ) {
     try {
      // Прочитать байты файла открытого ключа
      FileInputStream fis = new FileInputStream(new File(pkFile));
      BASE64Decoder b64Decoder = new BASE64Decoder();
      // Same as loadPublicKey, except the file holds the key in Base64.
      byte [] encKey = b64Decoder.decodeBuffer(fis);
      fis.close();
      return new DSAPublicKey(encKey);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Метод для создания массива данных, которые подписывают сервер.
   * @param sd подписаный документ
   */
  public byte [] buildDataBufferForServer(Document sd) {
    // Layout is a 4-byte big-endian length followed by the data. For 3 data bytes this gives 00 00
    // 00 03 and then the bytes, 7 in all.
    ByteArrayOutputStream baOut;
    DataOutputStream out = new DataOutputStream(baOut = new ByteArrayOutputStream());
    try {
      out.writeInt(sd.getData().length);
      out.write(sd.getData());
    } catch (IOException e){
      e.printStackTrace();
      return null;
    }
    return baOut.toByteArray();
  }

  /**
   * Метод для создания массива данных, которые подписывает клиент.
   * @param sd подписаный документ
   */
  public byte [] buildDataBufferForClient(Document sd) {
    ByteArrayOutputStream baOut = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(baOut);
    try {
      out.writeInt(sd.getData().length);
      out.write(sd.getData());

      // The client signs the data followed by the bank signature, each with a length prefix. This
      // order must match the signer's.
      out.writeInt(sd.getBankSignature().length);
      out.write(sd.getBankSignature());  
    } catch (IOException e){
      e.printStackTrace();
      return null;
    }
    return baOut.toByteArray();
  }

}
