package rca;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Vector;

import bank.BankServer;
import host.AppletHost;
import utils.MessageBox;

/**
 * Drives the applets as a user would: through AppletHost, the windows the code opens, and the
 * lines the programs print.
 */
class AppletDriver {

	private static final long TIMEOUT = 30000;
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private static BankServer bank;

	static {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				synchronized (printed) {
					printed.write(b);
				}
				console.write(b);
			}
		}, true));
	}

	/** The address of the bank's server that all tests share, started on a free port. */
	static synchronized String bank() throws Exception {
		if (bank == null)
			bank = new BankServer(0);
		return bank.getBase();
	}

	/** Starts the applet of a bank page as AppletHost does; forgets what was printed before. */
	static Thread open(String page) throws Exception {
		synchronized (printed) {
			printed.reset();
		}
		return new AppletHost(new URL(page)).start();
	}

	/** The rest of the first printed line that starts with prefix, waiting for it. */
	static String printedLine(String prefix) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			String text;
			synchronized (printed) {
				text = printed.toString();
			}
			int at = text.indexOf(prefix);
			int eol = at == -1 ? -1 : text.indexOf('\n', at);
			if (eol != -1)
				return text.substring(at + prefix.length(), eol).trim();
			Thread.sleep(50);
		}
		throw new AssertionError("not printed: " + prefix);
	}

	static boolean wasPrinted(String prefix) {
		synchronized (printed) {
			return printed.toString().indexOf(prefix) != -1;
		}
	}

	/** The showing window of the given type, waiting for it. */
	static Window window(Class type) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				if (type.isInstance(windows[i]) && windows[i].isShowing())
					return windows[i];
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + type.getName());
	}

	/** The showing dialog whose title starts with title (a chooser or the new folder dialog), waiting for it. */
	static Dialog dialog(String title) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				if (windows[i] instanceof Dialog && windows[i].isShowing()
						&& ((Dialog) windows[i]).getTitle().startsWith(title))
					return (Dialog) windows[i];
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	static void waitClosed(Window window) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (window.isShowing() && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}

	/** The text of the showing MessageBox; presses its first button. */
	static String message() throws Exception {
		Window box = window(MessageBox.class);
		Vector labels = components(box, Label.class);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < labels.size(); i++) {
			String line = ((Label) labels.elementAt(i)).getText().trim();
			if (line.length() > 0)
				text.append(text.length() > 0 ? "\n" : "").append(line);
		}
		click((Button) components(box, Button.class).elementAt(0));
		waitClosed(box);
		return text.toString();
	}

	/** Presses the message box button with the given label. */
	static void answer(String label) throws Exception {
		Window box = window(MessageBox.class);
		click(button(box, label));
		waitClosed(box);
	}

	static Vector components(Container container, Class type) {
		Vector found = new Vector();
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]))
				found.addElement(children[i]);
			if (children[i] instanceof Container)
				found.addAll(components((Container) children[i], type));
		}
		return found;
	}

	/** The showing button with the label, waiting for it. */
	static Button button(Container container, String label) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			Vector buttons = components(container, Button.class);
			for (int i = 0; i < buttons.size(); i++)
				if (((Button) buttons.elementAt(i)).getLabel().equals(label) && ((Button) buttons.elementAt(i)).isShowing())
					return (Button) buttons.elementAt(i);
			Thread.sleep(50);
		}
		throw new AssertionError("no button " + label);
	}

	/** Selects the item of the container's list, which must hold it. */
	static void select(Container container, String item) throws Exception {
		final List list = (List) components(container, List.class).elementAt(0);
		final int index = Arrays.asList(list.getItems()).indexOf(item);
		if (index == -1)
			throw new AssertionError("not listed: " + item + " in " + Arrays.asList(list.getItems()));
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				list.select(index);
			}
		});
	}

	/** The n-th text field of the container. */
	static TextField field(Container container, int n) {
		return (TextField) components(container, TextField.class).elementAt(n);
	}

	static void click(final Button button) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand()));
			}
		});
	}

	static void type(final TextField field, final String text) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
	}

	static void close(final Window window) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	/** Moves the mouse over the frame until the key pair is made. */
	static void moveMouse(final Frame frame, int moves) throws Exception {
		for (int i = 0; i < moves; i++) {
			final int x = 10 + (i * 37) % 400;
			final int y = 10 + (i * 53) % 300;
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false));
				}
			});
		}
	}

	/** Chooses the store folder with "..." and the folder chooser's OK. */
	static void chooseFolder(RCFrame frame, File folder) throws Exception {
		type(frame.storePathEdit, folder.getPath());
		click(button(frame.storePathEdit.getParent(), "..."));
		Dialog chooser = dialog(frame.translate("choose_storepath"));
		click(button(chooser, DirectoryChooser.STR_OK));
		waitClosed(chooser);
	}

	/**
	 * Enrolls through the bank's enrollment page in English: Start, mouse, folder, password, OK.
	 * @return the line the bank printed for the new client
	 */
	static String enroll(File store, String password) throws Exception {
		Thread applet = open(bank() + "/enroll.html?language=en");
		answer(new PhrasesEn().getString("start_button"));
		EnrollFrame frame = (EnrollFrame) window(EnrollFrame.class);
		moveMouse(frame, 222);
		chooseFolder(frame, store);
		type(field(frame, 1), password);
		type(field(frame, 2), password);
		click(button(frame, "OK"));
		applet.join(TIMEOUT);
		return printedLine("enrolled client ");
	}

	/**
	 * Signs a document that the bank issues to the client, in English: Start, password, OK, Sign.
	 * @return the URL the browser is sent to
	 */
	static String sign(String client, String password, String text) throws Exception {
		Thread applet = open(bank() + "/auth.html?language=en&client=" + client + "&text=" + URLEncoder.encode(text, "UTF-8"));
		PhrasesEn phrases = new PhrasesEn();
		answer(phrases.getString("start_button"));
		AuthFrame frame = (AuthFrame) window(AuthFrame.class);
		type(field(frame, 1), password);
		click(button(frame, "OK"));
		click(button(frame, phrases.getString("accept_button")));
		applet.join(TIMEOUT);
		return printedLine("showDocument: ");
	}
}
