/*
 * Stand-in for the maker's HTTP library (it.quareza.util), which no registry serves: JSON through
 * Jackson, with only the members that the app calls.
 */
package it.quareza.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Turns request entities into JSON and JSON answers into objects.
 */
public class JacksonAdapter {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public String serialize(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new AdapterException("Cannot write " + value.getClass().getName() + " as JSON", e);
        }
    }

    /**
     * @throws AdapterException holding Jackson's exception when the text is not a T
     */
    public <T> T deserialize(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new AdapterException("Cannot read " + type.getName() + " from JSON", e);
        }
    }

    public static class AdapterException extends RuntimeException {
        public AdapterException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
