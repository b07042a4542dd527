/*
 * Integer error codes from the agent server, kept as plain int constants grouped by area. Values
 * are not contiguous: 3 and 6 to 9 have no constant here, and STATICTABLE_ERROR takes 21 even
 * though it is listed under other.
 */
package com.pribevan.mars.net.marsagent;

public class ServerErrCode
{
	// common
    public static final int JSONSTRINGFAIL = 1;
    public static final int INVALIDREQUEST = 2;
    public static final int DBVERMISMATCH = 4;
    public static final int SIMULATETOKENFAIL = 5;
    public static final int ACCOUNTAPPGETACCOUNTFAIL = 10;
    public static final int ACCOUNTAPPCREATEACCOUNTFAIL = 11;
    public static final int TAKEOUTTOKENFAIL = 12;
    public static final int ACCOUNTDIFF = 13;
    public static final int GETACCOUNTINFOFAIL = 14;
    public static final int INITIALIZEDBFAIL = 15;
    
    // session
    public static final int SESSION_TIMEOUT = 16;
    public static final int SESSION_ILLEGAL = 17;
    public static final int SESSION_DATANOREADY = 18;
    public static final int SESSION_PASSKEYFAIL = 19;
    /**
     * SERVER_MAINTAIN sits with the session codes at 20, directly before STATICTABLE_ERROR's 21.
     */
    public static final int SERVER_MAINTAIN = 20;

    // login
    public static final int LOGIN_ACCOUNTNOTINSERVER = 22;
    public static final int LOGIN_PLAYERIDNOTFOUND = 23;
    public static final int LOGIN_INVALIDPLAYERIDFORMAT = 24;
    public static final int LOGIN_INVALIDCLIENTIP = 25;
    
    // mgr
    public static final int LOADPROPERTY = 26;
    public static final int LOADMULTIPROPERTY = 27;
    
    // other 
    public static final int CAUGHTEXCEPTION = 28;
    public static final int ACCOUNTBLOCKED = 29;
    public static final int VERSION_NOT_MATCH = 30;
    public static final int FB_REQUEST_PERMISSION_FAIL = 31;
    public static final int STATICTABLE_ERROR = 21;
    /**
     * At 32, this is the highest value defined here.
     */
    public static final int PASSWORD_MODIFIED = 32;
}
