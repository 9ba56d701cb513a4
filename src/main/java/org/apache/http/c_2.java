/*
 * Deprecated interface of three abstract methods: a returns long, b a stream, c nothing.
 */
package org.apache.http;

import java.io.IOException;
import java.io.InputStream;

@Deprecated
public abstract interface c_2
{
  public abstract long a();

  public abstract InputStream b()
    throws IOException, IllegalStateException;

  public abstract void c()
    throws IOException;
}
