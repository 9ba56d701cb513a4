/*
 * Deprecated final subclass of h. Each constructor and getMethod throws RuntimeException when
 * called, so no instance exists.
 */
package org.apache.http.a.a;

@Deprecated
public final class c extends h
{
  public c()
  {
    throw new RuntimeException("Stub!");
  }

  public c(byte paramByte)
  {
    throw new RuntimeException("Stub!");
  }

  @Override
  public final String getMethod()
  {
    throw new RuntimeException("Stub!");
  }
}
