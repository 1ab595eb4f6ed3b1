/*
 * Stand-in for the KCBP client library's int holder, which can't be had.
 */
package com.fennovik.kcbpcli;

public class KCBPInt {

	public int x;
}
