/**
 * Applies package-wide defaults that mark fields, return types and parameters as non-null unless a
 * member says otherwise.
 */
@FieldsAreNonnullByDefault
@ReturnTypesAreNonnullByDefault
@ParametersAreNonnullByDefault
package com.linecorp.game.authadapter.android.service;

import com.linecorp.game.commons.android.annotation.FieldsAreNonnullByDefault;
import com.linecorp.game.commons.android.annotation.ReturnTypesAreNonnullByDefault;

import javax.annotation.ParametersAreNonnullByDefault;
