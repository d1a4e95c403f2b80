/**
 * Makes fields, return values and parameters in this package non-null unless annotated otherwise.
 */
@FieldsAreNonnullByDefault
@ReturnTypesAreNonnullByDefault
@ParametersAreNonnullByDefault
package com.linecorp.lgcore;

import com.linecorp.game.commons.android.annotation.FieldsAreNonnullByDefault;
import com.linecorp.game.commons.android.annotation.ReturnTypesAreNonnullByDefault;

import javax.annotation.ParametersAreNonnullByDefault;
