/*
 * Enrolls a client, then signs documents that the bank issues through the auth page. The first
 * test checks the redirect, the bank's verdict and the copy saved under a dated folder in the
 * store. The second walks one applet session through an empty password, a wrong one, a swapped
 * bank key and a decline, and expects nothing to be signed or saved.
 */
package rca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.security.KeyPairGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SigningTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns the client id, which is the part of the bank's enrollment line before the first
	 * comma.
	 */
	private String enroll(File store) throws Exception {
		String enrolled = AppletDriver.enroll(store, "secret123");
		return enrolled.substring(0, enrolled.indexOf(','));
	}

	/**
	 * Signed copies are saved in subfolders of the store, so counting subfolders counts the days
	 * that have copies.
	 */
	private static File[] days(File store) {
		return store.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
	}

	@Test
	public void signedDocumentIsSavedAndPosted() throws Exception {
		File store = folder.newFolder("store");
		String client = enroll(store);

		String url = AppletDriver.sign(client, "secret123", "Payment order 17: 250.00 to Supplier");

		assertEquals(AppletDriver.bank() + "/signed?client=" + client + "&banksignature=ok&clientsignature=ok", url);
		assertEquals(client + ": bank signature holds, client signature holds", AppletDriver.printedLine("signed document of client "));
		File[] days = days(store);
		assertEquals(1, days.length);
		// The day folder is named as three groups of 4, 2 and 2 digits joined by hyphens. The copy
		// inside is named 2 digits, underscore, 2 digits, hyphen, 2 digits, then .xml.
		assertTrue(days[0].getName().matches("\\d{4}-\\d{2}-\\d{2}"));
		File[] copies = days[0].listFiles();
		assertEquals(1, copies.length);
		assertTrue(copies[0].getName().matches("\\d{2}_\\d{2}-\\d{2}\\.xml"));
		// The copy is read as Cp1251, the encoding the bank uses for the document text. The text
		// sits in a CDATA section and each signature is a Base64 element.
		String saved = new String(Files.readAllBytes(copies[0].toPath()), "Cp1251");
		assertTrue(saved.contains("<![CDATA[Payment order 17: 250.00 to Supplier]]>"));
		assertTrue(saved.matches("(?s).*<bank-signature>\\s*[A-Za-z0-9+/=]+\\s*</bank-signature>.*"));
		assertTrue(saved.matches("(?s).*<client-signature>\\s*[A-Za-z0-9+/=]+\\s*</client-signature>.*"));
	}

	@Test
	public void wrongPasswordForgedDocumentAndDeclineSignNothing() throws Exception {
		File store = folder.newFolder("store");
		String client = enroll(store);
		PhrasesEn phrases = new PhrasesEn();
		Thread applet = AppletDriver.open(AppletDriver.bank() + "/auth.html?language=en&client=" + client + "&text=Transfer");
		AppletDriver.answer(phrases.getString("start_button"));
		AuthFrame frame = (AuthFrame) AppletDriver.window(AuthFrame.class);

		// No password has been typed yet, so OK must only show the missing password error.
		AppletDriver.click(AppletDriver.button(frame, "OK"));
		assertEquals(phrases.getString("error_specify_password"), AppletDriver.message());

		AppletDriver.type(AppletDriver.field(frame, 1), "secret124");
		AppletDriver.click(AppletDriver.button(frame, "OK"));
		// With a wrong password the stored keys cannot be read, and this error is shown instead of
		// a signing step.
		assertEquals(phrases.getString("error_read_public_key2"), AppletDriver.message());

		// the client holds another bank key than the one that signed the document
		File serverKey = new File(store, "serverkey.dat");
		byte[] bankKey = Files.readAllBytes(serverKey.toPath());
		// A freshly generated DSA key replaces the bank key in the store, so the bank signature on
		// the issued document cannot verify.
		Files.write(serverKey.toPath(), KeyPairGenerator.getInstance("DSA").generateKeyPair().getPublic().getEncoded());
		AppletDriver.type(AppletDriver.field(frame, 1), "secret123");
		AppletDriver.click(AppletDriver.button(frame, "OK"));
		assertEquals(phrases.getString("document_is_invalid"), AppletDriver.message());

		// The real bank key is put back. The password field still holds secret123, so this OK
		// reaches the signing step, where the test declines.
		Files.write(serverKey.toPath(), bankKey);
		AppletDriver.click(AppletDriver.button(frame, "OK"));
		AppletDriver.click(AppletDriver.button(frame, phrases.getString("decline_button")));
		assertEquals(phrases.getString("signing_declined"), AppletDriver.message());
		applet.join(30000);

		assertEquals(AppletDriver.bank() + "/cancelled", AppletDriver.printedLine("showDocument: "));
		// After the failures and the decline, no day folder may exist and the bank must print no
		// signed line.
		assertEquals(0, days(store).length);
		assertFalse(AppletDriver.wasPrinted("signed document of client"));
	}
}
