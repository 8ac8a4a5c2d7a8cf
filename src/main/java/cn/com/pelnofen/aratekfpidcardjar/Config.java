package cn.com.pelnofen.aratekfpidcardjar;

public class Config {

	/**
	 * DEBUG is a compile-time constant, so Log calls guarded by it are compiled out when it is
	 * false.
	 */
	public final static boolean DEBUG = true;
	/**
	 * Each PelnofenFpIDCard constructor logs this value.
	 */
	public final static String VERSION = "PelnofenFpIDCard_v1.0";
}
