/*
 * Deprecated final subclass of b. Each constructor and getMethod throws RuntimeException when
 * called, so no instance exists.
 */
package org.apache.http.a.a;

@Deprecated
public final class g extends b
{
  public g()
  {
    throw new RuntimeException("Stub!");
  }

  public g(byte paramByte)
  {
    throw new RuntimeException("Stub!");
  }

  @Override
  public final String getMethod()
  {
    throw new RuntimeException("Stub!");
  }
}
