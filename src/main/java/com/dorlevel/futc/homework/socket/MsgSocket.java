/*
 * Keeps one TCP connection to a host and port read from shared preferences, reconnects when the
 * network changes or the socket drops, and broadcasts received messages and connection state as
 * intents. A connectivity broadcast or the reconnect runnable calls checkNet, which records the
 * network type and calls _connect when Const.Serviceed is set. _connect opens the socket on a new
 * thread and posts it to the handler, which replaces the sender and receiver and then calls
 * connected. The receiver thread reads up to the end marker and forwards framed messages, or
 * reports a socket disconnect. disconnected closes everything, releases the Wi-Fi lock, and for
 * socket errors schedules checkNet again after 5 seconds.
 */
package com.dorlevel.futc.homework.socket;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.LogUtil;
import com.dorlevel.futc.homework.uitl.ShareData;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Socket连接维护
 */
public class MsgSocket extends Thread implements SocketConnectionListener
{

	/** 发送成功 */
	public final static int				SEND_SUCCESS						= 0;
	/** 发送失败 */
	public final static int				SEND_FAIL							= 1;

	/**
	 * Set by checkNet from the active network; only NETTYPE_WIFI changes behaviour, deciding
	 * whether wifiLock takes a lock.
	 */
	private final static int			NETTYPE_NONE						= 0;
	private final static int			NETTYPE_WIFI						= 1;
	private final static int			NETTYPE_MOBILE						= 2;

	public final static String			EXTRA_MESSAGE						= "message";
	public final static String			EXTRA_ISCONNECTED					= "isconnected";
	private final static String			EXTRA_DISCONNECTED_REASON			= "reason";
	public final static String			ACTION_RECEIVER_MESSAGE				= "com.dorlevel.futc.action.receiver_message";
	public final static String			ACTION_CONNECTION_CHANGE			= "com.dorlevel.futc.action.connection_change";

	/**
	 * Reason codes for disconnected: NET cancels pending retries, SOCKET schedules a retry in 5 s,
	 * OUTSERVICE unregisters the network receiver and stops all later handling.
	 */
	private final static int			CONNECTION_ERROR_NET				= 1;
	public final static int				CONNECTION_ERROR_SOCKET				= 2;
	private final static int			CONNECTION_ERROR_OUTSERVICE			= 3;

	/**
	 * Overwritten by every getInstance call.
	 */
	private static MsgSocket			msgSocket;

	/** 消息发送 */
	private MsgSender					msgSender;
	/** 消息接收 */
	private MsgReceiverThread					msgReceiver;

	/** 是否已经连接 */
	private boolean						isConnected;
	/**
	 * Stops _connect from starting a second connect thread; the handler clears it after
	 * connected(), and the connect thread clears it on failure.
	 */
	private volatile boolean			isConnecting;
	private int							netType								= NETTYPE_NONE;

	private WifiManager					wifiManager;
	private WifiManager.WifiLock		wifiLock;
	private static final String			WIFILOCK_TAG						= "cect_student";

	private String						host;
	private int							port;
	private Socket						socket;
	private ConnectivityManager			connectivityManager;
	private NetworkInfo					networkInfo;
	private Context						context;

	/**
	 * isReg prevents a double registration; once isOutService is set, disconnected returns right
	 * after clearing isConnected, so no close, broadcast or retry follows.
	 */
	private boolean						isReg,isOutService;

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so socket handover and
	 * run_reconnect run on that thread; what 0 carries a freshly connected socket.
	 */
	@SuppressLint("HandlerLeak")
	private Handler						handler								= new Handler()
																			{
																				@Override
																				public void handleMessage(
																						Message msg)
																				{
																					if (msg.what == 0)
																					{
																						// Stopping the old receiver clears its isRunning
																						// first, so the error its nulled reader then causes
																						// is not reported as a new disconnect.
																						socket = (Socket) msg.obj;
																						if (msgSender != null)
																						{
																							msgSender
																									.stopSelf();
																						}
																						msgSender = new MsgSender(
																								socket);

																						if (msgReceiver != null)
																						{
																							msgReceiver
																									.stopSelf();
																						}
																						msgReceiver = new MsgReceiverThread(
																								socket,
																								MsgSocket.this);

																						// connected() runs only after both sender and
																						// receiver exist, and isConnecting is cleared after
																						// it, so no second _connect can start in between.
																						connected();
																						isConnecting = false;
																					}
																				}
																			};

	/**
	 * 创建实例并保存到静态字段
	 */
	public static MsgSocket getInstance(Context context)
	{
		// Each call builds a fresh instance; an earlier instance's socket and receiver
		// registration are left as they were.
		msgSocket = new MsgSocket(context);

		return msgSocket;
	}

	/**
	 * 构造方法
	 * @param context
	 */
	private MsgSocket(Context context)
	{
		this.context = context;
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/***
	 * 注册网络状态变换监听
	 * 
	 */
	public void registConnectReceiver()
	{
		if (isConnected || isReg)
		{
			return;
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(connectionReceiver, intentFilter);

		isReg = true;
	}

	/**
	 * 断开链接
	 */
	public void disconnect()
	{
		// OUTSERVICE is the one reason disconnected accepts while Const.Serviceed is false.
		disconnected(CONNECTION_ERROR_OUTSERVICE);
	}

	/**
	 * 发送socket消息
	 * @param message 消息内容
	 * @return SEND_FAIL-消息发送失败/SEND_SUCCESS-消息发送成功
	 */
	public int sendMsg(String message)
	{

		// Returns SEND_FAIL until connected() has run for the current socket.
		if (isConnected && msgSender != null)
		{
			return msgSender.sendMsg(message);
		}

		return SEND_FAIL;
	}

	/**
	 * 初始化连接参数，开始连接
	 */
	private void _connect()
	{
		if (isConnected || isConnecting)
		{
			return;
		}
		isConnecting = true;

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					host = ShareData.getShareStringData("socket_host", "192.168.2.110");
					port = ShareData.getShareIntData("socket_port", 8955);
					
					CommonUtil.log("socket", "开始连接host= " + host + "，port = " + port);
					LogUtil.saveDrops("尝试连接 _connect"+"---"+host+"--"+port);
					socket = new Socket();
					socket.setKeepAlive(true);

					InetSocketAddress endPoint = new InetSocketAddress(host, port);

					// Blocks up to 5000 ms; a timeout or refusal lands in the catch below, which
					// triggers a retry.
					socket.connect(endPoint, 5000); // 5秒连接超时

					// The sender and receiver are created on the handler's thread, and
					// connected() runs there once they exist.
					handler.obtainMessage(0, socket).sendToTarget();

					if (socket.isConnected())
					{
						// With a 500 ms read timeout, the receiver's read throws periodically. The
						// catch in its loop ignores the timeout and keeps the buffer.
						socket.setSoTimeout(500);
					}
					
					CommonUtil.log("socket", "与" + host + "连接已建立");
					LogUtil.saveDrops("尝试连接 _connect----"+"连接上了");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Cleared so the scheduled retry can call _connect again; disconnected(SOCKET)
					// posts that retry 5 seconds later.
					isConnecting = false;

					if (!isConnected)
					{
						disconnected(CONNECTION_ERROR_SOCKET);
					}
				}
			}
		}).start();
	}

	/**
	 * 网络检测以及连接
	 */
	private void checkNet()
	{
		if (isConnected)
		{
			LogUtil.saveDrops("MsgSocket.class-checkNet()");
		}
		
		CommonUtil.log("socket", "checkNet");

		networkInfo = connectivityManager.getActiveNetworkInfo();

		// With no active network the NET reason cancels pending retries; only the next
		// connectivity broadcast restarts connecting.
		if (networkInfo == null || !networkInfo.isConnected())
		{
			LogUtil.saveDrops("与pc端通讯有异常-掉线了 ----没有网连接中断");
			
			netType = NETTYPE_NONE;
			disconnected(CONNECTION_ERROR_NET);
			
			return;
		}

		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
		{
			netType = NETTYPE_WIFI;
		}
		else
		{
			netType = NETTYPE_MOBILE;
		}

		// When Const.Serviceed is false nothing connects and no retry is scheduled.
		if(Const.Serviceed)
		{
			_connect();
		}else{
			
			LogUtil.saveDrops("与pc端通讯有异常-掉线了 ----没有服务连接中断");
			
			
		}
		
	}

	public int getNetType()
	{
		return netType;
	}

	/**
	 * 连接成功
	 */
	@Override
	public void connected()
	{
		isConnected = true;

		// 清除重连线程
		handler.removeCallbacks(run_reconnect);

		wifiLock();
		sendSocketConnectionState(null);
	}

	/**
	 * 连接中断
	 */
	@Override
	public void disconnected(Integer reason)
	{
		// Non-OUTSERVICE reasons are dropped while Const.Serviceed is false, leaving isConnected
		// unchanged.
		if(!Const.Serviceed && reason != CONNECTION_ERROR_OUTSERVICE){
			return;
		}
		
		isConnected = false;

		if (isOutService)
		{
			return;
		}

		switch (reason)
		{
			case CONNECTION_ERROR_NET: // 无网络连接
				
				// 清除重连线程
				handler.removeCallbacks(run_reconnect);
				
				break;
			case CONNECTION_ERROR_SOCKET: // 已经有网络连接，但是socket连接不成功
				
				// The receiver sets Const.key to 1 on an empty read; switching to 2 logs the drop
				// once instead of on every 5 s retry.
				if(Const.key == 1){
					Const.key = 2;
					
					LogUtil.saveDrops("与pc端通讯异常-掉线了 ----开始每5s连接一下");
				}

				// 清除重连线程
				handler.removeCallbacks(run_reconnect);
				// Retry loop: run_reconnect calls checkNet, then _connect; a failure returns here
				// and reposts, so attempts repeat roughly every 5 s plus up to 5 s of connect
				// timeout until connected() cancels it.
				handler.postDelayed(run_reconnect, 5000);
				
				break;
			case CONNECTION_ERROR_OUTSERVICE: // 离开服务
				
				// 清除重连线程
				handler.removeCallbacks(run_reconnect);

				try
				{
					if (isReg)
					{
						// Throws if the receiver is not registered; caught below.
						context.unregisterReceiver(connectionReceiver);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				isOutService = true;
				break;
		}

		String s = String.valueOf(reason);
		
		CommonUtil.logE(MsgSocket.class, "断开= " + s);
		CommonUtil.log("socket", "断开= " + reason);
		LogUtil.saveLogs("断开= "+reason);

		 // Runs for every accepted reason, so a lost network also closes the socket and frees the
		 // Wi-Fi lock.
		 closeSocket();
		 wifiUnlock();

		// The reason extra is null for connection broadcasts and the reason code for disconnects.
		sendSocketConnectionState(reason);
	}

	/**
	 * 接收到消息
	 * @param message
	 */
	@Override
	public void receiveMessage(String message)
	{
		
		
		Intent intent = new Intent();
		intent.setAction(ACTION_RECEIVER_MESSAGE);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	/**
	 * 发送连接状态广播
	 */
	private void sendSocketConnectionState(Integer reason)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_CONNECTION_CHANGE);
		// The same flag is also persisted under connection_status.
		intent.putExtra(EXTRA_ISCONNECTED, isConnected);
		intent.putExtra(EXTRA_DISCONNECTED_REASON, reason);

		ShareData.setShareBooleanData("connection_status", isConnected);

		context.sendBroadcast(intent);
	}

	/**
	 * 关闭消息收发和socket连接
	 */
	private void closeSocket()
	{
		// The receiver is stopped before the socket closes, so the read failure caused by the
		// close does not trigger another disconnect; the finally clears the references even if
		// close throws.
		if (msgSender != null)
		{
			msgSender.stopSelf();
		}

		if (msgReceiver != null)
		{
			msgReceiver.stopSelf();
		}

		try
		{
			if (socket != null)
			{
				socket.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			msgSender = null;
			msgReceiver = null;
			socket = null;
		}
	}

	/***
	 * 连锁wifi
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void wifiLock()
	{
		if (netType == NETTYPE_WIFI)
		{
			if (wifiLock == null)
			{
				wifiLock = wifiManager.createWifiLock(WIFILOCK_TAG);
				// Reference counted, so each acquire needs one release; the lock is acquired only
				// when not held, which keeps the count at one.
				wifiLock.setReferenceCounted(true);
				wifiLock.acquire();

				CommonUtil.log(MsgSocket.class, "wifilock");
			}
			else
			{
				if (!wifiLock.isHeld())
				{
					wifiLock.acquire();

					CommonUtil.log(MsgSocket.class, "wifilock1");
				}
			}
		}
	}

	/***
	 * 解锁wifi
	 * 
	 */
	private void wifiUnlock()
	{
		if (netType == NETTYPE_WIFI || wifiLock != null)
		{
			if (wifiLock != null && wifiLock.isHeld())
			{
				wifiLock.release();
				// Nulled so the next wifiLock call creates a new lock.
				wifiLock = null;
			}
		}
	}

	/**
	 * 接收消息线程
	 */
	class MsgReceiverThread extends Thread
	{

		private boolean	isRunning	= true;				// 退出标志
		private InputStreamReader isr;
		private String msg;
		private SocketConnectionListener socketConnectionListener;
		int n=1;

		public MsgReceiverThread(Socket socket, SocketConnectionListener socketConnectionListener)
		{
			this.socketConnectionListener = socketConnectionListener;

			try
			{
				// Must match the gb2312 encoding in MsgSender; if the stream cannot be opened the
				// thread never starts.
				isr = new InputStreamReader(socket.getInputStream(), "gb2312");
				start();
			}
			catch (IOException e)
			{
				String s = e.toString();
				CommonUtil.logE(MsgSocket.class, "MsgReceiver error" + s);
			}
		}

		public void stopSelf()
		{
			if (isr != null)
			{
				isRunning = false;
				isr = null;
			}
		}
		

		@Override
		public void run()
		{
			// Kept across loop passes, so text read before a 500 ms timeout stays buffered for the
			// next pass.
			StringBuilder sb = new StringBuilder();
			while (isRunning)
			{
				try {
					
					
					n=1;
					// 读到消息结束标记为止
					while(!(sb.toString()).contains("<?#?#?#>")){
						n++;
						char[] ch=new char[5];
						int count=isr.read(ch);
						if(count==-1){
							break;
						}
						sb.append(ch, 0, count);
					}
					// The trimmed buffer holds the marker and anything read after it in the same
					// chunk.
					msg=sb.toString().trim();
					sb.setLength(0);
					CommonUtil.LogE("socket", "接收到的socket数据是---+++++++++++"+msg);
				
					// An empty result means the stream ended with nothing buffered, so the thread
					// stops and reports SOCKET, which schedules a reconnect.
					if(((msg == null || msg.equals("")) || socketConnectionListener == null))
					{
						isRunning = false;
						
						if (isConnected)
						{
							Const.key = 1;
							LogUtil.saveDrops("接收PCmsg是空的，掉线isConnected_"+isConnected);
						}
						
						CommonUtil.log(MsgSocket.class, "MsgReceiverThread_CONNECTION_ERROR_SOCKET");
						socketConnectionListener.disconnected(CONNECTION_ERROR_SOCKET);
						
						break;
					}else{
						CommonUtil.LogE("socket", "---"+msg);
						char start=msg.charAt(0);
						char end=msg.charAt(msg.length()-1);
						
						// Text starting with '<' and ending with '>', such as "<a><?#?#?#>", is
						// broadcast whole, marker included.
						if(start == '<' && end =='>'){
							socketConnectionListener.receiveMessage(msg);
						}else {
							
							// 不完整的消息先拼接，收齐后再按结束标记拆分分发
							Const.msgContent.append(msg);
							
							// Const.msgContent collects fragments across reads until it starts
							// with '<' and ends with '>'; continue restarts reading.
							if(!(Const.msgContent.charAt(0) == '<' && Const.msgContent.charAt(Const.msgContent.length()-1) =='>'))
							{
								continue;
							}else {
								
								// Example: "<x><?#?#?#><y><?#?#?#>" splits into "<x>" and "<y>",
								// which are broadcast as "<x><?#?#?#>" and "<y><?#?#?#>", each
								// after a 3 s sleep, so reading pauses for 6 s.
								String[] str=Const.msgContent.toString().split("\\<\\?\\#\\?\\#\\?\\#\\>");

								for(int i=0;i<str.length;i++){
									try {
										Thread.sleep(3000);
										 socketConnectionListener.receiveMessage(str[i]+"<?#?#?#>");
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								
								Const.msgContent.delete(0, Const.msgContent.length());
							}
						}

					}
		
				} catch (Exception e) {
					// Read timeouts are ignored; any other error reports SOCKET once and ends the
					// loop.
					if (!(e instanceof SocketTimeoutException) && isRunning)
					{
						isRunning = false;
						socketConnectionListener.disconnected(CONNECTION_ERROR_SOCKET);
					}
					
				}
				
			}
		}
	}

	/**
	 * 消息发送处理类
	 */
	class MsgSender
	{

		private Socket			mSocket;
		private OutputStreamWriter osw;
		/**
		 * One writer thread keeps writes in call order; after shutdown, execute throws
		 * RejectedExecutionException and sendMsg returns SEND_FAIL.
		 */
		private ExecutorService writer = Executors.newSingleThreadExecutor();

		public MsgSender(Socket socket)
		{
			try
			{
				this.mSocket = socket;
				osw = new OutputStreamWriter(mSocket.getOutputStream(), "gb2312");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		public int sendMsg(final String msg)
		{
			try
			{
				
				// osw is null if the output stream failed to open or after stopSelf.
				if (osw == null)
				{
					return SEND_FAIL;
				}

				// The write is queued on a single writer thread. SEND_SUCCESS means it was queued, not
				// delivered, and write errors are only printed.
				writer.execute(new Runnable()
				{
					
					@Override
					public void run()
					{
						try
						{
							osw.write(msg);
							osw.flush();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});

				return SEND_SUCCESS;
			}
			catch (Exception e)
			{
				CommonUtil.LogE("socket", "抛异常了");
				e.printStackTrace();
			}

			return SEND_FAIL;
		}
		
		public void stopSelf()
		{
			writer.shutdown();
			if (osw != null)
			{
				osw = null;
			}
		}
	}

	/**
	 * 监听网络变化广播
	 */
	private BroadcastReceiver		connectionReceiver	= new BroadcastReceiver()
														{

															@Override
															public void onReceive(
																	Context context,
																	Intent intent)
															{
																if (intent
																		.getAction()
																		.equals(ConnectivityManager.CONNECTIVITY_ACTION))
																{
																	CommonUtil.log("socket", "BroadcastReceiver111");
																	checkNet();
																}
															}
														};

	// 开启重连线程
	private Runnable				run_reconnect		= new Runnable()
														{

															@Override
															public void run()
															{
																// Posted on the handler, so checkNet runs on the
																// handler's thread.
																checkNet();
															}
														};
	
														/**
														     * 判断socket是否断开
														     * @return true：连接，false:失去连接
														     */
														    public boolean socketIsConencted(){
														        try {
														            if(socket==null){
														                return false;
														            }
														            // Sends one urgent byte; any exception, like a null
														            // socket, yields false.
														            socket.sendUrgentData(255);
														        } catch (Exception e) {
														            return false;
														        }
														        return true;
														    }
}
