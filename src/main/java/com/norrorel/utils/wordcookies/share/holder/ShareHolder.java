package com.norrorel.utils.wordcookies.share.holder;

import android.support.v4.app.LoaderManager;

/**
 * Abstract base pairing a manager of type LoaderManager with a value of type T.
 */
public abstract class ShareHolder<T>
{
  public LoaderManager manager;
  public T value;
}
