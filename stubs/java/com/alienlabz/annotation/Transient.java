/*
 * Stand-in for AlienDroid's Transient annotation (com.alienlabz.annotation), which is not available
 * to this build. Marks a public field of a Model that is not a column of its table.
 */
package com.alienlabz.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Transient {
}
