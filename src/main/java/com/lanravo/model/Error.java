package com.lanravo.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * An error answered by the Lanravo server: {"name": "INVALID_CREDENTIALS", "message": "..."}.
 */
public class Error {
    /** Largest error body read from a response, in bytes. */
    private static final long MAX_BODY_BYTES = 64 * 1024;

    public String name;
    public String message;

    /**
     * Reads the error from an OkHttp response without consuming its body (the body is peeked),
     * so the same response can still be handed on.
     *
     * @return the error, or null when the body is not an error object
     */
    public static Error fromResponse(okhttp3.Response response) {
        try {
            return fromJson(response.peekBody(MAX_BODY_BYTES).string());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Parses an error body.
     *
     * @return the error, or null when the text is not a JSON object with a "name"
     */
    public static Error fromJson(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject() || !element.getAsJsonObject().has("name")) {
                return null;
            }
            return new Gson().fromJson(element, Error.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
