/*
 * Declares an empty abstract class whose only member is a public no-argument constructor.
 */
package com.brineria.czyyyft.http;

public abstract class HttpBase
{

    public HttpBase() {
    }
}
