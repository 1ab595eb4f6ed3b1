/*
 * Runs LBM tasks on a fixed-size thread pool, giving each task its own copy of a prototype
 * executor. The size and the prototype must be set before init builds the pool, and the submit
 * methods need init to have run. Queue capacity comes from the Pushlet config, and tasks that do
 * not fit go to BlockingQueueFullHandler.
 */
package com.fennovik.pushlet;

import com.fennovik.frame.util.LogUtil;
import com.fennovik.pushlet.model.Batch;
import com.fennovik.pushlet.model.LbmTask;
import com.fennovik.pushlet.service.LbmTaskExecutor;
import com.fennovik.pushlet.service.PushletThreadPoolService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nl.justobjects.pushlet.core.Config;

public class PushletThreadPool implements PushletThreadPoolService
{  
	public void init()
	{
		LogUtil.info("【PUSHLET】: 线程池初始化开始:大小size="+size);
		// Core and maximum sizes are equal, so the pool keeps exactly size threads and the
		// one-second keep-alive does not shrink it.
		threadPool = new  ThreadPoolExecutor(size, size, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(Config.getIntProperty("pushlet_thread_pool_blockingqueue_size")), new BlockingQueueFullHandler());
		LogUtil.info("【PUSHLET】: 线程池初始化结束");
	}
	
	@Override
	public void destroy()
	{
		LogUtil.info("【pushlet】: 销毁线程池"); 
		// shutdown accepts no new tasks but lets queued and running ones finish.
		if(threadPool!=null) threadPool.shutdown();
	}

    @Override
	public void submitTaskList(List<LbmTask> lbmTaskList)
	{
		for (LbmTask lbmTask : lbmTaskList) 
		{
			LbmTaskExecutor temp = null;
			try {
				// Cloning gives each task its own executor, so tasks running at the same time do
				// not share one setLbmTask target.
				temp = (LbmTaskExecutor)lbmTaskExecutor.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			temp.setLbmTask(lbmTask);
			threadPool.execute(temp);
		}
    }

	/**
	 * batchList holds this call's ids. Only the batch at index 0, the first of them, is run.
	 */
	public void submitTaskMap(Map<String,  List<LbmTask>> batchMap) {
        Set<String>   keys = batchMap.keySet();
		// The list is shared across calls and cleared first, so it holds only the keys from the
		// latest map.
		batchList.clear();
		for (String key:keys) {
			Batch batch = new Batch();
			batch.setId(key);
			batchList.add(batch);
 		}

		//只执行第一个
		if(batchList.size() == 0){
			LogUtil.info("[pushlet]:no parameters for lbm task");
			return;
		}
		
		// Which key comes first depends on the iteration order of the map passed in; the tasks of
		// every other key are not submitted.
		submitTaskList(batchMap.get(batchList.get(0).getId()));
	}

	    //调度总通道 集合
	private List<Batch> batchList = new CopyOnWriteArrayList<Batch>();

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    public void setThreadPool(ThreadPoolExecutor threadPool) {
        this.threadPool = threadPool;
    }

	private ThreadPoolExecutor threadPool;//线程池

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

	private int size;
    
    /**
     * Same cloning and submission as submitTaskList, applied to the tasks carried by the batch
     * itself.
     */
    public void submitBatch(Batch batch){
        LogUtil.info("[pushlet]:start to execute batch id="+batch.getId());
        for (LbmTask lbmTask : batch.getLbmTaskList())
        {
            LbmTaskExecutor temp = null;
            try {
                temp = (LbmTaskExecutor) lbmTaskExecutor.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            //set taks lbmtask
            temp.setLbmTask(lbmTask);
            threadPool.execute(temp);
        }
    }

    public LbmTaskExecutor getLbmTaskExecutor() {
        return lbmTaskExecutor;
    }

    public void setLbmTaskExecutor(LbmTaskExecutor lbmTaskExecutor) {
        this.lbmTaskExecutor = lbmTaskExecutor;
    }

    private LbmTaskExecutor lbmTaskExecutor;
}
