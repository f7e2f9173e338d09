/*
 * Plain holder of a response's result text and numeric code, which subclasses can fill in.
 */
package com.elvator.support.account;

public class ApiResponse {
	protected String result;
	protected int code;

	public final int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return "ApiResponse [result=" + result + ", code=" + code + "]";
	}

}
