/*
 * A static, thread-safe registry that maps a class to the ConstructorFactory that builds it.
 */
package com.nornera.android.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the factories registered for classes. A class with a registered factory is built by it
 * instead of by its constructor.
 */
public final class FactoryManager
{

  private static final Map<Class<?>, ConstructorFactory> sFactories =
      new ConcurrentHashMap<Class<?>, ConstructorFactory>();

  private FactoryManager()
  {
  }

  /**
   * Registers the factory for the class, replacing any earlier one. A null factory removes it.
   */
  public static void registerFactory(Class<?> cls, ConstructorFactory factory)
  {
    // ConcurrentHashMap rejects null values, so a null factory is turned into a removal instead.
    if (factory == null)
    {
      sFactories.remove(cls);
    }
    else
    {
      sFactories.put(cls, factory);
    }
  }

  /**
   * Returns the factory registered for the class, or null when there is none.
   */
  public static ConstructorFactory getFactory(Class<?> cls)
  {
    // A null class throws here, because ConcurrentHashMap allows no null keys.
    return sFactories.get(cls);
  }
}
