/*
 * Command-line tool that takes a password and a store folder, decrypts the seed from mykey.dat,
 * regenerates the DSA key pair from it and writes the public key's encoded bytes to cpublickey.dat
 * in that folder.
 */
package rca;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PublicKey;

public class RestoreClientKey {

	public static void main(String[] args) {
		RestoreClientKey ck = new RestoreClientKey();
		// args[0] is the password and args[1] is the folder, which must end with a separator.
		ck.restorePublicKey(args[0], args[1]);
	}

	private void restorePublicKey(String password, String storePath) {
		byte[] secretCode = RCEngine.restoreSecretSequence(storePath, password);
		KeyPair pair = RCEngine.generateKeyPair(secretCode);
		PublicKey publicKey = pair.getPublic();
		byte[] pkBytes = publicKey.getEncoded();

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(new File(storePath+"cpublickey.dat"));
			fos.write(pkBytes);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
