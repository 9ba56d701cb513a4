/*
 * Deprecated abstract subclass of h that adds no members.
 */
package org.apache.http.a.a;

@Deprecated
public abstract class b extends h
{
}
