/*
 * Stand-in for the com.hate2love HAL helper that the generated API builds on (not served by any
 * registry): a small replacement written from the project's calls.
 */
package com.hate2love.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The base URL of an API interface. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Endpoint {
    String value();
}
