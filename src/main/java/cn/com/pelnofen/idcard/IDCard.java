package cn.com.pelnofen.idcard;

/**
 * One card as IDCardReader decodes it. sex and nation keep the card's codes. photo keeps the
 * photo block as the reader sent it, still compressed.
 */
public class IDCard {
	public String name;
	public String sex;
	public String nation;
	public String birthday;
	public String address;
	public String idNumber;
	public String issuer;
	public String validFrom;
	public String validTo;
	public byte[] photo;
}
