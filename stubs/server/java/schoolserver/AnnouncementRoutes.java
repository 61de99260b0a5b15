/*
 * Backend stand-in (see SchoolServer): the paths of announcements (messages table, each row
 * keeping its recipients in "sentto"), their recipients, deletes, and comments (comments table) on
 * announcements and on anything else the app names by activityname and activityid.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static schoolserver.SchoolServer.Db.obj;
import static schoolserver.SchoolServer.Db.str;
import static schoolserver.SchoolServer.now;

public class AnnouncementRoutes {

    /**
     * deleteapi.php dispatches on posttype: other route classes put their handler for their posttype here
     * (e.g. AnnouncementRoutes.DELETERS.put("quiz", r -> ...)); each gets the request and returns the answer.
     */
    public static final Map<String, SchoolServer.Handler> DELETERS = new HashMap<>();

    static long clock;

    public static void register(SchoolServer s) {
        SchoolServer.Db db = s.db;
        s.route("createmessageapi.php", r -> "updatecommentstatus".equals(r.p("work")) ? commentStatus(db, r) : create(db, r));
        s.route("messageseeapi.php", r -> list(db, r));
        s.route("msgsendtoapi.php", r -> sentTo(db, r));
        s.route("deleteapi.php", r -> {
            SchoolServer.Handler h = DELETERS.get(r.p("posttype", ""));
            return h == null ? SchoolServer.fail() : h.handle(r);
        });
        DELETERS.put("message", r -> {
            JsonObject m = db.find("messages", "msgid", r.p("id"));
            if (m == null) return SchoolServer.fail();
            db.table("messages").remove(m);
            db.table("comments").removeIf(c -> "announcements".equals(str(c, "activityname")) && r.p("id").equals(str(c, "activityid")));
            return SchoolServer.ok();
        });
        s.route("comment/comment.php", r -> "insertcomment".equals(r.p("work")) ? addComment(db, r)
                : "fetchcomment".equals(r.p("work")) ? comments(db, r) : SchoolServer.fail());
    }

    /** The SQL-escaped quotes the app sends ('' for ') stored as the text the person typed. */
    static String text(SchoolServer.Req r, String name) { return r.p(name, "").replace("''", "'").trim(); }

    static Object create(SchoolServer.Db db, SchoolServer.Req r) throws Exception {
        String type = r.p("msgtype", ""), heading = text(r, "msgheading"), body = text(r, "msgbody");
        JsonArray to;
        try { to = JsonParser.parseString(r.p("students", "[]")).getAsJsonArray(); } catch (RuntimeException e) { return SchoolServer.fail(); }
        if (!List.of("circular", "notice", "noticeteacher", "homework").contains(type) || heading.isEmpty() || body.isEmpty()
                || (to.size() == 0 && !type.equals("circular")) || db.find("accounts", "accountid", r.p("postedbyid")) == null)
            return SchoolServer.fail();
        JsonObject m = db.find("messages", "msgid", r.p("msgid", "0"));
        if (m == null) {
            m = obj("msgid", Integer.valueOf(db.nextId("messages")), "msgheading", heading, "msgbody", body, "msgtype", type,
                    "entrydate", now(), "postedby", r.p("postedby"), "postedbyid", r.p("postedbyid"),
                    "attachment", r.file("attachment") == null ? "" : r.save(r.file("attachment")),
                    "commentstatus", "1".equals(r.p("commentstatus")) ? 1 : 0, "companyid", r.p("companyid", current(db)),
                    "smsflag", r.p("smsflag"), "hindiflag", r.p("hindiflag"), "sentto", new JsonArray());
            db.table("messages").add(m);
        }
        JsonArray sent = m.getAsJsonArray("sentto");
        for (JsonElement e : to) if (!sent.contains(new JsonPrimitive(e.getAsString()))) sent.add(e.getAsString());
        return obj("success", 1, "msgid", str(m, "msgid"));
    }

    /** The school's current session (companyid), which the create form doesn't send. */
    static String current(SchoolServer.Db db) {
        return db.table("schools").isEmpty() ? "" : str(db.table("schools").get(0), "currsessionid");
    }

    static Object commentStatus(SchoolServer.Db db, SchoolServer.Req r) {
        JsonObject m = db.find("messages", "msgid", r.p("msgid"));
        if (m == null || !List.of("0", "1").contains(r.p("commentstatus", ""))) return SchoolServer.fail();
        m.addProperty("commentstatus", Integer.parseInt(r.p("commentstatus")));
        return SchoolServer.ok();
    }

    /** showbyme: posted by accountid; showforme: circulars, and teacher notices sent to that account or others sent to that student. Newest first, SchoolServer.PAGE a page. */
    static Object list(SchoolServer.Db db, SchoolServer.Req r) {
        String id = r.p("accountid", ""), flag = r.p("flag", ""), session = r.p("companyid");
        if (!flag.equals("showbyme") && !flag.equals("showforme")) return SchoolServer.fail();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : db.table("messages")) {
            if (session != null && !session.equals(str(m, "companyid"))) continue;
            boolean mine = flag.equals("showbyme") ? id.equals(str(m, "postedbyid"))
                    : "circular".equals(str(m, "msgtype")) || m.getAsJsonArray("sentto").contains(new JsonPrimitive(id))
                    && "noticeteacher".equals(str(m, "msgtype")) == (db.find("accounts", "accountid", id) != null);
            if (mine) found.add(m);
        }
        found.sort(Comparator.comparing((JsonObject m) -> str(m, "entrydate")).thenComparingInt(m -> m.get("msgid").getAsInt()).reversed());
        List<JsonObject> page = SchoolServer.page(found, r.p("page", "0"));
        if (page == null) return SchoolServer.fail();
        JsonArray out = new JsonArray();
        for (JsonObject f : page) {
            JsonObject m = f.deepCopy();
            m.remove("sentto");
            m.addProperty("countcomment", count(db, "announcements", str(m, "msgid")));
            out.add(m);
        }
        return obj("success", 1, "list", out);
    }

    static int count(SchoolServer.Db db, String activity, String id) {
        int n = 0;
        for (JsonObject c : db.where("comments", "activityname", activity)) if (id.equals(str(c, "activityid"))) n++;
        return n;
    }

    /** Teachers' names for a teacher notice; else each student with "class-section". */
    static Object sentTo(SchoolServer.Db db, SchoolServer.Req r) {
        JsonObject m = db.find("messages", "msgid", r.p("msgid"));
        if (m == null) return SchoolServer.fail();
        JsonArray out = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("sentto")) {
            JsonObject t = db.find("accounts", "accountid", e.getAsString()), st = db.find("students", "studentid", e.getAsString());
            if ("noticeteacher".equals(str(m, "msgtype")) && t != null) out.add(obj("accountname", str(t, "accountname")));
            else if (st != null) out.add(obj("class", str(st, "class") + "-" + str(st, "section"), "name", str(st, "name")));
        }
        return obj("success", 1, "list", out);
    }

    /** A strictly increasing millisecond clock: "currenttime" of a fetch is below every later comment's stamp. */
    static synchronized long tick() { return clock = Math.max(System.currentTimeMillis(), clock + 1); }

    static Object comments(SchoolServer.Db db, SchoolServer.Req r) {
        long since;
        try { since = Long.parseLong(r.p("time", "0")); } catch (NumberFormatException e) { return SchoolServer.fail(); }
        long t = tick();
        JsonArray out = new JsonArray();
        for (JsonObject c : db.where("comments", "activityname", r.p("activityname")))
            if (str(c, "activityid").equals(r.p("activityid")) && c.get("stamp").getAsLong() > since) {
                JsonObject o = c.deepCopy();
                o.remove("stamp");
                out.add(o);
            }
        return obj("success", 1, "currenttime", String.valueOf(t), "data", out);
    }

    /** Refused when the comment is empty, the account unknown, or the announcement / video (OnlineClassRoutes' onlineclassdocs) is gone or has comments off. */
    static Object addComment(SchoolServer.Db db, SchoolServer.Req r) throws Exception {
        JsonObject who = db.find("accounts", "accountid", r.p("accountid")), student = db.find("students", "studentid", r.p("accountid"));
        String comment = r.p("comment", "").trim(), name = r.p("activityname"), id = r.p("activityid");
        if (comment.isEmpty() || name == null || id == null || (who == null && student == null)) return SchoolServer.fail();
        JsonObject on = name.equals("announcements") ? db.find("messages", "msgid", id)
                : name.equals("video") ? db.find("onlineclassdocs", "docsid", id) : obj("commentstatus", 1);
        if (on == null || "0".equals(str(on, "commentstatus"))) return SchoolServer.fail();
        String type = who == null ? "Student" : "admin".equals(str(who, "accounttype")) ? "Admin" : "Teacher";
        db.table("comments").add(obj("commentid", db.nextId("comments"), "activityname", name, "activityid", id,
                "accountid", r.p("accountid"), "accountname", str(who == null ? student : who, who == null ? "name" : "accountname"),
                "accounttype", type, "comment", comment, "time", now(),
                "attachment", r.file("attachment") == null ? "" : r.save(r.file("attachment")), "stamp", tick()));
        return SchoolServer.ok();
    }
}
