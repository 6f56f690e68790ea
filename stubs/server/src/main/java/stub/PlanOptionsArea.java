// Part of the stand-in backend replacement (stubs/): a plan's discussions (and the web page that starts one), people and files.
package stub;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stub.Server.ok;
import static stub.Server.script;
import static stub.Server.type;

/**
 * The calls of a plan's option tabs in the app (PlanActivities: discussions, people, files; its plan chat calls are in ChatArea). Tables: topics (topic_id, listId, userId,
 * header, description, time, atts) and tcomments (commentId, topic_id, listId, userId, comment, time, atts). A plan's
 * files are its notes (plan's and activities') that carry a file; fileUploadPlan.php adds plan notes with a file.
 */
class PlanOptionsArea {
    static final int PAGE = 10;
    static final String[] ATT = {"attId", "attOgName", "attNewName", "attType", "attComments", "attSize", "att_url"};
    static final Row NO_ATT = new Row().set("attId", "null", "attOgName", "", "attNewName", "", "attType", "", "attComments", "", "attSize", "0", "att_url", "");

    static void register() {
        type("discussions", r -> ok().with(topics(State.plan(r.user(), r.p("listId"), false), r.i("page"))));
        type("create-discussion", r -> {
            Row p = State.plan(r.user(), r.p("listId"), true);
            createTopic(r, r.user(), p);
            return ok("message", "Discussion created").with(topics(p, 0));
        });
        type("get_discussion", r -> ok("html", comments(topic(r.user(), r))));
        type("add-discussion-comment", r -> {
            Row t = topic(r.user(), r);
            comment(r, r.user(), t);
            return ok("message", "Comment added", "html", comments(t));
        });
        type("edit-discussion-comment", r -> {
            Row t = topic(r.user(), r), c = ownComment(r, t, false);
            c.set("comment", text(r.p("comment")));
            return ok("message", "Comment updated", "html", comments(t));
        });
        type("delete-discussion-comment", r -> {
            Row t = topic(r.user(), r), c = ownComment(r, t, true);
            for (Row a : c.<Row>list("atts")) State.unstore(a.s("att_url"));
            State.table("tcomments").remove(c.s("commentId"));
            return ok("message", "Comment deleted", "html", comments(t));
        });
        type("delete-discussion", r -> {
            deleteTopic(r.user(), topic(r.user(), r));
            return ok("message", "Discussion deleted");
        });
        type("get_comment_attachment", r -> {
            Row c = State.get("tcomments", r.p("comment_id"));
            if (c == null) throw new Fail("Comment not found");
            State.plan(r.user(), c.s("listId"), false);
            return ok("html", c.<Row>list("atts").stream().map(a -> a.pick("att_url", "attType", "attOgName")).toList());
        });
        type("get_discussion_attachment", r -> {
            Row t = State.get("topics", r.p("topic_id"));
            if (t == null) throw new Fail("Discussion not found");
            State.plan(r.user(), t.s("listId"), false);
            return ok("html", t.<Row>list("atts").stream().map(a -> a.pick("att_url", "attType", "attOgName")).toList());
        });
        script("message_board_add.php", PlanOptionsArea::boardAdd);
        script("message_board.php", PlanOptionsArea::board);

        type("people", r -> {
            Row p = State.plan(r.user(), r.p("listId"), false), o = State.get("users", p.s("listUserId"));
            List<Row> out = new ArrayList<>(List.of(person(o, o.s("userEmail"), "2")));
            for (Row s : State.all("shares", s -> s.s("planId").equals(p.s("listId"))))
                out.add(person(State.userByEmail(s.s("shareEmailId")), s.s("shareEmailId"), s.s("accessType").equals("E") ? "1" : "0"));
            return ok("people", out);
        });
        type("changeUserPermissions", r -> {
            sharing(r, r.p("peopleChangeEmail")).set("accessType", r.p("permissionType").equals("1") ? "E" : "V");
            return ok("message", "User have changed the status");
        });
        type("deleteUserFromPlan", r -> {
            Row s = sharing(r, r.p("peopleRemoveEmail")), m = State.userByEmail(s.s("shareEmailId"));
            State.table("shares").remove(s.s("shareId"));
            if (m != null) for (Row a : State.acts(State.get("plans", s.s("planId")))) a.list("who").remove(m.s("userId"));
            return ok("message", "User was deleted");
        });

        type("plan-drill", r -> ok("data", files(State.plan(r.user(), r.p("listId"), false))));
        script("fileUploadPlan.php", PlanOptionsArea::upload);
        script("updateFile.php", r -> {
            Row u = r.user(), n = planFile(u, r.p("attId")), p = State.get("plans", n.s("planId"));
            if (r.p("fileName").isEmpty()) throw new Fail("Please enter file name to update");
            n.set("attOgName", r.p("fileName"), "attComments", r.p("comments"));
            return ok("message", "File updated successfully", "data", files(p));
        });
        script("deletePlanFiles.php", r -> {
            Row u = r.user(), n = planFile(u, r.p("attId")), p = State.get("plans", n.s("planId"));
            State.unstore(n.s("att_url"));
            if (n.s("attComments").isEmpty()) State.table("notes").remove(n.s("attId"));
            else n.set("attOgName", "", "attNewName", "", "attType", "", "attSize", "0", "att_url", "");
            return ok("message", "File deleted successfully", "data", files(p));
        });
    }

    static String text(String s) {
        if (s.isEmpty()) throw new Fail("Please enter all fields to post");
        return s;
    }

    static LocalDateTime at(Row x) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(x.s("time"))), ZoneId.systemDefault()); }

    static String fmt(LocalDateTime t, String pattern) { return t.format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH)); }

    // ---- discussions

    /** The uploads of the request, kept as attachments of a topic or comment. */
    static List<Row> atts(Req r, Row u) {
        List<Row> l = new ArrayList<>();
        for (Req.Upload f : r.files) {
            if (f.data().length == 0 && f.name().isEmpty()) continue;
            String url = State.store(u, f);
            l.add(new Row().set("attId", State.id(), "attOgName", f.name(), "attNewName", url.substring(url.lastIndexOf('/') + 1),
                    "attType", f.name().contains(".") ? f.name().substring(f.name().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "",
                    "attComments", "", "attSize", "" + f.data().length / 1024, "att_url", url));
        }
        return l;
    }

    static Row createTopic(Req r, Row u, Row p) {
        Row t = State.add("topics", "topic_id", "listId", p.s("listId"), "userId", u.s("userId"), "header", text(r.p("header")),
                "description", r.p("desc"), "time", System.currentTimeMillis());
        t.<Row>list("atts").addAll(atts(r, u));
        State.event(p, null, u, "topic_discussion", "evtActName", t.s("header"), "evtLabel", "Discussion", "topicId", t.s("topic_id"));
        return t;
    }

    static Row topic(Row u, Req r) {
        Row t = State.get("topics", r.p("topic_id"));
        if (t == null || (r.has("listId") && !t.s("listId").equals(r.p("listId")))) throw new Fail("Discussion not found");
        State.plan(u, t.s("listId"), false);
        return t;
    }

    static void comment(Req r, Row u, Row t) {
        Row c = State.add("tcomments", "commentId", "topic_id", t.s("topic_id"), "listId", t.s("listId"), "userId", u.s("userId"),
                "comment", text(r.p("comment")), "time", System.currentTimeMillis());
        c.<Row>list("atts").addAll(atts(r, u));
        State.event(State.get("plans", t.s("listId")), null, u, "topic_comment", "evtActName", t.s("header"), "evtLabel", "Comment", "topicId", t.s("topic_id"));
    }

    /** The comment, written by the user (or, to delete, any comment for those who edit the plan). */
    static Row ownComment(Req r, Row t, boolean delete) {
        Row u = r.user(), c = State.get("tcomments", r.p("commentId"));
        if (c == null || !c.s("topic_id").equals(t.s("topic_id"))) throw new Fail("Comment not found");
        boolean editor = delete && "E".equals(State.access(State.get("plans", t.s("listId")), u));
        if (!c.s("userId").equals(u.s("userId")) && !editor) throw new Fail("You can only change your own comments");
        return c;
    }

    static void deleteTopic(Row u, Row t) {
        if (!t.s("userId").equals(u.s("userId")) && !"E".equals(State.access(State.get("plans", t.s("listId")), u)))
            throw new Fail("You can not delete this discussion");
        String id = t.s("topic_id");
        for (Row c : State.all("tcomments", c -> c.s("topic_id").equals(id))) for (Row a : c.<Row>list("atts")) State.unstore(a.s("att_url"));
        for (Row a : t.<Row>list("atts")) State.unstore(a.s("att_url"));
        State.remove("tcomments", c -> c.s("topic_id").equals(id));
        State.remove("events", e -> id.equals(e.get("topicId")));
        State.table("topics").remove(id);
    }

    static List<Row> commentsOf(Row t) { return State.all("tcomments", c -> c.s("topic_id").equals(t.s("topic_id"))); }

    /** One page of the plan's discussions, newest first, in groups by day: {total_page, page, html}. */
    static Row topics(Row p, int page) {
        List<Row> all = State.all("topics", t -> t.s("listId").equals(p.s("listId")));
        java.util.Collections.reverse(all);
        page = Math.max(0, page);
        Map<String, List<Row>> days = new LinkedHashMap<>();
        for (Row t : all.subList(Math.min(all.size(), page * PAGE), Math.min(all.size(), (page + 1) * PAGE))) {
            Row by = State.get("users", t.s("userId"));
            LocalDateTime at = at(t);
            List<Row> atts = t.list("atts");
            days.computeIfAbsent(fmt(at, "MMM d, yyyy"), k -> new ArrayList<>()).add((atts.isEmpty() ? NO_ATT : atts.get(0)).pick(ATT)
                    .set("profile_img", State.avatar(by), "userName", State.name(by), "topic_id", t.s("topic_id"), "header", t.s("header"),
                            "description", t.s("description"), "comment", "" + commentsOf(t).size(), "checkDate", at.toLocalDate().toString(),
                            "showTime", fmt(at, "h:mm a"), "atTime", fmt(at, "yyyy-MM-dd HH:mm:ss"), "showDate", fmt(at, "MM-dd-yyyy"), "att_count", "" + atts.size()));
        }
        List<Row> html = new ArrayList<>();
        days.forEach((day, desc) -> html.add(new Row().set("date", day, "desc", desc)));
        return new Row().set("total_page", (all.size() + PAGE - 1) / PAGE, "page", page, "html", html);
    }

    /** The topic's comments, oldest first. */
    static List<Row> comments(Row t) {
        List<Row> out = new ArrayList<>();
        for (Row c : commentsOf(t)) {
            Row by = State.get("users", c.s("userId"));
            List<Row> atts = c.list("atts");
            out.add((atts.isEmpty() ? NO_ATT : atts.get(0)).pick(ATT).set("userName", State.name(by), "comment", c.s("comment"),
                    "date", fmt(at(c), "MM-dd-yyyy HH:mm"), "profile", State.avatar(by), "commentId", c.s("commentId"), "att_count", "" + atts.size()));
        }
        return out;
    }

    // ---- the message board pages (MessageBoardAddWeb opens the add form in a WebView with the Aut-Token header; the form carries the token)

    static Row webUser(Req r) {
        Row u = r.userOrNull();
        if (u == null) u = State.get("users", State.tokens.get(r.p("token")));
        if (u == null) throw new Fail(401, "Your session has expired, please log in again");
        return u;
    }

    static String token(Req r) { return r.token != null ? r.token : r.p("token"); }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"); }

    static Server.Raw html(String title, String body) {
        return new Server.Raw(200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=utf-8><meta name=viewport content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static String form(String action, Req r, String fields, String button) {
        return "<form method=post enctype=\"multipart/form-data\" action=\"" + esc(action) + "\"><input type=hidden name=token value=\"" + esc(token(r)) + "\">"
                + fields + "<p><button type=submit>" + button + "</button></p></form>";
    }

    static Server.Raw backToBoard(Req r, String listId) {
        String url = State.SITE + "/api/message_board.php?listId=" + listId + "&token=" + token(r);
        return html("Message board", "<meta http-equiv=refresh content=\"0;url=" + esc(url) + "\"><a href=\"" + esc(url) + "\">Back</a>");
    }

    static Object boardAdd(Req r) {
        Row u = webUser(r), p = State.plan(u, r.p("listId"), true);
        if (r.has("header")) {
            createTopic(r, u, p);
            return backToBoard(r, p.s("listId"));
        }
        return html("Start a discussion", form("message_board_add.php?listId=" + p.s("listId"), r, "<p><input name=header placeholder=Title required></p>"
                + "<p><textarea name=desc placeholder=Message></textarea></p><p><input type=file name=files multiple></p>", "Post"));
    }

    static Object board(Req r) {
        Row u = webUser(r), p = State.plan(u, r.p("listId"), false);
        StringBuilder b = new StringBuilder();
        for (Row t : State.all("topics", t -> t.s("listId").equals(p.s("listId")))) b.append("<p>").append(esc(t.s("header"))).append("</p>");
        return html("Message board", b.toString());
    }

    // ---- people

    static Row person(Row m, String email, String access) {
        return new Row().set("userFullName", m == null ? "" : State.name(m), "userEmail", email, "userPick", State.avatar(m), "accessType", access);
    }

    /** The share of the plan (planId) with that address; only the plan's owner may change it. */
    static Row sharing(Req r, String email) {
        Row u = r.user(), p = State.plan(u, r.p("planId"), true);
        if (!p.s("listUserId").equals(u.s("userId"))) throw new Fail("Only the plan's owner can change its people");
        Row s = State.first("shares", x -> x.s("planId").equals(p.s("listId")) && x.s("shareEmailId").equalsIgnoreCase(email.trim()));
        if (s == null) throw new Fail("This person is not on the plan");
        return s;
    }

    // ---- plan files

    static List<Row> files(Row p) {
        List<Row> out = new ArrayList<>();
        for (Row n : State.notes(p.s("listId"), null)) {
            if (n.s("att_url").isEmpty()) continue;
            Row a = State.get("acts", n.s("actId")), by = State.get("users", n.s("userId"));
            out.add(n.pick("attId", "planId", "actId", "userId", "shareKey", "attOgName", "attNewName", "attType", "attComments", "dateAdded")
                    .set("addedOn", n.s("dateAdded"), "attSize", String.format(Locale.ROOT, "%.2f", n.i("attSize") / 1024.0), "is_directory", "0",
                            "parent_att_id", "0", "is_read", "1", "addedByV", State.name(by), "addedOnV", n.s("dateAdded"), "actName", a == null ? "" : a.s("actName"),
                            "actDesc", a == null ? "" : a.s("actDesc"), "listName", p.s("listName"), "src", ChatArea.icon(n.s("attOgName"), n.s("att_url")), "url", n.s("att_url")));
        }
        return out;
    }

    /** A plan note with a file, which the user wrote or may edit. */
    static Row planFile(Row u, String attId) {
        Row n = State.get("notes", attId);
        if (n == null || n.s("att_url").isEmpty()) throw new Fail("File not found");
        Row p = State.plan(u, n.s("planId"), false);
        if (!n.s("userId").equals(u.s("userId")) && !"E".equals(State.access(p, u))) throw new Fail("You have view only access to this plan");
        return n;
    }

    static Object upload(Req r) {
        Row u = r.user(), p = State.plan(u, r.p("listId"), true);
        if (r.files.isEmpty()) throw new Fail("Please select file to upload");
        for (Req.Upload f : r.files) {
            String url = State.store(u, f), ext = f.name().contains(".") ? f.name().substring(f.name().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
            State.add("notes", "attId", "planId", p.s("listId"), "actId", "0", "userId", u.s("userId"), "attComments", r.p("comments"), "shareKey", "",
                    "addedOn", State.epoch(), "dateAdded", State.now(), "attOgName", f.name(), "attNewName", url.substring(url.lastIndexOf('/') + 1),
                    "attType", ext, "attSize", "" + f.data().length, "att_url", url);
            State.event(p, null, u, "plan_att", "evtActName", f.name(), "evtLabel", "File", "url", url, "attComments", r.p("comments"));
        }
        return ok("message", "File successfully added", "data", files(p));
    }
}
