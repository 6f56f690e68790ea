// Part of the stand-in backend replacement (stubs/): the chats' socket.io events (rooms, live messages, typing, deletions).
package stub;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.Map;

/**
 * Each socket joins the room of one chat (connectRoom {chatId, userId}); the events it sends after that
 * go to that room. Messages and deletions are relayed as stored by ChatArea, so only real ones go out.
 */
class ChatSocket {
    static void register() {
        SocketIOServer s = Server.socket;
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

    static String room(SocketIOClient c) { return c.has("chatId") ? c.get("chatId") : ""; }

    static String str(Map<?, ?> d, String k) { return d.get(k) == null ? "" : d.get(k).toString(); }

    /** Whether the user has a socket in the chat's room now. */
    static boolean online(String chatId, String userId) {
        return Server.socket.getRoomOperations(chatId).getClients().stream().anyMatch(c -> userId.equals(c.get("userId")));
    }
}
