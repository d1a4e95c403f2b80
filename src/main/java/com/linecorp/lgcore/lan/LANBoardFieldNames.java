/*
 * Names the board field keys, each constant carrying an identical string that getCode returns; id,
 * revision, title, body, extras, count and newCount also appear in LANNoticeFieldNames.
 */
package com.linecorp.lgcore.lan;

import com.linecorp.lgcore.enums.CodeEnum;

/**
 * Board관련 FieldName. Notice와 겹치는 것들이 있다.
 * 
 */
public enum LANBoardFieldNames implements CodeEnum.WithCode<String> {
	newTerm("newTerm"),
	pageSize("pageSize"),
	includeBody("includeBody"), 
	category("category"), 
	newCount("newCount"), 
	count("count"),
	id("id"),
	revision("revision"),
	registered("registered"),
	updated("updated"),
	newBadge("newBadge"),
	title("title"),
	body("body"),
	extras("extras"),	
	document("document"),
	;


    /**
     * Set once by the constructor and never reassigned.
     */
    private String code;

    private LANBoardFieldNames(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
