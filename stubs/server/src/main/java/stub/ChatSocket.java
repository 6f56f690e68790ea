// Part of the stand-in backend replacement (stubs/): the chats' socket.io events (rooms, live messages, typing, deletions).
package stub;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.handler.ClientHead;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.corundumstudio.socketio.transport.NamespaceClient;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Each socket joins the room of one chat (connectRoom {chatId, userId}); the events it sends after that
 * go to that room. Messages and deletions are relayed as stored by ChatArea, so only real ones go out.
 */
class ChatSocket {
    private static final ScheduledExecutorService nudges = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "upgrade-nudges");
        t.setDaemon(true);
        return t;
    });

    static void register() {
        SocketIOServer s = Server.socket;
        s.addPingListener(c -> {
            ClientHead h = ((NamespaceClient) c).getBaseClient();
            long end = System.currentTimeMillis() + s.getConfiguration().getUpgradeTimeout();
            nudges.schedule(() -> nudgeUpgrade(h, end), 100, TimeUnit.MILLISECONDS);
        });
        s.addEventListener("connectRoom", Map.class, (c, d, ack) -> {
            String chatId = str(d, "chatId"), userId = str(d, "userId");
            synchronized (State.class) {
                Row u = State.get("users", userId);
                try {
                    if (u == null) return;
                    ChatArea.chat(u, chatId);
                } catch (Fail f) {
                    return;
                }
            }
            for (String room : java.util.List.copyOf(c.getAllRooms())) if (!room.isEmpty()) c.leaveRoom(room);
            c.set("chatId", chatId);
            c.set("userId", userId);
            c.joinRoom(chatId);
            s.getRoomOperations(chatId).sendEvent("connectRoom", Map.of("userId", userId));
        });
        s.addEventListener("sendMessClient", Map.class, (c, d, ack) -> {
            Row out;
            synchronized (State.class) {
                Row m = State.get("msgs", str(d, "commentId"));
                if (m == null || !m.s("chatId").equals(room(c)) || !m.s("userId").equals(c.get("userId"))) return;
                Row by = State.get("users", m.s("userId"));
                out = new Row().set("id", m.s("userId"), "mess", m.s("message"), "user", State.name(by), "photo", State.avatar(by), "commentId", m.s("commentId"));
            }
            s.getRoomOperations(room(c)).sendEvent("getMessServer", out);
        });
        s.addEventListener("sendMessDeleted", Map.class, (c, d, ack) -> {
            synchronized (State.class) {
                Row m = State.get("msgs", str(d, "messageId"));
                if (m == null || !m.s("chatId").equals(room(c)) || !m.s("isDeleted").equals("true")) return;
            }
            s.getRoomOperations(room(c)).sendEvent("getMessDeleted", c, Map.of("messageId", str(d, "messageId"), "message", str(d, "message")));
        });
        for (String e : new String[]{"typining", "stopTyping"})
            s.addEventListener(e, Map.class, (c, d, ack) -> {
                if (c.get("userId") != null) s.getRoomOperations(room(c)).sendEvent(e, c, Map.of("id", c.get("userId"), "user", str(d, "user")));
            });
        s.addDisconnectListener(c -> {
            if (c.get("userId") != null) s.getRoomOperations(room(c)).sendEvent("disconnectRoom", c, Map.of("userId", c.get("userId")));
        });
    }

    /**
     * netty-socketio answers a client's websocket probe with a single NOOP on the polling transport. A client that
     * read that NOOP before the probe's pong has polled again by then; it waits for that poll to end before it upgrades
     * and holds back all it emits meanwhile, until the upgrade timeout drops it. So, as engine.io's own server does,
     * the open poll is answered with a NOOP every 100 ms until the client has upgraded (or a polling client's ping is
     * past the upgrade timeout).
     */
    private static void nudgeUpgrade(ClientHead h, long end) {
        if (h.getCurrentTransport() != Transport.POLLING || !h.isConnected() || System.currentTimeMillis() > end) return;
        h.send(new Packet(PacketType.NOOP), Transport.POLLING);
        nudges.schedule(() -> nudgeUpgrade(h, end), 100, TimeUnit.MILLISECONDS);
    }

    static String room(SocketIOClient c) { return c.has("chatId") ? c.get("chatId") : ""; }

    static String str(Map<?, ?> d, String k) { return d.get(k) == null ? "" : d.get(k).toString(); }

    /** Whether the user has a socket in the chat's room now. */
    static boolean online(String chatId, String userId) {
        return Server.socket.getRoomOperations(chatId).getClients().stream().anyMatch(c -> userId.equals(c.get("userId")));
    }
}
