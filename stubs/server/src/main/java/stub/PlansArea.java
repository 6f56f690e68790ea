// Part of the stand-in backend replacement (stubs/): plan lists, adding, ordering, archive list, dashboard and calendar.
package stub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import static stub.Server.ok;
import static stub.Server.script;
import static stub.Server.type;

/** The calls of the app's plans list (HomeScreen), adding a plan, archived plans, and the dashboard and calendar tabs. */
class PlansArea {
    /** Plans per page: two, so the free package's three plans already fill a second page. */
    static final int PAGE = 2;

    static void register() {
        type("plan_list", r -> {
            Row u = r.userOrNull();
            if (u == null) return new Row().set("status", "expired");
            return page(owned(u, false), u, r);
        });
        type("share_plan_list", r -> {
            Row u = r.user();
            List<Row> l = State.all("plans", p -> !State.archived(p) && State.access(p, u) != null && !p.s("listUserId").equals(u.s("userId")));
            l.sort(Comparator.comparingInt((Row p) -> State.share(p, u).i("sort")).thenComparingInt(p -> p.i("listId")));
            return page(l, u, r);
        });
        type("plan", r -> ok().with(page(owned(r.user(), r.p("archive").equals("1")), r.user(), r)));
        type("due_tasks", PlansArea::dueTasks);
        type("activity-alert", PlansArea::alerts);
        type("recent-activity", PlansArea::recent);
        type("assinged-me", PlansArea::assignedToMe);
        script("calendar.php", PlansArea::calendar);
        script("dashboard_page.php", PlansArea::dashboard);
        type("mobile-plan-sort", PlansArea::sort);
        script("createPlanProcess.php", r -> {
            Row p = create(r.user(), r.p("listName"), r.p("listCode"), r.p("listMail"));
            p.set("description", r.p("description"), "listStartDate", State.day(r.p("listStartDate")), "listEndDate", State.day(r.p("listEndDate")));
            if (PlanEditArea.PRIORITIES.contains(r.p("listPriority"))) p.set("listPriority", r.p("listPriority"));
            if (PlanEditArea.PLAN_STATUSES.indexOf(r.p("listStatus")) >= 0 && !r.p("listStatus").equals("Archive")) p.set("listStatus", r.p("listStatus"));
            return ok("message", "Plan created successfully", "listId", p.s("listId"));
        });
        script("createFirstPlanProcess.php", r -> {
            Row u = r.user(), p = create(u, r.p("listName"), r.p("listCode"), "");
            for (String n : new String[]{"One", "Two", "Three"})
                if (!r.p("shareEmail" + n).isEmpty()) PlanEditArea.share(u, p, r.p("shareEmail" + n), "E", true);
            return ok("message", "Plan created successfully", "listId", p.s("listId"));
        });
        script("deletePlan.php", r -> {
            Row p = State.plan(r.user(), r.p("listId"), true);
            if (!p.s("listUserId").equals(r.user().s("userId"))) throw new Fail("Only the plan's owner can delete it");
            delete(p);
            return ok("message", "Plan deleted successfully");
        });
    }

    /** A new plan of u, within the free package's plan limit. */
    static Row create(Row u, String name, String code, String mail) {
        if (State.all("plans", p -> p.s("listUserId").equals(u.s("userId"))).size() >= State.PLAN_LIMIT)
            throw new Fail("Your free package allows " + State.PLAN_LIMIT + " plans");
        if (name.isEmpty()) throw new Fail("Please enter plan name");
        if (code.isEmpty()) code = name.replaceAll("[^A-Za-z]", "X").toUpperCase(Locale.ROOT).concat("XXX").substring(0, 3);
        int sort = State.all("plans", p -> p.s("listUserId").equals(u.s("userId"))).size();
        Row p = State.add("plans", "listId", "listCode", code, "listUserId", u.s("userId"), "listName", name, "listTags", "",
                "listPriority", "Medium", "listStatus", "Not started", "listStartDate", State.today(), "listStartTime", "00:00:00",
                "listEndDate", "0000-00-00", "listEndTime", "00:00:00", "listSort", "" + sort, "attOption", "ALL", "listActive", "1",
                "notifyDueDate", "1", "dailyDigest", "N", "enableEntered", "N", "enableType", "N", "description", "", "listType", "plan",
                "chatId", State.id(), "imageName", State.SITE + "/files/plans/plnicon/planicon_1.png");
        p.set("listMail", mail.isEmpty() ? code + "-" + p.s("listId") + "@taskboard.example" : mail);
        State.notify(p, u.s("notifyType"));
        p.list("statuses").addAll(List.of(State.STATUSES));
        p.set("planUpdateTime", State.now());
        return p;
    }

    /** Removes the plan and every row that refers to it, with its stored files. */
    static void delete(Row p) {
        String id = p.s("listId");
        for (Row n : State.notes(id, null)) State.unstore(n.s("att_url"));
        for (String t : State.tables.keySet())
            State.remove(t, x -> List.of("listId", "planId", "actPlanId", "plan_id").stream().anyMatch(k -> id.equals(x.get(k))));
    }

    static List<Row> owned(Row u, boolean archived) {
        List<Row> l = State.all("plans", p -> p.s("listUserId").equals(u.s("userId")) && State.archived(p) == archived);
        l.sort(Comparator.comparingInt((Row p) -> p.i("listSort")).thenComparingInt(p -> p.i("listId")));
        return l;
    }

    /** One page of plans: {total_page, total, page, data}. */
    static Row page(List<Row> plans, Row u, Req r) {
        int page = Math.max(0, r.i("page")), n = plans.size();
        List<Row> data = new ArrayList<>();
        for (int i = page * PAGE; i < Math.min(n, (page + 1) * PAGE); i++) data.add(State.planJson(plans.get(i), u));
        return new Row().set("total_page", (n + PAGE - 1) / PAGE, "total", n, "page", page, "data", data);
    }

    /** Activities of the active plans u reaches, that pass the test. */
    static List<Row> acts(Row u, Predicate<Row> test) {
        List<Row> l = new ArrayList<>();
        for (Row p : State.plansOf(u)) if (!State.archived(p)) for (Row a : State.acts(p)) if (test.test(a)) l.add(a);
        return l;
    }

    static boolean assigned(Row a, Row u) { return a.list("who").contains(u.s("userId")); }

    static boolean open(Row a) { return !a.s("actStatus").equals("Done"); }

    /** Days from today to the activity's end date (null when it has none). */
    static Long dueIn(Row a) {
        return State.noDay(a.s("actEndDate")) ? null : java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(a.s("actEndDate")));
    }

    /** Open and past its due date: counted and listed as late instead of under its own status. */
    static boolean late(Row a) { return open(a) && dueIn(a) != null && dueIn(a) < 0; }

    static String mmm(String day) {
        return State.noDay(day) ? "0000-00-00" : LocalDate.parse(day).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.ENGLISH));
    }

    static Object dueTasks(Req r) {
        Row u = r.user();
        return ok("data", acts(u, a -> assigned(a, u) && open(a) && dueIn(a) != null && dueIn(a) >= 0 && dueIn(a) <= 3)
                .stream().map(a -> State.actJson(a, u)).toList());
    }

    static Object alerts(Req r) {
        Row u = r.user();
        List<Row> out = new ArrayList<>();
        for (Row a : acts(u, a -> open(a) && dueIn(a) != null && dueIn(a) <= 7 && (!r.p("mine").equals("1") || assigned(a, u)))) {
            Row p = State.planOf(a);
            out.add(a.pick("actId", "actName", "actStatus", "actPriority").set("actEndDate", mmm(a.s("actEndDate")), "planName", p.s("listName"),
                    "planId", State.planJson(p, u), "planAccess", State.planAccess(p, u)));
        }
        return ok("result", out);
    }

    /** The last week's updates feed, per plan, in the four sections the dashboard shows. */
    static Object recent(Req r) {
        Row u = r.user();
        long since = System.currentTimeMillis() / 1000 - 7 * 86400;
        Map<String, Row> byPlan = new LinkedHashMap<>();
        List<Row> events = State.all("events", e -> Long.parseLong(e.s("evtTime")) >= since);
        for (int i = events.size() - 1; i >= 0; i--) {
            Row e = events.get(i), p = State.get("plans", e.s("listId"));
            String section = switch (e.s("evtType")) {
                case "act_created", "act_status_chage", "act_priority_change", "act_due_date_change" -> "activity";
                case "act_notes", "plan_notes" -> "notes";
                case "act_att", "plan_att" -> "attachment";
                case "plan_comments", "topic_discussion", "topic_comment" -> "comments";
                default -> null;
            };
            if (section == null || p == null || State.archived(p) || State.access(p, u) == null) continue;
            if (section.equals("activity") || section.equals("notes")) if (State.get("acts", e.s("actId")) == null) continue;
            Row entry = byPlan.computeIfAbsent(p.s("listId"), k -> new Row().set("plan", State.planJson(p, u), "planAccess", State.planAccess(p, u), "desc", new Row()));
            LocalDateTime on = LocalDateTime.ofInstant(Instant.ofEpochSecond(Long.parseLong(e.s("evtTime"))), ZoneId.systemDefault());
            Row item = new Row().set("title", e.s("evtActName"), "title_href", e.s("evtLabel"), "url", e.s("url"),
                    "by", State.name(State.get("users", e.s("userId"))), "on", on.format(DateTimeFormatter.ofPattern("MMM d, yyyy HH:mm", Locale.ENGLISH)),
                    "date", on.toLocalDate().toString(), "actId", e.s("actId"));
            ((Row) entry.get("desc")).<Row>list(section).add(item);
        }
        return ok("result", new ArrayList<>(byPlan.values()));
    }

    static Object assignedToMe(Req r) {
        Row u = r.user();
        List<Row> out = new ArrayList<>();
        boolean lateFilter = r.p("status").equalsIgnoreCase("Late");
        for (Row a : acts(u, a -> assigned(a, u) && (lateFilter ? late(a) : r.p("status").isEmpty() || a.s("actStatus").equalsIgnoreCase(r.p("status"))))) {
            Row row = State.planJson(State.planOf(a), u).with(a.pick("actId", "actName", "actStatus", "actPriority")).set("actEndDate", mmm(a.s("actEndDate")));
            out.add(lateFilter ? row.set("actStatus", "Late") : row);
        }
        return ok("data", out);
    }

    static Object calendar(Req r) {
        Row u = r.user();
        List<Row> out = new ArrayList<>();
        for (Row a : acts(u, a -> !State.noDay(a.s("actStartDate")) || !State.noDay(a.s("actEndDate"))))
            out.add(new Row().set("actId", a.s("actId"), "title", a.s("actName"), "start", State.noDay(a.s("actStartDate")) ? "" : a.s("actStartDate"),
                    "end", State.noDay(a.s("actEndDate")) ? "" : a.s("actEndDate"), "plan", State.planJson(State.planOf(a), u)));
        return ok("data", out);
    }

    static Object dashboard(Req r) {
        Row u = r.user();
        List<Row> out = new ArrayList<>();
        for (Row p : State.plansOf(u)) {
            if (State.archived(p)) continue;
            List<Row> acts = State.acts(p);
            Row d = new Row().set("name", p.s("listName"), "total", acts.size());
            String[] keys = {"to_do", "doing", "hold", "pending", "done"};
            for (int i = 0; i < keys.length; i++) {
                String st = State.STATUSES[i];
                d.set(keys[i], acts.stream().filter(a -> !late(a) && a.s("actStatus").equalsIgnoreCase(st)).count());
            }
            long late = acts.stream().filter(PlansArea::late).count();
            d.set("late", late, "overdue", late, "upcoming", acts.stream().filter(a -> open(a) && dueIn(a) != null && dueIn(a) >= 0 && dueIn(a) <= 7).count());
            out.add(d);
        }
        return ok("data", out);
    }

    /** sortOrder is a Java list text "[12, 7, 31]": plans (own), shares (own view of them) or activities; a plan u cannot order refuses it all. */
    static Object sort(Req r) {
        Row u = r.user();
        String[] ids = r.p("sortOrder").replaceAll("[\\[\\]\\s]", "").split(",");
        for (String id : ids) {
            Row p = State.get("plans", id);
            if (r.p("select").equals("plan") && (p == null || !p.s("listUserId").equals(u.s("userId")))
                    || r.p("select").equals("share") && (p == null || State.share(p, u) == null)) throw new Fail("Plan not found");
        }
        for (int i = 0; i < ids.length; i++) {
            Row p = State.get("plans", ids[i]), a = State.get("acts", ids[i]);
            switch (r.p("select")) {
                case "plan" -> p.set("listSort", "" + i);
                case "share" -> State.share(p, u).set("sort", "" + i);
                case "activity" -> { if (a != null && "E".equals(State.access(State.planOf(a), u))) a.set("actSort", "" + i); }
                default -> throw new Fail("Unknown select " + r.p("select"));
            }
        }
        return ok("message", "Order saved");
    }
}
