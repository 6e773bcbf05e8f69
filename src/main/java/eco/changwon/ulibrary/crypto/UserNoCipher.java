package eco.changwon.ulibrary.crypto;

import secure.cipher.core.text.TextCipher;

// Falls back to the given text when ciphering fails; the key argument is not used.
public class UserNoCipher {

	/**
	 * Never throws: if ciphering fails, the plain user number comes back and is what gets stored.
	 */
	public static String encrypt (String key, String userNo) {
		try {
			return TextCipher.encrypt(userNo);
		} catch (Exception e) {
			return userNo;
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
