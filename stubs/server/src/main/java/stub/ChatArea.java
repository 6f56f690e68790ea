// Part of the stand-in backend replacement (stubs/): chats (plan, private, group), their history, people and uploads.
package stub;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stub.Server.ok;
import static stub.Server.script;
import static stub.Server.type;

/**
 * The calls of the app's chats (ChatActivity, ChatCreateActivity, ChatUserList) and of a plan's chat tab. A plan's chat has the plan's chatId
 * and is made on first use; its feed also shows the plan's updates (events) as system and file rows.
 * Table chats: chatId, type ("0" plan, "1" private, "2" group), name, ownerId, planId, members, left.
 * Table msgs: commentId, chatId, planId, userId, kind (text/system/file/image), message, time, isDeleted, readBy; a sent file also url,
 * attComments, attSize, dateAdded.
 */
class ChatArea {
    static final int PAGE = 30;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MMM d, yyyy HH:mm", Locale.ENGLISH);
    static final String FILE_ICON = State.SITE + "/api/images/file.png";

    static void register() {
        State.blobs.put("/api/images/file.png", State.blobs.get("/api/images/avatar.png"));
        type("getChatDetail", r -> {
            Row u = r.user(), c = chat(u, r.p("chatId"));
            return ok("data", List.of(new Row().set("ownerId", owner(c), "type", c.s("type"), "planId", c.s("planId"), "active", active(c, u) ? "1" : "0")));
        });
        type("contactCheck", r -> {
            Row u = r.user(), c = chat(u, r.p("chatId"));
            Row o = people(c, true).stream().filter(m -> m != u).findFirst().orElse(null);
            boolean known = o == null || State.first("contacts", k -> k.s("contactUserId").equals(u.s("userId")) && k.s("contactEmail").equalsIgnoreCase(o.s("userEmail"))) != null;
            return ok("contactCheck", known ? "1" : "0", "data", o == null ? new Row() : new Row().set("userEmail", o.s("userEmail"), "userFullName", State.name(o), "imgURL", State.avatar(o)));
        });
        type("feeds_commentPlan", retro(r -> {
            Row u = r.user(), p = State.plan(u, r.p("listId"), false), c = chat(u, p.s("chatId"));
            List<Row> all = items(c);
            int page = Math.max(0, r.i("page"));
            return ok("list_name", p.s("listName"), "page", page, "page-total", (all.size() + PAGE - 1) / PAGE, "lastsync", sync(), "html", page(all, page, c, u));
        }));
        type("customGetMess", retro(r -> {
            Row u = r.user(), c = chat(u, r.p("chatId"));
            List<Row> rows = page(items(c), Math.max(0, r.i("page")), c, u);
            return ok("chatName", chatName(c, u), "lastsync", sync(), "pagesExist", rows.isEmpty() ? "0" : "1", "data", rows);
        }));
        type("getSystemMessagesByPlan", r -> poll(r, chat(r.user(), State.plan(r.user(), r.p("planId"), false).s("chatId"))));
        type("getSystemMessagesByChat", r -> poll(r, chat(r.user(), r.p("chatId"))));
        type("add-comment", retro(r -> {
            Row u = r.user(), p = State.plan(u, r.p("listId"), false), m = post(open(u, p.s("chatId")), u, "text", text(r.p("comment")));
            State.event(p, null, u, "plan_comments", "evtActName", m.s("message"), "evtLabel", "Comment", "msgId", m.s("commentId"));
            return ok("commentId", m.s("commentId"), "message", "Comment added");
        }));
        type("customSendMess", retro(r -> {
            Row u = r.user(), m = post(open(u, r.p("chatId")), u, "text", text(r.p("mess")));
            return ok("commentId", m.s("commentId"), "message", "Message sent");
        }));
        type("deleteChatMessage", retro(ChatArea::delete));
        type("deletePlanChatMessage", retro(ChatArea::delete));
        type("getUsersList", r -> ok("data", known(r.user()).stream().map(ChatArea::person).toList()));
        type("createCustomChat", ChatArea::create);
        type("getChatUserList", r -> {
            Row u = r.user(), c = chat(u, r.p("chatId"));
            return ok("data", people(c, false).stream().filter(m -> m != u).map(m -> new Row().set("userId", m.s("userId"),
                    "userFullName", State.name(m), "imgURL", State.avatar(m), "online", ChatSocket.online(c.s("chatId"), m.s("userId")) ? "2" : "1")).toList());
        });
        type("leaveChat", r -> {
            Row u = r.user(), c = chat(u, r.p("chatId"));
            if (c.list("left").contains(u.s("userId"))) throw new Fail("You already left this chat");
            c.list("members").remove(u.s("userId"));
            c.list("left").add(u.s("userId"));
            post(c, u, "system", "left the chat");
            return ok("message", "You left the chat");
        });
        type("leaveOwnerOnTheChat", ChatArea::deleteChat);
        type("getUserNotChat", r -> {
            Row u = r.user(), c = chat(u, r.p("chatId"));
            List<Row> in = people(c, false);
            return ok("data", known(u).stream().filter(m -> !in.contains(m)).map(ChatArea::person).toList());
        });
        type("addUserInChat", r -> {
            Row u = r.user(), c = open(u, r.p("chatId"));
            if (!c.s("type").equals("2")) throw new Fail("People can be added to group chats only");
            for (String id : ids(r)) {
                Row m = State.get("users", id);
                if (m == null || c.list("members").contains(id)) continue;
                c.list("members").add(id);
                c.list("left").remove(id);
                post(c, u, "system", "added " + State.name(m));
            }
            return ok("message", "User was added to chat");
        });
        type("getChatList", retro(ChatArea::list));
        script("fileUploadChat.php", r -> {
            Row u = r.user(), c = open(u, r.p("chatId"));
            if (r.files.isEmpty()) throw new Fail("Please select file to upload");
            for (Req.Upload f : r.files) {
                String url = State.store(u, f);
                post(c, u, image(f.name()) ? "image" : "file", f.name(), "attComments", r.p("comments"), "url", url, "fileIcon", icon(f.name(), url),
                        "attSize", "" + f.data().length, "dateAdded", State.now());
            }
            return ok("message", "File successfully added");
        });
        // The Files tab's chat folders: u's private and group chats, and the files sent in one of them.
        type("getChatFileFolederList", r -> {
            Row u = r.user();
            return ok("data", State.all("chats", c -> !c.s("type").equals("0") && (c.list("members").contains(u.s("userId")) || c.list("left").contains(u.s("userId"))))
                    .stream().map(c -> new Row().set("listId", c.s("chatId"), "listActive", active(c, u) ? "1" : "0", "listName", chatName(c, u))).toList());
        });
        type("getChatFileList", r -> {
            Row u = r.user(), c = chat(u, r.p("chatId"));
            List<Row> out = new ArrayList<>();
            for (Row m : State.all("msgs", m -> m.s("chatId").equals(c.s("chatId")) && !m.s("url").isEmpty() && m.s("isDeleted").equals("false"))) {
                String name = m.s("message"), ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
                out.add(new Row().set("attId", m.s("commentId"), "actId", "0", "userId", m.s("userId"), "shareKey", "", "attOgName", name,
                        "attNewName", m.s("url").substring(m.s("url").lastIndexOf('/') + 1), "addedOn", m.s("dateAdded"), "dateAdded", m.s("dateAdded"), "attType", ext,
                        "attComments", m.s("attComments"), "attSize", String.format(Locale.ROOT, "%.2f", m.i("attSize") / 1024.0), "is_directory", "0", "parent_att_id", "0",
                        "is_read", "1", "addedByV", State.name(State.get("users", m.s("userId"))), "addedOnV", m.s("dateAdded"), "listName", chatName(c, u), "src", m.s("fileIcon"), "url", m.s("url")));
            }
            return ok("data", out);
        });
    }

    /** Failures of the Retrofit calls: their pojos read "error", and any status but 200 would crash the app. */
    static Server.Handler retro(Server.Handler h) {
        return r -> {
            try { return h.handle(r); } catch (Fail f) { return new Row().set("userAuth", "failed", "error", f.getMessage(), "message", f.getMessage()); }
        };
    }

    /** The chat u may read (a plan's chat is made on first use). */
    static Row chat(Row u, String id) {
        Row c = State.get("chats", id);
        if (c == null && !id.isEmpty()) {
            Row p = State.first("plans", x -> x.s("chatId").equals(id));
            if (p != null) State.table("chats").put(id, c = new Row().set("chatId", id, "type", "0", "name", "", "ownerId", "", "planId", p.s("listId")));
        }
        boolean sees = c != null && (c.s("type").equals("0") ? State.access(plan(c), u) != null
                : c.list("members").contains(u.s("userId")) || c.list("left").contains(u.s("userId")));
        if (!sees) throw new Fail("Chat not found");
        return c;
    }

    /** The chat u may write in. */
    static Row open(Row u, String id) {
        Row c = chat(u, id);
        if (!active(c, u)) throw new Fail("You left this chat");
        return c;
    }

    static Row plan(Row c) { return State.get("plans", c.s("planId")); }

    static boolean active(Row c, Row u) {
        if (c.list("left").contains(u.s("userId"))) return false;
        return c.s("type").equals("0") ? !State.archived(plan(c)) : c.list("members").contains(u.s("userId"));
    }

    static String owner(Row c) { return c.s("type").equals("0") ? plan(c).s("listUserId") : c.s("ownerId"); }

    /** The chat's people (with those who left when all). */
    static List<Row> people(Row c, boolean all) {
        List<Row> l = new ArrayList<>();
        if (c.s("type").equals("0")) l.addAll(State.members(plan(c)));
        else for (String id : c.<String>list("members")) l.add(State.get("users", id));
        if (!all) l.removeIf(m -> c.list("left").contains(m.s("userId")));
        else for (String id : c.<String>list("left")) if (!l.contains(State.get("users", id))) l.add(State.get("users", id));
        return l;
    }

    /** Plan: its name; private: the other person's name; group: the name given. */
    static String chatName(Row c, Row u) {
        if (c.s("type").equals("0")) return plan(c).s("listName");
        if (c.s("type").equals("2")) return c.s("name");
        return people(c, true).stream().filter(m -> m != u).map(State::name).findFirst().orElse(c.s("name"));
    }

    /** The people u can start a chat with: those of u's plans and u's contacts who have an account. */
    static List<Row> known(Row u) {
        List<Row> l = new ArrayList<>();
        for (Row p : State.plansOf(u)) for (Row m : State.members(p)) if (!l.contains(m)) l.add(m);
        for (Row k : State.all("contacts", k -> k.s("contactUserId").equals(u.s("userId")))) {
            Row m = State.userByEmail(k.s("contactEmail"));
            if (m != null && !l.contains(m)) l.add(m);
        }
        l.remove(u);
        return l;
    }

    static Row person(Row m) { return m.pick("userId", "userEmail", "userFullName"); }

    /** userList[] values (repeated fields arrive comma-joined). */
    static List<String> ids(Req r) {
        return Arrays.stream(r.p("userList[]").split(",")).map(String::trim).filter(s -> !s.isEmpty()).distinct().toList();
    }

    static String text(String s) {
        if (s.isEmpty()) throw new Fail("Please type your message");
        return s;
    }

    static Row post(Row c, Row u, String kind, String message, Object... kv) {
        return State.add("msgs", "commentId", "chatId", c.s("chatId"), "planId", c.s("type").equals("0") ? c.s("planId") : "0", "userId", u.s("userId"),
                "kind", kind, "message", message, "time", System.currentTimeMillis(), "attComments", "", "fileIcon", "", "url", "", "actId", "0", "isDeleted", "false").set(kv);
    }

    static boolean image(String name) { return name.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif)$"); }

    /** What a file is shown with: itself when it is an image. */
    static String icon(String name, String url) { return image(name) ? url : FILE_ICON; }

    /** A mark in the id sequence: rows made later have larger ids (the polls' lastsync). */
    static int sync() { return Integer.parseInt(State.id()); }

    /** Everything in the chat, oldest first: its messages and, for a plan's chat, the plan's updates. */
    static List<Row> items(Row c) {
        List<Row> l = State.all("msgs", m -> m.s("chatId").equals(c.s("chatId")));
        if (c.s("type").equals("0")) for (Row e : State.all("events", e -> e.s("listId").equals(c.s("planId")))) {
            Row m = fromEvent(e);
            if (m != null) l.add(m);
        }
        l.sort(Comparator.comparingInt(m -> m.i("commentId")));
        return l;
    }

    /** An update as a system row, or a file row while the file is still stored. */
    static Row fromEvent(Row e) {
        String n = e.s("evtActName"), label = e.s("evtLabel"), url = e.s("url");
        Row m = new Row().set("commentId", e.s("evtId"), "userId", e.s("userId"), "time", Long.parseLong(e.s("evtTime")) * 1000, "attComments", e.s("attComments"),
                "fileIcon", "", "url", "", "actId", State.get("acts", e.s("actId")) == null ? "0" : e.s("actId"), "isDeleted", "false");
        if (!url.isEmpty()) return State.blobs.containsKey(url.substring(State.SITE.length()))
                ? m.set("kind", image(n) ? "image" : "file", "message", n, "url", url, "fileIcon", icon(n, url)) : null;
        String text = switch (e.s("evtType")) {
            case "plan_comments" -> null;
            case "act_created" -> "created the activity " + n;
            case "act_deleted" -> "deleted the activity " + n;
            case "plan_notes" -> "wrote a note: " + n;
            case "act_notes" -> "wrote a note on " + label + ": " + n;
            case "topic_discussion" -> "started the discussion " + n;
            case "topic_comment" -> "commented on the discussion " + n;
            default -> "changed " + n + " (" + label + ")";
        };
        return text == null ? null : m.set("kind", "system", "message", text);
    }

    /** A row as the app's Message reads it, seen by u; type is relative to u. */
    static Row json(Row m, Row c, Row u) {
        boolean own = m.s("userId").equals(u.s("userId")), text = m.s("kind").equals("text");
        Row by = State.get("users", m.s("userId"));
        int type = switch (m.s("kind")) { case "system" -> 0; case "file" -> 1; case "image" -> 4; default -> own ? 2 : 3; };
        return new Row().set("type", type, "name", State.name(by), "message", m.s("message"),
                "date", Instant.ofEpochMilli(Long.parseLong(m.s("time"))).atZone(ZoneId.systemDefault()).format(DATE),
                "profile_img", State.avatar(by), "attComments", m.s("attComments"), "actId", m.s("actId"), "fileIcon", m.s("fileIcon"), "url", m.s("url"),
                "commentId", m.s("commentId"), "isRead", !text || own || m.list("readBy").contains(u.s("userId")) ? "true" : "false",
                "online", own ? "0" : ChatSocket.online(c.s("chatId"), m.s("userId")) ? "2" : "1", "isDeleted", m.s("isDeleted"));
    }

    /** Page n (0 = newest) of 30 rows, newest first; the messages handed out count as read by u. */
    static List<Row> page(List<Row> all, int n, Row c, Row u) {
        List<Row> l = new ArrayList<>(all), out = new ArrayList<>();
        Collections.reverse(l);
        for (Row m : l.subList(Math.min(l.size(), n * PAGE), Math.min(l.size(), (n + 1) * PAGE))) {
            out.add(json(m, c, u));
            if (!m.list("readBy").contains(u.s("userId"))) m.list("readBy").add(u.s("userId"));
        }
        return out;
    }

    /** The system and file rows made since lastsync, oldest first (text arrives over the socket). */
    static Object poll(Req r, Row c) {
        Row u = r.user();
        int since = r.i("lastsync");
        return ok("lastsync", sync(), "html", items(c).stream().filter(m -> m.i("commentId") > since && !m.s("kind").equals("text")).map(m -> json(m, c, u)).toList());
    }

    static Object delete(Req r) {
        Row u = r.user(), m = State.get("msgs", r.p("messageId"));
        if (m == null || !m.s("userId").equals(u.s("userId")) || !m.s("kind").equals("text")) throw new Fail("Message not found");
        chat(u, m.s("chatId"));
        m.set("isDeleted", "true");
        State.remove("events", e -> m.s("commentId").equals(e.get("msgId")));
        return ok("message", "Message deleted");
    }

    /** A private chat with one person (the one there is, if any) or a group chat with the people in userList[]. */
    static Object create(Req r) {
        Row u = r.user();
        List<String> ids = new ArrayList<>(ids(r).stream().filter(id -> State.get("users", id) != null && !id.equals(u.s("userId"))).toList());
        if (ids.isEmpty()) throw new Fail("Please select something");
        if (r.p("chatType").equals("1")) {
            if (ids.size() != 1) throw new Fail("A private chat is with one person");
            List<String> two = List.of(u.s("userId"), ids.get(0));
            Row c = State.first("chats", x -> x.s("type").equals("1") && two.stream().allMatch(id -> x.list("members").contains(id) || x.list("left").contains(id)));
            if (c != null) {
                c.list("left").remove(u.s("userId"));
                if (!c.list("members").contains(u.s("userId"))) c.list("members").add(u.s("userId"));
                return ok("chatId", c.s("chatId"));
            }
        } else if (!r.p("chatType").equals("2") || r.p("name").isEmpty()) throw new Fail("Please enter chat name");
        Row c = State.add("chats", "chatId", "type", r.p("chatType"), "name", r.p("name"), "ownerId", u.s("userId"), "planId", "0");
        c.list("members").add(u.s("userId"));
        c.list("members").addAll(ids);
        if (c.s("type").equals("2")) post(c, u, "system", "created the chat " + c.s("name"));
        return ok("chatId", c.s("chatId"));
    }

    /** Private chats: either person deletes it; group chats: the owner; a plan's chat: its owner clears the history. */
    static Object deleteChat(Req r) {
        Row u = r.user(), c = chat(u, r.p("chatId"));
        String id = c.s("chatId");
        if (!c.s("type").equals("1") && !owner(c).equals(u.s("userId"))) throw new Fail("Only the chat's owner can delete it");
        for (Row m : State.all("msgs", m -> m.s("chatId").equals(id))) State.remove("events", e -> m.s("commentId").equals(e.get("msgId")));
        State.remove("msgs", m -> m.s("chatId").equals(id));
        if (!c.s("type").equals("0")) State.table("chats").remove(id);
        return ok("message", "Chat was deleted");
    }

    /** The chats u sees: the chats of u's plans and u's private and group chats. */
    static Object list(Req r) {
        Row u = r.user();
        List<Row> chats = new ArrayList<>();
        for (Row p : State.plansOf(u)) chats.add(chat(u, p.s("chatId")));
        chats.addAll(State.all("chats", c -> !c.s("type").equals("0") && (c.list("members").contains(u.s("userId")) || c.list("left").contains(u.s("userId")))));
        List<Row> out = new ArrayList<>();
        for (Row c : chats) {
            List<Row> all = items(c);
            Row last = all.isEmpty() ? null : json(all.get(all.size() - 1), c, u);
            Row other = c.s("type").equals("1") ? people(c, true).stream().filter(m -> m != u).findFirst().orElse(null) : null;
            out.add(new Row().set("id", c.s("chatId"), "planId", c.s("planId"), "type", c.s("type"), "name", chatName(c, u),
                    "mess", last == null ? "" : last.s("message"), "messImg", c.s("type").equals("0") ? plan(c).s("imageName") : other == null ? "" : State.avatar(other),
                    "date", last == null ? "" : last.s("date"), "online", other != null && ChatSocket.online(c.s("chatId"), other.s("userId")) ? "2" : "1",
                    "unread", "" + all.stream().filter(m -> m.s("kind").equals("text") && !m.s("userId").equals(u.s("userId")) && !m.list("readBy").contains(u.s("userId"))).count()));
        }
        return ok("data", out);
    }
}
