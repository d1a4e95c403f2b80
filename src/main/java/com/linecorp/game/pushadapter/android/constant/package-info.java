/**
 * Marks fields, return types and parameters in the constant package as non-null by default, unless
 * a declaration says otherwise.
 */
@FieldsAreNonnullByDefault
@ReturnTypesAreNonnullByDefault
@ParametersAreNonnullByDefault
package com.linecorp.game.pushadapter.android.constant;

import com.linecorp.game.commons.android.annotation.FieldsAreNonnullByDefault;
import com.linecorp.game.commons.android.annotation.ReturnTypesAreNonnullByDefault;

import javax.annotation.ParametersAreNonnullByDefault;
