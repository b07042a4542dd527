/*
 * Makes two asynchronous Graph API calls on app requests with the current access token: one lists
 * the user's pending requests and one deletes a request by id. Each callback turns the response
 * into a message to the Facebook platform agent via MarsMain. The API constant is the first
 * payload element, so the receiver can tell which call finished. Error payloads add the numeric
 * error code and the error message after that constant.
 */
package com.pribevan.mars.facebook.GraphApi;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookRequestList
{
    public static void GetRequestList()
    {
        // No query parameters are sent with this request.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me/apprequests",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback()
                {
                    public void onCompleted(GraphResponse response)
                    {
                        if (response.getError() == null)
                        {
                            // The unparsed response body is kept as a string; it goes to
                            // FacebookPlatform first and is then sent unchanged as the second
                            // payload element.
                            String strUserData = response.getRawResponse();

                            FacebookPlatform.Instance().SetFacebookRequestDate(strUserData);

                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                    FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
                                    new String[] { FacebookPlatform.SEND_REQUEST_DATA_API, strUserData });
                        }
                        else
                        {
                            // This error payload has three elements (API, code, message), one more
                            // than the friend-list error path sends.
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                    FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
                                    new String[] {
                                            FacebookPlatform.SEND_REQUEST_DATA_API,
                                            Integer.toString(response.getError().getErrorCode()),
                                            response.getError().getErrorMessage() });
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Builds the Graph path as a slash followed by the given id; a null id is concatenated as the
     * text "null".
     */
    public static void DeleteRequest(String strRequestId)
    {
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + strRequestId,
                null,
                HttpMethod.DELETE,
                new GraphRequest.Callback()
                {
                    public void onCompleted(GraphResponse response)
                    {
                        if (response.getError() == null)
                        {
                            // The success payload is just the API constant, because the response
                            // body is never read.
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                    FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
                                    new String[] { FacebookPlatform.DELETE_REQUEST_API });
                        }
                        else
                        {
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                    FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
                                    new String[] {
                                            FacebookPlatform.DELETE_REQUEST_API,
                                            Integer.toString(response.getError().getErrorCode()),
                                            response.getError().getErrorMessage() });
                        }
                    }
                }
        ).executeAsync();
    }
}
