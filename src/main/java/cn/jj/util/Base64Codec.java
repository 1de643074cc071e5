/*
 * Converts byte arrays to standard Base64 text and back, using the A–Z, a–z, 0–9, '+', '/'
 * alphabet with '=' padding. The static initializer fills both lookup tables once, before any
 * call, and encode and decode share them. Encoding turns each 3 input bytes into 4 characters and
 * pads a 1- or 2-byte tail. Decoding first squeezes whitespace out of the text, rebuilds 3 bytes
 * from each group of four characters, and then handles the padding of the last group on its own.
 * Null input gives null, and malformed text in decode also gives null rather than an exception.
 */
package cn.jj.util;

public final class Base64Codec
{

	private static char PAD_CHAR;
	/**
	 * Indexed by ASCII code 0–127; each entry holds the 6-bit value of an alphabet character, or
	 * -1 for every other character, including the pad.
	 */
	private static byte DECODE_TABLE[];
	/**
	 * Inverse of DECODE_TABLE: position n holds the character for the 6-bit value n.
	 */
	private static char ENCODE_TABLE[];

	/**
	 * Moves the non-whitespace characters to the front of buffer in place and returns how many
	 * there are. Entries past that count keep stale characters and must be ignored. A null buffer
	 * gives 0.
	 */
	private static int stripWhitespace(char buffer[])
	{
		if (buffer == null)
		{
			return 0;
		}
		int length = buffer.length;
		int insertIndex = 0;
		for (int index = 0; index < length; index++)
		{
			if (!isWhitespace(buffer[index]))
			{
				buffer[insertIndex++] = buffer[index];
			}
		}
		return insertIndex;
	}

	public static String encode(byte bytes[])
	{
		if (bytes == null)
		{
			return null;
		}
		final int SIZE_BIT_LEN = 8;
		final int ENCODE_BIT_LEN = 24;
		int numberOfBits = bytes.length * SIZE_BIT_LEN;
		if (numberOfBits == 0)
		{
			return "";
		}
		// Example: 4 input bytes make 32 bits, so groupCount is 1 and bitLeft is 8. That allocates
		// 8 characters: 4 for the full group and 4 for the one-byte tail.
		int bitLeft = numberOfBits % ENCODE_BIT_LEN;
		int groupCount = numberOfBits / ENCODE_BIT_LEN;
		// 剩余不足3字节时额外占用一组(以'='补齐)
		char[] encodedChars = new char[4 * (bitLeft != 0 ? groupCount + 1 : groupCount)];
		byte b0 = 0;
		byte b1 = 0;
		byte b2 = 0;
		byte low1 = 0;
		byte low2 = 0;
		byte low0 = 0;
		int bytePos = 0;
		int charPos = 0;
		for (int i = 0; i < groupCount; i++)
		{
			// Worked example: the bytes 77, 97, 110 give the 6-bit values 19, 22, 5, 46, which the
			// table maps to "TWFu".
			b0 = bytes[(bytePos++)];
			b1 = bytes[(bytePos++)];
			b2 = bytes[(bytePos++)];
			// low0, low1 and low2 keep the low 2, 4 and 6 bits of the three bytes, which carry into
			// the following output char.
			low1 = (byte) (b1 & 0xf);
			low2 = (byte) (b2 & 0x3f);
			low0 = (byte) (b0 & 0x3);
			// 负数右移后清除符号扩展的高位
			byte high0 = (b0 & 0xffffff80) == 0 ? (byte) (b0 >> 2)
					: (byte) (b0 >> 2 ^ 0xc0);
			byte high1 = (b1 & 0xffffff80) == 0 ? (byte) (b1 >> 4)
					: (byte) (b1 >> 4 ^ 0xf0);
			byte high2 = (b2 & 0xffffff80) == 0 ? (byte) (b2 >> 6)
					: (byte) (b2 >> 6 ^ 0xfc);
			encodedChars[(charPos++)] = ENCODE_TABLE[high0];
			encodedChars[(charPos++)] = ENCODE_TABLE[low0 << 4 | high1];
			encodedChars[(charPos++)] = ENCODE_TABLE[low1 << 2 | high2];
			encodedChars[(charPos++)] = ENCODE_TABLE[low2];
		}
		// A one-byte tail yields two characters. The second holds the low 2 bits moved to the top
		// of a 6-bit value, and two pads follow.
		if (bitLeft == 8)
		{
			b0 = bytes[bytePos];
			low0 = (byte) (b0 & 0x3);
			byte high0 = (b0 & 0xffffff80) == 0 ? (byte) (b0 >> 2)
					: (byte) (b0 >> 2 ^ 0xc0);
			encodedChars[(charPos++)] = ENCODE_TABLE[high0];
			encodedChars[(charPos++)] = ENCODE_TABLE[low0 << 4];
			// The left index is evaluated before the right one, so this writes '=' into two
			// consecutive slots and advances charPos by two.
			encodedChars[(charPos++)] = encodedChars[(charPos++)] = PAD_CHAR;
		}
		else if (bitLeft == 16)
		{
			b0 = bytes[(bytePos++)];
			b1 = bytes[bytePos];
			low1 = (byte) (b1 & 0xf);
			low0 = (byte) (b0 & 0x3);
			byte high0 = (b0 & 0xffffff80) == 0 ? (byte) (b0 >> 2)
					: (byte) (b0 >> 2 ^ 0xc0);
			byte high1 = (b1 & 0xffffff80) == 0 ? (byte) (b1 >> 4)
					: (byte) (b1 >> 4 ^ 0xf0);
			encodedChars[(charPos++)] = ENCODE_TABLE[high0];
			encodedChars[(charPos++)] = ENCODE_TABLE[high1 | low0 << 4];
			encodedChars[(charPos++)] = ENCODE_TABLE[low1 << 2];
			encodedChars[(charPos++)] = PAD_CHAR;
		}
		return new String(encodedChars);
	}

	private static boolean isWhitespace(char character)
	{
		return character == ' ' || character == '\r' || character == '\n'
				|| character == '\t';
	}

	/**
	 * Returns null in any of these cases: the text, without whitespace, is not a multiple of four
	 * characters long; it holds a character outside the alphabet; it has padding anywhere but the
	 * last one or two positions; or it leaves nonzero bits under the padding. Empty or
	 * whitespace-only text gives an empty array.
	 */
	public static byte[] decode(String data)
	{
		if (data == null)
		{
			return null;
		}
		char[] characters = data.toCharArray();
		int characterCount = stripWhitespace(characters);
		if (characterCount % 4 != 0)
		{
			return null;
		}
		int numberOfEncodedGroups = characterCount / 4;
		if (numberOfEncodedGroups == 0)
		{
			return new byte[0];
		}
		// Sized for full groups only. A padded last group makes the result shorter, so those
		// branches copy into a smaller array.
		byte decodedBytes[] = new byte[3 * numberOfEncodedGroups];
		int characterPosition = 0;
		int bytePosition = 0;
		// Every group but the last is decoded here, because only the last group may carry padding.
		for (int index = 0; index < numberOfEncodedGroups - 1; index++)
		{
			char firstCharacter = characters[(characterPosition++)];
			char secondCharacter = characters[(characterPosition++)];
			char thirdCharacter = characters[(characterPosition++)];
			char fourthCharacter = characters[(characterPosition++)];
			if (!isValidChar(firstCharacter) || !isValidChar(secondCharacter)
					|| !isValidChar(thirdCharacter)
					|| !isValidChar(fourthCharacter))
			{
				return null;
			}
			byte firstValue = DECODE_TABLE[firstCharacter];
			byte secondValue = DECODE_TABLE[secondCharacter];
			byte thirdValue = DECODE_TABLE[thirdCharacter];
			byte fourthValue = DECODE_TABLE[fourthCharacter];
			// Four 6-bit values a, b, c, d pack into three bytes: a's 6 bits with b's top 2, b's
			// low 4 with c's top 4, and c's low 2 with all of d.
			decodedBytes[(bytePosition++)] = (byte) (firstValue << 2 | secondValue >> 4);
			decodedBytes[(bytePosition++)] = (byte) ((secondValue & 0xf) << 4 | thirdValue >> 2 & 0xf);
			decodedBytes[(bytePosition++)] = (byte) (thirdValue << 6 | fourthValue);
		}
		// The first two characters of the last group must always be alphabet characters; together
		// they form the first output byte.
		char nextToLastCharacter = characters[(characterPosition++)];
		if (!isValidChar(nextToLastCharacter))
		{
			return null;
		}
		char lastCharacter = characters[(characterPosition++)];
		if (!isValidChar(lastCharacter))
		{
			return null;
		}
		byte nextToLastValue = DECODE_TABLE[nextToLastCharacter];
		byte lastValue = DECODE_TABLE[lastCharacter];
		// Both variables are reused here for the third and fourth characters of the last group.
		// Whether each is data or pad selects one of the three cases below.
		nextToLastCharacter = characters[characterPosition];
		lastCharacter = characters[characterPosition + 1];
		if (isValidChar(nextToLastCharacter) && isValidChar(lastCharacter))
		{
			byte thirdToLastValue = DECODE_TABLE[nextToLastCharacter];
			byte secondToLastValue = DECODE_TABLE[lastCharacter];
			decodedBytes[(bytePosition++)] = (byte) (nextToLastValue << 2 | lastValue >> 4);
			decodedBytes[(bytePosition++)] = (byte) ((lastValue & 0xf) << 4 | thirdToLastValue >> 2 & 0xf);
			decodedBytes[(bytePosition++)] = (byte) (secondToLastValue | thirdToLastValue << 6);
			return decodedBytes;
		}
		else if (isPad(nextToLastCharacter) && isPad(lastCharacter))
		{
			// With two pads only one byte is real, so the low 4 bits of the second value must be
			// zero. For example, "QQ==" decodes to the single byte 0x41, while "QR==" is rejected.
			if ((lastValue & 0xf) != 0)
			{
				return null;
			}
			byte tempDecodedBytes[] = new byte[3 * (numberOfEncodedGroups - 1) + 1];
			System.arraycopy(decodedBytes, 0, tempDecodedBytes, 0,
					3 * (numberOfEncodedGroups - 1));
			// At this point bytePosition equals 3 * (numberOfEncodedGroups - 1), the first slot
			// after the copied full groups.
			tempDecodedBytes[bytePosition] = (byte) (nextToLastValue << 2 | lastValue >> 4);
			return tempDecodedBytes;
		}
		else if (isValidChar(nextToLastCharacter) && isPad(lastCharacter))
		{
			byte thirdToLastValue = DECODE_TABLE[nextToLastCharacter];
			// With one pad two bytes are real, so the low 2 bits of the third value must be zero.
			if ((thirdToLastValue & 3) != 0)
			{
				return null;
			}
			byte tempDecodedBytes[] = new byte[3 * (numberOfEncodedGroups - 1) + 2];
			System.arraycopy(decodedBytes, 0, tempDecodedBytes, 0,
					3 * (numberOfEncodedGroups - 1));
			tempDecodedBytes[bytePosition++] = (byte) (nextToLastValue << 2 | lastValue >> 4);
			tempDecodedBytes[bytePosition] = (byte) (thirdToLastValue >> 2
					& 0xf | (lastValue & 0xf) << 4);
			return tempDecodedBytes;
		}
		// Reached for any other combination, such as a pad followed by a data character, or a
		// character that is neither data nor pad.
		return null;
	}

	private static boolean isPad(char character)
	{
		return character == PAD_CHAR;
	}

	private static boolean isValidChar(char character)
	{
		// The range check keeps the index inside DECODE_TABLE's 128 entries when a non-ASCII
		// character is passed.
		return character < '\200' && DECODE_TABLE[character] != -1;
	}

	/**
	 * The numeric ranges are the ASCII codes of 'A'–'Z', 'a'–'z' and '0'–'9', and 43 and 47 are
	 * '+' and '/'.
	 */
	static
	{
		PAD_CHAR = '=';
		DECODE_TABLE = new byte[128];
		for (int index = 0; index < 128; index++)
		{
			DECODE_TABLE[index] = -1;
		}
		for (int index = 65; index <= 90; index++)
		{
			DECODE_TABLE[index] = (byte) (index - 65);
		}
		for (int index = 97; index <= 122; index++)
		{
			DECODE_TABLE[index] = (byte) (26 + (index - 97));
		}
		for (int index = 48; index <= 57; index++)
		{
			DECODE_TABLE[index] = (byte) (52 + (index - 48));
		}
		DECODE_TABLE[43] = 62;
		DECODE_TABLE[47] = 63;
		ENCODE_TABLE = new char[64];
		int index = 0;
		int secondIndex = 65;
		for (; secondIndex <= 90; secondIndex++)
		{
			ENCODE_TABLE[index++] = (char) secondIndex;
		}
		secondIndex = 97;
		int thirdIndex = 0;
		for (; secondIndex <= 122; secondIndex++)
		{
			ENCODE_TABLE[index++] = (char) (97 + thirdIndex);
			thirdIndex++;
		}
		secondIndex = 48;
		thirdIndex = 0;
		for (; secondIndex <= 57; secondIndex++)
		{
			ENCODE_TABLE[index++] = (char) (48 + thirdIndex);
			thirdIndex++;
		}
		ENCODE_TABLE[index++] = '+';
		ENCODE_TABLE[index++] = '/';
	}

}
