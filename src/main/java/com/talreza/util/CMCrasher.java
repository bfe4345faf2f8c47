/*
 * Declares an empty class with no fields or methods.
 */
package com.talreza.util;

public class CMCrasher {
}
