/*
 * Turns raw codes back into enum constants for the enum types listed here, each of which exposes
 * its code through WithCode. The static block builds one code-to-constant table per listed enum.
 * The from() method looks a code up in the table of the constant it is called on, and falls back
 * to that constant's default when nothing matches.
 */
package com.linecorp.lgcore.enums;

import com.linecorp.game.commons.android.Log;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CodeEnum {

	/**
	 * The second argument is the fallback that from() returns for an unknown or null code; for
	 * LGNeloDebugLevel it is DEBUG rather than UNKNOWN.
	 */
	Status(com.linecorp.lgcore.enums.Status.class, com.linecorp.lgcore.enums.Status.UNKNOWN),
	HttpStatus(com.linecorp.lgcore.enums.HttpStatus.class, com.linecorp.lgcore.enums.HttpStatus.UNKNOWN),
	RankingFactor(com.linecorp.lgcore.enums.RankingFactor.class, com.linecorp.lgcore.enums.RankingFactor.UNKNOWN),
	RankingFactorType(com.linecorp.lgcore.enums.RankingFactorType.class, com.linecorp.lgcore.enums.RankingFactorType.UNKNOWN),
	LGNeloDebugLevel(com.linecorp.lgcore.enums.LGNeloDebugLevel.class, com.linecorp.lgcore.enums.LGNeloDebugLevel.DEBUG),
	LGSocialGraphStatus(com.linecorp.lgcore.enums.LGSocialGraphStatus.class, com.linecorp.lgcore.enums.LGSocialGraphStatus.UNKNOWN),
	LGLoginType(com.linecorp.lgcore.enums.LGLoginType.class, com.linecorp.lgcore.enums.LGLoginType.UNKNOWN),
	LGLitmusStatus(com.linecorp.lgcore.enums.LGLitmusStatus.class, com.linecorp.lgcore.enums.LGLitmusStatus.UNKNOWN),
	LGLanCommand(com.linecorp.lgcore.enums.LGLanCommand.class, com.linecorp.lgcore.enums.LGLanCommand.UNKNOWN),
	LGCoreCommand(com.linecorp.lgcore.enums.LGCoreCommand.class, com.linecorp.lgcore.enums.LGCoreCommand.UNKNOWN),
	LGCoreErrorCode(com.linecorp.lgcore.enums.LGCoreErrorCode.class, com.linecorp.lgcore.enums.LGCoreErrorCode.UNKNOWN),
	LGCoreErrorMsg(com.linecorp.lgcore.enums.LGCoreErrorMsg.class, com.linecorp.lgcore.enums.LGCoreErrorMsg.UNKNOWN),
	LGCoreActivityResult(com.linecorp.lgcore.enums.LGCoreActivityResult.class, com.linecorp.lgcore.enums.LGCoreActivityResult.UNKNOWN),
	LGCoreStatus(com.linecorp.lgcore.enums.LGCoreStatus.class, com.linecorp.lgcore.enums.LGCoreStatus.UNKNOWN),
	;

	/**
	 * Implemented by each registered enum so that fillin can read the code that identifies a
	 * constant.
	 */
	public interface WithCode<C> {
		C getCode();
	}

	private static final String TAG = "CodeEnum";

	// For each CodeEnum, a map from code value to the matching enum constant.
	private final static Map<CodeEnum, Map<Object, Object>> codeenum_to_code2enum = new EnumMap<CodeEnum, Map<Object, Object>>(CodeEnum.class);

	static {
		// Every constant needs an entry here; without one, from() on that constant throws a
		// NullPointerException because get(this) returns null.
		codeenum_to_code2enum.put( Status, fillin(com.linecorp.lgcore.enums.Status.class) );
		codeenum_to_code2enum.put( HttpStatus, fillin(com.linecorp.lgcore.enums.HttpStatus.class) );
		codeenum_to_code2enum.put( RankingFactor, fillin(com.linecorp.lgcore.enums.RankingFactor.class) );
		codeenum_to_code2enum.put( RankingFactorType, fillin(com.linecorp.lgcore.enums.RankingFactorType.class) );
		codeenum_to_code2enum.put( LGNeloDebugLevel, fillin(com.linecorp.lgcore.enums.LGNeloDebugLevel.class) );
		codeenum_to_code2enum.put( LGSocialGraphStatus, fillin(com.linecorp.lgcore.enums.LGSocialGraphStatus.class) );
		codeenum_to_code2enum.put( LGLoginType, fillin(com.linecorp.lgcore.enums.LGLoginType.class) );
		codeenum_to_code2enum.put( LGLitmusStatus, fillin(com.linecorp.lgcore.enums.LGLitmusStatus.class) );
		codeenum_to_code2enum.put( LGLanCommand, fillin(com.linecorp.lgcore.enums.LGLanCommand.class) );
		codeenum_to_code2enum.put( LGCoreCommand, fillin(com.linecorp.lgcore.enums.LGCoreCommand.class) );
		codeenum_to_code2enum.put( LGCoreErrorCode, fillin(com.linecorp.lgcore.enums.LGCoreErrorCode.class) );
		codeenum_to_code2enum.put( LGCoreErrorMsg, fillin(com.linecorp.lgcore.enums.LGCoreErrorMsg.class) );
		codeenum_to_code2enum.put( LGCoreActivityResult, fillin(com.linecorp.lgcore.enums.LGCoreActivityResult.class) );
		codeenum_to_code2enum.put( LGCoreStatus, fillin(com.linecorp.lgcore.enums.LGCoreStatus.class) );
	}

	/**
	 * Reads getCode from every constant into a HashMap, so codes match by equals, and if two
	 * constants shared a code the later one in declaration order would win; an enum that does not
	 * implement WithCode fails the cast while this class initializes.
	 */
	private static <E extends Enum<E>, C> Map<Object, Object> fillin(Class<?> enumClass)
	{
		Map<Object, Object> code_to_enum = new HashMap<Object, Object>();
		EnumSet<E> enums = EnumSet.allOf((Class<E>)enumClass);
		for (E e : enums) {
			WithCode<?> w = (WithCode<?>)e;
			C code = (C)w.getCode();
			code_to_enum.put(code, e);
			// Logs each mapping at debug level while the table is built.
			Log.d(TAG, enumClass+"::"+w.getCode()+"::"+e);
		}
		return code_to_enum;
	}

	private final Class<? extends Enum<?>> klass;
	private final Enum<?> nullInstance;

	CodeEnum(Class<? extends Enum<?>> klass, Enum<?> nullInstance) {
		this.klass = klass;
		this.nullInstance = nullInstance;
	}

	/**
	 * For example, CodeEnum.HttpStatus.from(200) gives OK, while from(404) or from(null) gives
	 * UNKNOWN because the table has no such key.
	 */
	public <E extends Enum<E>, C> E from(C code) {
		Enum<?> ret = (Enum<?>)codeenum_to_code2enum.get(this).get(code);
		if (ret == null) {
			return (E)this.nullInstance;
		} else {
			return (E)ret;
		}
	}
}
