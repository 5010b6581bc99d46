package com.zalvilio.phbmscloud;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test-scope shadow of the billing stand-in PayTask (named in robolectric.properties, so every test
 * has it): pay answers as the stand-in does (unpaid) until a test sets s_paid, then paid (status
 * 9000). s_payInfo keeps the last order handed to pay.
 */
@Implements(PayTask.class)
public class ShadowPayTask {
	static boolean s_paid;
	static String s_payInfo;

	@RealObject
	private PayTask m_real;

	@Implementation
	protected String pay(String payInfo) {
		s_payInfo = payInfo;
		return s_paid ? "resultStatus={9000};memo={};result={}" : reflector(PayTaskReflector.class, m_real).pay(payInfo);
	}

	@ForType(PayTask.class)
	interface PayTaskReflector {
		@Direct
		String pay(String payInfo);
	}
}
