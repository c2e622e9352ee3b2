/*
 * Small replacement for the com.dehuinet activerecord library that the models were written
 * against: names the table that a model class maps.
 */
package com.dehuinet.activerecord.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();
}
