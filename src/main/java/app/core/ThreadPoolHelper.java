/*
 * Shares one general-purpose thread pool through a lazily created instance. The core size is twice
 * the processor count plus one, 9 on a 4-core device. Because the work queue has no bound, extra
 * tasks wait in the queue instead of starting threads beyond the core size.
 */
package app.core;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHelper {

	public int corePoolSize;  //核心线程数量
	public long keepAliveTime;  //超出 corePoolSize 的线程的 存活时间
	public TimeUnit keepAliveUnit;  //时间单位
	public int maxPoolSize;
	public ThreadPoolExecutor executor;

	public static volatile ThreadPoolHelper instance;
	public ThreadPoolHelper() {
		corePoolSize = Runtime.getRuntime().availableProcessors()*2+1;
		maxPoolSize = corePoolSize+1;
		keepAliveTime = 1;
		keepAliveUnit = TimeUnit.MINUTES;
		executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, keepAliveUnit, new LinkedBlockingQueue<>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
	}


	/**
	 * 获取当前类的单例
	 *
	 * @return this
	 */
	public static ThreadPoolHelper getInstance() {
		if (instance == null) {
			synchronized (BleExecutor.class) {
				if (instance == null) {
					instance = new ThreadPoolHelper();
				}
			}
		}
		return instance;
	}


	public void shutdown() {
		if (executor != null) {
			executor.shutdownNow();
			// Clearing instance makes the next getInstance build a new pool rather than return the
			// stopped one.
			instance = null;
		}
	}

	public void execute(Runnable r) {
		executor.execute(r);
	}




}
