/*
 * Deprecated interface with no members, so implementing it adds nothing.
 */
package org.apache.http;

@Deprecated
public abstract interface e_2
{
}
