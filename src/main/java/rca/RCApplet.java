/*
 * Runs an RCFrame as an applet: init picks a phrase bundle and copies its labels into the dialog
 * classes, initialize links the frame both ways, and start and stop show and dispose it. On cancel
 * it redirects to a page parameter, and Base64 parameters are filtered down to their legal
 * characters.
 */
package rca;

import java.applet.Applet;
import java.net.URL;
import java.util.ListResourceBundle;

public class RCApplet extends Applet {

	protected RCFrame frame = null;
	protected ListResourceBundle phrases = null;
	private boolean cancel = false;

	public void init() {
		// Only "en", in any letter case, selects PhrasesEn; any other value or a missing parameter
		// falls through to PhrasesRu.
		if ("en".equalsIgnoreCase(getParameter("language")))
			phrases = new PhrasesEn();
		else
			phrases = new PhrasesRu();

		// These labels are static, so they apply to every DirectoryChooser and NewFolderFrame
		// built afterwards and must be set before those dialogs are created.
		DirectoryChooser.STR_OK = phrases.getString("ok_button");
		DirectoryChooser.STR_CANCEL = phrases.getString("cancel_button");
		DirectoryChooser.STR_FILES = phrases.getString("files");

		NewFolderFrame.STR_OK = phrases.getString("ok_button");
		NewFolderFrame.STR_CANCEL = phrases.getString("cancel_button");
		NewFolderFrame.STR_MAIN_TEXT = phrases.getString("new_folder_main_text");
		NewFolderFrame.STR_ERROR_EXIST = phrases.getString("folder_exist");
		NewFolderFrame.STR_ERROR_COULD_NOT = phrases.getString("folder_could_not_be_created");
		NewFolderFrame.STR_TITLE = phrases.getString("new_folder_title");
	}

	public void initialize(RCFrame frame) {
		this.frame = frame;
		this.frame.setApplet(this);
	}

	/**
	 * frame stays null until initialize is called, so initialize must run before start and stop.
	 */
	public void start() {
		frame.show();
	}

	public void stop() {
		frame.dispose();
		super.stop();
	}

	/**
	 * Redirect applet (if need) and stop applet thread
	 */
	public void cancel() {
		String cancelRedirectURL = getParameter("cancel.redirect.url");
		if (cancelRedirectURL != null)
			showDocument(cancelRedirectURL);
		stop();
	}

	/**
	 * Redirect applet. Allowed some symbol placeholders.<br>
	 * <table border="1">
	 * <tr><td>_</td><td>?</td></tr>
	 * </table>
	 */
	public void showDocument(String url) {
		try {
			// replace tags like _ -> ?
			url = url.replace('_', '?');
			System.out.println("Try show document: " + url);
			getAppletContext().showDocument(new URL(url));
		} catch (Exception e) {
			// A malformed URL or a failure in the applet context is only logged, and no redirect
			// happens.
			System.out.println(e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns the parameter value with all non-Base64 characters removed
	 */
	public String getBase64Parameter(String name) {
		String p = getParameter(name);
		// The parameter must be present; characters outside A-Z, a-z, 0-9, '+', '/' and '=' are
		// dropped, so "ab c\n=" yields "abc=".
		StringBuffer sb = new StringBuffer(p.length() + 1);
		char c;
		for (int i = 0; i < p.length(); i++) {
			c = p.charAt(i);
			if ((c >= 'A' && c <= 'Z')
					|| (c >= 'a' && c <= 'z')
					|| (c >= '0' && c <= '9')
					|| c == '+' || c == '/' || c == '=')
				sb.append(c);
		}
		return sb.toString();
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public boolean isCancel() {
		return cancel;
	}
}
