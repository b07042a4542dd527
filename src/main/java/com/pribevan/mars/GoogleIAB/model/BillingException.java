/*
 * Checked exception for billing failures, with or without a message.
 */
package com.pribevan.mars.GoogleIAB.model;

public class BillingException extends Exception
{
	private static final long serialVersionUID = 1L;
	public BillingException(){}
	public BillingException(String message) {super(message);}
}
