/*
 * Stand-in for the JRE's sun.misc.BASE64Encoder, gone since Java 9. Only the members that the
 * project calls; the work is handed on to java.util.Base64 (lines of 76 characters, each ended by
 * a line feed in encodeBuffer).
 */
package sun.misc;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

public class BASE64Encoder {

	private static final Base64.Encoder ENCODER = Base64.getMimeEncoder(76, new byte[] {'\n'});

	public String encode(byte[] data) {
		return ENCODER.encodeToString(data);
	}

	public String encodeBuffer(byte[] data) {
		return encode(data) + "\n";
	}

	public void encodeBuffer(byte[] data, OutputStream out) throws IOException {
		out.write(encodeBuffer(data).getBytes("US-ASCII"));
	}
}
