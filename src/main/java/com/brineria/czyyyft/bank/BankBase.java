/*
 * Declares an empty abstract class with only a public no-argument constructor.
 */
package com.brineria.czyyyft.bank;

public abstract class BankBase
{

    public BankBase() {
    }
}
