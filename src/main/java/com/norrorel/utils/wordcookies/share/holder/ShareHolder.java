package com.norrorel.utils.wordcookies.share.holder;

import android.support.v4.app.x;

/**
 * Abstract base pairing a manager of type x with a value of type T.
 */
public abstract class ShareHolder<T>
{
  public x manager;
  public T value;
}
