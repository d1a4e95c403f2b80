/*
 * Collects device, app and locale facts through static helpers and packs them either into a
 * GrowthyClientInfo object (getClientInfo) or into one semicolon-delimited user agent string
 * (getGrowthyUa). Both builders use the same lookups for app version, OS release, model, country,
 * language, network type and SDK version. Free-text values pass through replaceString, so spaces,
 * dots, semicolons, commas and slashes become underscores. The telephony lookups catch every
 * exception and fall back to empty strings, and the country lookup falls back to "ZZ". Two lookups
 * keep static state: the LGC version, held under a lock, and the UTC offset string, rebuilt only
 * when the raw offset changes.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 端末情報を取得するクラス
 *
 */
class DeviceInfos {
    /**
     * MCCの文字数
     */
    private static final int MCC_LENGTH = 3;

    /**
     * 前回取得した値
     */
    private static long sLastRawOffsetInTimeZone = Long.MIN_VALUE;

    /**
     * 前回取得した値
     */
    private static String sCachedOffsetStringLocalTimeFromUTC = null;

    /**
     * Guards sHasReadFile and sLGCVersion, so concurrent first calls to getLGCVersion cannot read
     * the asset files at the same time or see a half-built version string.
     */
    private static final Object sInstanceLock = new Object();
    private static boolean sHasReadFile = false;
    /**
     * Starts empty and is overwritten by getLGCVersion with the prefix "LGC" plus whatever version
     * the asset files yield, so it only reads as empty before the first call.
     */
    private static String sLGCVersion = "";

    /**
     * インスタンスを生成させないようにするためにコンストラクタを非公開にする
     */
    private DeviceInfos() {
        // Do nothing
    }

    /**
     * アプリケーションのバージョン番号を取得する<br>
     * 
     * @param context
     *            コンテキスト
     * @return アプリケーションのバージョン番号を示す文字列
     */
    public static String getApplicationVersion(Context context) {
        String versionName = "";

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // versionName can be null when the package declares none; that case and a
            // NameNotFoundException both give an empty string.
            if (versionName == null) {
                versionName = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    /**
     * SIMの情報からキャリアの情報を取得する
     * 
     * @param context
     *            コンテキスト
     * @return キャリアの情報(キャリア・MCC・MNC)
     */
    public static String getCarrier(Context context) {
        String carrier = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String netWorkOperation = telephonyManager.getNetworkOperator();
            if (netWorkOperation == null) {
                netWorkOperation = "";
            }
            // getNetworkOperator gives the MCC followed by the MNC, so "12345" yields "123/45". A
            // string shorter than three characters makes substring throw, and a missing telephony
            // service throws on the null manager; either is caught and the result stays empty.
            String mnc = netWorkOperation.substring(MCC_LENGTH);
            String mcc = netWorkOperation.substring(0, MCC_LENGTH);
            carrier = mcc + "/" + mnc;
        } catch (Exception e) {
            // Do nothing
        }
        return carrier;
    }

    /**
     * クライアントの情報をサーバーに送信する形式で取得する<br>
     * 
     * @param context
     *            コンテキスト。
     * @param applicationIdentifier
     *            アプリケーション識別子。
     * @param terminalIdentifier
     *            端末識別子。
     * @param mid
     *            ユーザID。
     * @param loginType
     *            ログインタイプ。
     * @param marketCode
     *            発生元。
     * @return 送信する形式のクライアント情報
     */
    static GrowthyClientInfo getClientInfo(Context context,
            String applicationIdentifier, String terminalIdentifier,
            String mid, int loginType, String marketCode) {
        // Fills the same values that getGrowthyUa writes into its string, but as separate fields.
        // Free-text values go through replaceString, while the caller's application, terminal and
        // market identifiers and the network type are stored as given.
        GrowthyClientInfo growthyClientInfo = new GrowthyClientInfo();
        growthyClientInfo.sdkVersion = Constants.getVersion();
        growthyClientInfo.applicationIdentifier = applicationIdentifier;
        growthyClientInfo.applicationVersion = replaceString(getApplicationVersion(context));
        growthyClientInfo.platformType = 2;
        growthyClientInfo.platformVersion = replaceString(Build.VERSION.RELEASE);
        growthyClientInfo.terminalIdentifier = terminalIdentifier;
        growthyClientInfo.deviceName = replaceString(Build.MODEL);
        growthyClientInfo.countryCode = replaceString(getCountryCode(context));
        growthyClientInfo.languageCode = replaceString(getLanguage());
        growthyClientInfo.mid = replaceString(mid);
        growthyClientInfo.networkStatus = NetworkReachability.getCurrentNetworkType();
        growthyClientInfo.loginType = loginType;
        growthyClientInfo.marketCode = marketCode;
        // MCC and MNC come from two separate telephony calls, are not passed through
        // replaceString, and are each empty when the operator string is unavailable.
        growthyClientInfo.mobileCountryCode = getMCC(context);
        growthyClientInfo.mobileNetworkCode = getMNC(context);
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class, and Locale.UK
        // keeps the digits and separators independent of the device locale.
        growthyClientInfo.clientTimestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                Locale.UK).format(new Date());
        // The first call can read asset files while holding the class lock; later calls usually
        // return the stored value.
        growthyClientInfo.lineGameSdkVersion = getLGCVersion(context);
        return growthyClientInfo;
    }

    /**
     * 国コードを取得する
     * 
     * @param context
     *            コンテキスト
     * @return 国コードの文字列
     */
    public static String getCountryCode(Context context) {
        String countryCode;

        // SIMの情報から取得できるか確認する
        try {
            // Sources are tried in the order SIM, resource configuration, then default locale.
            // Each result must pass isValidCountryCode, and any exception, such as a null SIM
            // country hitting toUpperCase, just moves on to the next source.
            countryCode = getCountryCodeBySim(context);
            if (isValidCountryCode(countryCode)) {
                return countryCode;
            }
        } catch (Exception e) {
            // Do nothing
        }

        // Configurationから取得できるか確認する
        try {
            countryCode = getCountryCodeByConfig(context);
            if (isValidCountryCode(countryCode)) {
                return countryCode;
            }
        } catch (Exception e) {
            // Do nothing
        }

        // Localeから取得できるか確認する
        try {
            countryCode = getCountryCodeByLocale();
            if (isValidCountryCode(countryCode)) {
                return countryCode;
            }
        } catch (Exception e) {
            // Do nothing
        }

        // 取得できなかった場合は、ZZを返す
        return "ZZ";
    }

    /**
     * Configuration情報から国コードを取得する
     * 
     * @param context
     *            コンテキスト
     * @return 国コードの文字列
     */
    public static String getCountryCodeByConfig(Context context) {
        // Uppercasing with Locale.ENGLISH keeps the result independent of device locales whose
        // case rules map letters differently, such as the Turkish dotted i.
        return context.getResources().getConfiguration().locale.getCountry().toUpperCase(
                Locale.ENGLISH);
    }

    /**
     * Locale情報から国コードを取得する
     * 
     * @return 国コードの文字列
     */
    public static String getCountryCodeByLocale() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
    }

    /**
     * SIMの情報から国コードを取得する
     * 
     * @param context
     *            コンテキスト
     * @return 国コードの文字列
     */
    private static String getCountryCodeBySim(Context context) {
        // Without a usable SIM this is typically an empty string, which isValidCountryCode
        // rejects.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getSimCountryIso().toUpperCase(Locale.ENGLISH);
    }

    /**
     * UAを生成する<br>
     * 
     * @param context
     *            コンテキスト。
     * @param productName
     *            プロダクト名。
     * @param serviceCode
     *            サービス名。
     * @param midValue
     *            ユーザID。
     * @param loginType
     *            ログインタイプ。
     * @param marketCode
     *            発生元。
     * @return UAの文字列。
     */
    public static String getGrowthyUa(Context context, String productName, String serviceCode,
            String midValue, int loginType, String marketCode) {
        StringBuffer growthyUa = new StringBuffer();

        // Fields are joined with ";" and some use "/" as a sub-separator. The order is SDK
        // version, product/app version, 2/OS release, service code, model, country, language, mid,
        // network type, login type, carrier, market code, mid again, timestamp and LGC version.
        // Values from replaceString cannot contain those separators, so a model "Model X.1"
        // becomes "Model_X_1" and carrier "123/45" becomes "123_45".
        growthyUa.append("Growthy/").append(
                Constants.getVersion()).append(";").append(productName)
                .append("/").append(
                        replaceString(getApplicationVersion(context))).append(
                        ";").append("2")
                .append("/").append(
                        replaceString(Build.VERSION.RELEASE)).append(
                        ";").append(serviceCode).append(
                        ";").append(replaceString(Build.MODEL))
                .append(";").append(
                        replaceString(DeviceInfos.getCountryCode(context))).append(
                        ";").append(replaceString(getLanguage())).append(
                        ";").append(replaceString(midValue)).append(
                        ";").append(NetworkReachability.getCurrentNetworkType())
                .append(";").append(loginType).append(
                        ";").append(replaceString(getCarrier(context)))
                .append(";").append(marketCode).append(
                        ";").append(replaceString(midValue)).append(
                        ";").append(
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.UK).format(new Date())).append(
                        ";").append(getLGCVersion(context));

        return growthyUa.toString();
    }
    
    /**
     * Returns "LGC" followed by the version read from the asset sdk_versions/LGCore.json (key
     * sdk_version), or else from LGCore.properties (key sdkVersion); if neither yields a value,
     * the result is just "LGC". Once sHasReadFile is set, later calls return the stored value
     * without touching the assets. A null context skips both reads, so a first call with null
     * fixes the value at "LGC" for the process.
     */
    public static String getLGCVersion(Context context) {
        synchronized (sInstanceLock) {
            if (sHasReadFile) {
                return sLGCVersion;
            }
            // Every uncached call restarts from the bare prefix, so a version appended by an
            // earlier properties read is not appended a second time.
            sLGCVersion = "LGC";
            InputStream is = null;
            try {
                if (context != null) {
                    is = context.getAssets().open("sdk_versions/LGCore.json");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = "";
                    String json = "";

                    // Lines are rejoined with newlines into one string because JSONObject parses a
                    // complete text. A missing key makes getString throw, which is caught and
                    // leaves only the prefix.
                    while ((line = reader.readLine()) != null) {
                        json += line + "\n";
                    }
                    JSONObject obj = new JSONObject(json);
                    String sdkVersion = obj.getString("sdk_version");
                    sLGCVersion += sdkVersion;
                }
            } catch (Exception e) {
                // do nothing
            } finally {
                // Closing in finally releases the asset stream whether parsing succeeded or threw.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }

            // JSONから取得できなかった場合はpropertiesから取得する
            if (sLGCVersion == "LGC") {
                try {
                    if (context != null) {
                        is = context.getAssets().open("LGCore.properties");
                        Properties props = new Properties();
                        props.load(is);
                        if (props != null) {
                            // A missing sdkVersion entry appends the "" default, so the result
                            // stays "LGC".
                            String sdkVersion = props.getProperty("sdkVersion", "");
                            sLGCVersion += sdkVersion;
                            return sLGCVersion;
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            // Reached after a JSON read, after a null context, or after a failed properties read;
            // from then on, calls skip the assets.
            sHasReadFile = true;
            return sLGCVersion;
        }
    }

	/**
	 * 言語コードを取得する<br>
	 *
	 * @return
	 *            言語コード、取得できなかった場合は"zz"
	 */
	public static String getLanguage() {
		String language = Locale.getDefault().getLanguage();
		if (language == null) {
			// 取得できなかった場合は、zzを設定
			language = "zz";
		}
		return language;
	}
	
	/**
	 * MCCを取得する<br>
	 * 
	 * @param context
	 *            コンテキスト。
	 * @return MCCの値。
	 */
	public static String getMCC(Context context) {
		String mcc = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// For an operator string such as "12345" the MCC is "123"; a shorter string or a
			// missing service throws, and the empty default is returned.
			mcc = telephonyManager.getNetworkOperator().substring(0, MCC_LENGTH);
		} catch (Exception e) {
			// Do nothing
		}
		return mcc;
	}

	/**
	 * MNCを取得する<br>
	 * 
	 * @param context
	 *            コンテキスト。
	 * @return MNCの値。
	 */
	public static String getMNC(Context context) {
		String mnc = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The MNC is everything after the first three characters, "45" in the "12345" example,
			// so it can be two or three digits long.
			mnc = telephonyManager.getNetworkOperator().substring(MCC_LENGTH);
		} catch (Exception e) {
			// Do nothing
		}
		return mnc;
	}

	/**
	 * 端末のタイムゾーンのUTC時刻との差分を文字列で返す<br>
	 * 
	 * @return UTC時刻との差分の文字列<br>
	 *         例）-5:00,+2:05
	 */
	public static String getOffsetStringLocalTimeFromUTC() {
		String offsetStringLocalTimeFromUTC = "";
		// getRawOffset excludes daylight saving time, so the string shows the zone's standard
		// offset and is recomputed only when that raw offset changes.
		long rawOffsetInTimeZone = TimeZone.getDefault().getRawOffset();
		// 前回の値がある場合は、その値を返す
		if ((sCachedOffsetStringLocalTimeFromUTC != null) && (sLastRawOffsetInTimeZone == rawOffsetInTimeZone)) {
			offsetStringLocalTimeFromUTC = sCachedOffsetStringLocalTimeFromUTC;
		} else {
			// The offset is stored before it is negated below, so the cache key matches what
			// getRawOffset returns on the next call.
			sLastRawOffsetInTimeZone = rawOffsetInTimeZone;
			StringBuilder builder = new StringBuilder();
			// The sign is written separately and the value made non-negative, so the hour and
			// minute divisions below always yield non-negative parts.
			if (rawOffsetInTimeZone < 0) {
				// マイナスの場合。
				builder.append("-");
				rawOffsetInTimeZone *= -1;
			} else {
				builder.append("+");
			}
			builder.append(rawOffsetInTimeZone / Constants.OneHourMilles);
			builder.append(":");
			long minute = (rawOffsetInTimeZone % Constants.OneHourMilles) / Constants.OneMinuteMilles;
			// Minutes below ten get a leading zero, so 5 minutes prints as "05", while hours are
			// not padded, giving forms like "+9:30".
			if (minute < 10) {
				builder.append("0");
			}
			builder.append(minute);
			sCachedOffsetStringLocalTimeFromUTC = builder.toString();
			offsetStringLocalTimeFromUTC = sCachedOffsetStringLocalTimeFromUTC;
		}
		return offsetStringLocalTimeFromUTC;
	}

	/**
	 * 国コードが妥当か否かを判定する<br>
	 * 
	 * @param countryCode
	 *            国コード
	 * @return 判定結果<br>
	 *         {@code true}：妥当<br>
	 *         {@code false}：妥当ではない
	 */
	private static boolean isValidCountryCode(String countryCode) {
		// Accepts any non-empty string of at most two characters, so "US" passes while "" and
		// "USA" fall through to the next source in getCountryCode.
		return !TextUtils.isEmpty(countryCode) && (countryCode.length() <= 2);
	}

	/**
	 * 文字列の中の半角空白等を置換する<br>
	 * 置換する文字はReplacedTokenにまとめています。<br>
	 * 
	 * @param base
	 *            元となる文字列<br>
	 * @param to
	 *            変換後の文字列。<br>
	 *            指定されなければ、「_」に変換する。
	 * @param replacedTokens
	 *            変換の対象となるトークン
	 * @return
	 *         変換後の文字列。変換しない場合は元の文字列を返す。
	 *         元の文字列がnullの場合は空文字にする。
	 */
	private static String replaceString(String base, String to, ReplacedToken... replacedTokens) {
		// A null value becomes "", so the builders never append the text "null".
		if (base == null) {
			return "";
		}
		if (to == null) {
			// 変換後の文字列を指定しない場合は"_"とする。
			to = "_";
		}
		String convertedString = base;
		// The single-argument call used by both builders passes an empty varargs array, which
		// selects all five tokens.
		if (replacedTokens.length == 0) {
			// 指定されていない場合はデフォルトを使用する。
			replacedTokens = ReplacedToken.values();
		}
		// Tokens are replaced one after another with plain String.replace, so "a. b" becomes
		// "a._b" after SPACE and "a__b" after DOT.
		for (ReplacedToken replacedToken : replacedTokens) {
			convertedString = convertedString.replace(replacedToken.getValue(), to);
		}

		return convertedString;
	}
	
	/**
	 * 文字列の中の半角空白等を置換する<br>
	 * 置換する文字はReplacedTokenにまとめています。<br>
	 * 
	 * @param base
	 *            元となる文字列<br>
	 * @param replacedTokens
	 *            変換の対象となるトークン
	 * @return
	 *         変換後の文字列。変換しない場合は元の文字列を返す。
	 *         元の文字列がnullの場合は空文字にする。
	 */
	private static String replaceString(String base, ReplacedToken... replacedTokens) {
		// Always delegates with "_" as the replacement text.
		return replaceString(base, "_", replacedTokens);
	}

	/**
	 * 文字列の中の半角空白等を置換対象を列挙<br>
	 * 
	 */
	private enum ReplacedToken {
		/**
		 * SEMICOLON and SLASH are the separators that getGrowthyUa uses, so replacing them keeps
		 * each value inside its own field.
		 */
		SPACE(" "), DOT("."), SEMICOLON(";"), COMMMA(","), SLASH("/");
		/** 値 */
		private String value;

		/**
		 * コンストラクタ
		 * 
		 * @param value
		 *            半角空白等
		 */
		private ReplacedToken(String value) {
			this.value = value;
		}

		/**
		 * 値を取得する<br>
		 * 
		 * @return 値
		 */
		private String getValue() {
			return value;
		}
	}
}
