package eco.changwon.ulibrary.crypto;

import secure.cipher.core.text.TextCipher;

// Falls back to the given text when ciphering fails; the key argument is not used.
public class UserNoCipher {

	/**
	 * Never throws: if ciphering fails, the plain text comes back and is what gets stored.
	 */
	public static String encrypt (String key, String text) {
		try {
			return TextCipher.encrypt(text);
		} catch (Exception e) {
			return text;
		}
	}
	
	/**
	 * A failed decrypt returns the input unchanged, so plain text stored before ciphering still
	 * reads back as is.
	 */
	public static String decrypt (String key, String encrypted) {
		try {
			return TextCipher.decrypt(encrypted);
		} catch (Exception e) {
			return encrypted;
		}
	}
	
}
