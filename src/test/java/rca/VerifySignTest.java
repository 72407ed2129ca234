/*
 * Signs one document once for the whole class, then checks the saved copy through the verification
 * page. The copy is checked as saved, in English and in Russian, then with its amount changed, and
 * finally with bad input. Every session is expected to end at the bank's cancel page.
 */
package rca;

import static org.junit.Assert.assertEquals;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.TextArea;
import java.io.File;
import java.nio.file.Files;
import java.util.ListResourceBundle;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VerifySignTest {

	private static final String TEXT = "Payment order 18: 300.00 to Landlord";

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Both fields are set once in signDocument and shared by every test: the enrolled store and
	 * the one saved copy.
	 */
	private static File store;
	private static File copy;

	@BeforeClass
	public static void signDocument() throws Exception {
		store = folder.newFolder("store");
		String enrolled = AppletDriver.enroll(store, "secret123");
		AppletDriver.sign(enrolled.substring(0, enrolled.indexOf(',')), "secret123", TEXT);
		File[] files = store.listFiles();
		// Signing once makes exactly one day folder holding one file, and copy is set to that
		// file.
		for (int i = 0; i < files.length; i++)
			if (files[i].isDirectory())
				copy = files[i].listFiles()[0];
	}

	/**
	 * Verifies a copy through the bank's verification page: document with the file chooser, store
	 * folder, password, OK; then Back and Exit.
	 * @return the document text, the bank's result and the client's result
	 */
	private static String[] verify(String query, File document) throws Exception {
		// An empty query leaves language unset, so the bank page sends ru and the applet runs in
		// Russian.
		Thread applet = AppletDriver.open(AppletDriver.bank() + "/verify.html" + query);
		VerifySignFrame frame = (VerifySignFrame) AppletDriver.window(VerifySignFrame.class);
		fill(frame, document, "secret123");
		AppletDriver.click(AppletDriver.button(frame, frame.translate("ok_button")));

		// Waiting for the Back button means the results are on screen. The text area holds the
		// document text, and fields 3 and 4 hold the bank and client verdicts.
		Button back = AppletDriver.button(frame, frame.translate("again_button"));
		String[] result = {
			((TextArea) AppletDriver.components(frame, TextArea.class).elementAt(0)).getText(),
			AppletDriver.field(frame, 3).getText(),
			AppletDriver.field(frame, 4).getText()
		};
		// Back returns to the form, where OK is pressed again before Exit leaves and sends the
		// browser to the cancel page.
		AppletDriver.click(back);
		AppletDriver.click(AppletDriver.button(frame, frame.translate("ok_button")));
		AppletDriver.click(AppletDriver.button(frame, frame.translate("exit_button")));
		applet.join(30000);
		assertEquals(AppletDriver.bank() + "/cancelled", AppletDriver.printedLine("showDocument: "));
		return result;
	}

	/** Chooses the document with the file chooser and the store folder, and types the password. */
	private static void fill(VerifySignFrame frame, File document, String password) throws Exception {
		// Typing the document's folder first makes the file chooser open there. Its entries carry
		// a two-space prefix, hence the padding in select.
		AppletDriver.type(AppletDriver.field(frame, 0), document.getParent());
		AppletDriver.click(AppletDriver.button(AppletDriver.field(frame, 0).getParent(), "..."));
		Dialog chooser = AppletDriver.dialog(frame.translate("choose_file"));
		AppletDriver.select(chooser, "  " + document.getName());
		AppletDriver.click(AppletDriver.button(chooser, FileChooser.STR_OK));
		AppletDriver.waitClosed(chooser);
		AppletDriver.chooseFolder(frame, store);
		AppletDriver.type(AppletDriver.field(frame, 2), password);
	}

	@Test
	public void savedCopyHasCorrectSignaturesInBothLanguages() throws Exception {
		String[] queries = {"?language=en", ""};
		// Index 0 pairs with the English query and index 1 with the empty one, which the bank
		// serves in Russian.
		ListResourceBundle[] phrases = {new PhrasesEn(), new PhrasesRu()};
		for (int i = 0; i < queries.length; i++) {
			String[] result = verify(queries[i], copy);
			assertEquals(TEXT, result[0]);
			assertEquals(phrases[i].getString("bank_signature_correct"), result[1]);
			assertEquals(phrases[i].getString("client_signature_correct"), result[2]);
		}
	}

	@Test
	public void changedTextBreaksBothSignatures() throws Exception {
		// The changed copy keeps the original file name but sits in another folder. Replacing
		// 300.00 with 900.00 changes the signed text, so both signatures must fail.
		File changed = new File(folder.newFolder("changed"), copy.getName());
		String saved = new String(Files.readAllBytes(copy.toPath()), "Cp1251");
		Files.write(changed.toPath(), saved.replace("300.00", "900.00").getBytes("Cp1251"));

		String[] result = verify("?language=en", changed);

		assertEquals(TEXT.replace("300.00", "900.00"), result[0]);
		assertEquals(new PhrasesEn().getString("bank_signature_not_correct"), result[1]);
		assertEquals(new PhrasesEn().getString("client_signature_not_correct"), result[2]);
	}

	@Test
	public void keyFileAsDocumentOrWrongPasswordShowsAnError() throws Exception {
		Thread applet = AppletDriver.open(AppletDriver.bank() + "/verify.html?language=en");
		VerifySignFrame frame = (VerifySignFrame) AppletDriver.window(VerifySignFrame.class);
		// a wrong password that the key file's checksum rejects, as 255 in 256 are
		String wrong = "wrong123";
		// Each wrong password that still passes gets a 0 appended, so "wrong123" becomes
		// "wrong1230", then "wrong12300", until it is rejected.
		while (RCEngine.restoreSecretSequence(store.getPath() + File.separator, wrong) != null)
			wrong += "0";
		// A key file given as the document must raise the document path error. The real copy with
		// a rejected password must raise the password error.
		Object[][] cases = {
			{new File(store, "mykey.dat"), "secret123", "error_document_path"},
			{copy, wrong, "error_password"}
		};
		for (int i = 0; i < cases.length; i++) {
			fill(frame, (File) cases[i][0], (String) cases[i][1]);
			AppletDriver.click(AppletDriver.button(frame, frame.translate("ok_button")));
			assertEquals(frame.translate((String) cases[i][2]), AppletDriver.message());
		}
		// Cancel ends the session and must send the browser to the bank's cancel page.
		AppletDriver.click(AppletDriver.button(frame, frame.translate("cancel_button")));
		applet.join(30000);
		assertEquals(AppletDriver.bank() + "/cancelled", AppletDriver.printedLine("showDocument: "));
	}
}
