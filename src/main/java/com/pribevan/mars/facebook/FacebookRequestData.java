package com.pribevan.mars.facebook;

// One game request read from Graph me/apprequests (FacebookPlatform.SetFacebookRequestDate)
public class FacebookRequestData {
	public String requestId;
	public String toId;
	public String toName;
	public String fromId;
	public String fromName;
	public String createdTime;
}
