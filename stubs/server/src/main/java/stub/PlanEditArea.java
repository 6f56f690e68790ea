// Part of the stand-in backend replacement (stubs/): plan edit tabs, sharing, plan time, settings; activity list, board and add.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static stub.Server.ok;
import static stub.Server.script;
import static stub.Server.type;

/** The calls of the app's plan screen (PlanEdit tabs, sharing, plan time, settings) and its activity list, board and add. */
class PlanEditArea {
    static final int PAGE = 20;
    static final List<String> PRIORITIES = List.of("High", "Medium", "Low");
    static final List<String> PLAN_STATUSES = List.of("Not started", "In progress", "Hold", "Done", "Archive");
    static final List<String> NOTIFY_TYPES = List.of("notifyEachTime", "notifyActivityRelated", "notifyStatusUpdate",
            "notifyActivityCommentsUpdate", "notifyActivityNotes", "notifyNever");

    static void register() {
        type("getplan", r -> {
            Row p = State.plan(r.user(), r.p("planId"), false);
            return new Row().set("data", State.planJson(p, r.user()), "dateFormat", State.DATE_FORMAT);
        });
        type("plan-update", PlanEditArea::update);
        type("pref-act-display", PlanEditArea::settings);
        type("pref-act", PlanEditArea::saveSettings);
        type("pref-actupdate", PlanEditArea::fieldsAndTypes);
        script("updatePlanStatus.php", r -> {
            Row p = State.plan(r.user(), r.p("listId"), true);
            if (!r.p("listStatus").equals("Archive")) throw new Fail("Unknown plan status");
            p.set("listStatus", "Archive", "listActive", "0", "planUpdateTime", State.now());
            return ok("message", "Plan archived");
        });
        type("getSlackEmail", r -> {
            Row s = slack(r);
            return ok("slackEmail", s == null ? "" : s.s("slackEmail"));
        });
        type("insertUpdateSlackEmail", r -> {
            if (!r.p("slackEmail").matches(AccountArea.EMAIL)) throw new Fail("Please enter a valid email");
            Row s = slack(r);
            (s != null ? s : State.add("slack", "slackId", "planId", r.p("planId"), "userId", r.user().s("userId"))).set("slackEmail", r.p("slackEmail"));
            return ok("message", "Email address was subscribed");
        });
        type("unsubscribeSlackEmail", r -> {
            Row s = slack(r);
            if (s == null) throw new Fail("Not subscribed");
            State.table("slack").remove(s.s("slackId"));
            return ok("message", "Email address was unsubscribed");
        });
        script("chkShareEmails.php", PlanEditArea::shareEmails);
        type("time", PlanEditArea::time);
        type("activity", PlanEditArea::activities);
        type("activity-board", PlanEditArea::board);
        type("updateActivityStatus", PlanEditArea::move);
        type("getTaskStatusList", r -> ok("data", State.plan(r.user(), r.p("planId"), false).list("statuses")));
        type("add-actpeople", r -> ok("data", State.members(State.plan(r.user(), r.p("listId"), false)).stream().map(PlanEditArea::person).toList()));
        script("createActivityProcess.php", PlanEditArea::createActivity);
    }

    /** A plan member as the people lists read one. */
    static Row person(Row m) {
        return m.pick("userId", "userFullName", "userEmail").set("contactUserId", m.s("userId"), "userPick", State.avatar(m),
                "contactPhone", m.s("userPhone"), "contactWorkPhone", m.s("userWorkPhone"), "contactCompany", "", "contactMoreInfo", "");
    }

    static Row slack(Req r) {
        State.plan(r.user(), r.p("planId"), false);
        return State.first("slack", s -> s.s("planId").equals(r.p("planId")) && s.s("userId").equals(r.user().s("userId")));
    }

    static Object update(Req r) {
        Row p = State.plan(r.user(), r.p("listId"), true);
        if (r.p("listName").isEmpty()) throw new Fail("Please enter plan name");
        if (!PRIORITIES.contains(r.p("listPriority")) || !PLAN_STATUSES.contains(r.p("listStatus"))) throw new Fail("Unknown priority or status");
        p.set("listName", r.p("listName"), "listPriority", r.p("listPriority"), "listStatus", r.p("listStatus"), "description", r.p("description"),
                "listStartDate", State.day(r.p("listStartDate")), "listEndDate", State.day(r.p("listEndDate")),
                "listActive", State.archived(p) ? "0" : "1", "planUpdateTime", State.now());
        if (!r.p("listMail").isEmpty()) p.set("listMail", r.p("listMail"));
        return ok("message", "Plan updated successfully");
    }

    static Object settings(Req r) {
        Row p = State.plan(r.user(), r.p("listId"), false);
        return ok("data", new Row().set("lists", p.pick("notifyType", "attOption", "dailyDigest", "notifyDueDate", "listMail", "enableEntered", "enableType"),
                "plan_fields", State.all("fields", f -> f.s("planId").equals(p.s("listId"))), "activity_type", State.types(p)));
    }

    static Object saveSettings(Req r) {
        Row p = State.plan(r.user(), r.p("listId"), true);
        if (r.has("notifyType")) {
            if (!NOTIFY_TYPES.contains(r.p("notifyType"))) throw new Fail("Unknown notification option");
            State.notify(p, r.p("notifyType"));
        }
        if (r.has("attOption")) p.set("attOption", r.p("attOption").equals("ONLY_EDIT") ? "ONLY_EDIT" : "ALL");
        if (r.has("dailyDigest")) p.set("dailyDigest", r.p("dailyDigest").equals("Y") ? "Y" : "N");
        if (r.i("notifyDueDate") > 0) p.set("notifyDueDate", "" + r.i("notifyDueDate"));
        String domain = p.s("listMail").contains("@") ? p.s("listMail").substring(p.s("listMail").indexOf('@')) : "@taskboard.example";
        p.set("listMail", r.p("listMail").isEmpty() ? "" : r.p("listMail").replaceAll("@.*", "") + domain,
                "enableEntered", r.p("enableEntered").equals("Y") ? "Y" : "N", "enableType", r.p("enableType").equals("Y") ? "Y" : "N");
        return ok("message", "Settings updated");
    }

    /** pref-actupdate: actionType addFields / delField / addType / delType. */
    static Object fieldsAndTypes(Req r) {
        Row p = State.plan(r.user(), r.p("listId"), true);
        String pid = p.s("listId");
        switch (r.p("actionType")) {
            case "addFields" -> {
                if (State.field(p) != null) throw new Fail("This plan already has a field");
                if (r.p("fieldName").isEmpty() || !r.p("fieldType").matches("[1-4]")) throw new Fail("Please fill in the field");
                Row f = State.add("fields", "fieldId", "planId", pid, "fieldName", r.p("fieldName"), "fieldType", r.p("fieldType"),
                        "fieldVal", r.p("fieldVal"), "fieldDefault", r.p("fieldDefault"), "fieldSort", "0");
                return ok("data", List.of(f), "message", "Field added");
            }
            case "delField" -> {
                Row f = State.field(p);
                if (f == null || !f.s("fieldId").equals(r.p("fieldId"))) throw new Fail("Field not found");
                State.table("fields").remove(f.s("fieldId"));
                for (Row a : State.acts(p)) a.remove("fieldValue");
                return ok("message", "Field deleted");
            }
            case "addType" -> {
                String title = r.p("type_title");
                if (title.isEmpty() || title.length() > 14) throw new Fail("Type name must be 1 to 14 characters");
                if (State.types(p).stream().anyMatch(t -> t.s("type_title").equalsIgnoreCase(title))) throw new Fail("This type exists already");
                State.add("types", "type_id", "plan_id", pid, "type_title", title);
                return ok("data", State.types(p), "message", "Type added");
            }
            case "delType" -> {
                List<String> ids = List.of(r.p("delType_value").replaceAll("[\\[\\]\\s]", "").split(","));
                State.remove("types", t -> t.s("plan_id").equals(pid) && ids.contains(t.s("type_id")));
                for (Row a : State.acts(p)) if (ids.contains(a.s("type_id"))) a.set("type_id", "");
                return ok("data", State.types(p), "message", "Types deleted");
            }
            default -> throw new Fail("Unknown action " + r.p("actionType"));
        }
    }

    /** Shares plan p with one address (updating the access of an existing share); send mails the invitation. */
    static void share(Row u, Row p, String email, String access, boolean send) {
        String e = email.trim().toLowerCase(Locale.ROOT);
        if (!e.matches(AccountArea.EMAIL)) throw new Fail("Please insert valid email ids with comma separated.");
        if (e.equalsIgnoreCase(State.get("users", p.s("listUserId")).s("userEmail"))) return;
        Row sh = State.first("shares", s -> s.s("planId").equals(p.s("listId")) && s.s("shareEmailId").equals(e));
        if (sh == null) sh = State.add("shares", "shareId", "planId", p.s("listId"), "shareEmailId", e,
                "privateLink", UUID.randomUUID().toString().replace("-", ""), "sort", "" + State.table("shares").size());
        sh.set("accessType", access.equals("V") ? "V" : "E");
        if (send) State.mail(e, State.name(u) + " shared the plan " + p.s("listName") + " with you",
                "Log in (or sign up with this address) to open the plan " + p.s("listName") + ".");
    }

    static Object shareEmails(Req r) {
        Row u = r.user(), p = State.plan(u, r.p("listId"), true);
        List<String> emails = new ArrayList<>();
        for (String e : r.p("emails").split(",")) if (!e.trim().isEmpty()) emails.add(e.trim());
        if (emails.isEmpty()) throw new Fail("Please insert valid email ids with comma separated.");
        for (String e : emails) if (!e.matches(AccountArea.EMAIL)) throw new Fail("Please insert valid email ids with comma separated.");
        for (String e : emails) {
            share(u, p, e, r.p("shareType"), !r.p("sendEmail").equals("N"));
            if (!r.p("sendEmail").equals("N") && !r.p("message").isEmpty()) State.mail(e, r.p("subject"), r.p("message"));
        }
        if (r.p("cc").equals("own")) State.mail(u.s("userEmail"), r.p("subject"), r.p("message"));
        return ok("message", "Plan shared with " + String.join(", ", emails));
    }

    static Object time(Req r) {
        Row p = State.plan(r.user(), r.p("listId"), false);
        Map<String, Double> byWho = new LinkedHashMap<>(), byAct = new LinkedHashMap<>();
        for (Row t : State.all("times", t -> t.s("planId").equals(p.s("listId")))) {
            byWho.merge(t.s("whoId"), Double.parseDouble(t.s("track_time")), Double::sum);
            byAct.merge(t.s("actId"), Double.parseDouble(t.s("track_time")), Double::sum);
        }
        List<Row> person = new ArrayList<>(), activity = new ArrayList<>();
        byWho.forEach((who, h) -> person.add(new Row().set("act_id", "0", "who_id", who, "tot_time", hours(h), "name", State.name(State.get("users", who)))));
        byAct.forEach((act, h) -> activity.add(new Row().set("act_id", act, "tot_time", hours(h), "name", State.get("acts", act).s("actName"))));
        return ok("person", person, "activity", activity);
    }

    static String hours(double h) { return String.format(Locale.ROOT, "%.2f", h); }

    static List<Row> found(Row p, String search) {
        String s = search.toLowerCase(Locale.ROOT);
        return State.acts(p).stream().filter(a -> (a.s("actName") + " " + a.s("actDesc")).toLowerCase(Locale.ROOT).contains(s)).toList();
    }

    static Object activities(Req r) {
        Row u = r.user(), p = State.plan(u, r.p("listId"), false);
        List<Row> l = found(p, r.p("search"));
        int page = Math.max(0, r.i("page"));
        List<Row> data = new ArrayList<>();
        for (int i = page * PAGE; i < Math.min(l.size(), (page + 1) * PAGE); i++) data.add(State.actJson(l.get(i), u));
        return ok("plan", State.planJson(p, u), "activity", new Row().set("total_page", (l.size() + PAGE - 1) / PAGE, "page", page, "total", l.size(), "data", data));
    }

    /** Columns by the plan's statuses, and one untitled column more for activities of any other status. */
    static Object board(Req r) {
        Row u = r.user(), p = State.plan(u, r.p("listId"), false);
        List<String> statuses = p.list("statuses");
        List<List<Row>> columns = new ArrayList<>();
        for (int i = 0; i <= statuses.size(); i++) columns.add(new ArrayList<>());
        for (Row a : found(p, r.p("search"))) {
            int c = statuses.indexOf(a.s("actStatus"));
            Row up = State.get("users", a.s("updatedBy"));
            columns.get(c < 0 ? statuses.size() : c).add(State.planJson(p, u).with(a.pick("type_id", "actId", "actPlanId", "actUserId", "actName",
                    "actDesc", "actPriority", "actStatus", "actStartDate", "actStartTime", "actEndDate", "actEndTime", "actSort", "actActive",
                    "actUpdatedOn", "actMail")).set("actPlanCode", p.s("listCode"), "sectionId", "" + (c < 0 ? statuses.size() : c), "tilesSort", a.s("actSort"),
                    "isArchived", "0", "whoUpdated", State.name(up), "plan_id", p.s("listId"), "type_title", State.actJson(a, u).s("type_title"),
                    "planUpString", p.s("planUpdateTime"), "planPhoto", p.s("imageName"), "taskstatuslist", String.join(",", statuses),
                    "updates", "" + State.notes(p.s("listId"), a.s("actId")).size()));
        }
        if (columns.get(statuses.size()).isEmpty()) columns.remove(statuses.size());
        return ok("statuses", statuses, "activities", columns);
    }

    /** A card dropped on the board: new status ("" = the untitled column keeps it) and slot in that column. */
    static Object move(Req r) {
        Row u = r.user(), a = State.act(u, r.p("actId"), true), p = State.planOf(a);
        String status = r.p("newStatus").isEmpty() ? a.s("actStatus") : r.p("newStatus");
        if (!p.list("statuses").contains(status) && !status.equals(a.s("actStatus"))) throw new Fail("Unknown status");
        List<Row> all = new ArrayList<>(State.acts(p));
        all.remove(a);
        int at = all.size(), slot = r.i("actNewSortOrder");
        for (int i = 0, n = 0; i < all.size(); i++)
            if (all.get(i).s("actStatus").equals(status) && n++ == slot) { at = i; break; }
        all.add(at, a);
        for (int i = 0; i < all.size(); i++) all.get(i).set("actSort", "" + i);
        ActivityArea.change(u, a, status, a.s("actPriority"), a.s("actEndDate"));
        return List.of("success");
    }

    static Object createActivity(Req r) {
        Row u = r.user(), p = State.plan(u, r.p("listId"), true);
        if (State.acts(p).size() >= State.ACTIVITY_LIMIT) throw new Fail("Your free package allows " + State.ACTIVITY_LIMIT + " activities per plan");
        if (r.p("actName").isEmpty()) throw new Fail("Please enter activity title");
        String status = p.<String>list("statuses").contains(r.p("actStatus")) ? r.p("actStatus") : State.STATUSES[0];
        p.set("siteSeq", p.i("siteSeq") + 1);
        Row a = State.add("acts", "actId", "actPlanId", p.s("listId"), "actUserId", u.s("userId"), "actName", r.p("actName"), "actDesc", r.p("actDesc"),
                "actPriority", PRIORITIES.contains(r.p("actPriority")) ? r.p("actPriority") : "Medium", "actStatus", status,
                "actStartDate", r.p("actStartDate").isEmpty() ? State.today() : State.day(r.p("actStartDate")), "actEndDate", State.day(r.p("actEndDate")),
                "actStartTime", "00:00:00", "actEndTime", "00:00:00", "actSort", "" + State.acts(p).size(), "actActive", "1",
                "actUpdatedOn", State.now(), "created", State.now(), "updatedBy", u.s("userId"), "actMail", p.s("listMail"),
                "siteId", p.s("listCode") + "-" + p.i("siteSeq"), "type_id", r.p("type_id"));
        ActivityArea.assign(a, r.p("txtArrWho"));
        State.event(p, a, u, "act_created", "evtLabel", "Created");
        return ok("actId", a.s("actId"), "message", "Activity created successfully");
    }
}
