/*
 * Marks a type with a path string. Runtime retention keeps the value readable through reflection
 * while the app runs.
 */
package com.melvabex.dualapp;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RoutePath {
    String path();
}
