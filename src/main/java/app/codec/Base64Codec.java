package app.codec;

/**
 * Encodes bytes to standard base64 text with '=' padding and decodes it back. All state lives in
 * two static lookup tables that are filled once when the class loads.
 */
public final class Base64Codec {
	
    /**
     * Lookup table for turning 6-bit values into their
     *  base64 encoded characters
     */
	private static final char[] encodeTable = new char[64];

	static {
		int i = 0;
		
		// Fill in 0-25
		for (int c = 0; c<=25; c++)
			encodeTable[i++] = (char)('A' + c);

		// Fill in 26-51
		i = 26;
		for (int c = 26; c<=51; c++)
			encodeTable[i++] = (char)(c - 26 + 'a');

		// Fill in 52-61
		i = 52;
		for (int c = 52; c<=61; c++)
			encodeTable[i++] = (char)(c + ('0' - 52));

		// Fill in 62, 63
		encodeTable[62] = '+';
		encodeTable[63] = '/';
    }
	
	/**
	 * Compacts the array in place by moving every non-whitespace char forward, and returns how
	 * many chars are kept. Chars past that count are left stale. Returns 0 for null.
	 */
	private static int stripWhitespace(char btStrArray[]) {
		if (btStrArray == null) return 0;
		
		int sCount = btStrArray.length;
        int i=0, j=0;
        while (i < sCount) {
            if (!isWhitespace(btStrArray[i])) {
                btStrArray[j++] = btStrArray[i];
            }
            i++;
        }
        
        return j;
	}
	
	private static boolean isWhitespace(char c) {
		if (c==' ' || c=='\r' || c=='\n' || c=='\t')
			return true;
		
		return false;
	}
    
	
    /**
     * Lookup table for turning base64 characters into their
     *  6-bit values, -1 for anything else
     */
	private static final byte decodeTable[] = new byte[255];
		
	private static boolean isValidBase64Char(char c) {		
		if (c >= decodeTable.length || decodeTable[c]==-1)
			return false;
			
		return true;
	}
	
	/**
	 * Returns null for null input, for input whose length without whitespace is not a multiple of
	 * 4, and for any invalid char or misplaced padding. Empty or whitespace-only input gives an
	 * empty array.
	 */
	public static byte[] decode(final String str) {
		return decodeBytes(str);
	}
	
	static {

		// Every entry starts at -1, so any char not set below counts as invalid, including '='.
		for (int i=0;i<255;i++)
			decodeTable[i] = -1;
		
		// Fill in 0-25
		for (int c=90; c >= 65; c--)
			decodeTable[c] = (byte)(c + 0x00-'A');
		
		// Fill in 26-51
		for (int c=122; c >= 97; c--)
			decodeTable[c] = (byte)(c + 0x1a-'a');
		
		// Fill in 52-61
		for (int c=57; c >= 48; c--)
			decodeTable[c] = (byte)(c + 0x34-'0');
		
		// Fill in 62, 63
		decodeTable['+'] = '>';
		// Together with the line above: '>' and '?' have char codes 62 and 63, so '+' decodes to
		// 62 and '/' to 63.
		decodeTable['/'] = '?';
    }
	
	
	/**
	 * Produces 4 chars for every started 3-byte block. Example: 5 bytes are 40 bits, which is one
	 * full block plus 16 bits, so 2 groups and 8 chars ending in one '='.
	 */
	private static char[] encodeToChars(byte[] bt) {
		if (bt == null) return null;
		
		int bit_length = bt.length * 8;
		
		if (bit_length==0) return new char[0];
		
		// Bits left over after the last full 3 byte block (0, 8 or 16)
		int remainder_bits = bit_length % 24;
		int full_blocks = bit_length / 24;
		int encoding_length = 0;
		
		if (remainder_bits != 0)
			encoding_length = full_blocks + 1;
		else
			encoding_length = full_blocks;
		
		char[] pbuilder = new char[encoding_length * 4];
		int pStr = 0;
		
		int btIdx=0;
		
		byte b1, b2, b3;
		byte enc1, enc2, enc3, enc4;
		
		// Full blocks are first handled 19 at a time. Subtracting 1 keeps the final group, which
		// may be partial, out of this count, so limit*19 never exceeds full_blocks. Example: 20
		// full blocks give limit 1, leaving block 19 for the loop below.
		int limit = (encoding_length-1) / 19;
		
		for (int i = 0; i < limit; i++) {
			for (int j=0; j<19; j++) {
				b1 = bt[btIdx++];
				b2 = bt[btIdx++];
				b3 = bt[btIdx++];
				
				// Split the 3 bytes into four 6-bit values
				enc1 = (byte)((b1 >> 2) &  0x3F);
				// Here and above, the masks clear the sign bits that >> copies in from negative
				// bytes. For example, (byte)0xFF >> 4 is -1 until it is masked to 0x0F.
				enc2 = (byte)((((b1) & 0x03)<<4) | ((b2 >> 4) & 0x0F));
				enc3 = (byte)((((b2) & 0x0f)<<2) | ((b3 >> 6) & 0x03));
				enc4 = (byte)(b3 & 0x3f);
				
				pbuilder[pStr++] = encodeTable[enc1];
				pbuilder[pStr++] = encodeTable[enc2];
				pbuilder[pStr++] = encodeTable[enc3];
				pbuilder[pStr++] = encodeTable[enc4];
			}
		}
		
		// Finishes the full blocks the batched loop left, starting where it stopped.
		for (int i=limit*19; i < full_blocks; i++) {
			b1 = bt[btIdx++];
			b2 = bt[btIdx++];
			b3 = bt[btIdx++];
			
			// Split the 3 bytes into four 6-bit values
			enc1 = (byte)((b1 >> 2) &  0x3F);
			enc2 = (byte)((((b1) & 0x03)<<4) | ((b2 >> 4) & 0x0F));
			enc3 = (byte)((((b2) & 0x0f)<<2) | ((b3 >> 6) & 0x03));
			enc4 = (byte)(b3 & 0x3f);
			
			pbuilder[pStr++] = encodeTable[enc1];
			pbuilder[pStr++] = encodeTable[enc2];
			pbuilder[pStr++] = encodeTable[enc3];
			pbuilder[pStr++] = encodeTable[enc4];
		}
			
		if (remainder_bits==8) {
			// One byte left: two characters and two padding characters
			
			b1 = bt[btIdx++];
			
			enc1 = (byte)((b1 >> 2) &  0x3f);
			// The low 4 bits stay 0 because there is no second byte.
			enc2 = (byte)((((b1) & 0x03)<<4));
			
			pbuilder[pStr++] = encodeTable[enc1];
			pbuilder[pStr++] = encodeTable[enc2];
			pbuilder[pStr++] = '=';
			pbuilder[pStr++] = '=';
			
		}
		else if (remainder_bits==16) {
			// Two bytes left: three characters and one padding character
			
			b1 = bt[btIdx++];
			b2 = bt[btIdx++];
			
			enc1 = (byte)((b1 >> 2) & 0x3f);
			enc2 = (byte)((((b1) & 0x03)<<4) | ((b2 >> 4) & 0x0F));
			// The low 2 bits stay 0 because there is no third byte.
			enc3 = (byte)((((b2) & 0x0f)<<2));
			
			pbuilder[pStr++] = encodeTable[enc1];
			pbuilder[pStr++] = encodeTable[enc2];
			pbuilder[pStr++] = encodeTable[enc3];
			pbuilder[pStr++] = '=';
			
		}
		
		return pbuilder;
	}

    /**
     * Converts a raw byte array to a base64 encoded
     *  string
     * @return base64 encoded string or null if btStr is null
     */
	public static String encodeToString(final byte[] btStr) {
		if (btStr == null) return null;
		
		char[] pbuilder = encodeToChars(btStr);
		// encodeToChars returns null only for null input, which is already rejected above.
		if (pbuilder == null) return null;
		
		return new String(pbuilder);
	}
    
	
    /**
     * Indicates if a given character is a padding
     *  character
     */
	private static boolean isPadding(char c) {
		if (c=='=') 
			return true;
		
		return false;
	}
	
	private static byte[] decodeBytes(final String btStr) {	
		if (btStr == null) return null;
		
        char chArray[] = btStr.toCharArray();
        
    	// Whitespace is removed before the length check, so line breaks inside the text do not
    	// count toward the multiple of 4.
    	int cLength = stripWhitespace(chArray);

		if ( cLength % 4 != 0) {
			return null;
		}
                
		int decoding_length = cLength / 4;
		
		if (decoding_length == 0) {
			// Nothing but whitespace
			return new byte[0];
		}

        int padded_byte_length = decoding_length * 3;
		
        // Sized for 3 bytes per group. When the last group is padded, the result is copied into a
        // shorter array.
        byte[] rtn = new byte[padded_byte_length];
        
        byte token1, token2;

        char tokenc1, tokenc2, tokenc3, tokenc4;
        
        int strIdx = 0;
        int btIdx = 0;
        
        // Handle all but the end block
        for (int block = 0; block < decoding_length-1; block++) {      
        	tokenc1 = chArray[strIdx++];
        	tokenc2 = chArray[strIdx++];
        	tokenc3 = chArray[strIdx++];
        	tokenc4 = chArray[strIdx++];
        	
        	// '=' maps to -1, so padding in any group but the last is rejected here.
        	if (!isValidBase64Char(tokenc1) ||
        		!isValidBase64Char(tokenc2) ||
        		!isValidBase64Char(tokenc3) ||
        		!isValidBase64Char(tokenc4)) {
        		        		
        		return null;
        	}
        	        	
        	byte token1_ = decodeTable[tokenc1];
        	byte token2_ = decodeTable[tokenc2];
        	byte token3_ = decodeTable[tokenc3];
        	byte token4_ = decodeTable[tokenc4];
        	
			// Join four 6-bit values into three bytes
			token1 = (byte)((token1_ << 2));
			token1 |= (byte)((token2_ >> 4) & 0x03);               
			rtn[btIdx++] = token1;
			
			token1 = (byte)((token2_ & 0x0F) << 4);
			token1 |= (byte)((token3_ >> 2) & 0x0F);
			rtn[btIdx++] = token1;
			
			token2 = (byte)((token3_ & 0x03) << 6);
			token2 |= token4_;
			rtn[btIdx++] = token2;
    	}
    	
        // Handle the last block, which could have padding                      
    	int tokenc1_ = chArray[strIdx++];        
    	int tokenc2_ = chArray[strIdx++];       
    	
    	// The last group is decoded separately because only it may end in one or two '='.
    	if (isValidBase64Char((char)tokenc1_) && isValidBase64Char((char)tokenc2_)) {
    		        	
        	// The first two must always be intact
        	token1 = decodeTable[tokenc1_];
        	token2 = decodeTable[tokenc2_];
        	
        	char tokenc3__ = chArray[strIdx++];
        	char tokenc4__ = chArray[strIdx];
        	
        	if (isValidBase64Char(tokenc3__) && isValidBase64Char(tokenc4__)) {
        		tokenc3 = tokenc3__;
        		tokenc4 = tokenc4__;
        		        		
        		// No padding
        		byte token3_ = decodeTable[tokenc3];
        		byte token4_ = decodeTable[tokenc4];
        		
    			// token1 and token2 already hold decoded 6-bit values here, not chars.
    			token1 = (byte)((token1 << 2));
    			token1 |= (byte)((token2 >> 4) & 0x03);               
    			rtn[btIdx++] = token1;			                
                
    			token1 = (byte)((token2 & 0x0F) << 4);
    			token1 |= (byte)((token3_ >> 2) & 0x0F);
    			rtn[btIdx++] = token1;
    			
    			token2 = (byte)((token3_ & 0x03) << 6);
    			token2 |= token4_;
    			rtn[btIdx++] = token2;
        	}                	
                	
        	// Two padding characters: one byte left
        	else if (isPadding(tokenc3__) && isPadding(tokenc4__)) {

            	// The unused low bits must be 0
            	if ((token2 & 0x0F) != 0)
            		return null;
	    	
            	padded_byte_length -= 3; // bytes of the full blocks
	    			    	
            	// Example: "QQ==" has one group, so no full-group bytes. 'Q' is 16 for both
            	// values, giving 16<<2 | 16>>4 = 65, a single byte 'A'.
            	byte rrtn[] = new byte[padded_byte_length + 1];
            	System.arraycopy(rtn, 0, rrtn, 0, padded_byte_length);
            	rrtn[btIdx] = (byte)(token1 << 2 | token2 >> 4);
            	
            	rtn = rrtn;
        	}
        	
        	// One padding character: two bytes left
        	else if (!isPadding(tokenc3__) && isPadding(tokenc4__)) {
            	byte token3_ = decodeTable[tokenc3__];

            	// The unused low bits must be 0
            	if ((token3_ & 0x03) != 0)
            		return null;
	    	
            	padded_byte_length -= 3; // bytes of the full blocks
	    			    	
            	// Two bytes remain: the 12 bits of the first two values and the top 4 bits of the
            	// third.
            	byte rrtn[] = new byte[padded_byte_length + 2];
            	System.arraycopy(rtn, 0, rrtn, 0, padded_byte_length);
            	rrtn[btIdx] = (byte)(token1 << 2 | token2 >> 4);
            	rrtn[btIdx + 1] = (byte)(((token3_ >> 2) & 0x0F) | ((token2 & 0x0F) << 4));
            	
            	rtn = rrtn;	        
        	} else {
        		// Any other last group, such as "QQ=A", is rejected.
        		return null;
        	}
    	} else {
    		
    		// Invalid characters in the last block
    		return null;

    	} 
    	return rtn; 
	}	
}
