package com.zalvilio.Alipay;

/**
 * 支付宝支付结果: 解析 pay 返回的 resultStatus={..};memo={..};result={..}.
 */
public class PayResult {
	private String m_strResultStatus;
	private String m_strResult;

	public PayResult(String rawResult) {
		m_strResultStatus = getValue(rawResult, "resultStatus");
		m_strResult = getValue(rawResult, "result");
	}

	// key={值}: 值到 "};" 为止, 最后一项到最后一个 '}'.
	private static String getValue(String rawResult, String key) {
		int iStart = rawResult.indexOf(key + "={");
		if (iStart < 0)
			return "";
		iStart += key.length() + 2;
		int iEnd = rawResult.indexOf("};", iStart);
		if (iEnd < 0)
			iEnd = rawResult.lastIndexOf('}');
		return iEnd < iStart ? "" : rawResult.substring(iStart, iEnd);
	}

	public String getResultStatus() {
		return m_strResultStatus;
	}

	public String getResult() {
		return m_strResult;
	}
}
