/*
 * Turns raw login result codes into log labels through describe and into public error codes
 * through toErrorCode; the two tables are independent.
 */
package com.zallarix.zmgamesdk.core.login;

public class ResultCodes {

	public static String describe(int code) {
		String status;
		switch (code) {
			case 0: {
				status = "OK";
				break;
			}
			case 2: {
				status = "cancel";
				break;
			}
			case 1: {
				status = "ignored";
				break;
			}
			case 10000: {
				status = "networkError";
				break;
			}
			case 10017: {
				status = "getKeyFail";
				break;
			}
			case 10001: {
				status = "initAddressFail";
				break;
			}
			case 10002: {
				status = "nsFail";
				break;
			}
			case 10003: {
				status = "nsTimeout";
				break;
			}
			case 10004: {
				status = "nsError";
				break;
			}
			case 10005: {
				status = "nsErrorNotDefine";
				break;
			}
			case -1: {
				status = "notDefine";
				break;
			}
			default: {
				// e.g. 42 gives "default[42]"; 10018 also lands here, although toErrorCode maps
				// it.
				status = "default[" + code + "]";
				break;
			}
		}
		return status;
	}

	public static int toErrorCode(int code) {
		int errCode;
		switch (code) {
			case 0: {
				errCode = 0;
				break;
			}
			case 1:
			case -1: {
				errCode = 1000000;
				break;
			}
			case 10018: {
				errCode = 1000009;
				break;
			}
			// Every code not listed above, including 2 and 10000 to 10017, becomes 1000002.
			default: {
				errCode = 1000002;
				break;
			}
		}
		return errCode;
	}
}
