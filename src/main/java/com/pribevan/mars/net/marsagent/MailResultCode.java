/*
 * String result codes from the mail platform: "1" means success and each failure is a negative
 * number from "-1" to "-14". MailErrorHandler matches incoming codes against these by value with
 * equals.
 */
package com.pribevan.mars.net.marsagent;

public class MailResultCode 
{
	public static String SUCCESS = "1";
	public static String OVER_TIME = "-1";
	public static String DB_ERROR = "-2";
	public static String NOT_ALLOW_IP = "-3";
	public static String VERIFY_CODE_ERROR = "-4";
	public static String GAME_CODE_ERROR = "-5";
	public static String NO_LOGIN_PIPE = "-6";
	public static String WRONG_ACCOUNT_FORMAT = "-7";
	public static String ACCOUNT_NOT_EXIST = "-8";
	public static String WRONG_PASSWORD = "-9";
	public static String ACCOUNT_LOCKED = "-10";
	public static String LOGIN_PIPE_ERROR = "-11";
	public static String WRONG_PASSWORD_FORMAT = "-12";
	public static String ACCOUNT_EXISTS = "-13";
	public static String SEND_MAIL_FAILED = "-14";
};
