package com.cydalin.mid.project;

import org.json.JSONObject;

/**
 * Writes an object to JSON and reads it back.
 */
public interface IDataSerializer {
    JSONObject toSerializer();

    void deSerializer(JSONObject reader);
}
