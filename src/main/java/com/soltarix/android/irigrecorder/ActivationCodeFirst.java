package com.soltarix.android.irigrecorder;

/**
 * Contains the first part of the validation code
 */
final class ActivationCodeFirst {
	/**
	 * Service with which the activation code is related to
	 */
	final AudioService service;
	/**
	 * Create a new instance of the ActivationCodeFirst class and assign it's service
	 * @param s Service
	 */
	private ActivationCodeFirst(AudioService s) {
		this.service = s;
		
		codePart1 = "0";
		codePart2 = "0";
		codePart3 = "0";
		codePart4 = "0";
		codePart5 = "0";
		codePart6 = "0";
		codePart7 = "0";
	}

	/**
	 * The byte argument is ignored; it only gives package code access to the private constructor.
	 */
	ActivationCodeFirst(AudioService s, byte unused) {
		this(s);
	}
	/**
	 * Concatenates the code parts and returns the first validation code
	 * @return Activation code part
	 */
	public final int getCode()
	{
		String code = codePart1 + codePart2 + codePart3 + codePart4 + codePart5
				+ codePart6 + codePart7;
		
		return Integer.parseInt(code);
	}

	private String codePart1;
	private String codePart2;
	private String codePart3;
	private String codePart4;
	private String codePart5;
	private String codePart6;
	private String codePart7;

}
