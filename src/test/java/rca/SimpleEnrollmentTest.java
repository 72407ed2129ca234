/*
 * Runs the simple enrollment page, which writes a secret sequence and a key pair into a chosen
 * folder, optionally with Base64 copies. The tests then check the files against keys regenerated
 * from that secret.
 */
package rca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Checkbox;
import java.awt.Label;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleEnrollmentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The mouse moves feed the key generation before the folder is chosen. The first checkbox
	 * selects the Base64 copies.
	 */
	private File generate(boolean base64) throws Exception {
		File store = folder.newFolder();
		PhrasesEn phrases = new PhrasesEn();
		Thread applet = AppletDriver.open(AppletDriver.bank() + "/simple.html?language=en");
		AppletDriver.answer(phrases.getString("start_button"));
		SimpleEnrollFrame frame = (SimpleEnrollFrame) AppletDriver.window(SimpleEnrollFrame.class);
		AppletDriver.moveMouse(frame, 222);
		AppletDriver.chooseFolder(frame, store);
		((Checkbox) AppletDriver.components(frame, Checkbox.class).elementAt(0)).setState(base64);
		AppletDriver.click(AppletDriver.button(frame, "OK"));
		// The last label of the frame appearing is taken as the sign that the files are written,
		// and only then is the frame closed.
		Label wait = (Label) AppletDriver.components(frame, Label.class).lastElement();
		while (!wait.isShowing())
			Thread.sleep(50);
		AppletDriver.close(frame);
		applet.join(30000);
		return store;
	}

	private static byte[] read(File store, String name) throws Exception {
		return Files.readAllBytes(new File(store, name).toPath());
	}

	@Test(timeout = 60000)
	public void storesTheKeysMadeFromTheSecret() throws Exception {
		File store = generate(false);

		assertEquals(Arrays.asList(new String[] {"private_key.dat", "public_key.dat", "secret_seq.dat"}), sorted(store));
		byte[] secret = read(store, "secret_seq.dat");
		// The keys are regenerated from the first 20 bytes of the stored sequence and must equal
		// the two key files byte for byte.
		KeyPair keys = RCEngine.generateKeyPair(Arrays.copyOf(secret, 20));
		assertArrayEquals(keys.getPublic().getEncoded(), read(store, "public_key.dat"));
		assertArrayEquals(keys.getPrivate().getEncoded(), read(store, "private_key.dat"));
	}

	@Test(timeout = 60000)
	public void base64CopiesWhenTicked() throws Exception {
		File store = generate(true);

		// Six files are expected: each of the three .dat files plus a .b64 copy. The MIME decoder
		// accepts line breaks in those copies.
		assertEquals(6, store.list().length);
		String[] names = {"secret_seq", "private_key", "public_key"};
		for (int i = 0; i < names.length; i++)
			assertArrayEquals(read(store, names[i] + ".dat"), Base64.getMimeDecoder().decode(read(store, names[i] + ".b64")));
	}

	/**
	 * File.list gives no set order, so the names are sorted before they are compared.
	 */
	private static java.util.List sorted(File store) {
		String[] names = store.list();
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
