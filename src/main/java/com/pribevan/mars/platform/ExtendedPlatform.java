/*
 * Routes messages to handler methods registered by string ID, which the constructor looks up by
 * reflection. DoMessageProcess treats args[0] as the sender and passes the rest on. Handler "1"
 * forwards them to whatever PassMessage is set in OneStorePassMessage.
 */
package com.pribevan.mars.platform;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExtendedPlatform {
    private static ExtendedPlatform _instance = null;
    public static ExtendedPlatform Instance() {
        if (_instance == null) {
            _instance = new ExtendedPlatform();
        }
        return _instance;
    }
    
    private Map<String, Method> _msgProcesses = Collections.synchronizedMap(new HashMap<>());
    
    public ExtendedPlatform() {
        try {
            // Handlers must be public methods taking (String, String[]); if the lookup fails, the
            // exception is only printed.
            _msgProcesses.put("1", this.getClass().getMethod("MsgPassToOneStore", String.class, String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
    
    public void DoMessageProcess(String msgId, String[] args) {
        try {
            String sender = args[0];
            if(args.length >= 2) {
                // Shift parameter
                String[] nArgs = new String[args.length-1];
                // Example: args {"s","a","b"} gives sender "s" and nArgs {"a","b"}.
                for (int i = 1; i < args.length; i++) {
                    nArgs[i-1] = args[i];
                }
                // The handler runs on the singleton, not on this instance. An unknown msgId or
                // empty args throws, and the exception is caught and printed below.
                _msgProcesses.get(msgId).invoke(Instance(), sender, nArgs);
            }
            else {
                _msgProcesses.get(msgId).invoke(Instance(), sender, new String[0]);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PassMessage OneStorePassMessage;
    public void MsgPassToOneStore(String sender, String[] args)
    {
        // The static field is read once into a local, so the null check and the call use the same
        // value.
        PassMessage passMessage = OneStorePassMessage;
        if (passMessage != null) {
            passMessage.DoPass(sender, args);
        }
    }
    
    public interface PassMessage {
        public void DoPass(String sender, String[] args);
    }
}
