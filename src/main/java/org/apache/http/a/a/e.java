/*
 * Deprecated final subclass of h. Constructing it or calling getMethod throws RuntimeException
 * every time.
 */
package org.apache.http.a.a;

@Deprecated
public final class e extends h
{
  public e()
  {
    throw new RuntimeException("Stub!");
  }

  public e(byte paramByte)
  {
    throw new RuntimeException("Stub!");
  }

  @Override
  public final String getMethod()
  {
    throw new RuntimeException("Stub!");
  }
}
