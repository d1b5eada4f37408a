package com.briroto.android.hal;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A process-wide, fixed-size thread pool.
 */
public class WorkerPool
{
	/**
	 * Synchronized so only one instance and one executor are ever created.
	 */
	public static synchronized WorkerPool getInstance()
	{
		if (instance == null)
		{
			instance = new WorkerPool();
			instance.createExecutor();
		}
		return instance;
	}

	/**
	 * Returns null when there is no executor; otherwise returns the task's future.
	 */
	public Future<?> submit(Runnable task)
	{
		Future<?> future = null;
		
		if (executor != null)
		{
			future = executor.submit(task);
		}

		return future;
	}

	private WorkerPool()
	{
	}
	
	private void createExecutor()
	{
		queue  = new LinkedBlockingQueue<Runnable>();
		// Core and max sizes are equal and the queue is unbounded, so at most 3 threads run and
		// extra tasks wait in the queue.
		executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 0L, TimeUnit.SECONDS, queue);
	}

	private ThreadPoolExecutor executor;
	private BlockingQueue<Runnable> queue;
	private static WorkerPool instance;
	private static int CORE_POOL_SIZE = 3;
	private static int MAX_POOL_SIZE = CORE_POOL_SIZE;
}
