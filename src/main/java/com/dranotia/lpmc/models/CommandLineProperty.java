package com.dranotia.lpmc.models;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation that provides command line metadata for
 * {@link CommandLineArguments}
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CommandLineProperty {
	/**
	 * RUNTIME retention is what lets these values be read by reflection while the program runs.
	 */
	public String cmdLabel();

	public String description();

	/**
	 * False marks a flag, such as -help, where no value follows the label.
	 */
	public boolean hasValue() default true;
}
