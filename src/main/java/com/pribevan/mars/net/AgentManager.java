/*
 * Keeps one NetworkManager per AgentType, each a concrete factory built from a server URL, and
 * sends commands through them. The constructor registers all seven agent types, then installs a
 * listener as NetworkManager's static callback. Each send is gated by the agent's canSendCmd, and
 * a returned request id other than -1 is recorded against its agent type until NetworkManager
 * reports that id removed. checkNetwork reports a missing connection through a toast and a
 * platform message.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetworkManager;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine.AgentType;
import com.pribevan.mars.net.marsagent.AgentRequestFactory;
import com.pribevan.mars.net.imageupload.ImageUploadFactory;
import com.pribevan.mars.net.personalimageupload.PersonalImageUploadFactory;
import com.pribevan.mars.net.verify.VerifyRequestFactory;
import com.pribevan.mars.net.voicedownload.VoiceDownloadFactory;
import com.pribevan.mars.net.voiceupload.VoiceUploadFactory;
import com.pribevan.mars.net.webapi.WebApiRequestFactory;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.HashMap;
import java.util.Map;

public class AgentManager {


	/**
	 * Created lazily on the first call. The constructor is public, so other instances can still be
	 * made, and each one replaces NetworkManager.callback with its own listener.
	 */
	private static AgentManager instance = null;
	static public AgentManager getInstance(){
		if(instance == null)
			instance = new AgentManager();
		return instance;
	}

	/**
	 * Keeps requestAgents limited to live requests: when NetworkManager drops a request id, its
	 * entry is removed, and HashMap.remove ignores an id that was never recorded.
	 */
	NetworkManager.Listener listener = new NetworkManager.Listener() {
		@Override
		public void onRequestRemoved(int requestId) {
			requestAgents.remove(requestId);
		}
	};

	private Map<AgentType, NetworkManager> agents;
	/**
	 * Maps a request id to the agent type that sent it; sendCommand and sendCommandWithArgs fill
	 * it.
	 */
	private Map<Integer, AgentType> requestAgents;
	public AgentManager(){
		agents = new HashMap<AgentType, NetworkManager>();
		requestAgents = new HashMap<Integer, AgentType>();
		this.registerAgent(AgentType.MarsAgent, NetworkDefine.URL_MARS_SERVICE);
		this.registerAgent(AgentType.GameAgent, NetworkDefine.URL_MARS_WEBAPI);
		// ApiAgent shares the MarsAgent URL but gets a VerifyRequestFactory, so it is a separate
		// NetworkManager.
		this.registerAgent(AgentType.ApiAgent, NetworkDefine.URL_MARS_SERVICE);
		this.registerAgent(AgentType.VoiceUploadAgent, NetworkDefine.URL_VOICE_UPLOAD_API);
		this.registerAgent(AgentType.VoiceDownloadAgent, NetworkDefine.URL_VOICE_DOWNLOAD_API);
		this.registerAgent(AgentType.ImagePersonalUploadAgent, NetworkDefine.URL_IMAGE_PERSONAL_UPLOAD_API);
		this.registerAgent(AgentType.ImageMessageUploadAgent, NetworkDefine.URL_IMAGE_MESSAGE_UPLOAD_API);
		// Set only after both maps exist, because the listener writes to requestAgents.
		NetworkManager.callback = listener;
	}
	

	
	/**
	 * Registering a type again replaces its earlier agent. agentId becomes the enum name, such as
	 * "VoiceUploadAgent".
	 */
	public void registerAgent(AgentType agentType, String url){
		NetworkManager agent = null;
		switch (agentType) {
		case MarsAgent:
		    agent = new AgentRequestFactory(url);break;
		case GameAgent:
			agent = new WebApiRequestFactory(url);break;
		case ApiAgent:
			agent = new VerifyRequestFactory(url);break;
		case VoiceUploadAgent:
			agent = new VoiceUploadFactory(url);break;
		case VoiceDownloadAgent:
			agent = new VoiceDownloadFactory(url);break;
		case ImagePersonalUploadAgent:
			agent = new PersonalImageUploadFactory(url);break;
		case ImageMessageUploadAgent:
			agent = new ImageUploadFactory(url);break;
		default:
			break;
		}
		agents.put(agentType, agent);
		agent.agentId = agentType.toString();
	}
	public NetworkManager getAgent(AgentType agentType){
		return agents.get(agentType);
	}
	
	/**
	 * A return of -1 means either that canSendCmd refused or that sendRequest failed. Any other
	 * return, such as 7, is stored as 7 → agentType until onRequestRemoved(7) fires.
	 */
	public int sendCommand(AgentType agentType, int cmd, String[] params){
		NetworkManager agent = this.getAgent(agentType);
		if(!agent.canSendCmd(cmd)){
			return -1;
		}
	    int ret = agent.sendRequest(cmd, params);
	    if(ret != -1){
	    	requestAgents.put(ret, agentType);
	    }
	    return ret;
	}

	/**
	 * Uses the same gate and bookkeeping as sendCommand, and passes protocolCmd to the agent
	 * alongside cmd.
	 */
	public int sendCommandWithArgs(AgentType agentType, int cmd, int protocolCmd, String[] params){
		NetworkManager agent = this.getAgent(agentType);
		if(!agent.canSendCmd(cmd)){
			return -1;
		}
		int ret = agent.sendRequest(cmd, protocolCmd, params);
		if(ret != -1){
			requestAgents.put(ret, agentType);
		}
		return ret;
	}

	public boolean checkNetwork(){
		 if(!NetworkManager.isNetworkAvailable())
		 {
			 UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
		     // The message's agentID and cmdID entries name NetworkDetect rather than a real agent
		     // or command.
		     MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[]{"2", "-1", "agentID=NetworkDetect", "cmdID=NetworkDetect"});
		     return false;
		 }
		 return true;
	}


}
