/*
 * Stand-in for the browser's Java plug-in, and no more: reads a page, creates the applet that its
 * first <applet> tag names, hands it the tag's <param> values, and calls init() and start() on a
 * thread of its own. showDocument prints the URL that the browser would open.
 *
 * Usage: AppletHost <page URL>
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost implements AppletStub, AppletContext {

	private static final Pattern CODE = Pattern.compile("<applet[^>]*\\scode\\s*=\\s*\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern PARAM = Pattern.compile("<param\\s+name\\s*=\\s*\"([^\"]*)\"\\s+value\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	private URL page;
	private Hashtable parameters = new Hashtable();
	private Applet applet;

	public static void main(String[] args) throws Exception {
		new AppletHost(new URL(args[0])).start();
	}

	public AppletHost(URL page) throws Exception {
		this.page = page;
		InputStream in = page.openStream();
		ByteArrayOutputStream html = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1)
			html.write(b);
		in.close();
		String text = html.toString("UTF-8");

		Matcher code = CODE.matcher(text);
		if (!code.find())
			throw new Exception("no <applet> tag in " + page);
		String className = code.group(1);
		if (className.endsWith(".class"))
			className = className.substring(0, className.length() - ".class".length());
		int end = text.toLowerCase().indexOf("</applet>", code.end());
		Matcher param = PARAM.matcher(text.substring(code.end(), end == -1 ? text.length() : end));
		while (param.find())
			parameters.put(param.group(1), param.group(2));

		applet = (Applet) Class.forName(className).newInstance();
		applet.setStub(this);
	}

	/**
	 * Calls init() and then start() on a new thread, as the plug-in did.
	 */
	public Thread start() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				applet.init();
				applet.start();
			}
		});
		thread.start();
		return thread;
	}

	// AppletStub

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return page;
	}

	public URL getCodeBase() {
		try {
			return new URL(page, ".");
		} catch (Exception e) {
			return page;
		}
	}

	public String getParameter(String name) {
		return (String) parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration getApplets() {
		Vector applets = new Vector();
		applets.addElement(applet);
		return applets.elements();
	}

	public void showDocument(URL url) {
		System.out.println("showDocument: " + url);
	}

	public void showDocument(URL url, String target) {
		showDocument(url);
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator getStreamKeys() {
		return null;
	}
}
