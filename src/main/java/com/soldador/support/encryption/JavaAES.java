/*
 * Splits a byte array across several files so that only one random-length chunk is AES-encrypted,
 * then reassembles it, or encrypts the whole array when wholeEncryption is set. Both public entry
 * points go through the synchronized callOracle. It first makes the shared static ciphers match
 * the given password, then branches on whether a file to read was given. On encryption, a plain
 * prefix and the plain remainder go to secondaryFile, the encrypted chunk goes to saveFile and the
 * encrypted prefix length goes to tertiaryFile; decryption reads these three pieces back.
 */
package com.soldador.support.encryption;

import com.soldador.support.log.StLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("JavadocReference")
public class JavaAES {

	/**
	 * Concatenated as text in front of the password in getHashedKeyBytes.
	 */
	private static final String SALT = "(byte) 0xAA, (byte) 0x9A, (byte) 0xC4, (byte) 0x64, (byte) 0x53, (byte) 0x21, (byte) 0xE1, (byte) 0x82";

	/**
	 * Shared by every caller and built together with decryptCipher; it is replaced whenever a
	 * different password arrives, which is why callOracle is synchronized.
	 */
	private static Cipher encryptCipher;

	private static Cipher decryptCipher;

	/**
	 * The password the current ciphers were derived from; it is compared with Objects.equals, so a
	 * null value does not throw during the check.
	 */
	private static String cipherPassword;

	private static final int BUFFER_SIZE = 8192;

	/**
	 * With ENCRYPTION_APPEND_LENGTH, the encrypted chunk length is drawn from 8192 to 16383 bytes;
	 * ENCRYPTION_MAX_START_POS caps the plain prefix at 8191 bytes.
	 */
	private static final int ENCRYPTION_MIN_LENGTH = BUFFER_SIZE;

	private static final int ENCRYPTION_APPEND_LENGTH = BUFFER_SIZE;

	private static final int ENCRYPTION_MAX_START_POS = BUFFER_SIZE;
	
	/**
	 * When true, the whole input is encrypted into secondaryFile, and saveFile and tertiaryFile
	 * are neither written nor read.
	 */
	private static boolean wholeEncryption;

	private JavaAES() {
	}

	/** Partial encryption; two different encryption methods depending on true/false of wholeEncryption. */
	public static void partialEncrypt(String password, byte[] clear, File saveFile, File secondaryFile, File tertiaryFile, File existsFile) throws Exception {
		// A null readFile is what makes callOracle take the encryption branch.
		callOracle(password, null, clear, saveFile, secondaryFile, tertiaryFile, existsFile);
	}

	/** Partial decryption; two different decryption methods depending on true/false of wholeEncryption. */
	public static void partialDecrypt(String password, File readFile, File saveFile, File secondaryFile, File tertiaryFile) throws Exception {
		// Here readFile holds the encrypted chunk, saveFile receives the rebuilt plaintext, and no
		// exists marker is written.
		callOracle(password, readFile, null, saveFile, secondaryFile, tertiaryFile, null);
	}

	// ### Private methods

	/** Proxy encryption method. */
	private static synchronized void callOracle(String password, File readFile, byte[] writeArray, File saveFile, File secondaryFile, File tertiaryFile, File existsFile) throws IllegalBlockSizeException, BadPaddingException, IOException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidParameterSpecException, InvalidAlgorithmParameterException {
		// Must run before either branch, because encrypt and decrypt call the static ciphers
		// directly and would throw a NullPointerException before the first initialization.
		areCiphersInited(password);

		if (readFile != null) {
			privatePartialDecryptNew(saveFile, readFile, secondaryFile, tertiaryFile);
		} else {
			privatePartialEncryptNew(writeArray, saveFile, secondaryFile, tertiaryFile, existsFile);
		}
	}

	/** Checks if initCiphers(..) has been called. Calls initCiphers(..) if that is not the case. */
	private static void areCiphersInited(String password) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidParameterSpecException, InvalidAlgorithmParameterException, IOException {
		// Rebuilds only when a cipher is missing or the password changed, so repeated calls with
		// the same password reuse the existing Cipher objects.
		if (encryptCipher == null || decryptCipher == null || !Objects.equals(password, cipherPassword)) {
			initCiphers(password);
			cipherPassword = password;
		}
	}

	private static void privatePartialEncryptNew(byte[] writeArray, File saveFile, File secondaryFile, File tertiaryFile, File existsFile) throws IOException, IllegalBlockSizeException, BadPaddingException {
		if (wholeEncryption) {
			byte[] preByte = encrypt(writeArray);
			InputStream preIs = new ByteArrayInputStream(preByte);
			writeInputStreamsToFile(secondaryFile, preIs);
			InputStream existsInfoIs = getExistsInfoFileIs();
			writeInputStreamsToFile(existsFile, existsInfoIs);
			return;
		}
		
		ByteArrayInputStream writeStream = new ByteArrayInputStream(writeArray);
		// Example: draws of 100 and 9000 send bytes 0 to 99 to the plain prefix and bytes 100 to
		// 9099 to the encrypted chunk.
		int preEncryptedBytesLength = (int) (Math.random() * ENCRYPTION_MAX_START_POS);
		int encryptedBytesLength = (int) (Math.random() * ENCRYPTION_APPEND_LENGTH + ENCRYPTION_MIN_LENGTH);

		ByteArrayOutputStream preOutStream = new ByteArrayOutputStream(preEncryptedBytesLength);
		// Stops early at the end of input, so a clear array shorter than the drawn prefix ends up
		// entirely in the prefix and leaves the chunk empty.
		for (int i = 0; i < preEncryptedBytesLength; i++) {
			int oneByteInt = writeStream.read();
			if (oneByteInt == -1)
				break;
			preOutStream.write(oneByteInt);
		}

		ByteArrayOutputStream encOutStream = new ByteArrayOutputStream(encryptedBytesLength);
		for (int i = 0; i < encryptedBytesLength; i++) {
			int oneByteInt = writeStream.read();
			if (oneByteInt == -1)
				break;
			encOutStream.write(oneByteInt);
		}

		// PKCS5 padding grows the chunk to the next multiple of 16, so 9000 bytes become 9008; an
		// empty chunk still gives one 16-byte block.
		byte[] encByte = encrypt(encOutStream.toByteArray());
		InputStream enc = new ByteArrayInputStream(encByte);
		writeInputStreamsToFile(saveFile, enc);

		InputStream pre = new ByteArrayInputStream(preOutStream.toByteArray());
		// writeStream now sits just after the chunk, so secondaryFile gets the prefix followed
		// directly by the tail: 100 plus 10900 bytes for a 20000-byte input in the example.
		InputStream rest = writeStream;
		writeInputStreamsToFile(secondaryFile, pre, rest);

		// The prefix length has to be stored, because decryption has no other way to tell where
		// the prefix ends inside secondaryFile.
		InputStream preLength = getEncryptedEncryptionInfoIs(preEncryptedBytesLength);
		writeInputStreamsToFile(tertiaryFile, preLength);

		InputStream existsInfoIs = getExistsInfoFileIs();
		writeInputStreamsToFile(existsFile, existsInfoIs);

		if (StLog.LOG_ENABLED)
			StLog.log(JavaAES.class, "ENCRYPT preByte.length", preOutStream.toByteArray().length, "preEncryptedBytesLength", preEncryptedBytesLength, "encByte.length", encOutStream.toByteArray().length, "encryptedBytesLength", encryptedBytesLength);
	}

	private static void privatePartialDecryptNew(File saveFile, File readFile, File secondaryFile, File tertiaryFile) throws IOException, IllegalBlockSizeException, BadPaddingException {
		// Decrypts all of secondaryFile in memory; readFile and tertiaryFile play no part here.
		if (wholeEncryption) {
			byte[] encryptedBytes = IOUtils.toByteArray(new FileInputStream(secondaryFile));
			byte[] decryptedBytes = decrypt(encryptedBytes);
			InputStream decryptedIs = new ByteArrayInputStream(decryptedBytes);
			writeInputStreamsToFile(saveFile, decryptedIs);
			return;
		}
		
		// Read first, because it decides how many bytes of secondaryFile come before the decrypted
		// chunk.
		int preEncryptedBytesLength = getDecryptedEncryptionInfo(tertiaryFile);
		InputStream is = new FileInputStream(readFile);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// A negative length selects the copy-to-end overload, so the whole encrypted chunk is
		// buffered before doFinal.
		copyLarge(is, outStream, -1);

		byte[] decrypted = decrypt(outStream.toByteArray());
		InputStream encrypted = new ByteArrayInputStream(decrypted);
		FileInputStream preEncryptedIs = new FileInputStream(secondaryFile);
		ByteArrayOutputStream preEncryptedOutStream = new ByteArrayOutputStream();
		// Leaves preEncryptedIs positioned after the prefix, so passing it last below appends only
		// the plain tail.
		copyLarge(preEncryptedIs, preEncryptedOutStream, preEncryptedBytesLength);

		if (StLog.LOG_ENABLED)
			StLog.log(JavaAES.class, "ENCRYPT TWO preEncryptedBytesLength", preEncryptedBytesLength, "preEncryptedOutStream.toByteArray().length", preEncryptedOutStream.toByteArray().length);

		// This order restores the original layout of prefix, decrypted chunk and tail;
		// writeInputStreamsToFile closes all three streams.
		writeInputStreamsToFile(saveFile, new ByteArrayInputStream(preEncryptedOutStream.toByteArray()), encrypted, preEncryptedIs);
	}

	/**
	 * The marker bytes are the UTF-8 text "true", written without going through the cipher.
	 */
	private static ByteArrayInputStream getExistsInfoFileIs() throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
		String toEncode = "true";
		InputStream is;
		byte[] encrypted = toEncode.getBytes(StandardCharsets.UTF_8);
		is = new ByteArrayInputStream(encrypted);
		return (ByteArrayInputStream) is;
	}

	private static int getDecryptedEncryptionInfo(File tertiaryFile) throws IOException, IllegalBlockSizeException, BadPaddingException {
		FileInputStream tertiaryInputStream = new FileInputStream(tertiaryFile);
		ByteArrayOutputStream tertiaryOutputStream = new ByteArrayOutputStream();
		int read = 0;
		byte[] bytes = new byte[BUFFER_SIZE];
		// Collects the whole file first, because doFinal needs the complete ciphertext to remove
		// the padding.
		while ((read = tertiaryInputStream.read(bytes)) > 0) {
			tertiaryOutputStream.write(bytes, 0, read);
		}
		tertiaryInputStream.close();

		byte[] decryptedBytes;
		decryptedBytes = decrypt(tertiaryOutputStream.toByteArray());
		String intString = new String(decryptedBytes, StandardCharsets.UTF_8);
		// Throws NumberFormatException if the decrypted text is not a decimal integer.
		return Integer.parseInt(intString);
	}

	@SuppressWarnings("UnnecessaryLocalVariable")
	private static ByteArrayInputStream getEncryptedEncryptionInfoIs(int preEncryptedBytesLength) throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
		// Example: 100 becomes the three bytes of "100", which encrypt to a single 16-byte block.
		String toEncode = "" + preEncryptedBytesLength;
		InputStream is;
		byte[] encrypted = encrypt(toEncode.getBytes(StandardCharsets.UTF_8));
		is = new ByteArrayInputStream(encrypted);
		return (ByteArrayInputStream) is;
	}

	private static long copyLarge(InputStream input, OutputStream output, int length) throws IOException {
		if (length >= 0)
			return copyLargeSegment(input, output, length);
		else
			return copyLarge(input, output);
	}

	private static long copyLargeSegment(InputStream input, OutputStream output, int length) throws IOException {
		// Makes one read into a buffer of exactly length bytes. It returns length whenever that
		// read yields anything and -1 at end of stream; with length 0 nothing is read and 0 is
		// returned.
		byte[] buffer = new byte[length];

		long count = -1L;

		int n = input.read(buffer);
		if (-1 != n) {
			output.write(buffer, 0, n);
			output.flush();
			count = length;
		} else {
			count = -1L;
		}

		return count;
	}

	private static long copyLarge(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];

		long count = 0L;

		for (int n = 0; -1 != (n = input.read(buffer)); count += n) {
			output.write(buffer, 0, n);
		}

		return count;
	}

	/**
	 * Writes all InputStreams to a file. Preserves order of input. Closes InputStreams at end of reading each stream.
	 */
	private static void writeInputStreamsToFile(File saveFile, InputStream... streams) throws IOException {
		// Creates or truncates saveFile, so earlier content is replaced rather than appended.
		FileOutputStream out = new FileOutputStream(saveFile);
		byte[] buffer = new byte[1024];
		for (int i = 0; i < streams.length; i++) {
			while (true) {
				int howMuchWasReadInt = streams[i].read(buffer);
				// A read that returns zero bytes also ends the current stream, not only end of
				// stream.
				if (howMuchWasReadInt <= 0)
					break;
				out.write(buffer, 0, howMuchWasReadInt);
			}
			out.flush();
			// Each stream is closed once drained, including the FileInputStreams that callers
			// opened.
			streams[i].close();
		}
		out.close();
	}

	/**
	 * Creates a (hashed, salted) key. Not used with Cipher methods in this class, other than indirectly through
	 * initCiphers(..).
	 */
	private static byte[] getHashedKeyBytes(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// The number of hashing rounds equals the password length, so "abc" is hashed three times;
		// from the second round on, each round hashes the previous 32-byte digest.
		int iterations = password.length();
		byte[] unhashedKeyBytes = (SALT + password).getBytes(StandardCharsets.UTF_8);
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");

		int i = 0;
		while (i < iterations) {
			unhashedKeyBytes = messageDigest.digest(unhashedKeyBytes);
			i++;
		}

		byte[] hashedKeyBytes = new byte[16];
		// Copies digest bytes 3 through 18, which gives a 16-byte key and so AES-128.
		for (int k = 3; k < 19; k++) {
			hashedKeyBytes[k - 3] = unhashedKeyBytes[k];
		}

		return hashedKeyBytes;
	}

	/**
	 * Creates values in encryptCipher and decryptCipher, according to password.
	 */
	private static void initCiphers(String password) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, InvalidParameterSpecException, InvalidAlgorithmParameterException, IOException {
		byte[] hashedKeyBytes = getHashedKeyBytes(password);
		SecretKeySpec skeySpec = new SecretKeySpec(hashedKeyBytes, "AES");
		// A constant 16-byte IV shared by both ciphers, so decryption needs only the same
		// password.
		byte[] iv = new byte[] { -14, 119, -106, -109, 92, -19, 94, -64, 124, 116, 16, 44, 38, 21, -58, -84 };
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
		// Both ciphers use the same key, mode and padding; doFinal returns each Cipher to its
		// initialized state, so it can be reused for every chunk.
		encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
		decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
	}

	private static byte[] encrypt(byte[] clear) throws IllegalBlockSizeException, BadPaddingException {
		return encryptCipher.doFinal(clear);
	}

	private static byte[] decrypt(byte[] encrypted) throws IllegalBlockSizeException, BadPaddingException {
		return decryptCipher.doFinal(encrypted);
	}

}
