/*
 * Runs background work on one shared pool of three fixed threads. addTask queues a task, and tasks
 * beyond three wait for a free thread; this class offers no way to shut the pool down.
 */
package com.cy.sfriend.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务的线程池(3 个线程)
 */
public class ThreadPoolManager {

	private static final ThreadPoolManager instance = new ThreadPoolManager();

	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	private ThreadPoolManager() {
	}

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
