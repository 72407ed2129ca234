/*
 * Enrolls through the bank page the way a user would and checks what ends up in the store and at
 * the bank. The second test walks the password card through each rejected input in turn and then
 * closes it. Both rely on the lines the bank and the applet print, which AppletDriver captures.
 */
package rca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnrollmentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void enrollmentStoresTheSecretAndSendsItsPublicKey() throws Exception {
		File store = folder.newFolder("store");
		String enrolled = AppletDriver.enroll(store, "secret123");

		String path = store.getPath() + File.separator;
		// The captured line reads like "1, store <path>/, public key <Base64>", so the client id
		// is everything before the first comma.
		String client = enrolled.substring(0, enrolled.indexOf(','));
		assertTrue(enrolled.startsWith(client + ", store " + path + ", public key "));
		// Base64 holds no spaces, so the public key is the last space-separated token.
		String bankKey = enrolled.substring(enrolled.lastIndexOf(' ') + 1);
		byte[] secret = RCEngine.restoreSecretSequence(path, "secret123");
		// Regenerating the key pair from the restored secret must give the very public key the
		// bank received.
		assertEquals(Base64.getEncoder().encodeToString(RCEngine.generateKeyPair(secret).getPublic().getEncoded()), bankKey);
		assertNotNull(RCEngine.restoreServerPublicKey(path));
		assertEquals(AppletDriver.bank() + "/enrolled?client=" + client, AppletDriver.printedLine("showDocument: "));
	}

	@Test
	public void passwordCardShowsEachFaultAndStoresNothing() throws Exception {
		File store = folder.newFolder("store");
		PhrasesEn phrases = new PhrasesEn();
		Thread applet = AppletDriver.open(AppletDriver.bank() + "/enroll.html?language=en");
		AppletDriver.answer(phrases.getString("start_button"));
		EnrollFrame frame = (EnrollFrame) AppletDriver.window(EnrollFrame.class);
		AppletDriver.moveMouse(frame, 222);

		// Each row gives the password, the confirmation and the expected phrase key. Row 0 runs
		// before any folder is chosen, so it fails on the folder even though its passwords match.
		// "sec12" (5 characters) and "secret12345678901" (17) fall outside the accepted range,
		// while "secret123" (9) passes.
		String[][] cases = {
			{"secret123", "secret123", "error_specify_storepath"},
			{"", "secret123", "error_empty_password"},
			{"secret123", "", "error_empty_confirm"},
			{"secret 12", "secret 12", "error_badchar_passwords"},
			{"secret123", "secret124", "error_unequal_passwords"},
			{"sec12", "sec12", "error_tooshort_password"},
			{"secret12345678901", "secret12345678901", "error_toolong_password"},
		};
		for (int i = 0; i < cases.length; i++) {
			if (i == 1)
				AppletDriver.chooseFolder(frame, store);
			AppletDriver.type(AppletDriver.field(frame, 1), cases[i][0]);
			AppletDriver.type(AppletDriver.field(frame, 2), cases[i][1]);
			AppletDriver.click(AppletDriver.button(frame, "OK"));
			// The phrase key doubles as the assertion message, so a failure names the case.
			assertEquals(cases[i][2], phrases.getString(cases[i][2]), AppletDriver.message());
			assertFalse(cases[i][2], new File(store, "mykey.dat").exists());
		}

		// Closing the frame cancels the enrollment: the browser goes to the cancel page and no
		// client is recorded.
		AppletDriver.close(frame);
		applet.join(30000);
		assertEquals(AppletDriver.bank() + "/cancelled", AppletDriver.printedLine("showDocument: "));
		assertFalse(AppletDriver.wasPrinted("enrolled client"));
	}
}
