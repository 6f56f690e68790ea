// Part of the stand-in backend replacement (stubs/): one activity: edit, assignees, time logs, notes, notification.
package stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static stub.Server.ok;
import static stub.Server.script;
import static stub.Server.type;

/** The calls of the app's activity screen (ActivityEdit: details, assignees, time logs, notes), and the notes calls PlanEdit shares with it. */
class ActivityArea {
    static final int PAGE = 10;
    static final String TIME_FORMAT = "dd-MM-yyyy";

    static void register() {
        type("getactivity", ActivityArea::get);
        type("act-update", ActivityArea::update);
        type("who-list", r -> ok("data", State.act(r.user(), r.p("actId"), false).<String>list("who").stream().map(id -> {
            Row m = State.get("users", id);
            return new Row().set("contactId", id, "contactUserId", id, "contactName", State.name(m), "contactEmail", m.s("userEmail"),
                    "contactPhone", m.s("userPhone"), "contactWorkPhone", m.s("userWorkPhone"), "contactCompany", "", "contactMoreInfo", "");
        }).toList()));
        type("get-sharePlan", r -> {
            Row a = State.act(r.user(), r.p("actId"), false);
            return ok("data", State.members(State.planOf(a)).stream().map(PlanEditArea::person).toList(),
                    "assignee", a.<String>list("who").stream().map(id -> new Row().set("whoActId", a.s("actId"), "whoAddressId", id,
                            "whoId", a.s("actId") + "0" + id, "whoPlanId", a.s("actPlanId"))).toList());
        });
        type("who-change", r -> {
            Row a = State.act(r.user(), r.p("actId"), true);
            assign(a, r.p("txtArrWho"));
            a.set("actUpdatedOn", State.now(), "updatedBy", r.user().s("userId"));
            return ok("message", "Assignees updated");
        });
        script("deleteAct.php", r -> {
            Row u = r.user(), a = State.act(u, r.p("actId"), true);
            String id = a.s("actId");
            State.event(State.planOf(a), a, u, "act_deleted", "evtLabel", "Deleted");
            for (Row n : State.all("notes", n -> n.s("actId").equals(id))) State.unstore(n.s("att_url"));
            State.remove("notes", n -> n.s("actId").equals(id));
            State.remove("times", t -> t.s("actId").equals(id));
            State.table("acts").remove(id);
            return ok("message", "Activity deleted successfully");
        });
        type("time-tracker", ActivityArea::times);
        script("AddTimeTracker.php", r -> saveTime(r, State.act(r.user(), r.p("actId"), true), null));
        script("timeTrackerUpdateRow.php", r -> saveTime(r, State.act(r.user(), r.p("actId"), true), track(r)));
        script("timeTrackerDeleteRow.php", r -> {
            State.table("times").remove(track(r).s("track_id"));
            return ok("message", "Time log deleted");
        });
        type("notes", r -> {
            Row u = r.user(), p = State.plan(u, r.p("listId"), false);
            return ok().with(notes(p, scope(r, p), r.i("page"), u));
        });
        script("postcomment.php", ActivityArea::post);
        script("deletePlanAtt.php", ActivityArea::deleteNote);
        script("send_activity_notification.php", ActivityArea::notifyPeople);
    }

    /** Sets status, priority and end date, writing an updates-feed row for each one that changed. */
    static void change(Row u, Row a, String status, String priority, String end) {
        Row p = State.planOf(a);
        if (!status.equals(a.s("actStatus"))) State.event(p, a, u, "act_status_chage", "evtActNewStatus", status, "evtLabel", "Status: " + status);
        if (!priority.equals(a.s("actPriority"))) State.event(p, a, u, "act_priority_change", "evtActNewPriority", priority, "evtLabel", "Priority: " + priority);
        if (!end.equals(a.s("actEndDate"))) State.event(p, a, u, "act_due_date_change", "evtActNewDueDate", end, "evtLabel", "Due: " + end);
        a.set("actStatus", status, "actPriority", priority, "actEndDate", end, "actUpdatedOn", State.now(), "updatedBy", u.s("userId"));
    }

    /** txtArrWho is a Java list text "[12, 34]"; assignees become exactly the plan members named there. */
    static void assign(Row a, String txtArrWho) {
        List<String> members = State.members(State.planOf(a)).stream().map(m -> m.s("userId")).toList();
        List<String> who = a.list("who");
        who.clear();
        for (String id : txtArrWho.replaceAll("[\\[\\]\\s]", "").split(","))
            if (members.contains(id) && !who.contains(id)) who.add(id);
    }

    static Object get(Req r) {
        Row u = r.user(), a = State.act(u, r.p("actId"), false), p = State.planOf(a);
        Row data = State.actJson(a, u).set("fieldVal", State.fieldValue(a));
        return new Row().set("plan", new Row().set("enableEntered", p.s("enableEntered"), "enableType", p.s("enableType"),
                "type_list", State.types(p).stream().map(t -> t.pick("type_id", "type_title")).toList(), "accessType", State.access(p, u)),
                "data", data, "info", data.get("info"));
    }

    static Object update(Req r) {
        Row u = r.user(), a = State.act(u, r.p("actId"), true), p = State.planOf(a);
        String status = r.p("actStatus").equals("In Progress") ? "Doing" : r.p("actStatus");
        if (r.p("actName").isEmpty()) throw new Fail("Please enter activity title");
        if (!PlanEditArea.PRIORITIES.contains(r.p("actPriority")) || !p.list("statuses").contains(status)) throw new Fail("Unknown priority or status");
        change(u, a, status, r.p("actPriority"), State.day(r.p("actEndDate")));
        a.set("actName", r.p("actName"), "actDesc", r.p("actDesc"));
        if (r.has("actStartDate")) a.set("actStartDate", State.day(r.p("actStartDate")));
        if (r.has("type_id")) a.set("type_id", State.get("types", r.p("type_id")) == null ? "" : r.p("type_id"));
        if (r.has("fieldValue")) a.set("fieldValue", r.p("fieldValue"));
        return ok("message", "Activity updated successfully");
    }

    static Object times(Req r) {
        Row u = r.user(), a = State.act(u, r.p("actId"), false);
        List<Row> data = new ArrayList<>();
        for (Row t : State.all("times", t -> t.s("actId").equals(a.s("actId")))) {
            String who = State.name(State.get("users", t.s("whoId")));
            data.add(t.pick("track_time", "desc", "track_id").set("who", who, "userFullName", who,
                    "time", LocalDate.parse(t.s("date")).format(DateTimeFormatter.ofPattern(TIME_FORMAT))));
        }
        return ok("dateFormat", TIME_FORMAT, "who", a.<String>list("who").stream().map(id -> State.get("users", id).pick("userId", "userFullName")).toList(), "data", data);
    }

    static Row track(Req r) {
        Row a = State.act(r.user(), r.p("actId"), true), t = State.get("times", r.p("track_id"));
        if (t == null || !t.s("actId").equals(a.s("actId"))) throw new Fail("Time log not found");
        return t;
    }

    /** Adds (t null) or updates a time log of activity a: hours 0-24 for a person of the plan on a date. */
    static Object saveTime(Req r, Row a, Row t) {
        double h;
        try { h = Double.parseDouble(r.p("ttTime").replace(',', '.')); } catch (NumberFormatException e) { h = -1; }
        boolean member = State.members(State.planOf(a)).stream().anyMatch(m -> m.s("userId").equals(r.p("whoId")));
        if (h <= 0 || h > 24 || !member || State.noDay(State.day(r.p("ttDate"))))
            throw new Fail("Please enter a person of the plan, a date and 0 to 24 hours");
        String message = t == null ? "Time log added" : "Time log updated";
        if (t == null) t = State.add("times", "track_id", "actId", a.s("actId"), "planId", a.s("actPlanId"), "userId", r.user().s("userId"));
        t.set("whoId", r.p("whoId"), "date", State.day(r.p("ttDate")), "track_time", PlanEditArea.hours(h), "desc", r.p("ttComments"));
        return ok("message", message);
    }

    /** The notes' actId: the activity's, or "0" for the plan's own notes. */
    static String scope(Req r, Row p) {
        if (r.p("actId").isEmpty() || r.p("actId").equals("0")) return "0";
        Row a = State.get("acts", r.p("actId"));
        if (a == null || !a.s("actPlanId").equals(p.s("listId"))) throw new Fail("Activity not found");
        return a.s("actId");
    }

    /** One page of notes {total_page, page, data}; the notes handed out count as read by u. */
    static Row notes(Row p, String actId, int page, Row u) {
        List<Row> all = State.notes(p.s("listId"), actId), data = new ArrayList<>();
        for (int i = page * PAGE; i < Math.min(all.size(), (page + 1) * PAGE); i++) {
            Row n = all.get(i), by = State.get("users", n.s("userId"));
            data.add(n.pick("userId", "attId", "planId", "actId", "shareKey", "attOgName", "attNewName", "addedOn", "attType", "attComments",
                    "attSize", "dateAdded", "att_url").set("is_directory", "0", "parent_att_id", "0",
                    "is_read", n.list("readBy").contains(u.s("userId")) ? "1" : "0", "userFirstName", by.s("userFirstName"),
                    "userLastName", by.s("userLastName"), "userFullName", State.name(by), "src", State.avatar(by),
                    "att_name", n.s("attOgName"), "att_type", n.s("attType")));
            if (!n.list("readBy").contains(u.s("userId"))) n.list("readBy").add(u.s("userId"));
        }
        return new Row().set("total_page", (all.size() + PAGE - 1) / PAGE, "page", page, "data", data);
    }

    /** A note (text and/or uploads: "files", "files0".."filesN") on a plan or one of its activities. */
    static Object post(Req r) {
        Row u = r.user(), p = State.plan(u, r.p("listId"), false);
        String actId = scope(r, p);
        Row a = State.get("acts", actId);
        if (r.p("text").isEmpty() && r.files.isEmpty()) throw new Fail("Please type your comment");
        long size = r.files.stream().mapToLong(f -> f.data().length).sum();
        if (State.usedBytes(u) + size > State.STORAGE_MB * 1_000_000L) throw new Fail("Storage limit of your free package (" + State.STORAGE_MB + " MB) exceeded");
        List<Req.Upload> files = r.files.isEmpty() ? java.util.Collections.singletonList(null) : r.files;
        for (int i = 0; i < files.size(); i++) {
            Req.Upload f = files.get(i);
            Row n = State.add("notes", "attId", "planId", p.s("listId"), "actId", actId, "userId", u.s("userId"), "attComments", i == 0 ? r.p("text") : "",
                    "shareKey", "", "addedOn", State.epoch(), "dateAdded", State.now(), "attOgName", "", "attNewName", "", "attType", "", "attSize", "0", "att_url", "");
            if (f != null) {
                String ext = f.name().contains(".") ? f.name().substring(f.name().lastIndexOf('.') + 1).toLowerCase() : "";
                String url = State.store(u, f);
                n.set("attOgName", f.name(), "attNewName", url.substring(url.lastIndexOf('/') + 1), "attType", ext, "attSize", "" + f.data().length, "att_url", url);
                State.event(p, a, u, a == null ? "plan_att" : "act_att", "evtActName", f.name(), "evtLabel", a == null ? "File" : a.s("actName"), "url", url);
            }
            if (!n.s("attComments").isEmpty())
                State.event(p, a, u, a == null ? "plan_notes" : "act_notes", "evtActName", n.s("attComments"), "evtLabel", a == null ? "Note" : a.s("actName"));
        }
        return ok("message", "Note added successfully").with(notes(p, actId, 0, u));
    }

    static Object deleteNote(Req r) {
        Row u = r.user(), p = State.plan(u, r.p("listId"), false), n = State.get("notes", r.p("attId"));
        if (n == null || !n.s("planId").equals(p.s("listId"))) throw new Fail("Note not found");
        if (!n.s("userId").equals(u.s("userId")) && !"E".equals(State.access(p, u))) throw new Fail("You can not delete this note");
        State.unstore(n.s("att_url"));
        State.table("notes").remove(n.s("attId"));
        return ok("message", "Note deleted successfully").with(notes(p, n.s("actId"), 0, u));
    }

    /** Mails the activity's news to all the team, its people, or the plan's owner and its people. */
    static Object notifyPeople(Req r) {
        if (r.p("actId").isEmpty()) return ok("message", "");
        Row u = r.user(), a = State.act(u, r.p("actId"), true), p = State.planOf(a);
        List<Row> to = new ArrayList<>();
        if (r.p("group1").equals("all_team")) to.addAll(State.members(p));
        else {
            for (String id : a.<String>list("who")) to.add(State.get("users", id));
            if (r.p("group1").equals("plan_manager") && !to.contains(State.get("users", p.s("listUserId")))) to.add(State.get("users", p.s("listUserId")));
        }
        for (Row m : to) State.mail(m.s("userEmail"), "Activity " + a.s("actName") + " of " + p.s("listName"), "Status " + a.s("actStatus") + ", due " + a.s("actEndDate"));
        return ok("message", "Notification sent to " + to.size() + " people");
    }
}
