/*
 * Declares an empty abstract class with no members, so it cannot be instantiated directly.
 */
package com.tencent.mm.opensdk.channel;

public abstract class O8u3007oou3007u30070_2
{
}
