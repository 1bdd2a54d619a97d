package com.nornera.android.core.util;

/**
 * A factory that builds instances of a class in place of its constructor. Registered for the class
 * in {@link FactoryManager}; the kinds of constructor it stands for are in {@link Factories}.
 */
public interface ConstructorFactory
{
}
