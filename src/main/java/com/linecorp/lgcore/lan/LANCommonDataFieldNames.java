package com.linecorp.lgcore.lan;

import com.linecorp.lgcore.enums.CodeEnum;

/**
 * notices,board에서 공통으로 사용하는 field.
 * 
 */
public enum LANCommonDataFieldNames implements CodeEnum.WithCode<String> {
	/**
	 * delemiter is the one entry whose code differs from its name, a single "$". Every other code
	 * here equals its constant name except platFormVersion, whose code is "platformVersion".
	 */
	delemiter("$"),
	appId("appId"),
	phase("phase"),
	language("language"), 			// ISO 639-1	2 letter language code
	defaultLanguage("defaultLanguage"), // ISO 639-1	2 letter language code
	country("country"), 			// ISO 3166-2	2 letter country code
	appVersion("appVersion"),
	platFormVersion("platformVersion"),
	extras("extras"),
	userId("userId"),
	domainType("domainType"),
	newlyYN("newlyYN"),
	;


    private String code;

    private LANCommonDataFieldNames(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
