/*
 * Stand-in for the JRE's sun.misc.BASE64Decoder, gone since Java 9. Only the members that the
 * project calls; the work is handed on to java.util.Base64, which skips line breaks.
 */
package sun.misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String data) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}

	public byte[] decodeBuffer(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1)
			buffer.write(b);
		return decodeBuffer(new String(buffer.toByteArray(), "US-ASCII"));
	}
}
