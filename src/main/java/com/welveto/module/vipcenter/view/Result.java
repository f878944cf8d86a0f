/*
 * Pulls the status code out of an Alipay pay result string; null input leaves resultStatus null.
 */
package com.welveto.module.vipcenter.view;

/**
 * Alipay pay result. PayTask.pay answers a string like
 * "resultStatus={9000};memo={...};result={...}"; resultStatus "9000" means paid, "8000" pending.
 */
public class Result {
	public String resultStatus;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				// For "resultStatus={9000}" this keeps "9000"; a later part with the same key
				// would overwrite it.
				resultStatus = part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
			}
		}
	}
}
