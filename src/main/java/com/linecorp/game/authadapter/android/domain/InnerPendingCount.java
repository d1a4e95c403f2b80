/*
 * Mutable pair of user and admin counts that both start at 0.0, so an unset count reads as zero.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;

public class InnerPendingCount {
	private Double user = 0.0;
	private Double admin = 0.0;
	
	public Double getAdmin() {
		return admin;
	}

	public Double getUser() {
		return user;
	}

	public void setAdmin(Double admin) {
		this.admin = admin;
	}

	public void setUser(Double user) {
		this.user = user;
	}

	@Override
	public String toString() {
		// No fields are added to the helper, so the output is only the simple class name with
		// empty braces.
		return Objects.toStringHelper(this).toString();
	}
}
