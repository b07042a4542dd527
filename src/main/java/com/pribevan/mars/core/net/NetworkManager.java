/*
 * Queues HTTP requests built by a subclass's createRequest overloads and runs them through Android
 * AsyncTasks, at most NETWORK_ASYNC_TASK_MAX at once. sendRequest checks connectivity, takes an id
 * from RequestIdPool and appends the handler to pendingRequests. A daemon Timer running PollTask
 * later moves the head of that queue into an HttpTask started on the UI thread, and sweeps
 * finished tasks out of runningTasks. HttpTask opens a GET, POST, download or multipart upload
 * connection in the background, follows 301/302 redirects and reads the reply as text;
 * finishRequest then runs the handler's success or failure method on the UI thread and calls
 * removeRequest. The queues, state map and id pool are shared by the caller's thread, the timer
 * thread and the UI thread, and lock guards the queue changes.
 */
package com.pribevan.mars.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.NetworkOnMainThreadException;
import android.telephony.TelephonyManager;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.RequestIdPool;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply only createRequest; the constructor starts the poll timer, so a new instance
 * begins polling at once.
 */
public abstract class NetworkManager {

	/**
	 * FIFO of handlers waiting to start: startNextTask always takes index 0, and a failed start
	 * puts the handler back at index 0 so the order is kept.
	 */
	private List<NetTaskHandlerBase> pendingRequests;

	/**
	 * Tasks counted against NETWORK_ASYNC_TASK_MAX; an entry stays here from just before execute
	 * is posted until collectFinished sees isDone.
	 */
	private List<HttpTask> runningTasks;

	/**
	 * Handlers keyed by request id, filled by collectFinished and emptied by removeRequest;
	 * wrapped as a synchronized map, unlike the other collections, which rely on lock.
	 */
	private Map<Integer, NetTaskHandlerBase> finishedRequests;

	/**
	 * Idle once sendRequest queues a request, Doing once startNextTask takes it, Done when
	 * collectFinished sweeps its task; removeRequest drops the entry.
	 */
	private Map<Integer, NetworkDefineBase.TaskState> requestStates;

	/**
	 * Prefix of every request URL; a non-empty urlPath is joined to it with File.separator.
	 */
	private String baseUrl = "";
	/**
	 * Tick counter for error reports: -1 is off, and a positive value counts down once per timer
	 * tick to 0 and then back to -1. While it is positive, the three-argument sendRequest stays
	 * silent when the network is down.
	 */
	private int errorCountdown = -1;
	/**
	 * When false, finishRequest leaves the wait progress on screen after the queue drains.
	 */
	private boolean showProgress = true;

	/**
	 * Notified by removeRequest each time a request id is released; static, so one listener serves
	 * all instances.
	 */
	public static Listener callback;
	/**
	 * Guards pendingRequests, runningTasks and requestStates across the caller's thread, the timer
	 * thread and the UI thread.
	 */
	private final Object lock = new Object();
	/**
	 * Command ids that canSendCmd accepts without a login check; protected so subclasses can fill
	 * it.
	 */
	protected Set<Integer> noLoginCmds = new HashSet<Integer>();
	/**
	 * Ticks left before PollTask does queue work again: reset to 10 while idle, 1 while requests
	 * are queued or running.
	 */
	private int tickCountdown;
	/**
	 * Sent as agentID=... in every network error message.
	 */
	public String agentId = "";

	public void setShowProgress(boolean show) {
		showProgress = show;
	}

	/**
	 * True for commands in noLoginCmds whatever the login state; any other command needs LoginMgr
	 * to report a logged-in user.
	 */
	public boolean canSendCmd(int cmdId) {
		if (noLoginCmds.contains(cmdId))
			return true;

		return LoginMgr.Instance().CheckLoginState();
	}

	/**
	 * Creates the four collections before starting the timer, so the timer thread never sees a
	 * null list. The first queue check waits until tickCountdown has counted down from 10.
	 */
	public NetworkManager(String url) {
		this.baseUrl = url;
		pendingRequests = new ArrayList<NetTaskHandlerBase>();
		runningTasks = new ArrayList<HttpTask>();
		finishedRequests = Collections
				.synchronizedMap(new HashMap<Integer, NetTaskHandlerBase>());
		requestStates = new HashMap<Integer, NetworkDefineBase.TaskState>();

		pendingRequests.clear();
		runningTasks.clear();
		finishedRequests.clear();
		requestStates.clear();

		tickCountdown = 10;

		startTimer();
	}

	/**
	 * Timer-thread body: it ages errorCountdown on every tick but touches the queue only when
	 * tickCountdown has reached 0.
	 */
	private class PollTask extends TimerTask {
		public void run() {
			if (errorCountdown > 0) {
				--errorCountdown;
			} else if (errorCountdown == 0) {
				errorCountdown = -1;
			}

			if (tickCountdown <= 0) {
				// Starting and sweeping happen under lock, so sendRequest cannot append to the
				// queue in the middle of a change.
				synchronized (lock) {

					// At most one task is started per check, even when several requests are
					// waiting.
					if (pendingRequests.size() > 0)
						startNextTask();

					if (runningTasks.size() > 0)
						collectFinished();
				}

				// Reset values decide the polling rate. With 10, the queue is checked on every
				// 11th tick (ten decrementing ticks, then one working tick); with 1, on every 2nd
				// tick, so work in flight is polled faster.
				if (pendingRequests.size() > 0 || runningTasks.size() > 0)
					tickCountdown = 1;
				else
					tickCountdown = 10;
			} else {
				--tickCountdown;
			}
		}
	}

	// poll every 1/10 second
	private void startTimer() {
		// Daemon timer, so it does not keep the process alive; its thread is the one that runs
		// startNextTask and collectFinished.
		Timer timer = new Timer(true);
		PollTask task = new PollTask();
		timer.schedule(task, NetworkDefineBase.NETWORK_TIMER_DELAY, NetworkDefineBase.NETWORK_TIMER_PEROID);
	}

	/**
	 * Queues a request built by createRequest(command) and returns its new id, or -1 when there is
	 * no connected active network. Unlike the three-argument overload, this offline path reports
	 * every failure with a toast and a NET_ERROR message.
	 */
	public int sendRequest(int command, String[] extraParams) {
		int requestID = -1;

		synchronized (lock) {
			// The handler is built before the connectivity check, so it is created even when the
			// request is then rejected.
			NetTaskHandlerBase netTask = createRequest(command);

			if (!isNetworkAvailable()) {
				// Arms the 20-tick window that the other overload and finishRequest read.
				errorCountdown = 20;
				WaitProgress.Instance().DismissProgress();

				String message = UjTools.GetStringResource("NetworkConError");
				UjTools.SafeToast(message);
				MarsMain.Instance().SendMessage(
						"1",
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[] { "2", "-1", "agentID=" + agentId,
								"cmdID=" + Integer.toString(command) });
				return -1;
			}

			netTask.command = command;
			netTask.extraParams = extraParams;
			// The id comes from the shared pool and goes back to it only through removeRequest.
			requestID = RequestIdPool.getInstance().nextId();
			netTask.requestId = requestID;
			pendingRequests.add(netTask);
			setIdle(netTask.requestId);
		}

		return requestID;
	}

	/**
	 * Same as the two-argument form, but passes requestType to createRequest; doRequest picks the
	 * connection kind from the handler's requestType.
	 */
	public int sendRequest(int command, int requestType, String[] extraParams) {
		int requestID = -1;

		synchronized (lock) {
			NetTaskHandlerBase netTask = createRequest(command, requestType);

			if (!isNetworkAvailable()) {
				// Throttled: after a report, further offline calls return -1 silently until the
				// counter is back to 0 or -1. Example: a failure sets 20; calls during the next 19
				// ticks stay silent; after the 20th tick the counter is 0 and the next call
				// reports again.
				if (errorCountdown <= 0) {
					errorCountdown = 20;
					WaitProgress.Instance().DismissProgress();

					String message = UjTools
							.GetStringResource("NetworkConError");
					UjTools.SafeToast(message);
					MarsMain.Instance().SendMessage(
							"1",
							MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
							new String[] { "2", "-1", "agentID=" + agentId,
									"cmdID=" + Integer.toString(command) });
				}

				return -1;
			}

			netTask.command = command;
			netTask.extraParams = extraParams;

			requestID = RequestIdPool.getInstance().nextId();
			netTask.requestId = requestID;

			pendingRequests.add(netTask);
			setIdle(netTask.requestId);
		}

		return requestID;
	}

	/**
	 * Called under lock from PollTask, and only when the queue is non-empty.
	 */
	private void startNextTask() {
		// only one request runs at a time
		if (runningTasks.size() >= NetworkDefineBase.NETWORK_ASYNC_TASK_MAX) {
			return;
		}

		// Taking the head first makes requests start in the order sendRequest queued them.
		final NetTaskHandlerBase request = pendingRequests.get(0);
		pendingRequests.remove(0);
		setDoing(request.requestId);
		// counted as running at once, so that the next tick does not start another one meanwhile
		final HttpTask task = new HttpTask();
		runningTasks.add(task);

		try {
			// AsyncTask.execute has to be called on the UI thread, and onPreExecute then creates
			// its CountDownTimer there, where a Looper is available; this method itself runs on
			// the timer thread.
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					task.execute(request);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// not started: it waits for the next tick again
			runningTasks.remove(task);
			pendingRequests.add(0, request);
			setIdle(request.requestId);
		}
	}

	/**
	 * Removes every task whose finishRequest has run, records its handler in finishedRequests and
	 * marks it Done. The index i advances only when a task is kept, because remove shifts later
	 * entries down, while c counts up to the original size. Example: for [done A, running B, done
	 * C], c=0 removes A and i stays 0; c=1 keeps B and i becomes 1; c=2 removes C at index 1.
	 */
	private void collectFinished() {
		HttpTask task = null;
		NetTaskHandlerBase request = null;

		int size = runningTasks.size();
		for (int i = 0, c = 0; c < size; ++c) {
			task = runningTasks.get(i);

			if (task.isDone()) {
				request = task.getRequest();
				finishedRequests.put(request.requestId, request);

				setDone(request.requestId);
				runningTasks.remove(i);
			} else {
				i++;
			}
		}
	}

	/**
	 * These three setters overwrite the single state kept per id; their callers hold lock.
	 */
	private void setIdle(int requestID) {
		requestStates.put(requestID, NetworkDefineBase.TaskState.Idle);
	}

	private void setDoing(int requestID) {
		requestStates.put(requestID, NetworkDefineBase.TaskState.Doing);
	}

	private void setDone(int requestID) {
		requestStates.put(requestID, NetworkDefineBase.TaskState.Done);
	}

	/**
	 * Releases everything kept for an id (its state, its finished entry and its slot in
	 * RequestIdPool), then notifies callback. Each path in finishRequest calls it, so an id is
	 * freed once its handler has run.
	 */
	public void removeRequest(int requestID) {
		synchronized (lock) {
			requestStates.remove(requestID);
			finishedRequests.remove(requestID);
			RequestIdPool.getInstance().releaseId(requestID);
			callback.onRequestRemoved(requestID);
		}
	}

	/**
	 * One HTTP exchange for one handler: onPreExecute arms a timeout on the UI thread,
	 * doInBackground connects and reads, and onPostExecute dispatches the result. Its fields are
	 * read from three threads; finished is the flag collectFinished polls.
	 */
	private class HttpTask extends AsyncTask<NetTaskHandlerBase, Void, NetTaskHandlerBase> {

		private boolean finished = false;
		/**
		 * -100 marks a status not yet read; getResponseCode returns a status or -1, never -100.
		 */
		private int responseCode = -100;
		private String responseMessage = "";
		private HttpURLConnection connection = null;
		private NetTaskHandlerBase request = null;
		/**
		 * Lets the timeout's onFinish check this task's own status.
		 */
		private HttpTask currentTask = null;
		/**
		 * Set only by the timeout timer; tells the IOException branch that the failure came from
		 * the forced disconnect.
		 */
		private boolean timedOut = false;
		private CountDownTimer timeoutTimer = null;

		@Override
		protected NetTaskHandlerBase doInBackground(
				NetTaskHandlerBase... requests) {
			return doRequest(requests);
		}

		@Override
		protected void onPostExecute(NetTaskHandlerBase request) {
			finishRequest(request);
		}

		@Override
		protected void onPreExecute() {
			UjLog.LogInfo("SendHttpATask:onPreExecute set count down timer");
			// if request times out, disconnect the running task.
			timedOut = false;
			currentTask = this;

			// Fires once after NETWORK_UJMSDK_REQUEST_TIMEOUT milliseconds; the one-second onTick
			// does nothing.
			timeoutTimer = new CountDownTimer(
					NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {

					// Disconnects only a task still running with a connection open. timedOut is
					// set first, so the failure that this causes in doRequest is marked as a
					// timeout.
					if (currentTask != null
							&& currentTask.getStatus() == Status.RUNNING
							&& connection != null) {
						timedOut = true;
						try {
							// disconnect runs here on the UI thread, which is why
							// NetworkOnMainThreadException is caught on its own.
							connection.disconnect();
						} catch (NetworkOnMainThreadException e) {

							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			timeoutTimer.start();
		}

		/**
		 * Runs on the background thread and returns the handler it was given, with statusCode and
		 * replyText, or an error flag and exceptionMessage, filled in.
		 */
		protected NetTaskHandlerBase doRequest(NetTaskHandlerBase... requests) {

			NetTaskHandlerBase request = requests[0];

			UjLog.LogInfo("SendHttpATask:doInBackground start http connect");

			// SocketTimeoutException and MalformedURLException extend IOException, so their
			// catches must come first. Each exception branch clears replyText, sets
			// exceptionMessage, sends NET_ERROR with first argument "1" and the last status, then
			// sends MARS_PLATFORM_MSG_NEED_RELOGIN.
			try {
				// requestType picks the opener; a type matching none of them leaves connection as
				// it was.
				if (request.requestType == NetworkDefineBase.REQUESTTYPE_GET) {
					connection = openGetConnection(request);
				} else if (request.requestType == NetworkDefineBase.REQUESTTYPE_POST) {
					connection = openPostConnection(request);
				} else if (request.requestType == NetworkDefineBase.REQUESTTYPE_UPLOADFILE_POST) {
					connection = openFileUpload(request);
				} else if (request.requestType == NetworkDefineBase.REQUESTTYPE_DOWNLOADFILE_POST) {
					connection = openDownloadConnection(request);
				} else if (request.requestType == NetworkDefineBase.REQUESTTYPE_UPLOADFILE_BYTEARRAY_POST) {
					connection = openBufferUpload(request);
				} else if (request.requestType == NetworkDefineBase.REQUESTTYPE_UPLOADFILE_TWOIMAGE_POST) {
					connection = openDoubleBufferUpload(request);
				}

				UjLog.LogInfo("SendHttpATask:doInBackground waitting response");

				// Reads the status after a fixed sleep. 301 and 302 replace connection with a GET
				// to the Location header and loop again, and any other status ends the loop; since
				// -100 never comes back, only redirects repeat it.
				while (true) {
					Thread.sleep(NetworkDefineBase.NETWORK_ASYNC_TASK_WAIT_RESPONSE);
					responseCode = connection.getResponseCode();
					responseMessage = connection.getResponseMessage();

					if (responseCode == 302 || responseCode == 301) {
						String location;
						location = connection.getHeaderField("location");
						connection = reconnect(location);
					} else if (responseCode == 200
							&& responseMessage.compareTo("OK") == 0) {
						break;
					} else if (responseCode != -100) {
						break;
					}
				}

				// The status stored is the last one, after any redirects.
				request.statusCode = responseCode;

				// Download handlers read the body themselves through processConnection, and only
				// for 200 OK.
				if (responseCode == 200
						&& responseMessage.compareTo("OK") == 0
						&& request.requestType == NetworkDefineBase.REQUESTTYPE_DOWNLOADFILE_POST) {
					request.processConnection(connection);
				}

				UjLog.LogInfo("SendHttpATask:doInBackground get response");
				// replyText is filled for every request type that gets this far, downloads
				// included.
				request.replyText = readResponse();
			} catch (SocketTimeoutException timeoutException) {
				UjLog.LogInfo("SendHttpATask:doInBackground catch SocketTimeoutException");
				request.replyText = "";
				request.timeOutError = true;
				request.exceptionMessage = timeoutException.toString();

				UjTools.SafeToast(UjTools.GetStringResource("ConnectionTimeout"));
				UjLog.LogErr("!!!!! HTTP Connect SocketTimeoutException, Response = "
						+ responseCode + "", timeoutException);
				MarsMain.Instance().SendMessage(
						"1",
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[] { "1", Integer.toString(responseCode),
								request.exceptionMessage,
								"agentID=" + agentId,
								"cmdID=" + Integer.toString(request.command) });
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
						MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
						new String[] { "1" });
			} catch (MalformedURLException malformedException) {
				UjLog.LogInfo("SendHttpATask:doInBackground catch MalformedURLException");
				request.replyText = "";
				request.malFormedUrlError = true;
				request.exceptionMessage = malformedException.toString();

				UjTools.SafeToast(UjTools
						.GetStringResource("NetworkRequestError"));
				UjLog.LogErr("!!!!! HTTP Connect MalformedURLException, Response = "
						+ responseCode + "", malformedException);
				MarsMain.Instance().SendMessage(
						"1",
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[] { "1", Integer.toString(responseCode),
								request.exceptionMessage,
								"agentID=" + agentId,
								"cmdID=" + Integer.toString(request.command) });
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
						MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
						new String[] { "1" });
			} catch (IOException ioException) {
				UjLog.LogInfo("SendHttpATask:doInBackground catch IOException");
				request.replyText = "";
				request.ioError = true;
				// connectTimeoutError mirrors timedOut, which tells a forced disconnect by the
				// timeout timer apart from other I/O failures; only the other failures get a toast
				// and error log.
				request.connectTimeoutError = timedOut;
				request.exceptionMessage = ioException.toString();

				if (!timedOut) {
					UjTools.SafeToast(UjTools
							.GetStringResource("NetworkConnectionError"));
					UjLog.LogErr("!!!!! HTTP Connect IOException, Response = "
							+ responseCode + "", ioException);
				}

				MarsMain.Instance().SendMessage(
						"1",
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[] { "1", Integer.toString(responseCode),
								request.exceptionMessage,
								"agentID=" + agentId,
								"cmdID=" + Integer.toString(request.command) });
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
						MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
						new String[] { "1" });
			} catch (InterruptedException interruptedException) {
				UjLog.LogInfo("SendHttpATask:doInBackground catch InterruptedException");
				request.replyText = "";
				request.interruptedError = true;
				request.exceptionMessage = interruptedException.toString();

				UjTools.SafeToast(UjTools.GetStringResource("NetworkInterrupted"));
				UjLog.LogErr("!!!!! HTTP Connect InterruptedException, Response = "
						+ responseCode + "", interruptedException);
				MarsMain.Instance().SendMessage(
						"1",
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[] { "1", Integer.toString(responseCode),
								request.exceptionMessage,
								"agentID=" + agentId,
								"cmdID=" + Integer.toString(request.command) });
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
						MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
						new String[] { "1" });
			} catch (Exception exception) {
				// Everything else lands here with no error flag set. For example, openFileUpload
				// returns null for a missing file, and the getResponseCode call that follows then
				// throws.
				UjLog.LogInfo("SendHttpATask:doInBackground catch Exception");
				request.replyText = "";
				request.exceptionMessage = exception.toString();

				UjTools.SafeToast(UjTools
						.GetStringResource("UnknowNetworkException"));
				UjLog.LogErr("!!!!! HTTP Connect Exception, Response = "
						+ responseCode + "", exception);
				MarsMain.Instance().SendMessage(
						"1",
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[] { "1", Integer.toString(responseCode),
								request.exceptionMessage,
								"agentID=" + agentId,
								"cmdID=" + Integer.toString(request.command) });
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
						MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
						new String[] { "1" });
			}
			return request;
		}

		/**
		 * Runs on the UI thread after doRequest. Each outcome ends in removeRequest; the timer is
		 * cancelled and finished is set last, so collectFinished sweeps the task only after the
		 * handler has run.
		 */
		protected void finishRequest(NetTaskHandlerBase result) {
			super.onPostExecute(result);
			UjLog.LogInfo("SendHttpATask:onPostExecute finish task");
			// hide wait progress
			if (pendingRequests.isEmpty()) {
				// Only when nothing else is queued is the progress dismissed and errorCountdown
				// armed for 10 ticks, and the countdown only if it is not already running.
				if (showProgress)
					WaitProgress.Instance().DismissProgress();
				if (errorCountdown <= 0)
					errorCountdown = 10;
			}

			// Exception failures go to handleRequestFailure. A completed exchange with any status
			// other than 200 goes to handleHttpError, plus a NET_ERROR message with first argument
			// "2", and only 200 reaches execute. responseCode here holds the same value as
			// statusCode.
			if (result.hasError()) {
				result.handleRequestFailure(baseUrl);
				removeRequest(result.requestId);
			} else if (responseCode != 200) {
				result.handleHttpError(baseUrl, responseCode);
				MarsMain.Instance()
						.SendMessage(
								"1",
								MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
								new String[] { "2",
										Integer.toString(responseCode),
										"agentID=" + agentId,
										"cmdID=" + Integer.toString(result.command) });
				removeRequest(result.requestId);
			} else {
				result.execute();
				removeRequest(result.requestId);
			}

			// Stops the pending timeout so it cannot disconnect a connection whose exchange is
			// already over.
			timeoutTimer.cancel();
			request = result;
			finished = true;
		}

		/**
		 * Sends the form-encoded body from getRequestData to baseUrl, or baseUrl/urlPath, and
		 * returns without reading the status, which doDoRequest's loop does. Failures are rethrown
		 * as new exceptions of the same type, so the matching catch branch in doRequest runs.
		 */
		private HttpURLConnection openPostConnection(NetTaskHandlerBase request)
				throws IOException {
			String urlString = "";

			if (request.urlPath.equals(""))
				urlString = baseUrl;
			else
				urlString = baseUrl + File.separator + request.urlPath;

			URL url;
			HttpURLConnection connection = null;
			try {
				url = new URL(urlString);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection
						.setConnectTimeout(NetworkDefine.NETWORK_ASYNC_TASK_TIMEOUT);
				connection
						.setReadTimeout(NetworkDefine.NETWORK_ASYNC_TASK_TIMEOUT);

				OutputStream os = connection.getOutputStream();
				DataOutputStream dos = new DataOutputStream(os);
				// writeBytes writes only the low byte of each char, so the request data has to be
				// ASCII or already URL-encoded.
				dos.writeBytes(request.getRequestData());
				dos.flush();
				dos.close();
			} catch (SocketTimeoutException e) {
				throw new SocketTimeoutException();
			} catch (MalformedURLException e) {
				throw new MalformedURLException();
			} catch (IOException e) {
				UjLog.LogErr("IOException : " + e.getMessage());
				throw new IOException();
			}
			return connection;
		}

		/**
		 * GET variant: the request data is appended as the query string after "?", even when
		 * empty. connect() is called here, whereas the POST opener connects when it takes its
		 * output stream.
		 */
		private HttpURLConnection openGetConnection(NetTaskHandlerBase request)
				throws IOException {
			String urlString = "";
			if (request.urlPath.equals(""))
				urlString = baseUrl;
			else
				urlString = baseUrl + File.separator + request.urlPath;

			URL url;
			HttpURLConnection connection = null;
			String urlGetMessage = "";
			try {

				urlGetMessage = urlString + "?" + request.getRequestData();

				url = new URL(urlGetMessage);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection
						.setRequestProperty("Content-Type", "text/html");
				connection.setRequestProperty("Accept-Charset", "UTF-8");
				connection
						.setConnectTimeout(NetworkDefine.NETWORK_ASYNC_TASK_TIMEOUT);
				connection
						.setReadTimeout(NetworkDefine.NETWORK_ASYNC_TASK_TIMEOUT);

				connection.connect();
			} catch (SocketTimeoutException e) {
				throw new SocketTimeoutException();
			} catch (MalformedURLException e) {
				throw new MalformedURLException();
			} catch (IOException e) {
				throw new IOException();
			}
			return connection;
		}

		/**
		 * Sends fileDir/fileName as a multipart body with boundary *****: an upload_file part with
		 * the file bytes, a DSSSession part with DSSManager's session key, then the closing
		 * boundary. Returns null, with nothing sent, when the path is not a regular file.
		 */
		private HttpURLConnection openFileUpload(NetTaskHandlerBase request)
				throws IOException {
			String fullFilePath = "";
			String urlString = "";
			// Called before fileName and fileDir are read; the text it returns is not sent in this
			// body.
			request.getRequestData();
			String fileName = request.fileName;
			String filePath = request.fileDir;
			fullFilePath = filePath + File.separator + fileName;

			if (!(new File(fullFilePath).isFile()))
				return null;

			if (request.urlPath.equals(""))
				urlString = baseUrl;
			else
				urlString = baseUrl + File.separator + request.urlPath;

			UjLog.LogInfo("UploadFileProcess_POST url path => " + baseUrl
					+ ", full file path = " + fullFilePath);
			URL url;
			HttpURLConnection connection = null;
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(
						fullFilePath);
				url = new URL(urlString);
				UjLog.LogInfo("UploadFileProcess_POST FileInputStream");
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("ENCTYPE", "multipart/form-data");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + "*****");
				connection.setRequestProperty("upload_file", fileName);

				DataOutputStream dos = new DataOutputStream(
						connection.getOutputStream());
				dos.writeBytes("--" + "*****" + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\""
						+ "upload_file" + "\";filename=\"" + fileName + "\""
						+ "\r\n");
				dos.writeBytes("\r\n");

				// Reads in chunks sized by available() and capped at 1,048,576 bytes (1 MiB).
				// Example: a 2,500,000-byte file normally goes out as 1,048,576, then 1,048,576,
				// then 402,848 bytes; the loop ends when read returns 0 or -1.
				int bufferSize = fileInputStream.available();
				int maxBufferSize = 1048576;
				bufferSize = Math.min(bufferSize, maxBufferSize);

				byte[] buffer = new byte[bufferSize];

				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

				while (bytesRead > 0) {
					dos.write(buffer, 0, bytesRead);
					bufferSize = fileInputStream.available();
					bufferSize = Math.min(bufferSize, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}

				dos.writeBytes("\r\n");
				dos.writeBytes("--" + "*****" + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\""
						+ "DSSSession" + "\""
						+ "\r\n");
				dos.writeBytes("\r\n");
				dos.writeBytes(DSSManager.Instance().GetSessionKey() + "\r\n");
				// A boundary followed by -- closes the multipart body.
				dos.writeBytes("--" + "*****" + "--" + "\r\n");

				dos.flush();
				fileInputStream.close();
				dos.close();

				UjLog.LogInfo("UploadFileProcess_POST Sended");
			} catch (SocketTimeoutException e) {
				throw new SocketTimeoutException();
			} catch (MalformedURLException e) {
				throw new MalformedURLException();
			} catch (IOException e) {
				throw new IOException();
			} finally {
				// The stream may already be closed above; closing a FileInputStream again has no
				// effect.
				if (fileInputStream != null)
					fileInputStream.close();
			}
			return connection;
		}

		/**
		 * Like the file upload, but the upload_file part holds DSSManager's GetBuffer bytes
		 * instead of a file's contents.
		 */
		private HttpURLConnection openBufferUpload(NetTaskHandlerBase request)
				throws IOException {
			String urlString = "";
			request.getRequestData();
			String fileName = request.fileName;
			byte[] imgBuffer = DSSManager.Instance().GetBuffer();

			if (request.urlPath.equals(""))
				urlString = baseUrl;
			else
				urlString = baseUrl + File.separator + request.urlPath;

			URL url;
			HttpURLConnection connection = null;
			try {
				url = new URL(urlString);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("ENCTYPE", "multipart/form-data");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + "*****");
				connection.setRequestProperty("upload_file", fileName);

				DataOutputStream dos = new DataOutputStream(
						connection.getOutputStream());
				dos.writeBytes("--" + "*****" + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\""
						+ "upload_file" + "\";filename=\"" + fileName + "\""
						+ "\r\n");
				dos.writeBytes("\r\n");

				// Copies the buffer out in slices of at most 1,048,576 bytes. Example: 2,500,000
				// bytes go out as 1,048,576, 1,048,576 and 402,848; an empty buffer sends no bytes
				// but still writes the part.
				int totalSize = imgBuffer.length;
				int copySize = 1048576;
				int offset = 0;

				copySize = Math.min(totalSize, copySize);

				byte[] sendData = new byte[copySize];

				while (offset < totalSize) {
					System.arraycopy(imgBuffer, offset, sendData, 0, copySize);
					dos.write(sendData, 0, copySize);

					offset += copySize;
					copySize = 1048576;
					copySize = Math.min(totalSize - offset, copySize);
				}

				dos.writeBytes("\r\n");
				dos.writeBytes("--" + "*****" + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\""
						+ "DSSSession" + "\""
						+ "\r\n");
				dos.writeBytes("\r\n");
				dos.writeBytes(DSSManager.Instance().GetSessionKey() + "\r\n");
				dos.writeBytes("--" + "*****" + "--" + "\r\n");

				dos.flush();
				dos.close();
			} catch (SocketTimeoutException e) {
				throw new SocketTimeoutException();
			} catch (MalformedURLException e) {
				throw new MalformedURLException();
			} catch (IOException e) {
				throw new IOException();
			}
			return connection;
		}

		/**
		 * Two-buffer variant: GetBuffer fills upload_file and GetBuffer2 fills upload_file2, both
		 * under the same filename, followed by the DSSSession part.
		 */
		private HttpURLConnection openDoubleBufferUpload(
				NetTaskHandlerBase request) throws IOException {
			String urlString = "";
			request.getRequestData();
			String fileName = request.fileName;
			byte[] imgBuffer = DSSManager.Instance().GetBuffer();

			if (request.urlPath.equals(""))
				urlString = baseUrl;
			else
				urlString = baseUrl + File.separator + request.urlPath;

			URL url;
			HttpURLConnection connection = null;
			try {
				url = new URL(urlString);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("ENCTYPE", "multipart/form-data");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + "*****");
				connection.setRequestProperty("upload_file", fileName);

				DataOutputStream dos = new DataOutputStream(
						connection.getOutputStream());
				dos.writeBytes("--" + "*****" + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\""
						+ "upload_file" + "\";filename=\"" + fileName + "\""
						+ "\r\n");
				dos.writeBytes("\r\n");

				int totalSize = imgBuffer.length;
				int copySize = 1048576;
				int offset = 0;

				copySize = Math.min(totalSize, copySize);

				byte[] sendData = new byte[copySize];

				while (offset < totalSize) {
					System.arraycopy(imgBuffer, offset, sendData, 0, copySize);
					dos.write(sendData, 0, copySize);

					offset += copySize;
					copySize = 1048576;
					copySize = Math.min(totalSize - offset, copySize);
				}

				dos.writeBytes("\r\n");
				dos.writeBytes("--" + "*****" + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\""
						+ "upload_file2" + "\";filename=\"" + fileName + "\""
						+ "\r\n");
				dos.writeBytes("\r\n");

				imgBuffer = DSSManager.Instance().GetBuffer2();
				offset = 0;
				totalSize = imgBuffer.length;
				copySize = 1048576;

				copySize = Math.min(totalSize, copySize);

				// The slice array is allocated again because the second buffer's first slice can
				// be larger than the first buffer's.
				sendData = new byte[copySize];

				while (offset < totalSize) {
					System.arraycopy(imgBuffer, offset, sendData, 0, copySize);
					dos.write(sendData, 0, copySize);

					offset += copySize;
					copySize = 1048576;
					copySize = Math.min(totalSize - offset, copySize);
				}

				dos.writeBytes("\r\n");

				dos.writeBytes("--" + "*****" + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\""
						+ "DSSSession" + "\""
						+ "\r\n");
				dos.writeBytes("\r\n");
				dos.writeBytes(DSSManager.Instance().GetSessionKey() + "\r\n");
				dos.writeBytes("--" + "*****" + "--" + "\r\n");

				dos.flush();
				dos.close();
			} catch (SocketTimeoutException e) {
				throw new SocketTimeoutException();
			} catch (MalformedURLException e) {
				throw new MalformedURLException();
			} catch (IOException e) {
				throw new IOException();
			}
			return connection;
		}

		/**
		 * Only opens the connection: no method is set, nothing is sent, and the getResponseCode
		 * call in doRequest makes the actual request. IOException is rethrown; any other exception
		 * is logged and null returned.
		 */
		private HttpURLConnection openDownloadConnection(NetTaskHandlerBase request)
				throws IOException {

			String urlString = "";
			request.getRequestData();

			if (request.urlPath.equals(""))
				urlString = baseUrl;
			else
				urlString = baseUrl + File.separator + request.urlPath;

			URL url;
			HttpURLConnection connection = null;
			try {
				url = new URL(urlString);

				connection = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				UjLog.LogInfo(e.getMessage());
			}
			return connection;
		}

		/**
		 * Follows a redirect with a plain GET, so a POST body or upload is not sent again;
		 * identity encoding asks for an uncompressed body for readResponse. A missing Location
		 * header makes new URL throw MalformedURLException.
		 */
		private HttpURLConnection reconnect(String reconnectURL)
				throws IOException {
			URL url;
			HttpURLConnection connection = null;
			try {
				url = new URL(reconnectURL);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				connection.setDoOutput(false);
				connection.setRequestProperty("Accept-Encoding", "identity");

				connection.connect();
			} catch (MalformedURLException e) {
				System.out.println("ReconnectionProcess MalformedURLException : "
						+ e.toString());
				throw e;
			} catch (IOException e) {
				System.out.println("ReconnectionProcess IOException : "
						+ e.toString());
				throw e;
			}

			return connection;
		}

		/**
		 * Reads the current connection's body line by line and joins the lines with no separator,
		 * so newlines are dropped. On IOException, which getInputStream throws for error statuses,
		 * it returns what was read so far, often an empty string.
		 */
		private String readResponse() {
			String line;
			StringBuilder response = new StringBuilder("");

			BufferedInputStream bis;
			try {
				bis = new BufferedInputStream(connection.getInputStream());
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(bis));
				while (true) {
					line = reader.readLine();
					if (line == null) {
						break;
					}
					response.append(line);
				}
				reader.close();
			} catch (IOException e) {
				System.out.println("LoadResponseData IOException : "
						+ e.toString());
			}

			return response.toString();
		}

		/**
		 * Read by collectFinished on the timer thread; set only at the end of finishRequest.
		 */
		public boolean isDone() {
			return finished;
		}

		public NetTaskHandlerBase getRequest() {
			return request;
		}
	}

	/**
	 * True only when there is an active network and it is connected. Type and subtype are only
	 * logged, so Wi-Fi and mobile networks count alike.
	 */
	public static boolean isNetworkAvailable() {
		boolean isNetworkAvailable = false;
		ConnectivityManager connMgr = (ConnectivityManager) MarsMain.Instance()
				.GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();

		if (activeNetworkInfo == null) {
			UjLog.LogInfo("Non Network Info.");
		} else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			UjLog.LogInfo("WIFI Network.");
			UjLog.LogInfo("Network Type = "
					+ activeNetworkInfo.getType()
					+ ", Telephony Type = "
					+ activeNetworkInfo.getSubtype());
		} else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			UjLog.LogInfo("Mobile Network.");
			UjLog.LogInfo("Network Type = "
					+ activeNetworkInfo.getType()
					+ ", Telephony Type = "
					+ activeNetworkInfo.getSubtype());

			if (activeNetworkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPAP) {
				UjLog.LogInfo("3G");
			} else if (activeNetworkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
				UjLog.LogInfo("4G");
			}
		}

		if (activeNetworkInfo == null)
			return false;

		if (activeNetworkInfo.isConnected())
			isNetworkAvailable = true;
		else
			isNetworkAvailable = false;

		return isNetworkAvailable;
	}

	/**
	 * Receives removeRequest's notification through the static callback field.
	 */
	public interface Listener {
		void onRequestRemoved(int requestID);
	}

	/**
	 * Builds the handler for a command; sendRequest sets command, extraParams and requestId
	 * afterwards.
	 */
	public abstract NetTaskHandlerBase createRequest(int command);

	/**
	 * requestType is passed through here; doRequest later picks its opener from the handler's
	 * requestType field.
	 */
	public abstract NetTaskHandlerBase createRequest(int command,
			int requestType);
}
