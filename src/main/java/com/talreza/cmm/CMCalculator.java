/*
 * Has no fields or methods beyond an empty public constructor.
 */
package com.talreza.cmm;

/**
 *利息计算
 * 
 *
 */
public class CMCalculator {

	public CMCalculator(){
		
	}
	
}
