/**
 * Marks fields, return types and parameters in this package as non-null unless annotated
 * otherwise.
 */
@FieldsAreNonnullByDefault
@ReturnTypesAreNonnullByDefault
@ParametersAreNonnullByDefault
package com.linecorp.lgcore.util;

import com.linecorp.game.commons.android.annotation.FieldsAreNonnullByDefault;
import com.linecorp.game.commons.android.annotation.ReturnTypesAreNonnullByDefault;

import javax.annotation.ParametersAreNonnullByDefault;
