/*
 * Deprecated final subclass of a_2. The constructor, a, b, c and the static f and g each throw
 * RuntimeException when called. Because the constructor throws, no instance is ever available for
 * the instance methods.
 */
package org.apache.http.c;

import java.io.IOException;
import java.io.InputStream;

@Deprecated
public final class b extends a_2
{
  public b()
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
    throws IllegalStateException
  {
    throw new RuntimeException("Stub!");
  }

  public static void f()
  {
    throw new RuntimeException("Stub!");
  }

  public static void g()
  {
    throw new RuntimeException("Stub!");
  }

  @Override
  public final void c()
    throws IOException
  {
    throw new RuntimeException("Stub!");
  }
}
