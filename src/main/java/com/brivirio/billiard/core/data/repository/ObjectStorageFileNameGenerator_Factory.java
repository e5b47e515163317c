/*
 * Dagger Factory for ObjectStorageFileNameGenerator: create() returns one shared factory that the
 * nested holder builds on first use, while get() and newInstance() construct a new generator with
 * no arguments on every call.
 */
package com.brivirio.billiard.core.data.repository;

import dagger.internal.Factory;

public final class ObjectStorageFileNameGenerator_Factory implements Factory<ObjectStorageFileNameGenerator> {
  @Override
  public ObjectStorageFileNameGenerator get() {
    return newInstance();
  }

  public static ObjectStorageFileNameGenerator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ObjectStorageFileNameGenerator newInstance() {
    return new ObjectStorageFileNameGenerator();
  }

  private static final class InstanceHolder {
    static final ObjectStorageFileNameGenerator_Factory INSTANCE = new ObjectStorageFileNameGenerator_Factory();
  }
}
