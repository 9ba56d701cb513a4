/*
 * Deprecated final subclass of a_2. Its constructor, a, b and clone each throw RuntimeException,
 * so no instance can be obtained.
 */
package org.apache.http.c;

import java.io.InputStream;

@Deprecated
public final class c extends a_2
{
  public c()
  {
    throw new RuntimeException("Stub!");
  }

  @Override
  public final long a()
  {
    throw new RuntimeException("Stub!");
  }

  @Override
  public final InputStream b()
  {
    throw new RuntimeException("Stub!");
  }

  @Override
  public final Object clone()
    throws CloneNotSupportedException
  {
    throw new RuntimeException("Stub!");
  }
}
