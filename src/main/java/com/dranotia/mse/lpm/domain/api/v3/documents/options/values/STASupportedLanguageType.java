package com.dranotia.mse.lpm.domain.api.v3.documents.options.values;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Languages a document can be translated from or to, by their two-letter codes, which are also
 * their JSON form.
 */
public enum STASupportedLanguageType implements IEnum {
	ENGLISH("en"),
	GERMAN("de"),
	FRENCH("fr"),
	SPANISH("es"),
	ITALIAN("it"),
	PORTUGUESE("pt"),
	DUTCH("nl"),
	JAPANESE("ja"),
	KOREAN("ko"),
	CHINESE("zh");

	private final String name;

	private STASupportedLanguageType(String name) {
		this.name = name;
	}

	@JsonValue
	@Override
	public String getName() {
		return name;
	}
}
