/*
 * Routes the messages that PushService and PushMessageHandler post. Code 200 runs connect, code
 * 300 runs registerWithCenter, and any other code is ignored.
 */
package cn.oblenex.voicefriend.service;

import android.os.Handler;
import android.os.Message;

class PushHandler extends Handler {
	
	final PushService service;
	
	PushHandler(PushService service) {
		this.service = service;
	}
	
@Override
public void handleMessage(Message msg) {
	switch (msg.what) {
	case 200:
		// 与PUSH CENTER创建连接
		service.connect();
		
		break;
	case 300:
		// 向服务器获取Push Center
		service.registerWithCenter();
		break;
	}
}
}
