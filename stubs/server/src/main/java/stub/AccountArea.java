// Part of the stand-in backend replacement (stubs/): accounts, profile, preferences, support, contacts, invitations, updates.
package stub;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

import static stub.Server.ok;
import static stub.Server.script;
import static stub.Server.type;

/** The calls of the app's account screens (LoginScreen, SignUp, password, profile, contacts) and HomeScreen's updates. */
class AccountArea {
    static final String ACTIVATION = "We have sent you activation link to your email address. Please click on the activation link to activate your account.";
    static final String EMAIL = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    static final String PASSWORD = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20})";
    static final String[] PROFILE = {"userId", "userName", "userFullName", "userPass", "userPhone", "userPackage", "userPackageTemp",
            "firstPaymentDate", "lastPaymentDate", "packageEndDate", "packageStartDate", "subStartDate", "subEndDate", "userActive",
            "authorised_subscription_id", "lineItemId", "activationCode", "userCancelled", "userBlocked", "userOffset", "userPhoto",
            "userFirstName", "userLastName", "userTitle", "userAccountType", "userWorkPhone", "language", "initialLogin", "user_type",
            "autoShare", "theme", "userEmail"};
    static final String[] CONTACT = {"contactId", "contactUserId", "contactName", "contactEmail", "contactPhone", "contactWorkPhone", "contactCompany", "contactMoreInfo"};

    static void register() {
        script("signUpProcessNew.php", AccountArea::signUp);
        script("activate.php", AccountArea::activate);
        script("loginProcess.php", AccountArea::login);
        script("loginProcess_resend.php", AccountArea::resend);
        script("forgotPassProcess.php", AccountArea::forgot);
        script("changePassProcess.php", AccountArea::changePass);
        script("outbox.php", r -> State.all("mails", m -> m.s("to").equalsIgnoreCase(r.p("email"))));
        type("user", r -> ok().with(profile(r.user())).set("src", State.avatar(r.user())));
        script("change_profile_process.php", AccountArea::changeProfile);
        type("pref-user-display", r -> ok("notifyType", r.user().s("notifyType")));
        type("all-pref", AccountArea::allPref);
        type("setting-send-mess", r -> support(r, r.p("name"), r.p("email"), "Contact", r.p("mess") + " / " + r.p("phone")));
        script("submitSupport.php", r -> support(r, r.p("fullName"), r.p("email"), r.p("subject"), r.p("description")));
        script("packageFreeSpace.php", AccountArea::freeSpace);
        type("addressbook", r -> ok("data", State.all("contacts", c -> c.s("contactUserId").equals(r.user().s("userId")))
                .stream().map(c -> c.pick(CONTACT)).toList()));
        script("createContactProcess.php", r -> saveContact(r, null));
        type("update_address", r -> saveContact(r, contact(r)));
        script("deleteContact.php", r -> {
            Row c = contact(r);
            State.table("contacts").remove(c.s("contactId"));
            return ok("message", "Contact deleted successfully");
        });
        script("InvitedUsersList.php", r -> State.all("invites", i -> i.s("userId").equals(r.user().s("userId"))).stream()
                .map(i -> new Row().set("email", i.s("email"), "result", State.userByEmail(i.s("email")) == null ? "Invited" : "Joined", "type", 0)).toList());
        script("InviteNewUser.php", AccountArea::invite);
        type("allUpdates", AccountArea::updates);
        script("searchTerms.php", r -> ok("data", State.plansOf(r.user()).stream().filter(p -> !State.archived(p)).map(p -> State.planJson(p, r.user())).toList()));
        script("/tutorial.php", r -> Server.Raw.html(200, "Make a project, add its activities and invite your team. <a href=\"https://app.example/mplan.html\">Start planning</a>"));
    }

    static String hash(String pass) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(pass.getBytes(StandardCharsets.UTF_8)));
    }

    static Row profile(Row u) { return u.pick(PROFILE); }

    static String activationLink(Row u) { return State.SITE + "/api/activate.php?code=" + u.s("activationCode"); }

    static Object signUp(Req r) throws Exception {
        String email = r.p("email").toLowerCase(), first = r.p("first_name"), last = r.p("last_name");
        if (!email.matches(EMAIL)) throw new Fail("Please enter a valid email address");
        if (!r.p("password").matches(PASSWORD)) throw new Fail("Password must be 8-20 characters with a digit, a lower and an upper case letter");
        if (first.isEmpty() || last.isEmpty()) throw new Fail("Please enter your first and last name");
        if (State.userByEmail(email) != null) throw new Fail("Email already registered");
        Row u = State.add("users", "userId");
        for (String k : PROFILE) u.putIfAbsent(k, "");
        u.set("userName", email, "userEmail", email, "userPass", hash(r.p("password")), "userFirstName", first, "userLastName", last,
                "userFullName", first + " " + last, "userPackage", "Free", "userPackageTemp", "Free", "packageStartDate", State.today(),
                "userActive", "N", "activationCode", UUID.randomUUID().toString().replace("-", ""), "userCancelled", "N", "userBlocked", "N",
                "userOffset", r.p("offset"), "userAccountType", "free", "language", "en", "initialLogin", "Y", "user_type", "free",
                "autoShare", "N", "theme", "default", "pkg_id", "1", "notifyType", "notifyEachTime", "platform", r.p("platform"));
        State.mail(email, "Activate your account", "Click to activate your account: " + activationLink(u));
        return ok("message", "Please check your email (and spam folder) to activate your account");
    }

    static Object activate(Req r) {
        Row u = r.p("code").isEmpty() ? null : State.first("users", x -> x.s("activationCode").equals(r.p("code")));
        if (u == null) return Server.Raw.html(404, "This activation link is not valid.");
        u.set("userActive", "Y");
        return Server.Raw.html(200, "Your account is activated. You can log in now.");
    }

    static Object login(Req r) throws Exception {
        Row u = State.userByEmail(r.p("user_email"));
        if (u == null) throw new Fail("Email is not registered");
        if (!u.s("userPass").equals(hash(r.p("user_pass")))) throw new Fail("Password is incorrect");
        if (!u.s("userActive").equals("Y")) throw new Fail(ACTIVATION);
        String token = UUID.randomUUID().toString().replace("-", "");
        State.tokens.put(token, u.s("userId"));
        if (r.has("offset")) u.set("userOffset", r.p("offset"));
        Row reply = ok("lang", u.s("language"), "userId", u.s("userId"), "userFullName", u.s("userFullName"), "user_type", u.s("user_type"),
                "autoShare", u.s("autoShare"), "theme", u.s("theme"), "token", token, "userOff", u.s("userOffset"), "initialLogin", u.s("initialLogin"),
                "firstPlanCreated", State.first("plans", p -> p.s("listUserId").equals(u.s("userId"))) != null ? "Y" : "N",
                "pkg_id", u.s("pkg_id"), "allowed_plans", "" + State.PLAN_LIMIT, "activities_per_plan", "" + State.ACTIVITY_LIMIT,
                "package_storage", "" + State.STORAGE_MB, "userFirstName", u.s("userFirstName"), "userLastName", u.s("userLastName"), "userName", u.s("userName"));
        u.set("initialLogin", "N");
        return reply;
    }

    /** ResendLinkResponse: code 0 = sent, 1 = refused. */
    static Object resend(Req r) {
        Row u = State.userByEmail(r.p("email"));
        if (u == null) return new Row().set("code", 1, "message", "Email is not registered");
        if (u.s("userActive").equals("Y")) return new Row().set("code", 1, "message", "Your account is already activated");
        State.mail(u.s("userEmail"), "Activate your account", "Click to activate your account: " + activationLink(u));
        return new Row().set("code", 0, "message", "Activation link has been sent to " + u.s("userEmail"));
    }

    static Object forgot(Req r) throws Exception {
        Row u = State.userByEmail(r.p("email"));
        if (u == null) throw new Fail("Email is not registered");
        String pass = "Pc" + UUID.randomUUID().toString().replace("-", "").substring(0, 8) + "7";
        u.set("userPass", hash(pass));
        State.mail(u.s("userEmail"), "Your new password", "Your new password is: " + pass);
        return ok("message", "A new password has been sent to your email");
    }

    static Object changePass(Req r) throws Exception {
        Row u = r.user();
        if (!u.s("userPass").equals(hash(r.p("passOld")))) throw new Fail("Old password is incorrect");
        if (!r.p("passChange").matches(PASSWORD)) throw new Fail("Password must be 8-20 characters with a digit, a lower and an upper case letter");
        u.set("userPass", hash(r.p("passChange")));
        return ok("message", "Password changed successfully");
    }

    static Object changeProfile(Req r) {
        Row u = r.user();
        if (r.p("userFirstName").isEmpty() || r.p("userLastName").isEmpty()) throw new Fail("First and last name are required");
        for (String k : new String[]{"userWorkPhone", "userTitle", "userFirstName", "userLastName", "userPhone"}) u.set(k, r.p(k));
        u.set("userFullName", r.p("userFirstName") + " " + r.p("userLastName"));
        return ok().with(profile(u)).set("message", "Profile updated successfully");
    }

    static Object allPref(Req r) {
        Row u = r.user();
        if (!List.of(State.NOTIFY).contains(r.p("notifyType")) && !r.p("notifyType").equals("notifyActivityNotes"))
            throw new Fail("Please choose a notification option");
        u.set("notifyType", r.p("notifyType"));
        for (Row p : State.all("plans", p -> p.s("listUserId").equals(u.s("userId")))) State.notify(p, r.p("notifyType"));
        return ok("message", "Preferences updated");
    }

    static Object support(Req r, String name, String email, String subject, String text) {
        Row u = r.user();
        if (subject.isEmpty() || text.isEmpty()) throw new Fail("Please fill in subject and description");
        State.add("support", "ticketId", "userId", u.s("userId"), "name", name, "email", email, "subject", subject, "text", text, "date", State.now());
        return ok("message", "Your message has been sent to support");
    }

    static Object freeSpace(Req r) {
        Row u = r.user();
        int plans = State.all("plans", p -> p.s("listUserId").equals(u.s("userId"))).size();
        return new Row().set("userPackageId", 1, "packageLimit", new Row().set("diskSpace", State.STORAGE_MB * 1000L, "plans", State.PLAN_LIMIT),
                "userSpent", new Row().set("diskSpace", State.usedBytes(u) / 1000, "plans", plans));
    }

    static Row contact(Req r) {
        Row c = State.get("contacts", r.p("contactId"));
        if (c == null || !c.s("contactUserId").equals(r.user().s("userId"))) throw new Fail("Contact not found");
        return c;
    }

    /** Creates (c null) or updates a contact; written as workphone/company/info, listed as contactWorkPhone/... */
    static Object saveContact(Req r, Row c) {
        if (r.p("contactName").isEmpty() || !r.p("contactEmail").matches(EMAIL)) throw new Fail("Name and a valid email are required");
        String message = c == null ? "Contact created successfully" : "Contact updated successfully";
        if (c == null) c = State.add("contacts", "contactId", "contactUserId", r.user().s("userId"));
        c.set("contactName", r.p("contactName"), "contactEmail", r.p("contactEmail"), "contactPhone", r.p("contactPhone"),
                "contactWorkPhone", r.p("workphone"), "contactCompany", r.p("company"), "contactMoreInfo", r.p("info"));
        return ok("message", message);
    }

    /** user_email is a JSON array of addresses; one InviteNewUserResponse each (code 1 = not invited). */
    static Object invite(Req r) {
        Row u = r.user();
        List<String> emails = new ArrayList<>();
        String raw = r.p("user_email");
        if (raw.startsWith("[")) JsonParser.parseString(raw).getAsJsonArray().forEach(e -> emails.add(e.getAsString().trim()));
        else emails.add(raw);
        List<Row> out = new ArrayList<>();
        for (String e : emails) {
            boolean refused = !e.matches(EMAIL) || State.userByEmail(e) != null
                    || State.first("invites", i -> i.s("email").equalsIgnoreCase(e) && i.s("userId").equals(u.s("userId"))) != null;
            if (!refused) {
                State.add("invites", "inviteId", "email", e, "userId", u.s("userId"), "date", State.now());
                State.mail(e, State.name(u) + " invites you", "Join at " + State.SITE + " to plan together.");
            }
            out.add(new Row().set("email", e, "code", refused ? 1 : 0));
        }
        return out;
    }

    /** The updates feed of every plan u reaches, newest first. */
    static Object updates(Req r) {
        Row u = r.user();
        List<Row> out = new ArrayList<>();
        List<Row> events = State.all("events", e -> {
            Row p = State.get("plans", e.s("listId"));
            return p != null && State.access(p, u) != null;
        });
        for (int i = events.size() - 1; i >= 0; i--) {
            Row e = events.get(i), by = State.get("users", e.s("userId"));
            out.add(e.pick("evtId", "listId", "evtType", "evtActNewStatus", "evtActNewPriority", "evtActNewDueDate", "evtActName", "evtTime")
                    .set("listName", State.get("plans", e.s("listId")).s("listName"), "profile_photo_url", State.avatar(by), "userFullName", State.name(by)));
        }
        return ok("data", out);
    }
}
