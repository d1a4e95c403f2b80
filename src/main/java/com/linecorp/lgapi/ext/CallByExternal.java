/*
 * Marker annotation with no elements, allowed only on methods and retained at runtime so it can be
 * read through reflection.
 */
package com.linecorp.lgapi.ext;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface CallByExternal {
}
