package com.zallador.entirex.directrpc;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.dynamicrpc.FormatBufferException;
import com.zallador.entirex.logger.Logger;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Conversion between Java strings and {@link ByteBuffer} -&gt; Entire X Broker data
 * buffers.
 *
 */
class EncodeDecode {

	private final Logger logger;
	private final Charset defaultCharset;
	/**
	 * Cache of resolved names, written only while holding lock; a name that fell back to the
	 * default charset is cached with that default too.
	 */
	private final Map<String, Charset> charsets = new ConcurrentHashMap<>();
	/**
	 * Concurrent map, written both under lock in loadCharset and without it in isMultibyteCharset.
	 */
	private final Map<Charset, Boolean> charsetIsMultibyte = new ConcurrentHashMap<>();
	private final String version;
	private final ReentrantLock lock = new ReentrantLock(true);
	/**
	 * Static, so the blank byte per charset is shared by all instances; a racing first lookup only
	 * stores the same byte twice.
	 */
	private static final Map<Charset, Byte> charsetBlank = new ConcurrentHashMap<>();

	EncodeDecode(State state) {
		logger = state.getLogger();
		defaultCharset = Charset.defaultCharset();
		// A charset counts as multibyte if either direction can map one unit to more than one,
		// e.g. UTF-8 encodes up to 3 bytes per char.
		boolean isMulti = defaultCharset.newDecoder().maxCharsPerByte() > 1.0 || defaultCharset.newEncoder().maxBytesPerChar() > 1.0;
		charsetIsMultibyte.put(defaultCharset, isMulti);
		version = state.getConfig().getVersion();
	}

	/**
	 * Load character set by its name.
	 * 
	 * If none by that name exists try to match Windows Codepage (CP).
	 * 
	 * @param charsetName Logical name of the character set.
	 * @return The character set.
	 * @throws EncodeDecodeException If none was found.
	 */
	Charset loadCharset(String charsetName) throws EncodeDecodeException {
		return loadCharset(charsetName, null);		
	}

	/**
	 * Load character set by its name or a default set.
	 * 
	 * If none by that name exists try to match Windows Codepage (CP).
	 * 
	 * @param charsetName Logical name of the character set.
	 * @param defaultCharset Default character set (can be null).
	 * @return The character set.
	 * @throws EncodeDecodeException If none was found.
	 */
	Charset loadCharset(String charsetName, Charset defaultCharset) throws EncodeDecodeException {
		// Fast path without the lock; the second get after locking keeps two threads from
		// resolving and logging the same name twice.
		Charset c = charsets.get(charsetName);
		if (c != null) {
			return c;
		}
		try {
			// Fair lock, so waiting callers resolve charsets in arrival order.
			lock.lock();
			c = charsets.get(charsetName);
			if (c != null) {
				return c;
			}
			c = findCharset(charsetName);
			// findCharset returns null for a bare locale name such as de_DE, which is where the
			// caller's default applies; with no default this ends in an exception.
			if (c == null && defaultCharset != null) {
				c = defaultCharset;
			}
			if (c == null) {
				throw new UnsupportedCharsetException(charsetName);
			}
			logger.logDebug("Found charset " + c.name() + " for " + charsetName);
			charsets.put(charsetName, c);
			boolean isMulti = c.newDecoder().maxCharsPerByte() > 1.0 || c.newEncoder().maxBytesPerChar() > 1.0;
			charsetIsMultibyte.put(c, isMulti);
			return c;
		} catch (Exception e) {
			String s = "Charset \"" + charsetName + "\" not supported: " + e.toString();
			logger.logError(s);
			throw new EncodeDecodeException(s);
		}
		finally {
			lock.unlock();
		}
	}

	private Charset findCharset(String charsetName) {
		try {
			return Charset.forName(charsetName);
		}
		catch (Exception e) {
			// Tried only when the name is not a valid charset name: first the part after the dot
			// of a locale name, whose own lookup failure propagates unchanged.
			Pattern p = Pattern.compile("^\\p{Alpha}{2}_\\p{Alpha}{2,3}\\.(.+)"); // long name, e.g. de_DE.ISO-8859-15
			Matcher m = p.matcher(charsetName);
			if (m.find()) {
				return Charset.forName(m.group(1));
			}
			p = Pattern.compile("^\\p{Alpha}{2}_\\p{Alpha}{2,3}$"); // short name, e.g. de_DE
			m = p.matcher(charsetName);
			if (m.find()) {
				// Null tells loadCharset to use the caller's default charset, if it gave one.
				return null; // use default charset
			}
			// Try Windows code page
			p = Pattern.compile("^\\p{Alpha}+(_|-)\\p{Alpha}+\\.(\\d+)"); // e.g. German_Germany.1252
			m = p.matcher(charsetName);
			if (m.find()) {
				return Charset.forName("windows-"+m.group(2));
			}

			throw new UnsupportedCharsetException(charsetName);
		}
	}

	private boolean isMultibyteCharset(Charset c) throws EncodeDecodeException {
		// Charsets not seen through loadCharset or the constructor are classified lazily here on
		// first use.
		Boolean b = charsetIsMultibyte.get(c);
		if (b == null) {
			boolean isMulti = c.newDecoder().maxCharsPerByte() > 1.0 || c.newEncoder().maxBytesPerChar() > 1.0;
			b = Boolean.valueOf(isMulti);
			charsetIsMultibyte.put(c, b);
		}
		return b.booleanValue();
	}

	/**
	 * Returns the default character set for this JVM.
	 * 
	 * @return The default character set.
	 */
	public Charset getDefaultCharset() {
		return defaultCharset;
	}

	/**
	 * Convert from one character set to another.
	 * 
	 * @param b A {@link ByteBuffer} in source format.
	 * @param sourceCharset The character set for the source buffer.
	 * @param targetCharset The character set for the result.
	 *
	 * @return Result in target format.
	 *
	 * @throws EncodeDecodeException If the multi-byte conversion fails.
	 */
	public ByteBuffer bytesToBytes(ByteBuffer b, Charset sourceCharset, Charset targetCharset, boolean isRequest, BrokerService.RPCServerFlag rpcFlag) throws EncodeDecodeException {
		if (sourceCharset == null || targetCharset == null) {
			throw new IllegalArgumentException("Charset undefined");
		}
		// Equal charsets return the same buffer object, not a copy, so the caller shares its
		// position and limit.
		if (sourceCharset.equals(targetCharset))
			return b;
		if (logger.debugEnabled()) {
			logger.log("Converting from " + sourceCharset + " to " + targetCharset + ": RPC="+rpcFlag+",isMultibyteCharset(" + sourceCharset + ")=" + isMultibyteCharset(sourceCharset) + ",isMultibyteCharset(" + targetCharset + ")=" + isMultibyteCharset(targetCharset) + ",isRequest=" + isRequest);
		}
		if (isMultibyteCharset(sourceCharset) || isMultibyteCharset(targetCharset)) {
			// ACI payloads are plain text and get a straight decode/encode; other flags go through
			// RPCConverter, which is told the direction and whether the flag is RPC.
			if (rpcFlag == BrokerService.RPCServerFlag.ACI) {
				return targetCharset.encode(sourceCharset.decode(b));
			}
			try {
				if (logger.debugEnabled())
					logger.dumpBytes("Converter input ", b, sourceCharset);
				RPCConverter converter = new RPCConverter(sourceCharset, targetCharset);
				ByteBuffer x = converter.convert(b, isRequest, rpcFlag == BrokerService.RPCServerFlag.RPC, version);
				if (logger.debugEnabled())
					logger.dumpBytes("Converter output ", x, targetCharset);
				return x;
			} catch (RuntimeException | RPCMessageException | FormatBufferException | BrokerException e) {
				logger.logError("Multi-byte convert failed", e);
				throw new EncodeDecodeException(e.toString());
			}
		}
		// Single-byte on both sides: byte-for-byte conversion via decode and encode, which
		// consumes b.
		return targetCharset.encode(sourceCharset.decode(b));
	}

	/**
	 * Convert from byte array to String.
	 * 
	 * @param b Byte array to convert in whole.
	 * @param dataCharset The character set for the conversion.
	 * @return The resulting string.
	 */
	public static String bytesToString(byte[] b, Charset dataCharset) {
		return bytesToString(ByteBuffer.wrap(b), dataCharset);
	}

	/**
	 * Convert from {@link ByteBuffer} to String.
	 * 
	 * @param b Byte buffer to convert in whole.
	 * @param dataCharset The character set for the conversion.
	 * @return The resulting string.
	 */
	public static String bytesToString(ByteBuffer b, Charset dataCharset) {
		if (dataCharset == null) {
			throw new IllegalArgumentException("Charset undefined");
		}
		// Decoding consumes b; afterwards its position equals its limit.
		return dataCharset.decode(b).toString();
	}

	/**
	 * Convert from {@link ByteBuffer} to String.
	 * 
	 * @param buffer {@link ByteBuffer} to convert.
	 * @param pos Start index to convert.
	 * @param len Length to convert.
	 * @param dataCharset The character set for the conversion.
	 * @return The resulting string.
	 */
	public static String bytesToString(ByteBuffer buffer, int pos, int len, Charset dataCharset) {
		// Works on a duplicate so the caller's position and limit stay unchanged; pos+len beyond
		// the capacity throws.
		ByteBuffer buffer2 = buffer.duplicate();
		buffer2.position(pos).limit(pos+len);
		return dataCharset.decode(buffer2).toString();
	}

	/**
	 * Convert a String to a {@link ByteBuffer}.
	 *
	 * @param s String to convert.
	 * @param requestedCharset The character set for the conversion.
	 * @return The resulting {@link ByteBuffer}.
	 */
	static ByteBuffer stringToBytes(String s, Charset requestedCharset) {
		if (requestedCharset == null) {
			throw new IllegalArgumentException("Charset undefined");
		}
		return requestedCharset.encode(s);
	}

	/**
	 * Returns the blank character for the character set.
	 * 
	 * @param requestedCharset The character set.
	 * @return The byte for blank character.
	 */
	public static byte blankToByte(Charset requestedCharset) {
		Byte b = charsetBlank.get(requestedCharset);
		if (b == null) {
			// Takes only the first encoded byte, so for charsets encoding a blank in several bytes
			// this is just the first of them.
			b = requestedCharset.encode(" ").get(0);
			charsetBlank.put(requestedCharset, b);
		}
		return b;
	}

	/**
	 * Convert String to a {@link ByteBuffer}.
	 *
	 * @param s String to convert.
	 * @param requestedCharset The character set for the conversion.
	 * @param buffer The buffer to write to.
	 */
	public static void stringToBytes(String s, Charset requestedCharset, ByteBuffer buffer) {
		if (requestedCharset == null) {
			throw new IllegalArgumentException("Charset undefined");
		}
		// Throws BufferOverflowException if the encoded string does not fit the remaining space of
		// buffer.
		buffer.put(requestedCharset.encode(s));
	}

	/**
	 * Check if a character set can be used.
	 * 
	 * Blank in ASCII is 0x20, in EBCDIC 0x40.
	 * 
	 * @param charset The character set.
	 * @param ascii Whether an ASCII or EBCDIC character set is expected.
	 * @throws EncodeDecodeException If the expectation isn't met.
	 */
	public void checkAsciiCharset(Charset charset, boolean ascii) throws EncodeDecodeException {
		byte b = blankToByte(charset);
		// The blank byte is the test: 0x20 means ASCII-based, and 0x40, which is '@' in ASCII,
		// means EBCDIC-based.
		if (ascii && b != (byte)' ') {
			String s = "Charset \"" + charset.displayName() + "\" is not an ASCII-based character set";
			logger.logError(s);
			throw new EncodeDecodeException(s);
		}
		if (!ascii && b != (byte)'@') {
			String s = "Charset \"" + charset.displayName() + "\" is not an EBCDIC-based character set";
			logger.logError(s);
			throw new EncodeDecodeException(s);
		}
	}
	
}
