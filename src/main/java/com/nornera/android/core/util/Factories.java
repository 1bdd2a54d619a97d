/*
 * Groups the shapes a ConstructorFactory can take: a no-argument form and a Context form, each
 * returning an untyped Object.
 */
package com.nornera.android.core.util;

import android.content.Context;

/**
 * The kinds of {@link ConstructorFactory}, one for each form of constructor they stand for.
 */
public final class Factories
{

  private Factories()
  {
  }

  /**
   * Stands for a constructor without arguments.
   */
  public interface EmptyConstructor extends ConstructorFactory
  {
    Object newInstance();
  }

  /**
   * Stands for a constructor that takes a context.
   */
  public interface ContextConstructor extends ConstructorFactory
  {
    Object newInstance(Context context);
  }
}
