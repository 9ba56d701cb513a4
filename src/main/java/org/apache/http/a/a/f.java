/*
 * Deprecated subclass of b. Both constructors and getMethod throw RuntimeException, so no instance
 * can be created.
 */
package org.apache.http.a.a;

@Deprecated
public final class f extends b
{
  public f()
  {
    throw new RuntimeException("Stub!");
  }

  public f(byte paramByte)
  {
    throw new RuntimeException("Stub!");
  }

  @Override
  public final String getMethod()
  {
    throw new RuntimeException("Stub!");
  }
}
