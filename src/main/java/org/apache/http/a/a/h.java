/*
 * Deprecated abstract class whose only member is an abstract String-returning getMethod.
 */
package org.apache.http.a.a;

@Deprecated
public abstract class h
{
  public abstract String getMethod();
}
