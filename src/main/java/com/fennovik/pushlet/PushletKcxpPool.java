/*
 * Keeps a list of KCXP drivers, hands out a free connected one to callers, and adds connections in
 * batches up to a cap. initSetUp parses the port, protocol and numeric properties, then init opens
 * minPoolSize connections and starts a background thread whose run loop calls scan to drop
 * disconnected drivers. getKcxpDriver polls the synchronized getConnection every 10 ms until
 * delayTime seconds pass. The drivers list is shared by getConnection, scan and clean, which all
 * lock the pool, and setConnectOption must be called before any connection is opened.
 */
package com.fennovik.pushlet;

import com.fennovik.frame.dao.support.IDriver;
import com.fennovik.frame.dao.support.impl.KcxpPool;
import com.fennovik.frame.dao.support.impl.KcxpPoolProerties;
import com.fennovik.frame.util.LogUtil;
import com.fennovik.kcbpcli.tagKCBPConnectOption;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * pushlet项目: kcxp连接池类。
 */
public class PushletKcxpPool extends KcxpPool{
	// kcxp超时时间，单位秒（缺省600）
	private int timeout =600;
	// 小于1时，不会事先分配。
	private int minPoolSize = 0;
	// 小于1时，不会分配。
	private int maxPoolSize = 0;
	// 添加连接时的一次添加数。
	private int appedSize = 0;
	// 无可用连接时获取连接的等待时间(秒)。
	private int delayTime = 30;
	// 客户端系统编号
	private String sysId = "0000";
	// 清理无效连接线程休眠时间 单位 秒  默认 10分钟。
	private int interval = 600;

	// 驱动连接集合
	private List<PushletKcxpDriver> drivers = new ArrayList<PushletKcxpDriver>();
	// Kcxp 参数
	private KcxpPoolProerties kcxpPoolProerties;
	// Kcxp 配置
	private tagKCBPConnectOption connectOption;
	// 清理无效连接线程
	private Thread scanThread;

	/**
	 * 初始化连接池，并且初始化连接。
	 */
	public void init() {
		// With minPoolSize 0 or less nothing is opened here, so an empty pool stays empty and only
		// the error below is logged.
		if (minPoolSize > 0) {
			//启动连接池
			if(addKcxp(minPoolSize)){
				LogUtil.info("【POOL】：初始化连接池成功,当前连接数:" + minPoolSize);
			}
		}
		// The scan thread starts only if at least one connection exists, and only once per pool.
		// A partial init still starts it.
		if (drivers.size() == 0) {
			LogUtil.error("【POOL】:初始化kcxp连接池初始化失败,连接kcxp失败.");
		} else if (scanThread == null) {
			// The pool itself is the Runnable, so the thread runs the run loop below.
			scanThread = new Thread(this);
			scanThread.start();
		}
	}

	public IDriver getDriver() {
		return getKcxpDriver();
	}

	/**
	 * 获得一个可用的连接，如果没有连接，则等待。 如果等待getDelayTime()秒后还是没有，则返回null.
	 * 
	 * @return 一个可用的连接.
	 */
	@Override
	public PushletKcxpDriver getKcxpDriver() {
		PushletKcxpDriver kcxp = null;
		// 超时
		long timeout = getDelayTime() * 1000;
		long startTime = new Date().getTime();
		long endTime = startTime + timeout;
		// 循环查找KCXP连接对象
		while ((kcxp = getConnection()) == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller, then stops waiting and returns null.
				Thread.currentThread().interrupt();
				break;
			}
			if (new Date().getTime() >= endTime) {
				break;
			}
		}
		if (kcxp == null) {
			LogUtil.warn("【POOL】：无法得到可用连接，请稍后再试！");
		}
		return kcxp;
	}

	/**
	 * 获得连接
	 * @return 可用连接，没有时为null
	 */
	private synchronized PushletKcxpDriver getConnection() {
		PushletKcxpDriver kcxp = null;
		// 若kcxp连接列表为空，则初始化
		if (drivers.size() == 0) {
			// An empty list makes init run while this lock is held, which may open minPoolSize
			// connections and start the scan thread.
			init();
		}
		// 查找空闲连接，遇到已断开的空闲连接则移除
		for (int i = 0; i < drivers.size(); i++) {
			// Busy drivers are skipped; free but disconnected ones are removed, and i-- makes the
			// next driver, now shifted into slot i, get checked.
			if (!drivers.get(i).isFree()) {
				continue;
			}
			if (drivers.get(i).isConnected()) {
				kcxp = drivers.get(i);
				kcxp.getDriver();
				break;
			} else {
				drivers.remove(i);
				i--;
			}
		}
		// When nothing is free the pool grows but this call still returns null, so the caller's
		// polling loop picks up a new driver on a later attempt.
		if (kcxp == null && drivers.size()>0) {
			// 已有连接数
			int currSize = drivers.size();
			if (currSize < maxPoolSize) {
				int spareSize = maxPoolSize - currSize;
				// 计算下一步追加的连接数
				int addSize = spareSize > appedSize ? appedSize : spareSize;
				if (addSize == 0) {
					LogUtil.warn("【POOL】：已达到连接池上限[" + maxPoolSize + "]，无法再追加连接.如有需要请通知管理员修改配置.");
				} else {
					// Fewer than addSize may be added, since addKcxp stops at the first failed
					// connect; the log shows the real total.
					addKcxp(addSize);
					LogUtil.info("【POOL】：追加kcxp连接池连接数成功!追加数量:"+ addSize
							+ " 总连接数:"+drivers.size());
				}
			}
		}
		return kcxp;
	}

	/**
	 * 多线程工作内容。
	 */
	@Override
	public void run() {
		while (true) {
			try {
				// interval is in seconds, so the default 600 sleeps 600000 ms; after an interrupt
				// the scan runs early and the loop goes on.
				Thread.sleep(interval * 1000);
			} catch (InterruptedException e) {
				LogUtil.error("扫描初始化连接线程休眠发生异常，"+e.getMessage());
				e.printStackTrace();
			}
			scan();
		}
	}


	/**
	 * 扫描无效连接
	 */
	public synchronized void scan() {
		int sum = 0;
		// 清理无效链接
		for (int i = drivers.size() - 1; i >= 0; i--) {
			PushletKcxpDriver driver = drivers.get(i);
			// A disconnected driver is removed whether or not it is free.
			if (!driver.isConnected()) {
				driver.disconnDriver();
				drivers.remove(i);
				sum++;
			}
		}
		LogUtil.debug("【POOL】:清理无效链接，清理连接数:"+sum);
	}
	
	/**
	 * 清理池中所有连接。
	 */
	public synchronized void clean() {
		if (drivers.size()==0) {
			return;
		}
		LogUtil.info("【POOL】：清理连接池...");
		for (int i = 0; i < drivers.size(); i++) {
			PushletKcxpDriver driver = drivers.get(i);
			driver.disconnDriver();
		}
		// The list is emptied only after every driver has been disconnected.
		drivers.clear();
		LogUtil.info("【POOL】：清理完成！");
	}

	/**
	 * 添加一个连接.
	 * 
	 * @return 成功为true, 失败为false.
	 */
	private boolean addKcxp() {
		PushletKcxpDriver driver = new PushletKcxpDriver();
		// Only a driver that connects gets the pool reference and joins the list; a failed one is
		// dropped.
		if (driver.connect(this.connectOption, timeout, sysId)) {
			driver.setKcxpPool(this);
			drivers.add(driver);
			return true;
		}
		return false;
	}

	/**
	 * 添加多个连接.
	 * 
	 * @param count
	 *            新连接数量
	 * @return 全部成功为true, 有一个失败即停止并返回false.
	 */
	private boolean addKcxp(int count) {
		// A count of 0 or less adds nothing and returns true.
		for (int i = 0; i < count; i++) {
			if(!addKcxp()){
				return false;
			}
		}
		return true;
	}

	public void setAppedSize(int appedSize) {
		this.appedSize = appedSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public void setMinPoolSize(int minPoolSize) {
		this.minPoolSize = minPoolSize;
	}

	public int getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	

	/**
	 * 初始化连接池，连接kcxp并开启线程。
	 */
	public void initSetUp() {
		// 初始化端口号，协议。
		connectOption.nPort = Integer.parseInt(connectOption.getStrPort());
		connectOption.nProtocal = Integer.parseInt(connectOption.getStrProtocal());
		// 初始化参数
		setUpProperties();
		init();
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * 测试连接池单元代码。
	 * @return 始终为false
	 */
	public boolean testConnection() {
		Map paramMap = new HashMap<>();
		String funcId = "11900001";
		paramMap.put("p_gnbh", 11900001);
		paramMap.put("ygbh", "1");
		paramMap.put("ygmm", "AEIFCAJEOIACHCGCCGLI");
		paramMap.put("dlip", "127.0.0.1");
		paramMap.put("p_gybh", "1");
		paramMap.put("p_gymm", "");
		paramMap.put("p_czzd", "");
		paramMap.put("p_kzcs", "");
		paramMap.put("p_fzdm", "");
		paramMap.put("responseType", "list");
		paramMap.put("PageOffset", "0");
		paramMap.put("PageCount", "5000");
		int count = 100;

		// A separate pool configured by setters but sharing this connectOption; up to 100 calls
		// are made and a null or disconnected driver is skipped.
		PushletKcxpPool pool = new PushletKcxpPool();
		pool.setAppedSize(10);
		pool.setMaxPoolSize(100);
		pool.setMinPoolSize(10);
		pool.setDelayTime(10);
		pool.setTimeout(5);
		pool.setConnectOption(connectOption);
		for (int i = 0; i < count; i++) {
			PushletKcxpDriver driver = pool.getKcxpDriver();
			if (driver == null || !driver.isConnected()) {
				continue;
			}
			PushletKcxpResult dr = driver.syncCall(funcId, paramMap, 0);
			System.out.println(dr.getReturnCode());
			System.out.println(dr.getReturnMessage());
			String r = String.valueOf(dr.getResult().get("records"));
			// Drops the first and last characters of the records' string form, so a value printed
			// as [a, b] shows as a, b.
			System.out.println(r.substring(1, r.length()-1));
		}
		return false;
	}
	


	public void setKcxpPoolProerties(KcxpPoolProerties kcxpPoolProerties) {
		this.kcxpPoolProerties = kcxpPoolProerties;
	}
	
	/**
	 * 设置Properties基础参数
	 */
	private void setUpProperties(){
			// A null or non-numeric property throws here and leaves the fields after it unchanged.
			this.timeout = Integer.parseInt(kcxpPoolProerties.getTimeout());
			this.appedSize = Integer.parseInt(kcxpPoolProerties.getAppedSize());
			this.maxPoolSize = Integer.parseInt(kcxpPoolProerties.getMaxPoolSize());
			this.minPoolSize = Integer.parseInt(kcxpPoolProerties.getMinPoolSize());
			this.delayTime = Integer.parseInt(kcxpPoolProerties.getDelayTime());
	}

	public tagKCBPConnectOption getConnectOption() {
		return connectOption;
	}
	public void setConnectOption(tagKCBPConnectOption connectOption) {
		this.connectOption = connectOption;
	}

}
