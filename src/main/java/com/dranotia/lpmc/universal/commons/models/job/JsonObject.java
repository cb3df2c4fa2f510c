/*
 * Gives every subclass JSON conversion through Jackson. toString serializes the object itself,
 * writeToFile writes it to a path, and the from methods read a file or string into any requested
 * type, ignoring the object they are called on. Each call builds its own mapper. Failures caught
 * here are logged and turned into a fallback value (an empty string, false or null) instead of
 * being thrown.
 */
package com.dranotia.lpmc.universal.commons.models.job;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonObject {

	private final Logger logger = LoggerFactory.getLogger(JsonObject.class);

	@Override
	public String toString() {
		String jsonString = "";
		ObjectMapper obj = new ObjectMapper();
		try {
			jsonString = obj.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			logger.error("Failed to jsonify " + this.getClass().getSimpleName(), e);
		}
		return jsonString;
	}

	/**
	 * Returns true only when Jackson finished writing; any exception gives false.
	 */
	public boolean writeToFile(String metadataFilePath) {
		ObjectMapper objMapper = new ObjectMapper();
		try {
			objMapper.writeValue(new File(metadataFilePath), this);
			return true;
		} catch (Exception e) {
			logger.error("Failed to write metadata", e);
		}
		return false;
	}

	public <T> T fromFile(String absoluteFilePath, Class<T> type) {
		return fromPath(Paths.get(absoluteFilePath), type);
	}

	public <T> T fromPath(Path filePath, Class<T> type) {
		// The file's lines are joined with the platform line separator before parsing, and the
		// stream is closed by try-with-resources.
		try (Stream<String> fileStream = Files.lines(filePath)) {
			String json = fileStream.collect(Collectors.joining(System.lineSeparator()));
			return fromString(json, type);
		} catch (IOException e) {
			logger.error("Failed reading metadata file: " + filePath, e);
		}
		return null;
	}

	public <T> T fromString(String jsonString, Class<T> type) {
		try {
			ObjectMapper mapper = new ObjectMapper();
			return mapper.readValue(jsonString, type);
		} catch (Exception e) {
			logger.error("Failed converting json string: " + jsonString, e);
		}

		return null;
	}

	/**
	 * Works like the two-argument form, except that when acceptCaseInsensitive is true, property
	 * names match regardless of case; for example, the JSON key jobname fills the field JobName.
	 */
	public <T> T fromString(String jsonString, Class<T> type, boolean acceptCaseInsensitive) {
		try {
			ObjectMapper mapper = JsonMapper.builder()
					.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, acceptCaseInsensitive).build();
			return mapper.readValue(jsonString, type);
		} catch (Exception e) {
			logger.error("Failed converting json string: " + jsonString, e);
		}

		return null;
	}
}
