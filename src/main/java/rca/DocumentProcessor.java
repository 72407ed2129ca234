package rca;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Date;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

import utils.StringUtils;

public class DocumentProcessor  {

	private BASE64Decoder b64decoder = new BASE64Decoder();
    private BASE64Encoder b64encoder = new BASE64Encoder();
	
	private Document document = null;
    
    private byte[] secretCode;
    private String documentEncoding;

	public DocumentProcessor() {
		document = new Document();
	}
	
	public Document getDocument() {
	    return document;
	}
	
	
	public void buildDocumentFromBase64(String encodedDoc) throws Exception {
		byte[] inData = b64decoder.decodeBuffer(encodedDoc);
		System.out.println("reading signed document...");
		DataInputStream signedDoc = new DataInputStream(new ByteArrayInputStream(inData));
		
		document.setServerKeyId(signedDoc.readInt());
		document.setClientKeyId(signedDoc.readInt());
		
		int len = signedDoc.readInt();
		System.out.println("length of document:"+len);
		byte[] buff = new byte[len];
		signedDoc.read(buff);
		document.setData(buff);
		
		len = signedDoc.readInt();

		
		buff = new byte[len];
		signedDoc.read(buff);
		document.setBankSignature(buff);
	}
	
	private byte[] buildServerBuffer() {
	  DataOutputStream out;
	  ByteArrayOutputStream baOut = new ByteArrayOutputStream();
      out = new DataOutputStream(baOut);

      try {
        out.writeInt(document.getData().length);
        out.write(document.getData());
      }
      catch (IOException e) {
        e.printStackTrace();
        return null;
      }

      return baOut.toByteArray();
	}

	
	public boolean checkServerSignature() throws Exception {

		Signature sig = Signature.getInstance("SHA/DSA");

		sig.initVerify(document.getPublicServerKey());
		byte buff[] = buildServerBuffer();
		sig.update(buff);
System.out.println(StringUtils.byteArrayToHexString(document.getBankSignature()));
        return sig.verify(document.getBankSignature());
	}
	

	
	public byte[] buildDataBufferForClient() {
	  DataOutputStream out;
	  ByteArrayOutputStream baOut = new ByteArrayOutputStream();
      out = new DataOutputStream(baOut);

      try {
        out.writeInt(document.getData().length);
        out.write(document.getData());
        out.writeInt(document.getBankSignature().length);
        out.write(document.getBankSignature());
      }
      catch (IOException e) {
        e.printStackTrace();
        return null;
      }

      return baOut.toByteArray();
	}
	
	public byte[] buildDataBufferForPost() throws Exception {
	  DataOutputStream out;
	  ByteArrayOutputStream baOut = new ByteArrayOutputStream();
      out = new DataOutputStream(baOut);

      out.write(buildDataBufferForClient());
      out.writeInt(document.getClientSignature().length);
      out.write(document.getClientSignature());
	  return baOut.toByteArray();
	}
	
	public void makeClientSignature() throws Exception {
	  byte buff[] = buildDataBufferForClient();
	  KeyPair pair = RCEngine.generateKeyPair(secretCode);

	  Signature sig = Signature.getInstance("SHA/DSA");
	  sig.initSign(pair.getPrivate());
	  sig.update(buff);
	  byte[] clientSignature = sig.sign();
	  document.setClientSignature(clientSignature);
	}

	public String getDocumentBodyAsString(String docEncoding) throws Exception {
	  if (docEncoding==null || "".equals(docEncoding)) {
	    documentEncoding = "Cp1251";
	    return new String(document.getData());
	  }
	    
	  return new String(new String(document.getData(), "Cp1251").getBytes(docEncoding));
	}
	
	public void setSecretCode(byte[] secretCode) {
	  this.secretCode = secretCode;
	}
	
	public File getDocDir(String storePath, Date saveTime) {
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    return new File(storePath + sdf.format(saveTime));
	}
	
	public String getFilePath(File docDir, Date saveTime) {
	    SimpleDateFormat sdf = new SimpleDateFormat("HH_mm-ss");
        String filePrefix = sdf.format(saveTime);
        return docDir.getPath() + File.separator + filePrefix + ".xml";
	}
	
	public void saveDocumentToStore(String storePath, Date saveTime) throws Exception {
        // Save data to file <storePath>YYYY-MM-DD/HH_mm-ss.xml
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        File docDir = new File(storePath+sdf.format(saveTime));
        if (docDir.exists() || docDir.mkdir()) {
          sdf.applyPattern("HH_mm-ss");
          String filePrefix = sdf.format(saveTime);
          FileOutputStream out = 
            new FileOutputStream(docDir.getPath()+File.separator+filePrefix+".xml");

          StringBuffer buff = new StringBuffer();
          
          buff.append("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n"); 
          buff.append("<root>\n");
          
          buff.append("<keys bank=\"").append(document.getServerKeyId()).append("\" ");
          buff.append("client=\"").append(document.getClientKeyId()).append("\" />\n");
          
          buff.append("<document>\n");
          buff.append("<![CDATA[");
          out.write(buff.toString().getBytes());
          out.write(document.getData());
          
          buff = new StringBuffer(""); 
          buff.append("]]>\n");
          buff.append("</document>\n");
          
          buff.append("<bank-signature>\n");
          buff.append(b64encoder.encode(document.getBankSignature())).append("\n");
          buff.append("</bank-signature>\n");
          
          buff.append("<client-signature>\n");
          buff.append(b64encoder.encode(document.getClientSignature())).append("\n");
          buff.append("</client-signature>\n");
          
          buff.append("</root>");
          out.write(buff.toString().getBytes());
          out.close();
        }
	}
	
	/** 
	 * Posts the signed document to the given URL.
     * @return the server response body
     * @throws Exception
     */
    public String submitDocument(String postUrl, String storePath) throws Exception {
      URL postURL = new URL(postUrl);
      System.out.println("submitting document to "+postURL+" ...");
      HttpURLConnection conn = (HttpURLConnection) postURL.openConnection();
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
      OutputStream out = conn.getOutputStream();
          
      out.write("data=".getBytes());
      out.write(URLEncoder.encode(b64encoder.encodeBuffer(buildDataBufferForPost())).getBytes());
      out.close();

      int ch;
      System.out.println("Server response code="+conn.getResponseCode());

      InputStream in = conn.getInputStream();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      while ((ch = in.read()) != -1) {
        baos.write(ch);
      }
      in.close();

      return new String(baos.toByteArray());
    }

    public void removeDocumentFromStore(Date saveTime, String storePath) {
      File docDir = getDocDir(storePath,saveTime);
      if (docDir.exists()) {
        File file = new File(getFilePath(docDir,saveTime));
        file.delete();
      }
      docDir.delete();
    }

    public void setDocumentEncoding(String docEncoding) {
      this.documentEncoding = docEncoding;
    }

    public byte[] getSecretCode() {
      return secretCode;
    }
}
