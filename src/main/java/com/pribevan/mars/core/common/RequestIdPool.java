package com.pribevan.mars.core.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out ids from 1 to requestIdMax. After the top it wraps to 1 and skips ids that have not
 * been released.
 */
public class RequestIdPool {
    public static RequestIdPool getInstance()
    {
        if (instance == null)
            instance = new RequestIdPool();
        return instance;
    }
    public static RequestIdPool instance;
    private Map<Integer,Boolean> usedIds;
    private int lastId;
    private static int requestIdMax = 2000000000;

    public RequestIdPool()
    {
        usedIds = new HashMap<Integer,Boolean>();
        lastId = 0;
    }

    /**
     * @desc get a free RequestId to be used during the request execution
     * @return RequestId
     * */
    public int nextId()
    {
        // lastId starts at 0, so the first id returned is 1.
        allocateId();
        return lastId;
    }

    /**
     * @desc ensure that the RequestId released will be available again for new requests.
     * */
    public void releaseId(int reqId)
    {
        usedIds.remove(reqId);
    }

    /**
     * @desc Allocates a requestId, avoiding conflicts with the ones already used
     * */
    public void allocateId()
    {
        lastId++;
        if (lastId > requestIdMax)
            lastId = 1;

        while(usedIds.containsKey(lastId)) {
            lastId++;
            if (lastId > requestIdMax)
                lastId = 1;
        }

        usedIds.put(lastId, true);
    }
}
