/*
 * Holds its own static executor, sized the same way as the side-task pool: core threads equal to
 * the processor count and an unbounded queue. Tasks sent through execute therefore never compete
 * for that pool's threads. They are also not stopped by that pool's close.
 */
package com.beldarix.depository_manage.security.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SendQyWxMessageThreadPool {

    static int corePoolSize = Runtime.getRuntime().availableProcessors();//核心线程数 脚本所在机器的内核数
    static int maximumPoolSize = corePoolSize * 2 ; //最大线程数
    static int keepAliveTime = 100 ; //存活时间（秒）

    public static ExecutorService exs = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());

    public static void execute(Runnable runnable){
        exs.execute(runnable);
    }

}
