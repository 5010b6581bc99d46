package com.zalvilio.Alipay;

/**
 * An Alipay payment result: parses what pay returns, resultStatus={..};memo={..};result={..}.
 */
public class PayResult {
	private String m_strResultStatus;
	private String m_strResult;

	public PayResult(String rawResult) {
		m_strResultStatus = getValue(rawResult, "resultStatus");
		m_strResult = getValue(rawResult, "result");
	}

	// key={value}: the value runs to "};", for the last item to the last '}'.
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
