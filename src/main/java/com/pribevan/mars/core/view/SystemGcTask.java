/*
 * Background task that waits half a second, then twice requests garbage collection and runs
 * pending finalizers; an interrupted sleep is only printed and both passes still run.
 */
package com.pribevan.mars.core.view;

import android.os.AsyncTask;

import com.pribevan.mars.core.common.utils.UjLog;

public class SystemGcTask extends AsyncTask<Void,Void,Void>
{
    public SystemGcTask()
    {
        UjLog.LogInfo("Init DoSystemGC");
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        int passes = 2;
        try
        {
            Thread.sleep(500);
        }
        catch (InterruptedException e)
        {
            System.out.println("Erorr!!!");
        }
        for (int index = 0; index < passes; index++)
        {
            System.gc();
                System.runFinalization();
        }
        return null;
    }
}
