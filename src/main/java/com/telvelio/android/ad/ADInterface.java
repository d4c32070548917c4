/*
 * Declares an interface that has no methods, constants or nested types.
 */
package com.telvelio.android.ad;

public interface ADInterface {
}
