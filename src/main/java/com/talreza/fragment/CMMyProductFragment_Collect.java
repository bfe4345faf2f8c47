/*
 * Declares an empty class with no fields or methods.
 */
package com.talreza.fragment;

public class CMMyProductFragment_Collect {
}
