/*
 * Enrolls a client through the applet and then runs RestoreClientKey.main with the password and
 * the store folder. It checks that the cpublickey.dat file in the store holds the same public key
 * the bank printed at enrollment.
 */
package rca;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RestoreClientKeyTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void restoredKeyIsTheEnrolledOne() throws Exception {
		File store = folder.newFolder("store");
		String enrolled = AppletDriver.enroll(store, "secret123");

		// The store path is passed with a trailing separator, matching how the other tests hand
		// store paths to RCEngine.
		RestoreClientKey.main(new String[] {"secret123", store.getPath() + File.separator});

		byte[] restored = Files.readAllBytes(new File(store, "cpublickey.dat").toPath());
		assertEquals(enrolled.substring(enrolled.lastIndexOf(' ') + 1), Base64.getEncoder().encodeToString(restored));
	}
}
