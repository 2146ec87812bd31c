/*
 * Serves WebSocket connections at /webSocket/{number}, one instance per connection. Two static
 * collections tie the instances together: a set of every open instance and a map from number to a
 * session. sendInfo uses the map only to check that some open session exists for a number, then
 * sends to every instance with that number. Several connections may share a number; the map holds
 * the latest one to open, and onClose moves the entry to another open connection with the same
 * number.
 */
package com.beldarix.depository_manage.controller;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @ServerEndpoint 这个注解有什么作用？
 * <p>
 * 这个注解用于标识当前类是一个 server Endpoint（服务器端点），服务器端点指客户端要连接服务器时的访问路径。
 * 属性value -- 表示要将当前类配置为服务器端点的URI，相对于当前web应用的根路径，必须以 / 开头。
 * 也可以使用URI 模板来定义端点。在运行时，该模板的任一变量都可以通过一个@PathParam注解的方法参数来检索到。
 */
@Component
@ServerEndpoint("/webSocket/{number}")
public class WebSocketController {
    /**
     * 日志
     */
    private final static Logger log = LoggerFactory.getLogger(WebSocketController.class);
    /**
     * 在线连接集合
     */
    private static CopyOnWriteArraySet<WebSocketController> webSockets = new CopyOnWriteArraySet<>();
    /**
     * 会话池，会话使用线程安全的map集合存储，键值一对
     */
    private static ConcurrentHashMap<String, Session> sessionPool = new ConcurrentHashMap<>();
    /**
     * 会话
     */
    private Session session;
    /**
     * 会话ID
     */
    private String number = "";

    /**
     * 指定会话ID推送消息，根据会话id调用sendMessage方法
     *
     * @throws IOException
     */
    public static void sendInfo(String message, @PathParam(value = "number") String number)
            throws IOException {
        // The pooled session is only a gate; delivery goes through the instance set, so every
        // connection with this number receives the message.
        Session session = sessionPool.get(number);
        //排除无连接
        if (session != null && session.isOpen()) {
            log.info("推送消息到窗口" + number + "，推送内容:" + message);
            // CopyOnWriteArraySet iterates over a snapshot, so connections opening or closing
            // during the loop do not raise ConcurrentModificationException.
            for (WebSocketController item : webSockets) {
                try {
                    // 如果标识符相同
                    if (item.number.equals(number)) {
                        item.sendMessage(message);
                    }
                } catch (IOException e) {
                    // A failed send to one connection is logged and the loop continues with the
                    // others.
                    log.error(e.getMessage());
                }
            }
        }
    }

    /**
     * 连接建立成功调用的方法
     */
    @OnOpen
    public void onOpen(Session session, @PathParam(value = "number") String number) {
        try {
            this.session = session;
            // The class does not override equals, so set membership is by instance, and each
            // connection adds its own entry.
            webSockets.add(this);
            // put replaces any earlier session under the same number, so the pool points at the
            // newest connection.
            sessionPool.put(number, session);
            this.number = number;
            System.out.println("连接成功");
            log.info("【websocket消息】有新的连接，总数为:" + webSockets.size());
        } catch (Exception e) {
        }
    }

    /**
     * 当连接关闭时，移除session
     */
    @OnClose
    public void onClose() {
        try {
            // The two-argument remove deletes the entry only if it still maps to this session, so
            // closing an older connection leaves a newer one registered.
            sessionPool.remove(this.number, this.session);
            webSockets.remove(this);
            // Re-registers the first remaining open connection with the same number; putIfAbsent
            // keeps any entry already present.
            for (WebSocketController item : webSockets) {
                if (item.number.equals(this.number) && item.session.isOpen()) {
                    sessionPool.putIfAbsent(this.number, item.session);
                    break;
                }
            }
            log.info("【websocket消息】连接断开，总数为:" + webSockets.size());
        } catch (Exception e) {
        }
    }

    @OnMessage
    public void onMessage(String message) {
        log.info("【websocket消息】收到客户端消息:" + message);
    }

    /**
     * 发生错误时调用
     */
    @OnError
    public void onError(Session session, Throwable error) {
        log.error("用户错误,原因:" + error.getMessage());
        error.printStackTrace();
    }

    /**
     * 向当前会话发送消息
     */
    public void sendMessage(String message) throws IOException {
        // getBasicRemote sends synchronously, and an IOException goes up to the caller, which
        // sendInfo logs.
        this.session.getBasicRemote().sendText(message);
    }
}
