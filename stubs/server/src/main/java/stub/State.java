// Part of the stand-in backend replacement (stubs/): the in-memory state every answer is computed from.
package stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** A stored object or a reply: JSON key to value. */
class Row extends LinkedHashMap<String, Object> {
    /** The value as text; "" when absent. */
    String s(String k) { Object v = get(k); return v == null ? "" : v.toString(); }

    int i(String k) {
        try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    Row set(Object... kv) {
        for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
        return this;
    }

    Row with(Map<String, Object> m) {
        putAll(m);
        return this;
    }

    /** A copy holding only these keys, each as text. */
    Row pick(String... keys) {
        Row r = new Row();
        for (String k : keys) r.put(k, s(k));
        return r;
    }

    /** A list held under k (made empty when absent). */
    @SuppressWarnings("unchecked")
    <T> List<T> list(String k) { return (List<T>) computeIfAbsent(k, x -> new ArrayList<T>()); }
}

/**
 * Tables of rows by id (ids are one running number, as text), the token map, stored files, and the
 * helpers the areas share. Every handler runs while holding State.class.
 */
class State {
    /** The free package every account is on: what login hands the app, enforced here. */
    static final int PLAN_LIMIT = 3, ACTIVITY_LIMIT = 25, STORAGE_MB = 100;
    static final String SITE = "https://service.example", DATE_FORMAT = "MM/dd/yyyy";
    static final String[] STATUSES = {"To Do", "Doing", "Hold", "Pending", "Done"};
    static final String[] PLAN_KEYS = {"listId", "listCode", "listUserId", "listName", "listTags", "listPriority", "listStatus",
            "listStartDate", "listStartTime", "listEndDate", "listEndTime", "listSort", "notifyEachTime", "notifyActivityRelated",
            "notifyStatusUpdate", "notifyActivityCommentsUpdate", "notifyNever", "notifyType", "attOption", "listActive",
            "planUpdateTime", "notifyDueDate", "dailyDigest", "listMail", "enableEntered", "enableType", "description", "listType"};
    static final String[] NOTIFY = {"notifyEachTime", "notifyActivityRelated", "notifyStatusUpdate", "notifyActivityCommentsUpdate", "notifyNever"};

    record Blob(String type, byte[] data, String owner) {}

    static final Map<String, Map<String, Row>> tables = new HashMap<>();
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, Blob> blobs = new HashMap<>();
    private static int seq;

    static {
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPIXnefJMQwqmFUw/DVAAB8PfgQofqefAAAAABJRU5ErkJggg==");
        blobs.put("/api/images/avatar.png", new Blob("image/png", png, null));
        blobs.put("/files/plans/plnicon/planicon_1.png", new Blob("image/png", png, null));
    }

    // ---- tables

    static String id() { return Integer.toString(++seq); }

    static Map<String, Row> table(String t) { return tables.computeIfAbsent(t, k -> new LinkedHashMap<>()); }

    /** A new row in table t, its key idKey set to a fresh id. */
    static Row add(String t, String idKey, Object... kv) {
        Row r = new Row().set(idKey, id()).set(kv);
        table(t).put(r.s(idKey), r);
        return r;
    }

    static Row get(String t, String id) { return id == null ? null : table(t).get(id); }

    static List<Row> all(String t, Predicate<Row> p) { return table(t).values().stream().filter(p).collect(Collectors.toList()); }

    static Row first(String t, Predicate<Row> p) { return table(t).values().stream().filter(p).findFirst().orElse(null); }

    static void remove(String t, Predicate<Row> p) { table(t).values().removeIf(p); }

    // ---- time

    static String today() { return LocalDate.now().toString(); }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    static String epoch() { return Long.toString(System.currentTimeMillis() / 1000); }

    /** y-M-d (padded or not) as yyyy-MM-dd; anything else as "0000-00-00" (no date). */
    static String day(String s) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(\\d{1,4})-(\\d{1,2})-(\\d{1,2})").matcher(s == null ? "" : s.trim());
        try {
            return m.find() ? LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).toString() : "0000-00-00";
        } catch (java.time.DateTimeException e) {
            return "0000-00-00";
        }
    }

    static boolean noDay(String d) { return d == null || d.isEmpty() || d.startsWith("0000"); }

    // ---- users and mail

    static Row userByEmail(String email) { return first("users", u -> u.s("userEmail").equalsIgnoreCase(email.trim())); }

    static String name(Row u) { return u == null ? "" : u.s("userFullName"); }

    static String avatar(Row u) { return u != null && !u.s("userPhoto").isEmpty() ? u.s("userPhoto") : SITE + "/api/images/avatar.png"; }

    /** The backend's outgoing mail, kept for reading through outbox.php. */
    static void mail(String to, String subject, String body) {
        add("mails", "mailId", "to", to, "subject", subject, "body", body, "date", now());
    }

    // ---- files

    static long usedBytes(Row u) {
        return blobs.values().stream().filter(b -> u.s("userId").equals(b.owner())).mapToLong(b -> b.data().length).sum();
    }

    /** Stores an upload of user u within the package's storage; gives its URL. */
    static String store(Row u, Req.Upload f) {
        if (usedBytes(u) + f.data().length > STORAGE_MB * 1_000_000L)
            throw new Fail("Storage limit of your free package (" + STORAGE_MB + " MB) exceeded");
        String path = "/api/uploads/" + id() + "/" + f.name().replaceAll("[^A-Za-z0-9._-]", "_");
        blobs.put(path, new Blob(f.type(), f.data(), u.s("userId")));
        return SITE + path;
    }

    static void unstore(String url) { if (url.startsWith(SITE)) blobs.remove(url.substring(SITE.length())); }

    // ---- plans

    /** "E" for the owner, the share's access type for a sharer, null for anyone else. */
    static String access(Row p, Row u) {
        if (p.s("listUserId").equals(u.s("userId"))) return "E";
        Row sh = share(p, u);
        return sh == null ? null : sh.s("accessType");
    }

    static Row share(Row p, Row u) {
        return first("shares", s -> s.s("planId").equals(p.s("listId")) && s.s("shareEmailId").equalsIgnoreCase(u.s("userEmail")));
    }

    /** The plan, checked to be reachable by u (and editable when edit). */
    static Row plan(Row u, String id, boolean edit) {
        Row p = get("plans", id);
        String a = p == null ? null : access(p, u);
        if (a == null) throw new Fail("Plan not found");
        if (edit && !a.equals("E")) throw new Fail("You have view only access to this plan");
        return p;
    }

    static List<Row> plansOf(Row u) { return all("plans", p -> access(p, u) != null); }

    static boolean archived(Row p) { return p.s("listStatus").equals("Archive"); }

    /** The owner, then every sharer who has an account. */
    static List<Row> members(Row p) {
        List<Row> m = new ArrayList<>();
        m.add(get("users", p.s("listUserId")));
        for (Row s : all("shares", s -> s.s("planId").equals(p.s("listId")))) {
            Row u = userByEmail(s.s("shareEmailId"));
            if (u != null && !m.contains(u)) m.add(u);
        }
        return m;
    }

    static void notify(Row p, String type) {
        p.set("notifyType", type);
        for (String n : NOTIFY) p.set(n, n.equals(type) ? "Y" : "N");
    }

    /** The plan as the app's Plan class reads it, seen by u. */
    static Row planJson(Row p, Row u) {
        Row r = p.pick(PLAN_KEYS);
        Row sh = share(p, u);
        r.set("activities", Integer.toString(acts(p).size()), "unread", Integer.toString(unread(p.s("listId"), null, u)),
                "chatId", p.s("chatId"), "imageName", p.s("imageName"), "dateFormat", DATE_FORMAT, "accessType", access(p, u),
                "planId", p.s("listId"), "planUserId", p.s("listUserId"), "shareId", sh == null ? "" : sh.s("shareId"),
                "shareEmailId", sh == null ? "" : sh.s("shareEmailId"), "privateLink", sh == null ? "" : sh.s("privateLink"));
        return r;
    }

    /** The share part as a "planAccess" object, or null for the owner. */
    static Row planAccess(Row p, Row u) {
        Row sh = share(p, u);
        return sh == null || p.s("listUserId").equals(u.s("userId")) ? null
                : new Row().set("shareId", sh.s("shareId"), "planUserId", p.s("listUserId"), "shareEmailId", sh.s("shareEmailId"),
                "privateLink", sh.s("privateLink"), "planId", p.s("listId"), "accessType", sh.s("accessType"));
    }

    // ---- activities and notes

    static List<Row> acts(Row p) {
        List<Row> l = all("acts", a -> a.s("actPlanId").equals(p.s("listId")));
        l.sort(Comparator.comparingInt((Row a) -> a.i("actSort")).thenComparingInt(a -> a.i("actId")));
        return l;
    }

    static Row act(Row u, String actId, boolean edit) {
        Row a = get("acts", actId);
        if (a == null) throw new Fail("Activity not found");
        plan(u, a.s("actPlanId"), edit);
        return a;
    }

    static Row planOf(Row a) { return get("plans", a.s("actPlanId")); }

    static Row field(Row p) { return first("fields", f -> f.s("planId").equals(p.s("listId"))); }

    static List<Row> types(Row p) { return all("types", t -> t.s("plan_id").equals(p.s("listId"))); }

    /** The activity as the app's PlanActivity class reads it (Gson), seen by u. */
    static Row actJson(Row a, Row u) {
        Row p = planOf(a), f = field(p), t = get("types", a.s("type_id"));
        String pid = p.s("listId"), id = a.s("actId");
        List<Row> notes = notes(pid, id);
        Row r = a.pick("actId", "actName", "actPlanId", "actDesc", "actPriority", "actUserId", "actStatus", "actStartDate", "actEndDate",
                "actStartTime", "actEndTime", "actSort", "actUpdatedOn", "actActive", "actMail", "siteId", "type_id");
        r.set("actPlanCode", p.s("listCode"), "plan_id", pid, "dateFormat", DATE_FORMAT, "unread", "" + unread(pid, id, u),
                "notesCount", "" + notes.size(), "filesCount", "" + notes.stream().filter(n -> !n.s("att_url").isEmpty()).count(),
                "fieldName", f == null ? "" : f.s("fieldName"), "fieldType", f == null ? "" : f.s("fieldType"), "fieldVal", f == null ? "" : f.s("fieldVal"),
                "fieldDefault", f == null ? "" : f.s("fieldDefault"), "fieldCurentVal", fieldValue(a), "type_title", t == null ? "" : t.s("type_title"),
                "enableEntered", p.s("enableEntered").equals("Y"), "enableType", p.s("enableType").equals("Y"), "enteredDate", a.s("actStartDate"),
                "selectedTypeId", a.s("type_id"), "typeList", types(p).stream().map(x -> x.pick("type_id", "type_title")).toList(), "info", info(a));
        notes.stream().filter(n -> !n.s("attComments").isEmpty()).findFirst().ifPresent(n -> r.set("latest_notes",
                new Row().set("user_name", name(get("users", n.s("userId"))), "date_add", n.s("dateAdded"), "note", n.s("attComments"))));
        return r;
    }

    /** The activity's value of its plan's custom field (the field's default until set). */
    static String fieldValue(Row a) {
        Row f = field(planOf(a));
        return f == null ? "" : a.containsKey("fieldValue") ? a.s("fieldValue") : f.s("fieldDefault");
    }

    static Row info(Row a) {
        return new Row().set("date_created", a.s("created"), "date_updated", a.s("actUpdatedOn"), "userName_created", name(get("users", a.s("actUserId"))),
                "userName_updated", name(get("users", a.s("updatedBy"))), "activity_id", a.s("actId"));
    }

    /** Notes of a plan (actId null: all of them; "0": plan-level ones) newest first. */
    static List<Row> notes(String planId, String actId) {
        List<Row> l = all("notes", n -> n.s("planId").equals(planId) && (actId == null || n.s("actId").equals(actId)));
        l.sort(Comparator.comparingInt((Row n) -> n.i("attId")).reversed());
        return l;
    }

    /** Notes of a plan (or one activity) that u did not write and has not yet read. */
    static int unread(String planId, String actId, Row u) {
        return (int) notes(planId, actId).stream().filter(n -> !n.s("userId").equals(u.s("userId")) && !n.list("readBy").contains(u.s("userId"))).count();
    }

    /** A row of the updates feed (evtLabel: the dashboard's line before the name). */
    static void event(Row p, Row a, Row u, String type, Object... kv) {
        add("events", "evtId", "listId", p.s("listId"), "actId", a == null ? "" : a.s("actId"), "evtType", type,
                "evtActName", a == null ? p.s("listName") : a.s("actName"), "userId", u.s("userId"), "evtTime", epoch()).set(kv);
        p.set("planUpdateTime", now());
    }
}
