/*
 * Declares an empty class with no fields or methods.
 */
package com.talreza.db;

public class CMDBInterface {
}
