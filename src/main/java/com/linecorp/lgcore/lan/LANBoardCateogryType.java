/*
 * Lists the board categories, each paired with the string code that getCode returns for lookups by
 * code.
 */
package com.linecorp.lgcore.lan;

import com.linecorp.lgcore.enums.CodeEnum;

public enum LANBoardCateogryType implements CodeEnum.WithCode<String> {
	CATEGORY_NOTICE("notice"),
	CATEGORY_HELP("help"),
	CATEGORY_LEGALNOTICE("legalNotice")
	;


    private String code;

    private LANBoardCateogryType(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
