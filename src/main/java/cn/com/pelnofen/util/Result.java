package cn.com.pelnofen.util;

/**
 * The outcome of a call: error 0 means success, and data then holds what was read.
 */
public class Result {
	public int error;
	public Object data;

	public Result(int error, Object data) {
		this.error = error;
		this.data = data;
	}
}
