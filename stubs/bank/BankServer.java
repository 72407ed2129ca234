/*
 * Stand-in for the bank's server. Listens on 127.0.0.1 and keeps in memory, while it runs, a DSA
 * key pair of its own, the enrolled clients and the documents it issued. It serves the applet
 * pages, records enrollments (POST /enroll) and checks both signatures of posted documents
 * (POST /sign).
 *
 * Usage: BankServer [port]   (8080 unless given)
 */
package bank;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BankServer implements HttpHandler {

	private static final int KEY_ID = 1;

	private KeyPair keys;
	private String base;
	private Vector clientKeys = new Vector();
	private Vector storePaths = new Vector();
	/** Base64 of a bank signature -> id of the client the document was issued to */
	private Hashtable issued = new Hashtable();

	public static void main(String[] args) throws Exception {
		BankServer bank = new BankServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Bank listening on " + bank.getBase());
	}

	public BankServer(int port) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String getBase() {
		return base;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String answer;
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				Hashtable form = parseForm(new String(readAll(exchange.getRequestBody()), "US-ASCII"));
				if ("/enroll".equals(path))
					answer = enroll(form);
				else if ("/sign".equals(path))
					answer = sign(form);
				else
					answer = "";
			} else if (path.endsWith(".html")) {
				answer = page(path, parseForm(exchange.getRequestURI().getRawQuery()));
			} else {
				answer = "<html><body>" + path + "</body></html>";
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer = "";
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(answer.length() == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String page(String path, Hashtable query) throws Exception {
		StringBuffer params = new StringBuffer();
		param(params, "language", "en".equals(query.get("language")) ? "en" : "ru");
		param(params, "cancel.redirect.url", base + "/cancelled");
		String code;
		if ("/enroll.html".equals(path)) {
			code = "rca.EnrollmentApplet";
			param(params, "post.url", base + "/enroll");
			param(params, "server.public.key", encode(keys.getPublic().getEncoded()));
		} else if ("/simple.html".equals(path)) {
			code = "rca.SimpleEnrollmentApplet";
		} else if ("/verify.html".equals(path)) {
			code = "rca.VerifySignApplet";
		} else if ("/auth.html".equals(path)) {
			code = "rca.AuthApplet";
			int client = Integer.parseInt((String) query.get("client"));
			String storePath = (String) storePaths.elementAt(client - 1);
			param(params, "document", encode(issueDocument(client, (String) query.get("text"))));
			param(params, "keystore.path", encode(storePath.getBytes()));
			param(params, "post.url", base + "/sign");
		} else {
			return "";
		}
		return "<html><body>\n<applet code=\"" + code + ".class\" width=\"480\" height=\"180\">\n"
				+ params + "</applet>\n</body></html>\n";
	}

	private static void param(StringBuffer params, String name, String value) {
		params.append("<param name=\"").append(name).append("\" value=\"").append(value).append("\">\n");
	}

	/**
	 * The layout that DocumentProcessor.buildDocumentFromBase64 reads: bank key id, client id,
	 * the text's length and Cp1251 bytes, the bank signature's length and bytes.
	 */
	private byte[] issueDocument(int client, String text) throws Exception {
		byte[] signed = lengthAndBytes(text.getBytes("Cp1251"));
		Signature signature = Signature.getInstance("SHA/DSA");
		signature.initSign(keys.getPrivate());
		signature.update(signed);
		byte[] bankSignature = signature.sign();
		issued.put(encode(bankSignature), new Integer(client));

		ByteArrayOutputStream document = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(document);
		out.writeInt(KEY_ID);
		out.writeInt(client);
		out.write(signed);
		out.write(lengthAndBytes(bankSignature));
		return document.toByteArray();
	}

	private String enroll(Hashtable form) throws Exception {
		byte[] publicKey = Base64.getMimeDecoder().decode((String) form.get("data"));
		String storePath = new String(Base64.getMimeDecoder().decode((String) form.get("storepath")));
		clientKeys.addElement(publicKey);
		storePaths.addElement(storePath);
		int client = clientKeys.size();
		System.out.println("enrolled client " + client + ", store " + storePath + ", public key " + encode(publicKey));
		return base + "/enrolled_client=" + client;
	}

	/**
	 * The layout of DocumentProcessor.buildDataBufferForPost: the text's length and bytes, the
	 * bank signature's length and bytes, the client signature's length and bytes.
	 */
	private String sign(Hashtable form) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode((String) form.get("data"))));
		byte[] text = readBlock(in);
		byte[] bankSignature = readBlock(in);
		byte[] clientSignature = readBlock(in);

		boolean bankOk = verify(keys.getPublic(), lengthAndBytes(text), bankSignature);
		Integer client = (Integer) issued.get(encode(bankSignature));
		boolean clientOk = false;
		if (client != null) {
			byte[] encodedKey = (byte[]) clientKeys.elementAt(client.intValue() - 1);
			PublicKey clientKey = KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(encodedKey));
			ByteArrayOutputStream signed = new ByteArrayOutputStream();
			signed.write(lengthAndBytes(text));
			signed.write(lengthAndBytes(bankSignature));
			clientOk = verify(clientKey, signed.toByteArray(), clientSignature);
		}
		System.out.println("signed document of client " + client + ": bank signature " + (bankOk ? "holds" : "fails")
				+ ", client signature " + (clientOk ? "holds" : "fails"));
		return base + "/signed_client=" + client + "&banksignature=" + (bankOk ? "ok" : "fails") + "&clientsignature=" + (clientOk ? "ok" : "fails");
	}

	private static boolean verify(PublicKey key, byte[] data, byte[] signatureBytes) throws Exception {
		Signature signature = Signature.getInstance("SHA/DSA");
		signature.initVerify(key);
		signature.update(data);
		try {
			return signature.verify(signatureBytes);
		} catch (Exception e) {
			return false;
		}
	}

	private static byte[] lengthAndBytes(byte[] data) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		out.writeInt(data.length);
		out.write(data);
		return buffer.toByteArray();
	}

	private static byte[] readBlock(DataInputStream in) throws IOException {
		byte[] block = new byte[in.readInt()];
		in.readFully(block);
		return block;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1)
			buffer.write(b);
		return buffer.toByteArray();
	}

	private static Hashtable parseForm(String form) throws Exception {
		Hashtable values = new Hashtable();
		if (form == null)
			return values;
		StringTokenizer pairs = new StringTokenizer(form, "&");
		while (pairs.hasMoreTokens()) {
			String pair = pairs.nextToken();
			int eq = pair.indexOf('=');
			if (eq != -1)
				values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return values;
	}

	private static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
