/*
 * Backend stand-in (see SchoolServer): the paths of school lookup, login, push token, the
 * licence check (always refused), school info, password, profiles, and the plain HTML pages that the
 * app shows in its WebView. Tables: "schools", "accounts", "sessions", "students", "buses",
 * "feevouchers", "attendance", "marks" {studentid, companyid, exam, subject, marks, maxmarks},
 * "timetable" {accountid, class, section, day, period, subject}.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static schoolserver.SchoolServer.Db.obj;
import static schoolserver.SchoolServer.Db.str;
import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.ok;

public class AccountRoutes {
    public static void register(SchoolServer s) {
        SchoolServer.Db db = s.db;
        // The school's images are plain placeholders kept as uploads, so that their URLs serve them.
        for (JsonObject sc : db.table("schools")) {
            for (String k : new String[]{"logourl", "schoolloginimg", "splash"}) s.placeholder(sc, k);
            for (JsonElement e : sc.getAsJsonArray("optionslist")) s.placeholder(e.getAsJsonObject(), "iconurl");
        }

        s.route("getserverapi.php", r -> {
            JsonObject sc = db.find("schools", "servername", r.p("servername"));
            if (sc == null) return fail();
            JsonObject o = obj("success", 1, "domain", s.base() + "API/", "ytapikey", str(sc, "ytapikey"));
            for (String k : new String[]{"logourl", "schoolloginimg", "splash"}) o.addProperty(k, abs(s.base(), str(sc, k)));
            return o;
        });

        s.route("loginapi.php", r -> {
            JsonObject a = account(db, r.p("username"), r.p("password"));
            if (a == null) return fail();
            JsonObject info = a.deepCopy();
            info.remove("password");
            info.remove("token");
            return obj("success", 1, "teacherinfo", info, "sessionlist", db.table("sessions"));
        });

        s.route("tokenhandleapi.php", r -> {
            JsonObject a = db.find("accounts", "accountid", r.p("accountid"));
            String action = r.p("action", "");
            if (a == null || !(action.equals("update") || action.equals("delete"))) return fail();
            a.addProperty("token", action.equals("update") ? r.p("token", "") : "");
            return ok();
        });

        // The licence check: the credentials are checked for real, and the licence is always refused.
        s.route("checkuspassapi.php", r ->
                obj("success", account(db, r.p("username"), r.p("passwordin")) == null ? 0 : 1, "license", 0));

        s.route("schoolinfo.php", r -> {
            JsonObject sc = db.find("schools", "servername", r.p("servername"));
            if (sc == null) return fail();
            JsonObject o = ok();
            for (String k : "schoolname city currsessionid currsessionyear phone mobile email machine".split(" ")) o.addProperty(k, str(sc, k));
            JsonArray options = new JsonArray();
            for (JsonElement e : sc.getAsJsonArray("optionslist")) {
                JsonObject op = e.getAsJsonObject().deepCopy();
                op.addProperty("iconurl", abs(s.base(), str(op, "iconurl")));
                op.addProperty("redirecturl", abs(s.base() + "API/", str(op, "redirecturl")));
                options.add(op);
            }
            o.addProperty("optionslist", options.toString());
            return o;
        });

        s.route("changepasswordapi.php", r -> {
            JsonObject a = db.find("accounts", "accountid", r.p("accountid"));
            if (a == null || r.p("password", "").trim().isEmpty()) return fail();
            a.addProperty("password", r.p("password"));
            return ok();
        });

        s.route("uploadprofilepicapi.php", r -> {
            JsonObject a = db.find("accounts", "accountid", r.p("accountid"));
            if (a == null || r.file("attachment") == null) return fail();
            a.addProperty("photo", r.save(r.file("attachment")));
            return obj("success", 1, "imageurl", str(a, "photo"));
        });

        s.route("studentprofileapi.php", r -> {
            JsonObject st = db.find("students", "studentid", r.p("q"));
            if (st == null) return fail();
            JsonObject o = st.deepCopy();
            o.remove("password");
            o.addProperty("success", 1);
            return o;
        });

        s.route("addupdatestudent.php", r -> {
            JsonObject handled = StudentTeacherRoutes.updateStudent(s, r);
            if (handled != null) return handled;
            JsonObject st = db.find("students", "studentid", r.p("studentid"));
            if (st == null || !"updatecontactno".equals(r.p("activitytype"))) return fail();
            for (String k : new String[]{"contactno", "fathermobile", "mothermobile"}) st.addProperty(k, r.p(k, ""));
            return ok();
        });

        s.route("takeatour.php", r -> {
            JsonObject sc = db.find("schools", "servername", r.p("servername"));
            if (sc == null) return page("Take a Tour", "<p>Unknown school</p>");
            StringBuilder b = new StringBuilder("<p>" + esc(str(sc, "schoolname")) + ", " + esc(str(sc, "city"))
                    + ". Session " + esc(str(sc, "currsessionyear")) + ".</p><p>" + db.table("students").size()
                    + " students, " + db.table("accounts").size() + " staff accounts.</p><h3>Classes</h3><ul>");
            for (JsonObject c : db.table("classes")) b.append("<li>Class ").append(esc(str(c, "class"))).append(": sections ")
                    .append(esc(String.join(", ", strings(c.getAsJsonArray("section"))))).append("</li>");
            return page("Welcome to " + str(sc, "schoolname"), b + "</ul><p>Use the tiles on the home screen: announcements, "
                    + "students, attendance, quizzes, events, gallery, transport and online classes.</p>");
        });

        s.route("studentreportcard.php", r -> {
            JsonObject st = db.find("students", "studentid", r.p("studentid"));
            if (st == null) return page("Report Card", "<p>No such student</p>");
            StringBuilder b = new StringBuilder(studentLine(st) + "<table border=1><tr><th>Exam</th><th>Subject</th><th>Marks</th></tr>");
            for (JsonObject m : forStudent(db, "marks", st, r.p("companyid"))) b.append(row(str(m, "exam"), str(m, "subject"), str(m, "marks") + " / " + str(m, "maxmarks")));
            int[] days = new int[4];
            for (JsonObject a : forStudent(db, "attendance", st, r.p("companyid"))) days["PAL".indexOf(String.valueOf(str(a, "attendancevalue"))) + 1]++;
            return page("Report Card", b + "</table><p>Attendance: present " + days[1] + ", absent " + days[2] + ", leave " + days[3] + "</p>");
        });

        s.route("studentfeecard.php", r -> {
            JsonObject st = db.find("students", "studentid", r.p("studentid"));
            if (st == null) return page("Fee Card", "<p>No such student</p>");
            StringBuilder b = new StringBuilder(studentLine(st) + "<table border=1><tr><th>Date</th><th>Months</th><th>Net fees</th><th>Paid</th><th>Balance</th></tr>");
            long paid = 0;
            for (JsonObject v : forStudent(db, "feevouchers", st, r.p("companyid"))) {
                b.append(row(str(v, "date"), str(v, "months"), str(v, "netfees"), str(v, "receiptamt"), str(v, "balanceamt")));
                paid += Long.parseLong(str(v, "receiptamt"));
            }
            return page("Fee Card", b + "</table><p>Total paid: " + paid + "</p>");
        });

        s.route("trackbus.php", r -> {
            JsonObject bus = db.find("buses", "busid", r.p("busid"));
            if (bus == null) return page("Track Bus", "<p>No such bus</p>");
            StringBuilder b = new StringBuilder("<p>Registration " + esc(str(bus, "busregnno")) + "<br>Driver " + esc(str(bus, "drivername"))
                    + " (" + esc(str(bus, "drivermobile")) + ")<br>Conductor " + esc(str(bus, "conductorname")) + "</p><h3>Students on this bus</h3><table border=1><tr><th>Name</th><th>Class</th><th>Route</th></tr>");
            for (JsonObject st : db.where("students", "busno", str(bus, "busno"))) b.append(row(str(st, "name"), str(st, "class") + " " + str(st, "section"), str(st, "route")));
            return page("Bus " + str(bus, "busno"), b + "</table>");
        });

        s.route("timetable.php", r -> {
            JsonObject a = db.find("accounts", "accountid", r.p("accountid"));
            StringBuilder b = new StringBuilder("<table border=1><tr><th>Day</th><th>Period</th><th>Class</th><th>Subject</th></tr>");
            for (JsonObject t : db.table("timetable"))
                if (a != null && ("admin".equals(str(a, "accounttype")) || str(a, "accountid").equals(str(t, "accountid"))))
                    b.append(row(str(t, "day"), str(t, "period"), str(t, "class") + " " + str(t, "section"), str(t, "subject")));
            return page("Timetable", b + "</table>");
        });
    }

    /** The account whose login username (or, as later calls send it, accountid) and password match. */
    static JsonObject account(SchoolServer.Db db, String username, String password) {
        JsonObject a = db.find("accounts", "username", username);
        if (a == null) a = db.find("accounts", "accountid", username);
        return a != null && password != null && password.equals(str(a, "password")) ? a : null;
    }

    /** A stored URL as an absolute one: relative ones are taken from base. */
    static String abs(String base, String url) {
        return url == null || url.isEmpty() || url.startsWith("http") ? url : base + url;
    }

    /** The rows of a table for one student, in the given session when one is given. */
    static List<JsonObject> forStudent(SchoolServer.Db db, String table, JsonObject st, String companyid) {
        List<JsonObject> rows = db.where(table, "studentid", str(st, "studentid"));
        if (companyid != null && !companyid.isEmpty()) rows.removeIf(o -> !companyid.equals(str(o, "companyid")));
        return rows;
    }

    static List<String> strings(JsonArray a) {
        List<String> out = new java.util.ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    static String studentLine(JsonObject st) {
        return "<p>" + esc(str(st, "name")) + ", class " + esc(str(st, "class") + " " + str(st, "section")) + ", admission no " + esc(str(st, "admissionno")) + "</p>";
    }

    static String row(String... cells) {
        StringBuilder b = new StringBuilder("<tr>");
        for (String c : cells) b.append("<td>").append(esc(c)).append("</td>");
        return b + "</tr>";
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
    }

    static String esc(String t) {
        return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
