/*
 * Unchecked subclass of Error that carries a message, a source string and an integer code, all
 * fixed when it is constructed.
 */
package com.renrovel.libs.errors;

public class ServiceError extends Error {
	
	private static final long serialVersionUID = 8891537269061377616L;

	private String source;
	private int code;
	
	public int getCode() {
		return this.code;
	}
	
	public String getSource() {
		return this.source;
	}
	
	// Constructor

	public ServiceError(String source, int code, String message) {
		super(message);
		
		this.source = source;
		this.code = code;
	}
}
