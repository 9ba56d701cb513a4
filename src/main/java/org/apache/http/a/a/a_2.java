/*
 * Deprecated subclass of h. Both constructors and getMethod throw RuntimeException, so no instance
 * can be created.
 */
package org.apache.http.a.a;

@Deprecated
public final class a_2 extends h
{
  public a_2()
  {
    throw new RuntimeException("Stub!");
  }

  public a_2(byte paramByte)
  {
    throw new RuntimeException("Stub!");
  }

  @Override
  public final String getMethod()
  {
    throw new RuntimeException("Stub!");
  }
}
