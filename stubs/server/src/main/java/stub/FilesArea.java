// Part of the stand-in backend replacement (stubs/): the Files tab: plan folders and personal folders with their files and shares.
package stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stub.Server.ok;
import static stub.Server.script;
import static stub.Server.type;

/**
 * The calls of the app's Files tab. Table cfiles: folders and files of the personal folders (fileId, userId, parent_att_id
 * "0" at the top, is_directory, folderName, attOgName, attType, attComments, attSize in bytes, url, dateAdded);
 * table cshares: a folder or file shared with an address (fileId, shareEmailId, accessType "V"/"E").
 * The folder "0" is "Files that are shared with you".
 */
class FilesArea {
    static void register() {
        type("getPlanFileFolederList", r -> ok("data", State.plansOf(r.user()).stream().map(p -> new Row().set("listId", p.s("chatId"),
                "planId", p.s("listId"), "listType", State.access(p, r.user()), "listActive", p.s("listActive"), "listName", p.s("listName"))).toList()));
        type("private-folder", r -> ok("user", State.name(r.user()), "data", listing(seed(r.user()), null)));
        type("private-drill", r -> {
            Row u = r.user();
            String id = r.p("fileId");
            return ok("access", id.equals("0") ? "V" : access(item(u, id, false), u), "data", listing(u, id));
        });
        script("createDirectory.php", r -> {
            Row u = r.user();
            String parent = r.p("parentId").isEmpty() ? "0" : r.p("parentId");
            if (!parent.equals("0") && !item(u, parent, true).s("is_directory").equals("1")) throw new Fail("Folder not found");
            if (r.p("dname").isEmpty()) throw new Fail("Please enter directory name to create");
            State.add("cfiles", "fileId", "userId", u.s("userId"), "parent_att_id", parent, "is_directory", "1", "folderName", r.p("dname"),
                    "attOgName", r.p("dname"), "attType", "", "attComments", "", "attSize", "0", "url", "", "dateAdded", State.now());
            return ok("user", State.name(u), "message", "Directory created successfully", "data", listing(u, parent.equals("0") ? null : parent));
        });
        script("renameFolder.php", r -> {
            Row f = item(r.user(), r.p("fileId"), true);
            if (r.p("title").isEmpty()) throw new Fail("Please enter folder name to edit");
            f.set("folderName", r.p("title"), "attOgName", r.p("title"));
            return ok("message", "Folder renamed successfully");
        });
        script("deleteFolder.php", r -> {
            remove(item(r.user(), r.p("fileId"), true));
            return ok("message", "Folder deleted successfully");
        });
        script("chkUserShareEmails.php", FilesArea::share);
        script("updatePrivateFile.php", r -> {
            Row u = r.user(), f = item(u, r.p("attId"), true);
            if (r.p("fileName").isEmpty()) throw new Fail("Please enter file name to update");
            f.set("attOgName", r.p("fileName"), "folderName", r.p("fileName"), "attComments", r.p("comments"));
            return ok("message", "File updated successfully", "data", listing(u, folder(r, f)));
        });
        script("managePrivateFiles.php", r -> {
            Row u = r.user(), f = item(u, r.p("fileId"), true);
            if (!r.p("action").equals("del")) throw new Fail("Unknown action " + r.p("action"));
            String folder = folder(r, f);
            remove(f);
            return ok("message", "File deleted successfully", "data", listing(u, folder));
        });
        script("fileUpload.php", r -> {
            Row u = r.user(), parent = item(u, r.p("parentId"), true);
            if (!parent.s("is_directory").equals("1")) throw new Fail("Folder not found");
            if (r.files.isEmpty()) throw new Fail("Please select file to upload");
            for (Req.Upload f : r.files) {
                String url = State.store(u, f);
                State.add("cfiles", "fileId", "userId", u.s("userId"), "parent_att_id", parent.s("fileId"), "is_directory", "0", "folderName", f.name(),
                        "attOgName", f.name(), "attType", f.name().contains(".") ? f.name().substring(f.name().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "",
                        "attComments", r.p("comments"), "attSize", "" + f.data().length, "url", url, "dateAdded", State.now());
            }
            return ok("message", "File successfully added", "data", listing(u, parent.s("fileId")));
        });
    }

    /** A new account's personal folders start with "My Files": the app offers no way to add a top folder. */
    static Row seed(Row u) {
        if (seeded.add(u.s("userId")))
            State.add("cfiles", "fileId", "userId", u.s("userId"), "parent_att_id", "0", "is_directory", "1", "folderName", "My Files",
                    "attOgName", "My Files", "attType", "", "attComments", "", "attSize", "0", "url", "", "dateAdded", State.now());
        return u;
    }

    static final java.util.Set<String> seeded = new java.util.HashSet<>();

    /** "E" for the owner of the item or of a folder above it, else the access of the nearest share with u, else null. */
    static String access(Row f, Row u) {
        for (Row x = f; x != null; x = State.get("cfiles", x.s("parent_att_id"))) {
            if (x.s("userId").equals(u.s("userId"))) return "E";
            Row s = shareOf(x, u);
            if (s != null) return s.s("accessType");
        }
        return null;
    }

    static Row shareOf(Row f, Row u) {
        return State.first("cshares", s -> s.s("fileId").equals(f.s("fileId")) && s.s("shareEmailId").equalsIgnoreCase(u.s("userEmail")));
    }

    /** The folder or file u reaches (and may change when edit). */
    static Row item(Row u, String id, boolean edit) {
        Row f = State.get("cfiles", id);
        String a = f == null ? null : access(f, u);
        if (a == null) throw new Fail("Folder not found");
        if (edit && !a.equals("E")) throw new Fail("You have view only access to this folder");
        return f;
    }

    /** The folder whose listing a change answers with: folderId as sent, else the item's own folder. */
    static String folder(Req r, Row f) { return r.p("folderId").isEmpty() ? f.s("parent_att_id") : r.p("folderId"); }

    /** A folder's contents as rows seen by u, folders first: null = u's top folders, "0" = what is shared with u. */
    static List<Row> listing(Row u, String folder) {
        List<Row> l;
        if (folder == null) l = State.all("cfiles", f -> f.s("userId").equals(u.s("userId")) && f.s("parent_att_id").equals("0"));
        else if (folder.equals("0")) {
            l = new ArrayList<>();
            for (Row s : State.all("cshares", s -> s.s("shareEmailId").equalsIgnoreCase(u.s("userEmail")))) l.add(State.get("cfiles", s.s("fileId")));
        } else {
            item(u, folder, false);
            l = State.all("cfiles", f -> f.s("parent_att_id").equals(folder));
        }
        l.sort(Comparator.comparing((Row f) -> f.s("is_directory")).reversed().thenComparing(f -> f.s("attOgName").toLowerCase(Locale.ROOT)));
        return l.stream().map(f -> json(f, u)).toList();
    }

    static Row json(Row f, Row u) {
        Row s = shareOf(f, u);
        boolean dir = f.s("is_directory").equals("1");
        return f.pick("fileId", "userId", "attOgName", "attType", "attComments", "is_directory", "parent_att_id", "folderName", "dateAdded", "url")
                .set("planId", "0", "actId", "0", "shareKey", "", "attNewName", f.s("url").replaceAll(".*/", ""), "addedOn", f.s("dateAdded"),
                        "attSize", dir ? "0" : String.format(Locale.ROOT, "%.2f", f.i("attSize") / 1024.0), "userFullName", State.name(State.get("users", f.s("userId"))),
                        "shareId", s == null ? "" : s.s("shareId"), "shareEmailId", s == null ? "" : s.s("shareEmailId"), "privateLink", s == null ? "" : s.s("privateLink"),
                        "accessType", access(f, u), "src", dir ? "" : ChatArea.icon(f.s("attOgName"), f.s("url")));
    }

    /** Removes the item, what is in it, their shares and stored files. */
    static void remove(Row f) {
        for (Row c : State.all("cfiles", c -> c.s("parent_att_id").equals(f.s("fileId")))) remove(c);
        State.unstore(f.s("url"));
        State.remove("cshares", s -> s.s("fileId").equals(f.s("fileId")));
        State.table("cfiles").remove(f.s("fileId"));
    }

    /** Shares a folder of u's with addresses (view or edit), mailing them unless told not to. */
    static Object share(Req r) {
        Row u = r.user(), f = item(u, r.p("fileId"), true);
        if (!f.s("userId").equals(u.s("userId"))) throw new Fail("Only the folder's owner can share it");
        List<String> emails = new ArrayList<>();
        for (String e : r.p("emails").split(",")) if (!e.trim().isEmpty()) emails.add(e.trim().toLowerCase(Locale.ROOT));
        if (emails.isEmpty() || !emails.stream().allMatch(e -> e.matches(AccountArea.EMAIL))) throw new Fail("Please insert valid email ids with comma separated.");
        String subject = r.p("subject").isEmpty() ? State.name(u) + " shared the folder " + f.s("folderName") + " with you" : r.p("subject");
        for (String e : emails) {
            if (e.equalsIgnoreCase(u.s("userEmail"))) continue;
            Row s = State.first("cshares", x -> x.s("fileId").equals(f.s("fileId")) && x.s("shareEmailId").equals(e));
            if (s == null) s = State.add("cshares", "shareId", "fileId", f.s("fileId"), "shareEmailId", e, "privateLink", java.util.UUID.randomUUID().toString().replace("-", ""));
            s.set("accessType", r.p("shareType").equals("V") ? "V" : "E");
            if (!r.p("sendEmail").equals("N")) State.mail(e, subject, r.p("message") + "\n\nLog in (or sign up with this address) to open " + f.s("folderName") + ".");
            if (r.p("contact").equals("yes") && State.first("contacts", c -> c.s("contactUserId").equals(u.s("userId")) && c.s("contactEmail").equalsIgnoreCase(e)) == null)
                State.add("contacts", "contactId", "contactUserId", u.s("userId"), "contactName", e, "contactEmail", e, "contactPhone", "",
                        "contactWorkPhone", "", "contactCompany", "", "contactMoreInfo", "");
        }
        if (r.p("cc").equals("own")) State.mail(u.s("userEmail"), subject, r.p("message"));
        return ok("message", "Folder shared with " + String.join(", ", emails));
    }
}
