/*
 * Holds the shared constants for logging, agent kinds, command codes and server URLs, plus static
 * helpers for payload encryption. The keys are derived once at class load by running XxteaCipher
 * over pairs of literals. En_EncryptString and Decrypt_Reply pass those keys to PayloadCipher, and
 * En_ProtoString encrypts a randomized three-number string under another key.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.core.common.random.RandomGenerator;
import com.pribevan.mars.core.common.utils.PayloadCipher;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.XxteaCipher;
import com.pribevan.mars.core.net.NetworkDefineBase;

public class NetworkDefine extends NetworkDefineBase {
	/**
	 * Log levels are sent as the digit strings "0" to "5", not as ints.
	 */
	public static final String LogType_Error = "0";
	public static final String LogType_Assert = "1";
	public static final String LogType_Warning = "2";
	public static final String LogType_Log = "3";
	public static final String LogType_Exception = "4";
	public static final String LogType_Info = "5";

	/**
	 * AgentManager keys its agent map by these values and uses each name as the agent's agentId.
	 */
	public enum AgentType{
		MarsAgent,
		GameAgent,
		ApiAgent,
		VoiceUploadAgent,
		VoiceDownloadAgent,
		ImagePersonalUploadAgent,
		ImageMessageUploadAgent,
	}
	
	public final static int JSPLAIN = 0;
	public final static int BASE64 = 1;
	public final static int ENCRYPTED = 2;
	public final static int QUHASH = 3;
	public final static int TOTAL = 6; //加密種類

	public final static int SENDLOGTOSERVER = 30;
	public final static int SENDLOGTOCLIENT = 31;
	/**
	 * Written in hex: 0x0b is 11 and 0x0c is 12.
	 */
	public final static int REQUESTSETTINGS = 0x0b;
	public final static int REQUESTSETTINGS_REPLY = 0x0c;

	/**
	 * Most replies are the request code plus one, such as LOGIN 48 with LOGIN_REPLY 49.
	 * REQUESTHASHEDACCOUNTID 40 instead pairs with 42, and 41 is the SNS variant.
	 */
	public final static int REQUESTBINDPLATFORM				= 36;
	public final static int REQUESTBINDPLATFORM_REPLY		= 37;
	public final static int REQUESTUNBINDPLATFORM			= 38;
	public final static int REQUESTUNBINDPLATFORM_REPLY		= 39;
	public final static int REQUESTHASHEDACCOUNTID			= 40;
	public final static int REQUESTHASHEDACCOUNTIDBYSNS		= 41;
	public final static int REQUESTHASHEDACCOUNTID_REPLY	= 42;
	/**
	 * This request's reply is 45, with LOGINBYHASHEDACCOUNTID at 44 between them.
	 */
	public final static int REQUESTHASHEDACCOUNTIDBYPLAYERID= 43;
	public final static int LOGINBYHASHEDACCOUNTID			= 44;
	public final static int REQUESTHASHEDACCOUNTIDBYPLAYERID_REPLY	= 45;
	public final static int SIMULATETOKEN					= 46;
	public final static int SIMULATETOKEN_REPLY				= 47;
	public final static int LOGIN							= 48;
	public final static int LOGIN_REPLY						= 49;
	public final static int BATCHCOMMAND 					= 50;
	public final static int BATCHCOMMAND_REPLY 				= 51;
	public final static int VERIFYDESIGNVERSION				= 52;
	public final static int VERIFYDESIGNVERSION_REPLY		= 53;
	public final static int GMINSTRUCTION					= 54;
	public final static int GMINSTRUCTION_REPLY				= 55;
	public final static int SERVICEERROR_REPLY				= 56;
	
	public final static int GETWEBVIEWUJTOKEN				= 63;
	public final static int GETWEBVIEWUJTOKEN_REPLY			= 64;
	public final static int REGISTERPUSHSERVICEID			= 65;
	public final static int REGISTERPUSHSERVICEID_REPLY		= 66;
	public final static int BILLINGACTIONV2					= 67;
	public final static int BILLINGACTIONV2_REPLY			= 68;
	public final static int REQUESTHASHEDACCOUNTIDV2		= 69;
	public final static int MODIFYPLAYERIDPASSWORD			= 70;
	public final static int MODIFYPLAYERIDPASSWORD_REPLY	= 71;
	public final static int REQUESTHASHEDACCOUNTIDBYSNSV2	= 72;
	public final static int REQUESTPLAYERBINDSNSDATA		= 73;
	public final static int REQUESTPLAYERBINDSNSDATA_REPLY	= 74;
	public final static int REQUESTSETNICKNAME				= 101;
	public final static int REQUESTSETNICKNAME_REPLY		= 102;
	public final static int HostInfoAction                	= 103;
	public final static int HostInfoAction_reply           	= 104;
	public final static int SteamAction                   	= 105;
	public final static int SteamAction_reply             	= 106;
	public final static int RequestAskUserRuleStatus      	= 107;
	public final static int RequestAskUserRuleStatus_reply  = 108;
	public final static int RequestTelephoneLoginAction   	= 109;
	public final static int RequestTelephoneLoginAction_reply   = 110;
	public final static int OneStoreAction                	= 111;
	public final static int OneStoreAction_reply          	= 112;
	public final static int BillingClientAction 			= 113;
	/**
	 * Breaks the plus-one pattern by appending a 1, so 113 becomes 1131.
	 */
	public final static int BillingClientAction_reply 		= 1131;
	
	//Telephone
	public final static int RequestTelephoneVerifyStatus 		= 88;
	public final static int RequestTelephoneVerifyStatus_reply 	= 89;
	
	public final static int RequestTelephoneBindAction 			= 90;
	public final static int RequestTelephoneBindAction_reply 	= 91;
	
	public final static int RequestTelephonePassAction 		    = 92;
	public final static int RequestTelephonePassAction_reply 	= 93;
	
	public final static int RequestUploadSessionKey 			= 94;
	public final static int RequestUploadSessionKey_reply 		= 95;

	public final static int UJAPI_REPLY 					= 85;
	public final static int UJWEB_BILLING_GETTOKEN 			= 86;
	public final static int UJWEB_BILLING_GETTOKEN_REPLY 	= 87;


	/**
	 * Mobile-mail replies append a digit 1 to the request code, such as 80 → 801 and 84 → 841. The
	 * SNS variant 81 has the reply 811.
	 */
	public final static int REQUESTMOBILEMAILACCOUNT 				= 80;
	public final static int REQUESTMOBILEMAILACCOUNT_REPLY	 		= 801;
	public final static int LOGINBYMOBILEMAILACCOUNT				= 82;
	public final static int LOGINBYMOBILEMAILACCOUNT_REPLY			= 821;
	public final static int FORGOTMOBILEMAILACCOUNT					= 83;
	public final static int FORGOTMOBILEMAILACCOUNT_REPLY			= 831;
	public final static int MODIFYMOBILEMAILACCOUNTPASSWORD			= 84;
	public final static int MODIFYMOBILEMAILACCOUNTPASSWORD_REPLY	= 841;

	public final static int REQUESTMOBILEMAILACCOUNTBYSNS 		= 81;
	public final static int REQUESTMOBILEMAILACCOUNTBYSNS_REPLY = 811;


	/**
	 * Read from string resources when the class initializes. All of these except URL_MARS_WEBAPI
	 * can be reassigned. AgentManager passes them to its factories in its constructor, so a later
	 * change does not reach agents already registered.
	 */
	public static String URL_MARS_SERVICE = UjTools.GetStringResource("Mars_Service");
	public final static String URL_MARS_WEBAPI = UjTools.GetStringResource("Mars_WebApi");
	public static String URL_VOICE_UPLOAD_API = UjTools.GetStringResource("Mars_Voice_UploadServer");
	public static String URL_VOICE_DOWNLOAD_API = UjTools.GetStringResource("Mars_Voice_DownloadServer");
	public static String URL_IMAGE_PERSONAL_UPLOAD_API = UjTools.GetStringResource("Mars_Image_Personal_UploadServer");
	public static String URL_IMAGE_MESSAGE_UPLOAD_API = UjTools.GetStringResource("Mars_Image_Message_UploadServer");


	/**
	 * Each key is the XxteaCipher output for a pair of literals, computed once when the class
	 * loads. The helpers below use these derived strings.
	 */
	private static String _en_en_key  = XxteaCipher.encryptString("9aapruc&","S4u?Hu");
	private static String _en_js_key = XxteaCipher.encryptString("-uy!WA=8sw","k3k8&3e=Es9U&Rax");
	private static String _en_js_q_key = XxteaCipher.encryptString("=8sw","&3jax");

	private static String _en_reply_key  = XxteaCipher.encryptString("9*uvatu","ey*Stu9a");
	private static String _en_reply_q_key = XxteaCipher.encryptString("atu","8*+=");

	public NetworkDefine()
	{
	}
	/**
	 * Encrypts outgoing text with PayloadCipher under the _en_js_q_key value.
	 */
	public static String En_EncryptString(String in_string){
		return PayloadCipher.encrypt(in_string, _en_js_q_key );
	}

	/**
	 * Replies use their own key, _en_reply_q_key, rather than the key for outgoing text.
	 */
	public static String Decrypt_Reply(String replyText)
	{
		return PayloadCipher.decrypt(replyText, _en_reply_q_key);
	}

	/**
	 * Builds "check,threshold,3", where threshold is 666 minus the random check value; for
	 * example, check 40 gives "40,626,3". It then encrypts that string under _en_en_key, so the
	 * output varies with the random value.
	 */
	public static String En_ProtoString(){
		int check_code = RandomGenerator.nextPercent();
	    int encrypt_threshold = 666 - check_code;
	    int promote = 3;
		return XxteaCipher.encryptString(String.format("%d,%d,%d", check_code, encrypt_threshold, promote),_en_en_key);
	}
}
