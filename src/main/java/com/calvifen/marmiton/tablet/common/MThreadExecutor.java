/*
 * Runs background work on two thread pools, one for thumbnails and one for home-screen pictures,
 * reached through a lazily created singleton. Callers pick the pool with MThreadExecutorType in
 * addRunnable. freeInstance stops both pools and drops queued work, so the next getInstance builds
 * fresh pools.
 */
package com.calvifen.marmiton.tablet.common;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MThreadExecutor 
{
	private static MThreadExecutor	instance 				 	= null;
	
	private ThreadPoolExecutor   		thumbnail_executor			=	null;
	/**
	 * Bounded to 20: once the 3 core threads are busy, tasks wait here, and only when this queue
	 * is full does the pool grow toward 5 threads; past that, tasks go to the rejection handler.
	 */
	private BlockingQueue<Runnable> 	thumbnail_worksQueue 		= 	new ArrayBlockingQueue<Runnable>(20);
	
	private ThreadPoolExecutor   		home_executor			=	null;
	private BlockingQueue<Runnable> 	home_worksQueue 		= 	new ArrayBlockingQueue<Runnable>(15);
	
	private RejectedExecutionHandler 	executionHandler = new MyRejectedExecutionHandler();
	
	public class MyRejectedExecutionHandler implements java.util.concurrent.RejectedExecutionHandler 
	{
		@Override
		public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) 
		{
			// Rejected tasks are only logged, so they are dropped and never run.
			Log.i("MyRejectedExecutionHandler", runnable.toString() + " : I've been rejected ! ");
		}        
    }
	
	
	public static enum	MThreadExecutorType
	{
		NONE,
		THUMBNAIL,
		HOME_SCREEN_PICTURE
	}
	
	private MThreadExecutor()
	{
		home_executor = new ThreadPoolExecutor(3,5,10,TimeUnit.SECONDS,home_worksQueue,executionHandler);
		home_executor.allowCoreThreadTimeOut(false);
		
		thumbnail_executor = new ThreadPoolExecutor(3,5,10,TimeUnit.SECONDS,thumbnail_worksQueue,executionHandler);
		thumbnail_executor.allowCoreThreadTimeOut(false);
	}
	
	public static synchronized MThreadExecutor  getInstance()
	{
		if ( instance == null )
			instance = new MThreadExecutor();
		
		return instance;
	}

	public void addRunnable(Runnable r, MThreadExecutorType executorType)
	{
		ThreadPoolExecutor thread_excecutor = null;
		
		if (executorType == MThreadExecutorType.HOME_SCREEN_PICTURE)
		{
			thread_excecutor = home_executor;
		}
		else if (executorType == MThreadExecutorType.THUMBNAIL)
		{
			thread_excecutor = thumbnail_executor;
		}
		
		// NONE matches neither branch, so its runnable is ignored.
		if (thread_excecutor != null)
			thread_excecutor.execute(r);
	}
	
	public static void freeInstance ()
	{
		if (instance != null)
		{
			instance.home_executor.shutdown();
			// shutdown lets running tasks finish, while clearing the queue discards tasks not yet
			// started.
			instance.home_worksQueue.clear();
			
			instance.thumbnail_executor.shutdown();
			instance.thumbnail_worksQueue.clear();
		}
		instance = null;
	}
}
