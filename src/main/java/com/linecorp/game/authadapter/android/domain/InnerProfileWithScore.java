/*
 * Abstract profile-with-score shape whose factory merges an InnerProfile with a best score into
 * the immutable concrete class.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class InnerProfileWithScore {
	public static final Type type = new TypeToken<AutoValue_InnerProfileWithScore>(){}.getType();
	
	/**
	 * Copies the four profile strings and pairs them with _best. A null _profile throws on the
	 * first accessor call, and a null value throws in the constructor.
	 */
	public static InnerProfileWithScore create(InnerProfile _profile, Double _best) {
		return new AutoValue_InnerProfileWithScore(_profile.displayName(), _profile.mid(), 
				_profile.pictureUrl(), _profile.statusMessage(), _best);
	}

	public abstract String displayName();
	public abstract String mid();
	public abstract String pictureUrl();
	public abstract String statusMessage();
	public abstract Double curScoreBest();
}
