/*
 * Holds one server setting as a string key and string value, read only through getters.
 */
package com.lanravo.model;

/**
 * One server setting: {"key": ..., "value": ...}.
 */
public class SettingCell {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
