/*
 * Minimal reply holding only state and error text, with no payload.
 */
package com.talreza.bean;

public class CMViricationCodeBean 
{
    public String state;
    public String errorInfo;
}
