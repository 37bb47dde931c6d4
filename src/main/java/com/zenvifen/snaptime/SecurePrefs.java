/*
 * Stores string preferences encrypted with AES under a key that is the SHA-256 digest of a secret.
 * Values go through CBC ciphers that share one IV built at construction, and names can also go
 * through an ECB cipher. Stored values and encrypted names are Base64 text without line breaks.
 * Any crypto failure surfaces as CryptoException.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurePrefs {

	private final SharedPreferences prefs;
	/**
	 * writer and reader share the same key and IV, so anything writer encrypts, reader can
	 * decrypt.
	 */
	private final Cipher writer;
	private final Cipher reader;
	private final Cipher keyWriter;
	/**
	 * When this is false, preference names are stored as given.
	 */
	private final boolean useKey;

	public SecurePrefs(Context context, String prefsName,
			String secret, boolean useKey) {
		try {
			writer = Cipher.getInstance("AES/CBC/PKCS5Padding");
			reader = Cipher.getInstance("AES/CBC/PKCS5Padding");
			keyWriter = Cipher.getInstance("AES/ECB/PKCS5Padding");
					
			initCiphers(secret);
		} catch (GeneralSecurityException | UnsupportedEncodingException x) {
			throw new CryptoException(x);
		}

		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		this.useKey = useKey;
	}
	
	/**
	 * doFinal resets the cipher after each call, which lets the same Cipher object be reused for
	 * every value; any failure becomes CryptoException.
	 */
	private static byte[] doCipher(Cipher c, byte[] input) {
		try {
			return c.doFinal(input);
		} catch (Exception ex) {
			throw new CryptoException(ex);
		}
	}

	private void storeValue(String key, String value) {
		String val = encryptToBase64(value, writer);
		// commit writes synchronously, and its result is ignored.
		prefs.edit().putString(key, val).commit();
	}
	
	final private String encryptKey(String key){
		// ECB with a fixed key always gives the same output for the same name, which is what lets
		// get find entries written by put.
		return useKey ? encryptToBase64(key, keyWriter) : key;
	}

	protected String encryptToBase64(String value, Cipher cipher) {
		byte[] valBytes;
		try {
			valBytes = doCipher(cipher, value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException ex) {
			throw new CryptoException(ex);
		}

		return Base64.encodeToString(valBytes, Base64.NO_WRAP);
	}
	
	protected IvParameterSpec createIv() {
		// has to be block size for cipher. Default is 16 bytes
		byte[] iv = new byte[writer.getBlockSize()];
        System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0,
                iv, 0, writer.getBlockSize());
		return new IvParameterSpec(iv);
	}

	protected void initCiphers(String secretKey) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
		IvParameterSpec ivSpec = createIv();
		// SHA-256 yields 32 bytes, so the key is a 256-bit AES key.
		SecretKeySpec secretKeySpec = createKeySpec(secretKey);
		writer.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
		reader.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
		// keyWriter takes no IV because ECB does not use one.
		keyWriter.init(Cipher.ENCRYPT_MODE, secretKeySpec);		
	}

	public void put(String key, String value) {
		// A null value removes the entry instead of storing it.
		if (value == null) {
			prefs.edit().remove(encryptKey(key)).commit();
		} else {
			storeValue(encryptKey(key), value);
		}
	}

	protected SecretKeySpec createKeySpec(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] saltBytes = sha256(password);

		return new SecretKeySpec(saltBytes, "AES/CBC/PKCS5Padding");
	}

	protected byte[] sha256(String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.reset();
		return digest.digest(s.getBytes("UTF-8"));
	}

	public String get(String key) {
		String res = null;
		// A missing name returns null.
		if (prefs.contains(encryptKey(key))) {
			String enc = prefs.getString(encryptKey(key), "");
			res = decryptFromBase64(enc);
		}
		return res;
	}

	protected String decryptFromBase64(String value) {
		// Reverses encryptToBase64 by decoding the Base64, decrypting, then decoding the bytes as
		// UTF-8.
		byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
		byte[] valBytes = doCipher(reader, bytes);
		try {
			return new String(valBytes, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new CryptoException(ex);
		}
	}
}
