/*
 * Small replacement for the com.dehuinet activerecord library that the models were written
 * against: names the column that a model field maps.
 */
package com.dehuinet.activerecord.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name();
}
