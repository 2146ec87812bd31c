/*
 * Runs side tasks on one shared static executor whose core thread count equals the machine's
 * processor count. Because the LinkedBlockingQueue has no capacity bound, extra tasks wait in the
 * queue instead of starting threads beyond the core count, so the doubled maximum is not reached.
 * Tasks go in through execute, and close ends the pool once for the whole process.
 */
package com.beldarix.depository_manage.security.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @description: 处理其他功能的线程池
 **/
public class HandlesOtherFunctionalThreadPool {


    static int corePoolSize = Runtime.getRuntime().availableProcessors();//核心线程数 脚本所在机器的内核数
    static int maximumPoolSize = corePoolSize * 2 ; //最大线程数
    static int keepAliveTime = 100 ; //存活时间（秒）

    public static ExecutorService exs = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());

    public static void execute(Runnable runnable){
        exs.execute(runnable);
    }

    /**
     * Stops new submissions, then waits up to 60 s. If work remains, it interrupts the running
     * tasks and waits another 60 s. If the calling thread is interrupted during the first wait, it
     * forces shutdownNow without waiting again.
     */
    public static void close(){
        exs.shutdown();
        try {
            //等待60s，若有任务没有执行完，则执行shutdownNow
            if(!exs.awaitTermination(60, TimeUnit.SECONDS)){
                exs.shutdownNow();
                //再等60秒isTerminated仍为false，则打印未执行结束
                if(!exs.awaitTermination(60, TimeUnit.SECONDS)){
                    System.err.println("线程池任务未正常执行结束");
                }
            }
        } catch (InterruptedException ie) {
            exs.shutdownNow();
        }
    }



}
