/*
 * Error body from JSON: a message plus a map of errors keyed by string, in public fields.
 */
package com.tortevo.wallpaper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Errors {
    public String message;
    public Map<String, String> errors;
}
