/*
 * Turns error payloads from the Mars agent server into localized toasts, log entries and follow-up
 * messages for the rest of the client. handleReply reads a "reply" id and, for a service-error
 * reply, an error code under key "0" with optional detail under "1". handleStatus reads a numeric
 * "status" and, for 41004, a nested "platformErrorCode". Both methods are static and keep no state
 * of their own, but several branches change LoginMgr's login state, dismiss the shared
 * WaitProgress spinner, or ask MarsMain to route a relogin or error message to a platform. Lookup
 * failures are caught and printed, not rethrown.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.FrameManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerErrorHandler {

	/*
	 * 用於handleReply內的JSON資訊來判斷server error
	 */
	public static void handleReply(JSONObject replyJson) {
		try {
			// The reply id arrives as a string and is parsed to int; a missing "reply" key throws
			// JSONException, caught at the end so nothing further happens.
			int replyId = Integer.parseInt(replyJson.getString("reply"));
			// Only the service-error reply is handled; any other id is just logged at info level
			// in the default branch.
			switch (replyId) {
			case NetworkDefine.SERVICEERROR_REPLY:
                // The code is kept both as raw text, which is forwarded in messages and appended
                // to some toasts, and as an int used for the comparisons below.
                String errcodeText = replyJson.getString("0");
                int errcode = Integer.parseInt(replyJson.getString("0"));
			    // Each branch toasts and logs the same localized text; all but the
			    // password-modified branch then fall through to the generic error message sent
			    // after the chain.
			    if( errcode == ServerErrCode.STATICTABLE_ERROR ) {
				//表格錯誤
                UjLog.LogErr("Server表格錯誤 : " + replyJson.getString("1"));
                }
				else if( errcode == ServerErrCode.LOGIN_PLAYERIDNOTFOUND ) {
                    UjTools.SafeToast(UjTools.GetStringResource("PlayerIdInvalid"));
					UjLog.LogErr(UjTools.GetStringResource("PlayerIdInvalid"));
				} 
                else if( errcode == ServerErrCode.LOGIN_INVALIDPLAYERIDFORMAT ) {
                    // id格式是不對的
                    UjTools.SafeToast(UjTools.GetStringResource("PlayerIdFormError"));
					UjLog.LogErr(UjTools.GetStringResource("PlayerIdFormError"));
				} 
                else if( errcode == ServerErrCode.LOGIN_ACCOUNTNOTINSERVER ) {
                    UjTools.SafeToast(UjTools.GetStringResource("PlayerIdNotFound"));
					UjLog.LogErr(UjTools.GetStringResource("PlayerIdNotFound"));
				} 
				else if( errcode == ServerErrCode.SESSION_TIMEOUT ) {
				    UjTools.SafeToast(UjTools.GetStringResource("SessionTimeOut"));
                    UjLog.LogErr(UjTools.GetStringResource("SessionTimeOut"));
                }
                else if( errcode == ServerErrCode.SERVER_MAINTAIN) {
                    UjTools.SafeToast(UjTools.GetStringResource("ServerInMaintain"));
                    UjLog.LogErr(UjTools.GetStringResource("ServerInMaintain"));
					// Unlike the login-id branches above, maintenance also dismisses the shared
					// wait spinner.
					WaitProgress.Instance().DismissProgress();
                }
                else if (errcode == ServerErrCode.CAUGHTEXCEPTION)
                {
                    // redis auth error
                     String reason = replyJson.getString("1");
                    // The detail from key "1" goes only into the log; the user sees just the
                    // generic localized text.
                    UjTools.SafeToast(UjTools.GetStringResource("RedisAuthError"));
					UjLog.LogErr( UjTools.GetStringResource("RedisAuthError") + " : " + reason );
                }
                else if (errcode == ServerErrCode.VERSION_NOT_MATCH)
                {
                    // version not match
                    UjTools.SafeToast(UjTools.GetStringResource("VersionNotMatch"));
					UjLog.LogErr( UjTools.GetStringResource("VersionNotMatch") );
                }
				else if( errcode == ServerErrCode.SESSION_ILLEGAL ) {
					//其他地方登入
					UjTools.SafeToast(UjTools.GetStringResource("IllegalSession"));
					UjLog.LogErr(UjTools.GetStringResource("IllegalSession"));
					WaitProgress.Instance().DismissProgress();
					// Marks the login as DUPLICATE, then asks the agent platform to relogin,
					// passing the numeric code as the only argument.
					LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.DUPLICATE;
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
							MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
							new String[] { Integer.toString(errcode) });

					WaitProgress.Instance().DismissProgress();	
				}
				else if( errcode == ServerErrCode.SESSION_PASSKEYFAIL ) {
					UjTools.SafeToast(UjTools.GetStringResource("IllegalPasskey"));
					UjLog.LogErr(UjTools.GetStringResource("IllegalPasskey"));
					// Same relogin flow as the illegal-session branch, but the state is DIRTY, so
					// whoever reads LoginMgr can tell a bad passkey from a session taken over
					// elsewhere.
					LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.DIRTY;
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
							MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
							new String[] { Integer.toString(errcode) });
					WaitProgress.Instance().DismissProgress();
				}
				else if( errcode == ServerErrCode.ACCOUNTAPPGETACCOUNTFAIL ) {
                    // The raw code text is appended to the toast, so the user sees the localized
                    // prefix, a colon and the number.
                    UjTools.SafeToast(UjTools.GetStringResource("LoginFail") + ":" + errcodeText);
					UjLog.LogErr(UjTools.GetStringResource("LoginFail") + ":" + errcodeText);
				}
                else if( errcode == ServerErrCode.PASSWORD_MODIFIED ) 
                {
                	UjTools.SafeToast( UjTools.GetStringResource("PasswordVersionErr") );
    				UjLog.LogErr( UjTools.GetStringResource("PasswordVersionErr") );
    				
    				// On the login UI the user must confirm a dialog before anything else happens;
    				// elsewhere the password-modified message is sent at once.
    				if( LoginMgr.Instance().IsLoginUI() )
    				{
    					UjAlertDialog.Event event = new UjAlertDialog.Event() {
    						
    						@Override
    						public void OnConfirm() {
    							// With a bound email, frame 102 opens with the mobile-mail
    							// account; otherwise frame 114 opens with the player ID.
    							if( MobileMailPlatform.IsBindEmail() )
    							{
	    							// The account must be read before ClearMarsInfoForLogin runs
	    							// on the next line, because it is passed as the new frame's
	    							// argument.
	    							String passwordSerial = LoginMgr.Instance().GetMobileMailAccount();
				    				LoginMgr.Instance().ClearMarsInfoForLogin();
				    				FrameManager.getInstance().closeAll();
				    				
				    				FrameManager.getInstance().openFrameWith( 102, new Object[] { passwordSerial });
    							}
    							else
    							{
					    			// As above, the player ID is captured before the login info is
					    			// cleared.
					    			String playerId = LoginMgr.Instance().GetPlayerID();
					    			
					    			LoginMgr.Instance().ClearMarsInfoForLogin();
					    			FrameManager.getInstance().closeAll();
					    			
					    			FrameManager.getInstance().openFrameWith( 114, new Object[] { playerId });
    							}
				    			
				    			// Sent only after the frames are switched, carrying the raw code
				    			// text.
				    			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, new String[] { errcodeText });
    						}

    						@Override
    						public void OnCancel() {
    						
    						}
    						
    					};
    					
    					UjAlertDialog.Instance().Create( UjTools.GetStringResource("PasswordVersionErr"), event, UjAlertDialog.Type.ConfirmOnly );
    				}
    				else
    					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, new String[] { errcodeText });
    				
    				// Returning here skips the generic MARS_PLATFORM_MSG_ERROR below, so this code
    				// produces only the password-modified message.
    				return;
                }
				else if( errcode == ServerErrCode.LOGIN_INVALIDCLIENTIP )
				{
					UjTools.SafeToast(UjTools.GetStringResource("VoiceSystemAlertTitle") + ":" + errcodeText);
					UjLog.LogErr(UjTools.GetStringResource("VoiceSystemAlertTitle") + ":" + errcodeText);
				}
				else if( errcode == ServerErrCode.ACCOUNTBLOCKED )
				{
					UjTools.SafeToast(UjTools.GetStringResource("MailAPI_AccountLock"));
					UjLog.LogErr(UjTools.GetStringResource("MailAPI_AccountLock"));
					
					// Asks for a relogin without changing LoginMgr's state, unlike the two session
					// branches.
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[] {Integer.toString( errcode )});
					WaitProgress.Instance().DismissProgress();
				}
				else {
                    // No separator is added, so an unknown code 123 shows the localized text
                    // immediately followed by "123".
                    UjTools.SafeToast(UjTools.GetStringResource("UnResolvedError") + Integer.toString(errcode));
					UjLog.LogErr(UjTools.GetStringResource("UnResolvedError") + Integer.toString(errcode));
				}

				// Reached by every service-error code except password-modified, so even after a
				// relogin request the agent platform also receives this error with the raw code
				// text.
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[] {errcodeText});
				break;
			default:
				UjLog.LogInfo("reply id : " + Integer.toString(replyId) + " is Run in error handler... NG!!");
				break;
			}
		} catch (JSONException e) {
			// The failure is only printed; no toast or message is produced.
			e.printStackTrace();
		}
	}

	/*
	 * 用於handleStatus內的JSON資訊來判斷status錯誤
	 */
	public static void handleStatus(JSONObject replyJson) {
		try {
			// Status 0 means success: the switch does nothing and the guard below sends no
			// message.
			int statusId = Integer.parseInt(replyJson.getString("status"));
			switch (statusId) {
			case 0:
				break;
			// The log labels group the codes: 41xxx for account lookup, 71xxx for passwords and
			// 36xxx for account binding.
			case 41001:
				UjLog.LogErr("STATUS_INPUT_PARAMS_ERROR (code = " + statusId
						+ ")");
				UjTools.SafeToast(UjTools
						.GetStringResource("AccountIdFormError"));
				break;
			case 41002:
				UjLog.LogErr("STATUS_PARAM_COUNT_ERROR (code = " + statusId
						+ ")");
				UjTools.SafeToast(UjTools
						.GetStringResource("AccountIdCountError"));
				break;
			case 41003:
				UjLog.LogErr("STATUS_GET_ACCOUNT_ID_FAIL (code = " + statusId
						+ ")");
				UjTools.SafeToast(UjTools.GetStringResource("AccountIdInvalid"));
				break;
			case 41004:
				UjLog.LogErr("STATUS_GET_PLATFORM_MGR_EXCEPTION (code = "
						+ statusId + ")");

				// 41004 needs a second field; if "platformErrorCode" is missing or not numeric,
				// the exception is caught at the end and no message goes out.
				int platformErrorCode = Integer.parseInt(replyJson
						.getString("platformErrorCode"));

				switch (platformErrorCode) {
				case 1:
					UjLog.LogErr("STATUS_GET_PASSWORD_ENTITY_FAIL (code = "
							+ platformErrorCode + ")");
					// Platform sub-errors send to target "1" rather than the agent platform, with
					// both codes, e.g. {"41004", "1"}.
					MarsMain.Instance().SendMessage(
							"1",
							MarsPlatform.MARS_PLATFORM_MSG_ERROR,
							new String[] { Integer.toString(statusId),
									Integer.toString(platformErrorCode) });
					UjTools.SafeToast(UjTools.GetStringResource("AccountInvalid"));
					break;
				case 2:
					UjLog.LogErr("STATUS_CHECK_PASSWORD_FAIL (code = "
							+ platformErrorCode + ")");
					UjTools.SafeToast(UjTools
							.GetStringResource("AccountPasswordError"));
					MarsMain.Instance().SendMessage(
							"1",
							MarsPlatform.MARS_PLATFORM_MSG_ERROR,
							new String[] { Integer.toString(statusId),
									Integer.toString(platformErrorCode) });
					break;
				case 3:
					UjLog.LogErr("STATUS_BLOCKED_TEMPORARILY (code = "
							+ platformErrorCode + ")");
					// The key must exist before it is read; without it the user gets the plain
					// AccountBlocked toast.
					if ( replyJson.has("unlockTimeLeft") && replyJson.getString("unlockTimeLeft") != null ) {
						int unlockTimeLeft = replyJson.getInt("unlockTimeLeft");
						// Integer division by 60 plus one: 125 gives 2 + 1 = 3, and 120 also gives
						// 3, since one is always added.
						unlockTimeLeft = (unlockTimeLeft / 60) + 1;

						UjTools.SafeToast(UjTools
								.GetStringResource("AccountBlocked_FrontString")
								+ " "
								+ unlockTimeLeft
								+ " "
								+ UjTools
										.GetStringResource("AccountBlocked_BackString"));
					} else {
						UjTools.SafeToast(UjTools
								.GetStringResource("AccountBlocked"));
					}

					MarsMain.Instance().SendMessage(
							"1",
							MarsPlatform.MARS_PLATFORM_MSG_ERROR,
							new String[] { Integer.toString(statusId),
									Integer.toString(platformErrorCode) });
					break;
				case 4:
					UjLog.LogErr("STATUS_PARAM_ERROR (code = "
							+ platformErrorCode + ")");
					UjTools.SafeToast(UjTools
							.GetStringResource("ParamError"));
					MarsMain.Instance().SendMessage(
							"1",
							MarsPlatform.MARS_PLATFORM_MSG_ERROR,
							new String[] { Integer.toString(statusId),
									Integer.toString(platformErrorCode) });
					break;
				case 5:
					UjLog.LogErr("STATUS_AUTH_FAIL (code = "
							+ platformErrorCode + ")");
					UjTools.SafeToast(UjTools
							.GetStringResource("CommunityAuthFail"));
					MarsMain.Instance().SendMessage(
							"1",
							MarsPlatform.MARS_PLATFORM_MSG_ERROR,
							new String[] { Integer.toString(statusId),
									Integer.toString(platformErrorCode) });
					break;
				case 190:
					UjLog.LogErr("STATUS_FACEBOOK_NOT_AUTH (code = "
							+ platformErrorCode + ")");
					UjTools.SafeToast(UjTools
							.GetStringResource("CommunityAuthFail"));
					MarsMain.Instance().SendMessage(
							"1",
							MarsPlatform.MARS_PLATFORM_MSG_ERROR,
							new String[] { Integer.toString(statusId),
									Integer.toString(platformErrorCode) });
					// The Facebook session is logged out only when platformId is present and
					// equals 1 or 16; any other value gets just the toast and message.
					if (replyJson.has("platformId")) {
						int platform = replyJson.getInt("platformId");
						if (platform == 1
								|| platform == 16) {
							FacebookPlatform.LogOut();
						}
					}
					break;
				default:
					// An unknown sub-code is logged and forwarded but shows no toast.
					UjLog.LogErr("STATUS_UNDEFINED_ERROR (code = "
							+ platformErrorCode + ")");
					MarsMain.Instance().SendMessage(
							"1",
							MarsPlatform.MARS_PLATFORM_MSG_ERROR,
							new String[] { Integer.toString(statusId),
									Integer.toString(platformErrorCode) });
					break;
				}
				break;
			case 41005:
				// From here on, each case logs and toasts, and the guard after the switch sends
				// the status alone to the agent platform.
				UjLog.LogErr("STATUS_GET_UNKNOWN_EXCEPTION (code = "
						+ statusId + ")");
				UjTools.SafeToast(UjTools
						.GetStringResource("UnknowError"));
				break;
			case 71001:
				UjLog.LogErr("STATUS_PASSWORD_FORMAT_INVALID (code = "
						+ statusId + ")");
				UjTools.SafeToast(UjTools
						.GetStringResource("PasswordFormatError"));
				break;
			case 71002:
				UjLog.LogErr("STATUS_PASSWORD_NOT_MATCH (code = "
						+ statusId + ")");
				UjTools.SafeToast(UjTools
						.GetStringResource("PasswordNotMatch"));
				break;
			case 71003:
				UjLog.LogErr("STATUS_PASSWORD_IS_EMPTY (code = "
						+ statusId + ")");
				UjTools.SafeToast(UjTools
						.GetStringResource("PasswordIsEmpty"));
				break;
			case 71004:
				UjLog.LogErr("STATUS_PLAYER_ID_NOT_EXISTS (code = "
						+ statusId + ")");
				// A missing player ID reuses the AccountInvalid text shown for platform sub-error
				// 1.
				UjTools.SafeToast(UjTools
						.GetStringResource("AccountInvalid"));
				break;
			case 36001:
				UjLog.LogErr("STATUS_INPUT_BIND_PARAMS_ERROR (code = "
						+ statusId + ")");
				// Both bind parameter errors share the ParamError text, so only the log tells them
				// apart.
				UjTools.SafeToast(UjTools
						.GetStringResource("ParamError"));
				break;
			case 36002:
				UjLog.LogErr("STATUS_PARAM_BIND_COUNT_ERROR (code = "
						+ statusId + ")");
				UjTools.SafeToast(UjTools
						.GetStringResource("ParamError"));
				break;
			case 36003:
				UjLog.LogErr("STATUS_ALREADY_BIND (code = "
						+ statusId + ")");
				UjTools.SafeToast(UjTools
						.GetStringResource("AlreadyBind"));
				break;
			case 36007:
				UjLog.LogErr("STATUS_ALREADY_BIND_OTHER (code = "
						+ statusId + ")");
				UjTools.SafeToast(UjTools
						.GetStringResource("AlreadyBindOther"));
				break;
			case 36004:
				UjLog.LogErr("STATUS_UNKNOWN_BIND_OPTION (code = "
						+ statusId + ")");
				// 36004, 36005 and 36006 share the BindFail text with the status appended, e.g.
				// "... : 36005".
				UjTools.SafeToast(UjTools
						.GetStringResource("BindFail") + " : " + statusId);
				break;
			case 36005:
				UjLog.LogErr("STATUS_CREATE_PLAYER_ENTITY_FAIL (code = "
						+ statusId + ")");
				UjTools.SafeToast(UjTools
						.GetStringResource("BindFail") + " : " + statusId);
				break;
			case 36006:
				UjLog.LogErr("STATUS_EXECUTE_FUNCTION_FAIL (code = "
						+ statusId + ")");
				UjTools.SafeToast(UjTools
						.GetStringResource("BindFail") + " : " + statusId);
				break;
			case 36008:
				UjLog.LogErr("STATUS_UNBIND_ACCOUNT_NOT_MATCH (code = "
						+ statusId + ")");
				UjTools.SafeToast(UjTools
						.GetStringResource("UnbindAccountNotMatch"));
				break;
			case 36009:
				UjLog.LogErr("STATUS_UNBIND_UID_NOT_MATCH (code = "
						+ statusId + ")");
				UjTools.SafeToast(UjTools
						.GetStringResource("UnbindUIdNotMatch"));
				break;
			case 36010:
				UjLog.LogErr("STATUS_NOT_BIND (code = "
						+ statusId + ")");
				UjTools.SafeToast(UjTools
						.GetStringResource("UnbindAccountNotBind"));
				break;
			default:
				// An unlisted nonzero status gets no log or toast here but still gets the generic
				// message below.
				break;
			}

			// platform errors (41004) already report their own message above
			if (statusId != 0 && statusId != 41004) {
				// For example, status 71002 toasts PasswordNotMatch and then sends {"71002"} as
				// MARS_PLATFORM_MSG_ERROR.
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
						MarsPlatform.MARS_PLATFORM_MSG_ERROR,
						new String[] { Integer.toString(statusId) });
			}

		} catch (Exception e) {
			// Catches any exception, including number parsing; the failure is printed and, if it
			// happened before the send, no message is sent.
			e.printStackTrace();
		}
	}
}
