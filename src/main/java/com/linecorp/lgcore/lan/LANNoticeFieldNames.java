/*
 * Names the keys used for notice data, each constant mapped to an identical string that getCode
 * returns. The set covers notice polling state, per-notice display fields, market links and
 * app-version info. Several names, including id, title, body, extras, count, revision and
 * newCount, repeat keys also defined in LANBoardFieldNames.
 */
package com.linecorp.lgcore.lan;

import com.linecorp.lgcore.enums.CodeEnum;

/**
 * LAN notices 관련 field이름.
 * 
 */
public enum LANNoticeFieldNames implements CodeEnum.WithCode<String> {
	remoteCallYN("remoteCallYN"),
	pollingInterval("pollingInterval"),
	lastRevision("lastRevision"),
	count("count"),
	timestamp("timestamp"),
	internal("internal"),
	id("id"),
	revision("revision"),
	status("status"),
	title("title"),
	body("body"),
	contentUrl("contentUrl"),
	open("open"),
	close("close"),
	targets("targets"),
	immediately("immediately"),
	startupOnly("startupOnly"),
	repeat("repeat"),
	type("type"),
	format("format"),
	btnType("btnType"),
	linkUrl("linkUrl"),
	marketAppLink("marketAppLink"),
	interval("interval"),
	extras("extras"),
	datas("datas"),
	version("version"),
	versionCode("versionCode"),
	marketBrowserLink("marketBrowserLink"),
	marketShortUrl("marketShortUrl"),
	notification("notification"),
	/**
	 * The only constant starting with an uppercase letter; its code keeps the same casing.
	 */
	AppInfo("AppInfo"),
	newCount("newCount"),
	localdata("localdata"),	
	;


    private String code;

    private LANNoticeFieldNames(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
