package com.google.a.a;

import java.io.IOException;

public final class b
{
  public static class a_2 extends IOException
  {
  }
}
