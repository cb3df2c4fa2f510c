package com.dranotia.lpmc.models;

/**
 * Carries one option's details: its label, the name of the field it maps to, and whether a value
 * follows the label.
 */
public class CommandLinePropertyReflection {
	private boolean shouldGetValue;
	private String cmdLabel;
	private String fieldName;

	/**
	 * @return the shouldGetValue
	 */
	public boolean isShouldGetValue() {
		return shouldGetValue;
	}

	/**
	 * @param shouldGetValue the shouldGetValue to set
	 */
	public void setShouldGetValue(boolean shouldGetValue) {
		this.shouldGetValue = shouldGetValue;
	}

	/**
	 * @return the cmdLabel
	 */
	public String getCmdLabel() {
		return cmdLabel;
	}

	/**
	 * @param cmdLabel the cmdLabel to set
	 */
	public void setCmdLabel(String cmdLabel) {
		this.cmdLabel = cmdLabel;
	}

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}
