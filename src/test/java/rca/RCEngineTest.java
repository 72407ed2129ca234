/*
 * Checks two RCEngine rules without any window: a stored secret comes back only with its password,
 * and the same secret always yields the same key pair.
 */
package rca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.security.KeyPair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RCEngineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static byte[] secret() {
		byte[] secret = new byte[20];
		for (int i = 0; i < secret.length; i++)
			secret[i] = (byte) (i * 37 + 11);
		return secret;
	}

	@Test
	public void storedSecretComesBackOnlyWithItsPassword() throws Exception {
		String store = folder.getRoot().getPath() + File.separator;
		RCEngine.storeSecretSequence(store, secret(), "secret123");

		assertArrayEquals(secret(), RCEngine.restoreSecretSequence(store, "secret123"));
		// This relies on "secret124" being one of the wrong passwords that the stored check
		// rejects.
		assertNull(RCEngine.restoreSecretSequence(store, "secret124"));
	}

	@Test
	public void sameSecretGivesSameKeyPair() {
		KeyPair first = RCEngine.generateKeyPair(secret());
		KeyPair second = RCEngine.generateKeyPair(secret());

		assertArrayEquals(first.getPublic().getEncoded(), second.getPublic().getEncoded());
		assertArrayEquals(first.getPrivate().getEncoded(), second.getPrivate().getEncoded());
	}
}
