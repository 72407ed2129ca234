/*
 * Runs DirectoryChooser and FileChooser on a background thread, which keeps the result in chosen.
 * Meanwhile the test thread finds their dialogs through AppletDriver, checks the listing, makes
 * folders through the new folder dialog and presses OK. Each test then joins the thread and
 * compares the returned folder, which ends in the path separator.
 */
package rca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryChooserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String chosen;

	@Test(timeout = 60000)
	public void listsCreatesAndReturnsTheFolder() throws Exception {
		final File root = folder.getRoot();
		new File(root, "docs").mkdir();
		new File(root, "mykey.dat").createNewFile();
		new File(root, "notes.txt").createNewFile();

		// The chooser is built and read on its own thread so the test thread stays free to press
		// its dialog. chosen is read only after join.
		Thread chooser = new Thread(new Runnable() {
			public void run() {
				chosen = new DirectoryChooser(new Frame(), "Store", root.getPath(), true).getFolder();
			}
		});
		chooser.start();
		Dialog dialog = AppletDriver.dialog("Store");
		List list = (List) AppletDriver.components(dialog, List.class).elementAt(0);
		// The test expects the parent entry first, then the file mykey.dat, then the folder with a
		// leading slash, each indented two spaces. notes.txt is expected to be left out.
		assertEquals(Arrays.asList(new String[] {"  ..", "  mykey.dat", "  /docs"}), Arrays.asList(list.getItems()));

		String[] names = {"docs", "keys"};
		for (int i = 0; i < names.length; i++) {
			AppletDriver.click(AppletDriver.button(dialog, NewFolderFrame.STR_TITLE));
			Dialog create = AppletDriver.dialog(NewFolderFrame.STR_TITLE);
			AppletDriver.type(AppletDriver.field(create, 0), names[i]);
			AppletDriver.click(AppletDriver.button(create, NewFolderFrame.STR_OK));
			// The first name, docs, already exists, so the dialog must show the exists error and
			// is cancelled. The second, keys, is created and closes the dialog by itself.
			if (i == 0) {
				Label text = (Label) AppletDriver.components(create, Label.class).elementAt(0);
				while (!NewFolderFrame.STR_ERROR_EXIST.equals(text.getText()))
					Thread.sleep(50);
				AppletDriver.click(AppletDriver.button(create, NewFolderFrame.STR_CANCEL));
			}
			AppletDriver.waitClosed(create);
		}
		assertTrue(new File(root, "keys").isDirectory());
		// After keys is added the list holds four entries, "..", mykey.dat, /docs and /keys, so
		// the new folder is expected at index 3.
		while (list.getItemCount() < 4)
			Thread.sleep(50);
		assertEquals("  /keys", list.getItem(3));

		AppletDriver.click(AppletDriver.button(dialog, DirectoryChooser.STR_OK));
		chooser.join(30000);
		assertEquals(root.getPath() + File.separator, chosen);
	}

	@Test(timeout = 60000)
	public void fileChooserFromABareFileNameListsItsFolderAndReturnsIt() throws Exception {
		Thread chooser = new Thread(new Runnable() {
			public void run() {
				// A bare file name is resolved against the working directory, so the test expects
				// the chooser to list that folder and return its absolute path.
				chosen = new FileChooser(new Frame(), "Document", "pom.xml").getFolder();
			}
		});
		chooser.start();
		Dialog dialog = AppletDriver.dialog("Document");
		AppletDriver.select(dialog, "  pom.xml");
		AppletDriver.click(AppletDriver.button(dialog, FileChooser.STR_OK));
		chooser.join(30000);
		assertEquals(new File("pom.xml").getAbsoluteFile().getParent() + File.separator, chosen);
	}
}
