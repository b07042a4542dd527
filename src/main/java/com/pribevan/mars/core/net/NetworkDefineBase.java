package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjTools;

public class NetworkDefineBase
{
    public static final int				NETWORK_ASYNC_TASK_MAX = 1;
    /**
     * Both timeouts are read from resources when the class is first loaded.
     */
    public static final int				NETWORK_ASYNC_TASK_TIMEOUT = UjTools.GetIntResource( "timeout" );
    /**
     * Always 2000 longer than the task timeout. Example: 10000 gives 12000.
     */
    public static final int				NETWORK_UJMSDK_REQUEST_TIMEOUT = UjTools.GetIntResource( "timeout" ) + 2000;
    public static final int				NETWORK_SLEEP_SEC = 10;

    public static final long				NETWORK_ASYNC_TASK_WAIT_RESPONSE = 200;
    public static final long				NETWORK_TIMER_DELAY = 33;
    public static final long				NETWORK_TIMER_PEROID = 100;

    public static final int				NETWORK_WEAKUP = 0;

    // Time Out Code
    public static final int				TIMEOUT_CODE_HTTP_CONNECT = 1;						// Wait Http Connect reach Timeout
    public static final int				TIMEOUT_CODE_RUNNING_TASK = 2;						// Wait Running Task reach Timeout


    // Error Code
    public static final String			NETWORK_NOT_FOUND = "-1";							// URL not found
    public static final String			NETWORK_ERROR_EXCEPTION = "1";						// System Exception
    public static final String			NETWORK_ERROR_CODE = "2";							// HTTP Return Error
    public static final String			NETWORK_CONNECT_HOST_FAIL = "-100";					// Connect to host fail


    /**
     * Values 1001 to 1006 are passed as the constructor type. Fields default to REQUESTTYPE_POST.
     */
    public static final int REQUESTTYPE_GET						= 1001;		// Get
    public static final int REQUESTTYPE_POST						= 1002;		// Post
    public static final int REQUESTTYPE_UPLOADFILE_POST			= 1003;		// Post and Upload file
    public static final int REQUESTTYPE_DOWNLOADFILE_POST			= 1004;		// Post and Download file
    public static final int REQUESTTYPE_UPLOADFILE_BYTEARRAY_POST	= 1005;		// Post and Upload file byte[]
    public static final int REQUESTTYPE_UPLOADFILE_TWOIMAGE_POST	= 1006;		// Post and Upload two image file byte[]

    public enum TaskState
    {
        None,
        Idle,
        Doing,
        Done
    }
}
