/*
 * Backend stand-in (see SchoolServer): the paths of quizzes and their questions, events,
 * albums with their photos and YouTube videos, and feedback. Tables: "quizzes" {quizid, teacherid,
 * postedby, class, type MCQ|TF, subject, visibility 0|1, companyid, dateposted}, "quizquestions"
 * {quesid, quizid, ques, option1..4, correctoption}, "events" {eventid, heading, description,
 * eventdate yyyy-MM-dd, imageurl, creatorid, companyid, dateposted}, "albums" {albumid, heading,
 * imageurl, postedby, creatorid, companyid, dateposted}, "photos" {photoid, albumid, creatorid,
 * type p|v, url}, "feedback" {feedbackid, postedbyid, postedby, apptype, subject, description,
 * attachment, class, section, companyid, dateposted}. What the app creates carries the school's
 * current session as companyid; lists come newest first, SchoolServer.PAGE rows a page.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static schoolserver.SchoolServer.Db.obj;
import static schoolserver.SchoolServer.Db.str;
import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.now;
import static schoolserver.SchoolServer.ok;

public class QuizGalleryRoutes {
    public static void register(SchoolServer s) {
        SchoolServer.Db db = s.db;
        for (String[] tf : new String[][]{{"events", "imageurl"}, {"albums", "imageurl"}, {"photos", "url"}, {"feedback", "attachment"}})
            for (JsonObject o : db.table(tf[0])) s.placeholder(o, tf[1]);

        for (String t : new String[]{"quiz", "event", "album", "photo", "video"})
            AnnouncementRoutes.DELETERS.put(t, r -> delete(s, t, r.p("id", "")) ? ok() : fail());

        // ---- quizzes
        s.route("quizteacherseeapi.php", r -> {
            JsonObject acc = db.find("accounts", "accountid", r.p("teacherid"));
            if (acc == null) return fail();
            boolean admin = "admin".equals(str(acc, "accounttype"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject q : db.where("quizzes", "companyid", r.p("companyid")))
                if (admin || r.p("teacherid").equals(str(q, "teacherid"))) rows.add(q);
            return page(rows, r.p("page"), "dateposted", q -> obj("quizid", numberOrNull(str(q, "quizid")),
                    "dateposted", str(q, "dateposted"), "postedby", str(q, "postedby"), "class", str(q, "class"),
                    "type", str(q, "type"), "subject", str(q, "subject"), "visibility", numberOrNull(str(q, "visibility"))));
        });

        s.route("createquizid.php", r -> {
            String type = r.p("type", ""), subject = r.p("subject", "").trim(), cls = r.p("class", "");
            if (db.find("accounts", "accountid", r.p("teacherid")) == null || !type.matches("MCQ|TF")
                    || subject.isEmpty() || cls.isEmpty() || cls.equals("Select Class")) return fail();
            String id = db.nextId("quizzes");
            db.table("quizzes").add(obj("quizid", id, "teacherid", r.p("teacherid"), "postedby", r.p("postedby"),
                    "class", cls, "type", type, "subject", subject, "visibility", "0",
                    "companyid", session(s, r), "dateposted", now()));
            return obj("success", 1, "quizid", id);
        });

        s.route("addquizquestions.php", r -> {
            JsonObject q = db.find("quizzes", "quizid", r.p("quizid"));
            String ques = r.p("ques", "").trim(), c = r.p("correctoption", "");
            if (q == null || ques.isEmpty()) return fail();
            boolean mcq = "MCQ".equals(str(q, "type"));
            if (!c.matches(mcq ? "[1-4]" : "[12]")) return fail();
            JsonObject row = obj("quesid", db.nextId("quizquestions"), "quizid", str(q, "quizid"), "ques", ques,
                    "correctoption", Integer.parseInt(c));
            for (int k = 1; k <= 4; k++) {
                String opt = mcq ? r.p("option" + k, "").trim() : "";
                if (mcq && opt.isEmpty()) return fail();
                row.addProperty("option" + k, opt);
            }
            db.table("quizquestions").add(row);
            return ok();
        });

        s.route("quizvisibiltyapi.php", r -> {
            JsonObject q = db.find("quizzes", "quizid", r.p("quizid"));
            if (q == null) return fail();
            q.addProperty("visibility", "1");
            return ok();
        });

        s.route("quizcheckapi.php", r -> {
            JsonObject q = db.find("quizzes", "quizid", r.p("quizid"));
            if (q == null) return fail();
            JsonArray d = new JsonArray();
            d.add(str(q, "type"));
            d.add(db.where("quizquestions", "quizid", str(q, "quizid")).size());
            d.add(str(q, "teacherid"));
            return obj("success", 1, "details", d);
        });

        s.route("quizquestionsapi.php", r -> {
            if (db.find("quizzes", "quizid", r.p("quizid")) == null) return fail();
            return obj("success", 1, "list", db.where("quizquestions", "quizid", r.p("quizid")));
        });

        // ---- events
        s.route("eventsapi.php", r -> page(db.where("events", "companyid", r.p("companyid")), r.p("page"), "eventdate",
                e -> obj("eventid", numberOrNull(str(e, "eventid")), "heading", str(e, "heading"), "description", str(e, "description"),
                        "eventdate", str(e, "eventdate"), "imageurl", str(e, "imageurl"), "creatorid", str(e, "creatorid"))));

        s.route("createeventapi.php", r -> {
            String heading = r.p("heading", "").trim(), desc = r.p("description", "").trim();
            SchoolServer.Upload img = r.file("attachment");
            LocalDate date;
            try {
                date = LocalDate.parse(r.p("eventdate", ""), AttendanceFeeRoutes.DAY);
            } catch (RuntimeException e) {
                return fail();
            }
            if (heading.isEmpty() || desc.isEmpty() || img == null || db.find("accounts", "accountid", r.p("creatorid")) == null)
                return fail();
            db.table("events").add(obj("eventid", db.nextId("events"), "heading", heading, "description", desc,
                    "eventdate", date.toString(), "imageurl", r.save(img), "creatorid", r.p("creatorid"),
                    "companyid", session(s, r), "dateposted", now()));
            return ok();
        });

        // ---- gallery
        s.route("albumsapi.php", r -> page(db.where("albums", "companyid", r.p("companyid")), r.p("page"), "dateposted",
                a -> obj("albumid", numberOrNull(str(a, "albumid")), "imageurl", str(a, "imageurl"), "heading", str(a, "heading"),
                        "postedby", str(a, "postedby"), "dateposted", str(a, "dateposted"), "creatorid", numberOrNull(str(a, "creatorid")))));

        s.route("createalbumapi.php", r -> {
            String heading = r.p("heading", "").trim();
            SchoolServer.Upload img = r.file("attachment");
            if (heading.isEmpty() || img == null || db.find("accounts", "accountid", r.p("creatorid")) == null) return fail();
            String id = db.nextId("albums");
            db.table("albums").add(obj("albumid", id, "heading", heading, "imageurl", r.save(img), "postedby", r.p("postedby"),
                    "creatorid", r.p("creatorid"), "companyid", session(s, r), "dateposted", now()));
            return obj("success", 1, "albumid", numberOrNull(id));
        });

        s.route("photovideoapi.php", r -> {
            if (db.find("albums", "albumid", r.p("albumid")) == null) return fail();
            JsonArray list = new JsonArray();
            for (JsonObject p : db.where("photos", "albumid", r.p("albumid")))
                list.add(obj("photoid", str(p, "photoid"), "creatorid", str(p, "creatorid"), "type", str(p, "type"), "url", str(p, "url")));
            return obj("success", 1, "list", list);
        });

        s.route("uploadphotosapi.php", r -> {
            SchoolServer.Upload img = r.file("attachment");
            String item = r.p("itemid", "");
            if (img == null || !item.matches("\\d+") || db.find("albums", "albumid", r.p("albumid")) == null) return fail();
            addPhoto(db, r, "p", r.save(img));
            return obj("success", 1, "itemid", Integer.parseInt(item));
        });

        s.route("addvideoapi.php", r -> {
            String url = r.p("url", "");
            if (!url.matches("https://www\\.youtube\\.com/watch\\?v=[\\w-]+") || db.find("albums", "albumid", r.p("albumid")) == null)
                return fail();
            addPhoto(db, r, "v", url);
            return ok();
        });

        // ---- feedback
        s.route("getfeedbackapi.php", r -> {
            if (db.find("accounts", "accountid", r.p("accountid")) == null) return fail();
            return page(db.where("feedback", "companyid", r.p("companyid")), r.p("page"), "dateposted", f -> {
                JsonObject o = f.deepCopy();
                o.add("feedbackid", SchoolServer.Db.json(numberOrNull(str(f, "feedbackid"))));
                o.add("postedbyid", SchoolServer.Db.json(numberOrNull(str(f, "postedbyid"))));
                o.remove("companyid");
                return o;
            });
        });

        s.route("createfeedbackapi.php", r -> {
            String subject = r.p("subject", "").trim(), desc = r.p("description", "").trim();
            if (subject.isEmpty() || desc.isEmpty()) return fail();
            db.table("feedback").add(obj("feedbackid", db.nextId("feedback"), "postedbyid", null, "postedby", r.p("postedby"),
                    "apptype", r.p("apptype"), "subject", subject, "description", desc, "attachment", "",
                    "class", "", "section", "", "companyid", session(s, r), "dateposted", now()));
            return ok();
        });
    }

    /**
     * deleteapi.php's part for these tables (AnnouncementRoutes dispatches on posttype): removes the
     * quiz with its questions, the event, the album with its photos, or the photo or video.
     * Returns false for an id that is not there.
     */
    static boolean delete(SchoolServer s, String posttype, String id) {
        SchoolServer.Db db = s.db;
        switch (posttype) {
            case "quiz":
                db.table("quizquestions").removeIf(q -> id.equals(str(q, "quizid")));
                return db.table("quizzes").removeIf(q -> id.equals(str(q, "quizid")));
            case "event":
                return db.table("events").removeIf(e -> id.equals(str(e, "eventid")));
            case "album":
                db.table("photos").removeIf(p -> id.equals(str(p, "albumid")));
                return db.table("albums").removeIf(a -> id.equals(str(a, "albumid")));
            case "photo":
            case "video":
                String type = posttype.equals("video") ? "v" : "p";
                return db.table("photos").removeIf(p -> id.equals(str(p, "photoid")) && type.equals(str(p, "type")));
            default:
                return false;
        }
    }

    private static void addPhoto(SchoolServer.Db db, SchoolServer.Req r, String type, String url) {
        db.table("photos").add(obj("photoid", db.nextId("photos"), "albumid", r.p("albumid"),
                "creatorid", r.p("creatorid"), "type", type, "url", url));
    }

    /** One page (0-based) of rows, newest first by the given field, each shown by fn; past the end an empty list. */
    private static JsonObject page(List<JsonObject> rows, String page, String by, java.util.function.Function<JsonObject, JsonObject> fn) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        java.util.Collections.reverse(sorted);   // equal keys: the later row first
        sorted.sort(Comparator.comparing((JsonObject o) -> String.valueOf(str(o, by))).reversed());
        List<JsonObject> slice = SchoolServer.page(sorted, page);
        if (slice == null) return fail();
        JsonArray list = new JsonArray();
        for (JsonObject o : slice) list.add(fn.apply(o));
        return obj("success", 1, "list", list);
    }

    /** The school's current session (its companyid), given to what the app creates. */
    private static String session(SchoolServer s, SchoolServer.Req r) {
        JsonObject school = s.db.find("schools", "servername", r.p("servername"));
        return school == null ? null : str(school, "currsessionid");
    }

    /** An id (or other whole number) as a number for the app's Integer fields, or null when it is not one. */
    static Long numberOrNull(String id) {
        return id != null && id.matches("\\d{1,18}") ? Long.valueOf(id) : null;
    }
}
