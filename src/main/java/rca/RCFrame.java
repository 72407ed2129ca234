/*
 * Gives the applet's windows a common base: a centred frame with a CardLayout into which
 * subclasses add named panels, phrase lookups through the applet, directory and file pickers with
 * a home-folder default, and a blocking show. showAndWaitResult parks the calling thread on the
 * frame's monitor until returnResult stores a value, hides and disposes the frame, and wakes that
 * thread. The listener interfaces are implemented with empty bodies so subclasses override only
 * the events they use.
 */
package rca;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.security.KeyPair;

public abstract class RCFrame extends Frame
		implements ActionListener, MouseMotionListener, WindowListener, ComponentListener, KeyListener {

	protected RCApplet applet = null;
	protected CardLayout cards = null;
	protected String storePath = null;
	protected KeyPair keyPair = null;
	protected TextField storePathEdit = null;
	private String returnValue;

	public RCFrame(RCApplet applet, String title, int width, int height) {
		// The title key is translated through the applet's phrases, so the applet must already
		// have its bundle from init.
		super("Example Bank Online: "+applet.phrases.getString(title));
		this.applet = applet;
		setSize(width, height);
		// Centring uses the size set just above, so setSize must come first.
		RCFrame.centerWindow(this);
		setBackground(SystemColor.control);
		// cards is kept so subclasses can switch by name between the panels added through addCard.
		setLayout(cards = new CardLayout(1, 1));
		System.out.println("Build #200709071320");
	}

	protected void setApplet(RCApplet applet) {
		this.applet = applet;
	}

	public String translate(String key) {
		return applet.phrases.getString(key);
	}

	protected Panel addCard(String name) {
		Panel p = new Panel();
		add(p, name);
		return p;
	}

	/**
	 * Center window on the screen
	 */
	public static void centerWindow(Window frame) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();
		frame.setLocation((screen.width - frameSize.width) / 2, (screen.height - frameSize.height) / 2);
	}

	public void promptStorePath(boolean isAllowedNewFolder) {
		// storePathEdit must be created by the subclass before this runs; an empty field defaults
		// to user.dir on the one vendor checked and to user.home otherwise.
		if ("".equals(storePathEdit.getText()))
			if ("Microsoft Corp.".equals(System.getProperty("java.vendor")))
				storePathEdit.setText(System.getProperty("user.dir"));
			else
				storePathEdit.setText(System.getProperty("user.home"));

		DirectoryChooser dc = new DirectoryChooser(this, translate("choose_storepath"), storePathEdit.getText(), isAllowedNewFolder);
		// When getFolder returns null, the field's text becomes storePath, so storePath is not
		// left null here.
		storePath = dc.getFolder();
		if (storePath != null)
			storePathEdit.setText(storePath);
		else
			storePath = storePathEdit.getText();
	}

	/**
	 * Show the frame and block until returnResult is called
	 */
	public String showAndWaitResult() {
		synchronized (this) {
			this.show();
			this.toFront();
			try {
				// wait releases the monitor so returnResult can enter its synchronized block; an
				// interrupt is logged and returnValue is returned as it stands.
				this.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return returnValue;
	}

	public void returnResult(String result) {
		// The value is set before notify, so the woken thread reads it once it re-takes the
		// monitor.
		this.returnValue = result;
		// Wake the thread waiting in showAndWaitResult
		synchronized (this) {
			this.setVisible(false);
			this.dispose();
			this.notify();
		}
	}

	/**
	 * Select directory
	 * @param initialPath - set NULL if not need!
	 * @param isAllowedNewFolder
	 */
	public String selectDirectory(String initialPath, boolean isAllowedNewFolder) {
		// Empty and null are treated alike; the default folder follows the same vendor check as
		// promptStorePath.
		if ("".equals(initialPath) || initialPath == null)
			if ("Microsoft Corp.".equals(System.getProperty("java.vendor")))
				initialPath = System.getProperty("user.dir");
			else
				initialPath = System.getProperty("user.home");

		DirectoryChooser dc = new DirectoryChooser(this, translate("choose_storepath"), initialPath, isAllowedNewFolder);
		// The chosen folder is returned directly, unlike promptStorePath, which writes it into
		// storePath and the text field.
		return dc.getFolder();
	}

	/**
	 * Select file
	 * @param initialPath - "" if not need!
	 */
	public String selectFile(String initialPath) {
		if ("".equals(initialPath) || initialPath == null)
			if ("Microsoft Corp.".equals(System.getProperty("java.vendor")))
				initialPath = System.getProperty("user.dir");
			else
				initialPath = System.getProperty("user.home");
		FileChooser dc = new FileChooser(this, translate("choose_file"), initialPath);
		return dc.getFile();
	}

	public void setCancel(boolean cancel) {
		// The flag is kept on the applet, where isCancel reads it.
		applet.setCancel(cancel);
	}

	// Empty listener implementations
	public void actionPerformed(ActionEvent e) {}
	public void mouseDragged(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void windowClosing(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void componentResized(ComponentEvent e) {}
	public void componentMoved(ComponentEvent e) {}
	public void componentShown(ComponentEvent e) {}
	public void componentHidden(ComponentEvent e) {}
	public void keyTyped(KeyEvent e) {}
	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}
}
