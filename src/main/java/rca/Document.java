package rca;

import java.security.PublicKey;

public class Document {

	private int serverKeyId = 0; 
	private int clientKeyId = 0; 
	
	private byte[] data = null; // signed from server
	private PublicKey publicServerKey = null;
	
	private byte[] bankSignature = null;
	private byte[] clientSignature = null;

	public Document() {
	    publicServerKey = null;
	}
	
	
	public int getServerKeyId() {
		return serverKeyId;
	}

	public void setServerKeyId(int serverKeyId) {
		this.serverKeyId = serverKeyId;
	}
	
	public int getClientKeyId() {
	  return clientKeyId;
	}

	public void setClientKeyId(int clientKeyId) {
	  this.clientKeyId = clientKeyId;
	}

	
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public PublicKey getPublicServerKey() {
		return publicServerKey;
	}

	public void setPublicServerKey(PublicKey publicServerKey) {
		this.publicServerKey = publicServerKey;
	}

	public byte[] getBankSignature() {
		return bankSignature;
	}

	public void setBankSignature(byte[] bankSignature) {
		this.bankSignature = bankSignature;
	}

	public byte[] getClientSignature() {
		return clientSignature;
	}

	public void setClientSignature(byte[] clientSignature) {
		this.clientSignature = clientSignature;
	}


}
