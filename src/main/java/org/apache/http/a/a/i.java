/*
 * Deprecated subclass of h. Its two constructors and getMethod all throw RuntimeException, so none
 * of them returns.
 */
package org.apache.http.a.a;

@Deprecated
public final class i extends h
{
  public i()
  {
    throw new RuntimeException("Stub!");
  }

  public i(byte paramByte)
  {
    throw new RuntimeException("Stub!");
  }

  @Override
  public final String getMethod()
  {
    throw new RuntimeException("Stub!");
  }
}
