package secure.cipher.core.text;

import app.codec.Base64Codec;

/**
 * Turns the user's name and number into the text stored on the phone and back: base64 of the UTF-8
 * bytes. Text that is not valid base64 makes decrypt throw.
 */
public class TextCipher {

	public static String encrypt(String text) throws Exception {
		// A null text throws NullPointerException here. The UTF-8 charset is always present, so
		// the checked exception never arises from it.
		return Base64Codec.encodeToString(text.getBytes("UTF-8"));
	}

	public static String decrypt(String text) throws Exception {
		return new String(Base64Codec.decode(text), "UTF-8");
	}
}
