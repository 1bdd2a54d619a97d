/*
 * Maps between JSON arrays and collections of Jsonable models. Reading creates each element
 * through its class's no-argument constructor by reflection, then lets the model fill itself from
 * its JSON object. Writing asks each model for its own JSON. Any JSON or reflection failure while
 * reading comes out as InvalidMappingException.
 */
package com.nornera.android.core.serialization.json;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Reads and writes collections of {@link Jsonable} models as JSON arrays. Models are built through
 * the constructor without arguments of their class.
 */
public final class JsonReflector
{

  private JsonReflector()
  {
  }

  /**
   * Reads the array under the key of the JSON object into the collection.
   *
   * @return the collection
   * @throws InvalidMappingException when the key holds no array, or a model cannot be read
   */
  public static <T extends Jsonable> Collection<T> parseCollectionFromJSON(JSONObject json,
      Class<T> cls, String key, Collection<T> collection) throws InvalidMappingException
  {
    try
    {
      // A missing or non-array key throws JSONException, which is reported with the key's name. An
      // InvalidMappingException from the element loop passes through unchanged.
      return parseCollectionFromJSONArray(json.getJSONArray(key), cls, collection);
    }
    catch (JSONException e)
    {
      throw new InvalidMappingException("No array under " + key, e);
    }
  }

  /**
   * Reads each object of the array as a model of the class and adds it to the collection.
   *
   * @return the collection
   * @throws InvalidMappingException when a model cannot be built or read
   */
  public static <T extends Jsonable> Collection<T> parseCollectionFromJSONArray(JSONArray array,
      Class<T> cls, Collection<T> collection) throws InvalidMappingException
  {
    try
    {
      for (int i = 0; i < array.length(); i++)
      {
        // The class needs an accessible no-argument constructor. An abstract class or a private
        // constructor ends in InvalidMappingException.
        T item = cls.getDeclaredConstructor().newInstance();
        item.parseFromJSON(array.getJSONObject(i));
        // Models are added as soon as they are read, so after a failure the collection still holds
        // the elements read before the bad one.
        collection.add(item);
      }
      return collection;
    }
    catch (JSONException | ReflectiveOperationException e)
    {
      throw new InvalidMappingException("Could not read " + cls.getSimpleName() + " array", e);
    }
  }

  /**
   * Writes each model of the collection into a JSON array.
   */
  public static JSONArray parseCollectionToJSONArray(Collection<? extends Jsonable> collection)
      throws InvalidMappingException
  {
    JSONArray array = new JSONArray();
    for (Jsonable item : collection)
    {
      // An exception from a model stops the loop and propagates, and the partial array is thrown
      // away.
      array.put(item.parseToJSON());
    }
    return array;
  }
}
