package cn.com.pelnofen.idcard;

import android.content.Context;

import cn.com.pelnofen.util.Result;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the data of a READ reply: the text length and the photo length, 2 bytes each and
 * big-endian, then the text block, then the photo block.
 */
public class IDCardReader {
	// Widths in characters of name, sex, nation, birthday, address, ID number, issuer, valid
	// from and valid to. The rest of the text block is reserved.
	private static final int[] WIDTHS = { 15, 1, 2, 8, 35, 18, 15, 8, 8 };

	public IDCardReader(Context context) {
	}

	/**
	 * Returns Result(0, IDCard), or Result(-1, null) when raw is shorter than the lengths it
	 * declares.
	 */
	public Result decode(byte[] raw) {
		if (raw.length < 4)
			return new Result(-1, null);
		int textLength = (raw[0] & 0xFF) << 8 | (raw[1] & 0xFF);
		int photoLength = (raw[2] & 0xFF) << 8 | (raw[3] & 0xFF);
		if (raw.length < 4 + textLength + photoLength)
			return new Result(-1, null);
		String text = new String(raw, 4, textLength, StandardCharsets.UTF_16LE);
		String[] fields = new String[WIDTHS.length];
		int start = 0;
		for (int i = 0; i < WIDTHS.length; i++) {
			fields[i] = text.substring(start, start + WIDTHS[i]).trim();
			start += WIDTHS[i];
		}
		IDCard card = new IDCard();
		card.name = fields[0];
		card.sex = fields[1];
		card.nation = fields[2];
		card.birthday = fields[3];
		card.address = fields[4];
		card.idNumber = fields[5];
		card.issuer = fields[6];
		card.validFrom = fields[7];
		card.validTo = fields[8];
		card.photo = new byte[photoLength];
		System.arraycopy(raw, 4 + textLength, card.photo, 0, photoLength);
		return new Result(0, card);
	}
}
