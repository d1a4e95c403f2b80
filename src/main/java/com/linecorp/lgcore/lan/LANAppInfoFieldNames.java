/*
 * Pairs the single app-info field constant with the key string that getCode returns.
 */
package com.linecorp.lgcore.lan;

import com.linecorp.lgcore.enums.CodeEnum;

public enum LANAppInfoFieldNames implements CodeEnum.WithCode<String> {
	appVersionCacheInterval("appVersionCacheInterval"),
	;


    private String code;

    private LANAppInfoFieldNames(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
