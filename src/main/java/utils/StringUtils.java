package utils;

public class StringUtils
{
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	public static String byteArrayToHexString( byte[] bytes )
	{
		StringBuffer sb = new StringBuffer( bytes.length * 2 );
		for ( int i = 0; i < bytes.length; i++ ) {
			sb.append( HEX_DIGITS[( bytes[i] >> 4 ) & 0x0F] );
			sb.append( HEX_DIGITS[bytes[i] & 0x0F] );
		}
		return sb.toString();
	}

	/**
	 * The text between the first open and the next close after it; null when either is missing.
	 */
	public static String substringBetween( String str, String open, String close )
	{
		int start = str.indexOf( open );
		if ( start == -1 ) {
			return null;
		}
		start += open.length();
		int end = str.indexOf( close, start );
		if ( end == -1 ) {
			return null;
		}
		return str.substring( start, end );
	}
}
