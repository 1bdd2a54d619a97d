package com.nornera.android.core.serialization.json;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A model that is written to and read from JSON. Models are Serializable too, so they can travel
 * in intents.
 */
public interface Jsonable extends Serializable
{

  /**
   * Returns the model as JSON.
   */
  JSONObject parseToJSON() throws InvalidMappingException;

  /**
   * Sets the model from JSON.
   */
  void parseFromJSON(JSONObject json) throws InvalidMappingException;
}
