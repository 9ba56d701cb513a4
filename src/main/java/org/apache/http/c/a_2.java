/*
 * Deprecated abstract implementation of c_2. Its constructor, the static d and e, and c all throw
 * RuntimeException, so no subclass can be constructed either.
 */
package org.apache.http.c;

import java.io.IOException;

import org.apache.http.c_2;

@Deprecated
public abstract class a_2
  implements c_2
{
  protected a_2()
  {
    throw new RuntimeException("Stub!");
  }

  public static void d()
  {
    throw new RuntimeException("Stub!");
  }

  public static void e()
  {
    throw new RuntimeException("Stub!");
  }

  @Override
  public void c()
    throws IOException, UnsupportedOperationException
  {
    throw new RuntimeException("Stub!");
  }
}
