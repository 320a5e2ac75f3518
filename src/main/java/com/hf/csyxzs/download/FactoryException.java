/*
 * Checked exception that carries only a message string.
 */
package com.hf.csyxzs.download;

/**
 * 工厂异常类，继承Exception
 * 
 */

 public class FactoryException extends Exception {
	static final long serialVersionUID = 1L;

	public FactoryException (String errString) {
		super(errString);
	}
}
