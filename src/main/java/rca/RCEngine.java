/*
 * Holds the static steps of the key setup: a DSA key pair is generated from a seed, and its public
 * half is posted to the server until the server answers with a redirect URL or the user cancels.
 * The seed is saved with a one-byte XOR checksum, either Blowfish-encrypted under the password or
 * as plain and Base64 files alongside both keys. Reading back reverses the encrypted store and
 * checks the checksum, and the server's public key is kept as raw bytes in the same folder. File
 * paths are built by appending a name to the given folder string, so that string must end with a
 * separator.
 */
package rca;

import crypto.BlowfishCipher;
import crypto.EncryptedInputStream;
import crypto.EncryptedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;
import sun.security.provider.DSAPublicKey;

import utils.MessageBox;

public class RCEngine {

	private static BASE64Decoder b64decoder = new BASE64Decoder();
	private static BASE64Encoder b64encoder = new BASE64Encoder();

	/**
	 * Generate a DSA key pair deterministically from the "seed" data
	 * @param randSeq - seed for the random generator
	 * @return keys or null on error
	 */
	public static KeyPair generateKeyPair(byte[] randSeq) {
		KeyPair pair = null;
		try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DSA");
			// Sets up 1024-bit DSA drawing its randomness from an OurSecureRandom over randSeq;
			// RestoreClientKey calls this again with the seed read back from mykey.dat.
			keyGen.initialize(1024, new OurSecureRandom(randSeq));
			pair = keyGen.generateKeyPair();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pair;
	}

	public static String sendPublicKey(RCApplet applet, byte[] publicKey, String storePath) {
		String postURL = applet.getParameter("post.url");
		System.out.println("Send public key");
		String cancelRedirectURL = applet.getParameter("cancel.redirect.url");
		boolean success;
		String serverRedirectURL = "";
		// Each pass posts once; the loop repeats only while the post has failed and the user picks
		// retry in the dialog.
		do {
			success = false;
			try{
				// The frame is disabled for the duration of the request and re-enabled in the
				// finally block, whether the post succeeds or throws.
				applet.frame.setEnabled(false);
				URL url = new URL(postURL);
				System.out.println("postURL=" + postURL);
				HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
				urlc.setDoOutput(true);
				urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				// Send the request
				OutputStream out = urlc.getOutputStream();
				out.write("data=".getBytes());
				// Post data is base64 encoded public key binary
				out.write(URLEncoder.encode(b64encoder.encodeBuffer(publicKey)).getBytes());
				out.write("&storepath=".getBytes());
				// storePath is sent as the Base64 of its bytes in the platform default charset.
				out.write(URLEncoder.encode(b64encoder.encodeBuffer(storePath.getBytes())).getBytes());
				out.close();

				// Get the response (redirect URL)
				System.out.println("Read redirect url");
				InputStream in = urlc.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != -1)
					baos.write(b);
				in.close();
				System.out.println("Server response code=" + urlc.getResponseCode());
				// The whole response body, decoded with the default charset, is taken as the
				// redirect URL; an empty body counts as a failure just like an exception does.
				serverRedirectURL = new String(baos.toByteArray());
				success = !"".equals(serverRedirectURL);
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			} finally {
				applet.frame.setEnabled(true);
			}
		} while (!success && retryDialog(applet, applet.phrases.getString("error_submitting_public")));

		String redirectURL = null;
		if (success)
			redirectURL = serverRedirectURL;
		else
			redirectURL = cancelRedirectURL;
		return redirectURL;
	}

	public static boolean retryDialog(RCApplet applet, String msg) {
		MessageBox dlg = new MessageBox(applet.frame, applet.phrases.getString("Error"), new String[] {msg}, false);
		dlg.addButton(applet.phrases.getString("retry_button"), "retry", false);
		dlg.addButton(applet.phrases.getString("cancel_button"), "cancel", true);
		// Gives true only when doDialog returns the "retry" id; any other returned id gives false.
		String result = dlg.doDialog();
		return result.equals("retry");
	}

	/**
	 * XOR of all bytes, and 0 for an empty array. Appending it to the data makes the XOR of the
	 * whole block 0, which restoreSecretSequence checks; for example {0x01, 0x02} gives 0x03, and
	 * 0x01^0x02^0x03 = 0.
	 */
	private static byte completeXOR(byte[] code) {
		byte bb = 0;
		for (int b = 0; b < code.length; b++)
			bb ^= code[b];
	    return bb;
	}

	/**
	 * Each term XORs a character's high byte with its full value, since the shift pair leaves the
	 * value unchanged. The terms are summed, wrapping within a byte, and that byte is
	 * sign-extended into the char. For ASCII the high byte is 0, so "ab" gives 97+98 = 195, which
	 * is byte -61 and char 0xFFC3.
	 */
	private static char completeXOR(String s) {
		byte bb = 0;
		for (int b = 0; b < s.length(); b++)
			bb += (s.charAt(b)>>>8) ^ (s.charAt(b)<<8>>8);
		return (char) bb;
	}

	/**
	 * Encrypt secretCode and save it in file <i>storePath</i>mykey.dat
	 */
	public static boolean storeSecretSequence(String storePath, byte[] secretCode, String password) {
		// The Blowfish key is the password followed by one derived character, so restoring needs
		// the identical password string.
		BlowfishCipher blowfishCipher = new BlowfishCipher(password + completeXOR(password));
		String keyStoreFileName = storePath + "mykey.dat";
		try {
			OutputStream keyStoreStream = new EncryptedOutputStream(blowfishCipher, new FileOutputStream(keyStoreFileName));
			// Store 20 byte code with 1 byte of XOR checksum
			byte[] storeBytes = new byte[secretCode.length + 1];
			for (int i = 0; i < secretCode.length; i++)
				storeBytes[i] = secretCode[i];
			storeBytes[storeBytes.length - 1] = completeXOR(secretCode);
			keyStoreStream.write(storeBytes, 0, storeBytes.length);
			keyStoreStream.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean simpleStore(String path, byte[] secretCode, KeyPair keys, boolean store64) {
		try {
			// store secret sequence binary
			FileOutputStream f = new FileOutputStream(path+"secret_seq.dat");
			byte[] storeCode = new byte[secretCode.length + 1];
			for (int i = 0; i < secretCode.length; i++)
				storeCode[i] = secretCode[i];
			storeCode[storeCode.length - 1] = completeXOR(secretCode);
			f.write(storeCode);
			// store secret sequence Base64
			if (store64) {
				f.close();
				f = new FileOutputStream(path+"secret_seq.b64");
				b64encoder.encodeBuffer(storeCode, f);
			}
			f.close();

			f = new FileOutputStream(path+"private_key.dat");
			// getEncoded yields each key's standard encoded form, PKCS#8 for the private key and
			// X.509 for the public key.
			f.write(keys.getPrivate().getEncoded());
			// store private key Base64
			if (store64) {
				f.close();
				f = new FileOutputStream(path+"private_key.b64");
				b64encoder.encodeBuffer(keys.getPrivate().getEncoded(), f);
			}
			f.close();

			f = new FileOutputStream(path+"public_key.dat");
			f.write(keys.getPublic().getEncoded());
			// store public key Base64
			if (store64) {
				f.close();
				f = new FileOutputStream(path+"public_key.b64");
				b64encoder.encodeBuffer(keys.getPublic().getEncoded(), f);
			}
			f.close();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Restore secretCode from file <i>storePath</i>mykey.dat
	 * @param storePath - path to mykey.dat file (must finished by File.separatorChar)
	 * @return secret sequence or null if file does not exist or error
	 */
	public static byte[] restoreSecretSequence(String storePath, String password) {
		BlowfishCipher blowfishCipher = new BlowfishCipher(password + completeXOR(password));
		byte[] restoreBytes = null;
		String keyStoreFileName = storePath + "mykey.dat";
		try {
			InputStream encryptedInputStream = new EncryptedInputStream(blowfishCipher, new FileInputStream(keyStoreFileName));
			restoreBytes = new byte[20];
			// read secretCode with XOR
			byte[] buffer = new byte[21];
			encryptedInputStream.read(buffer);
			if (completeXOR(buffer) == 0)
				for (int i = 0; i < restoreBytes.length; i++)
					restoreBytes[i] = buffer[i];
			else
				restoreBytes = null;
			encryptedInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return restoreBytes;
	}

	public static boolean storeServerPublicKey(String storePath, String b64ServerPublicKey) {
		String keyStoreFileName = storePath + "serverkey.dat";
		try {
			FileOutputStream f = new FileOutputStream(keyStoreFileName);
			// The server key arrives as Base64 and is stored decoded, as the raw bytes that
			// restoreServerPublicKey reads back.
			byte[] key = b64decoder.decodeBuffer(b64ServerPublicKey);
			f.write(key);
			f.close();
			return true;
		} catch (Exception e) {
			System.out.println("Error save public key from server");
			e.printStackTrace();
			return false;
		}
	}

	public static PublicKey restoreServerPublicKey(String storePath) {
		String keyFileName = storePath + "serverkey.dat";
		PublicKey pk = null;
		System.out.println("loading server public key from file \"" + keyFileName + "\" ...");
		try {
			FileInputStream f = new FileInputStream(keyFileName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int i;
			while ((i = f.read()) != -1)
				baos.write(i);
			f.close();
			// The file's bytes are parsed as an encoded DSA public key; a missing file or a parse
			// error is logged and null is returned.
			pk = new DSAPublicKey(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pk;
	}

	public static boolean isValidPassword(String password) {
		if (password == null || "".equals(password))
			return false;

		char ch;
		for (int i = 0, size = password.length(); i < size; i++) {
			ch = password.charAt(i);
			// The empty statement makes a matching character do nothing, and any other character
			// returns false, so "abc1" passes while "ab c" and "pässe" fail.
			if (('A' <= ch && 'Z' >= ch) || ('a' <= ch && 'z' >= ch) || ('0' <= ch && '9' >= ch));
			else
				return false;
		}
		return true;
	}

	public static boolean isWritablePath(String path) {
		File f = new File(path);
		// Returns false for a missing path or a regular file, as well as for a read-only
		// directory.
		return f.isDirectory() && f.canWrite();
	}
}
