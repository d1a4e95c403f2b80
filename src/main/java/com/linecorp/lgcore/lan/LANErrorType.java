/*
 * Holds the two keys of an error entry, exposed through getCode; the constant names differ from
 * their codes, type and message.
 */
package com.linecorp.lgcore.lan;

import com.linecorp.lgcore.enums.CodeEnum;

/**
 * LAN에서 사용하는 Errortype
 *
 */
public enum LANErrorType implements CodeEnum.WithCode<String> {
	errorType("type"),
	errorMessage("message"),	;


    private String code;

    private LANErrorType(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
