package cn.oblenex.voicefriend.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import cn.ben.util.LogUtil;
import cn.ben.util.PrefUtils;
import cn.oblenex.voicefriend.common.ActionListener;
import cn.oblenex.voicefriend.common.ApiConstants;
import cn.oblenex.voicefriend.common.ApiRequests;
import cn.oblenex.voicefriend.common.HttpRequestTask;
import cn.oblenex.voicefriend.common.PacketCodec;
import cn.oblenex.voicefriend.util.PushUtils;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该service用于连接推送中心服务器
 */
public final class PushService extends Service implements ActionListener,
		ApiConstants {
	private static Logger log = LoggerFactory.getLogger(PushService.class);
	private static String account;
	private static String host = "203.0.113.10";// 连接推送中心的IP
	private static int port = 3456;// 连接推送中心的端口

	Handler handler = new PushHandler(this);

	/**
	 * Address and account are read from preferences on every attempt, so values saved by
	 * onActionResult apply on the next reconnect; the static values serve as defaults until then.
	 */
	final void connect() {
		// 从Xml种获取推送中心的ip和port
		// 如果通信失败，再请求获取推送中心的IP和Port
		port = Integer.parseInt(PrefUtils.getString(this, "push_center_port", String.valueOf(port)));
		host = PrefUtils.getString(this, "push_center_ip", host);
		account = PrefUtils.getString(this, "account", "");
		// 与推送中心建立连接
		IoConnector connector = new NioSocketConnector();
		connector.setConnectTimeoutMillis(5000L);// 设置连接超时时间，单位毫秒
		connector.setHandler(new PushMessageHandler(this, handler));
		try {
			ConnectFuture future = connector
					.connect(new InetSocketAddress(host, port));
			// PushHandler is created on the service's thread, so this wait blocks that thread
			// until the connection completes or the 5000 ms timeout passes.
			future.awaitUninterruptibly();
			// When the connect failed, getSession throws, which lands in the catch; it releases the
			// connector and schedules another attempt after 30 seconds.
			IoSession session = future.getSession();
			// 发送消息，登陆自己
			IoBuffer buffer = IoBuffer.wrap(PacketCodec.pack(
					new byte[][] { PacketCodec.encodeField(1, "1"),
							PacketCodec.encodeField(2, PushUtils.encrypt(account, 4)) }));
			session.write(buffer);
			log.debug("login >>>>>>>>  host:" + host + ":" + port);
		} catch (Exception e) {
			LogUtil.log(e.toString());
			log.error("Exception >>>>>>>>>  host:" + host + ":" + port);
			connector.dispose();

			// 连接失败，30秒后重新连接
			handler.sendEmptyMessageDelayed(200, 30000);
		}
	}

	final void registerWithCenter() {
		// 向服务器获取push center
		ApiRequests.queryAccount(this, this);
	}

	// ------------------- 请求服务器API请求回调 开始-------------------------------

	@Override
	public void onActionResult(int requestCode, Object response) {
		switch (requestCode) {
		case 29:// 获取到推送中心
			// 取出IP和Port并保存本地
			HashMap result = (HashMap) response;
			// This only stores the address; nothing reconnects here, and the next connect() picks
			// it up.
			PrefUtils.putString(this, "push_center_ip", (String) result.get("push_center_ip"));
			PrefUtils.putString(this, "push_center_port", (String) result.get("push_center_port"));
			break;
		}
	}

	@Override
	public void onProgress(int requestCode, int errorCode) {
		// Only STATUS_OK counts as success; any other code for request 29 repeats the lookup after 10
		// seconds through message 300.
		if (errorCode != HttpRequestTask.STATUS_OK) {
			switch (requestCode) {
			case 29:// 获取推送中心失败
				handler.sendEmptyMessageDelayed(300, 10000);
				break;
			}
		}
	}

	// ------------------- 请求服务器API请求回调 结束-------------------------------
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// IPv4 is preferred only on SDK level 8, and it is set before the first connect scheduled
		// below.
		if (Integer.parseInt(Build.VERSION.SDK) == 8) {
			System.setProperty("java.net.preferIPv6Addresses", "false");
		}
		// The first connect is posted 500 ms after creation, not run inside onCreate.
		handler.sendEmptyMessageDelayed(200, 500);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		log.debug("onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
