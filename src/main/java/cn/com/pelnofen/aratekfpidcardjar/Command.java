package cn.com.pelnofen.aratekfpidcardjar;

/**
 * These are fixed request frames written unchanged to the socket. Each starts with the five bytes
 * of PACKAGE_HEAD.
 */
public class Command {
	//Package Header
	public final static byte[] PACKAGE_HEAD = { (byte) 0xAA, (byte) 0xAA,
			(byte) 0xAA, (byte) 0x96, (byte) 0x69 };
	//Find the card
	public final static byte[] CMD_FIND = { (byte) 0xAA, (byte) 0xAA,
			(byte) 0xAA, (byte) 0x96, (byte) 0x69, (byte) 0x00, (byte) 0x03,
			(byte) 0x20, (byte) 0x01, (byte) 0x22 };
	//Select the card that was found
	public final static byte[] CMD_SELECT =  { (byte) 0xAA, (byte) 0xAA,
			(byte) 0xAA, (byte) 0x96, (byte) 0x69, (byte) 0x00, (byte) 0x03,
			(byte) 0x20, (byte) 0x02, (byte) 0x21 };
	//Read card information, the operation is blocked
	public final static byte[] CMD_READ =  { (byte) 0xAA, (byte) 0xAA,
			(byte) 0xAA, (byte) 0x96, (byte) 0x69, (byte) 0x00, (byte) 0x03,
			(byte) 0x30, (byte) 0x10, (byte) 0x23 };
	//SAM_V security authentication module to read serial number
	public final static byte[] CMD_READ_SAM_SN =  { (byte) 0xAA, (byte) 0xAA,
			(byte) 0xAA, (byte) 0x96, (byte) 0x69, (byte) 0x00, (byte) 0x03,
			(byte) 0x12, (byte) 0xFF, (byte) 0xEE };
	//Bluetooth read device internal ID
	public final static byte[] CMD_READ_ID =  { (byte) 0xAA, (byte) 0xAA,
			(byte) 0xAA, (byte) 0x96, (byte) 0x69, (byte) 0x00, (byte) 0x04,
			(byte) 0x80, (byte) 0x00, (byte) 0x00, (byte) 0x84 };
}
