/*
 * Backend stand-in (see SchoolServer): the paths of attendance, fees, holidays and buses.
 * Tables: "attendance" {studentid, companyid, entrydate:"yyyy-MM-dd", attendancevalue P|A|L, remarks},
 * "holidays" {companyid, entrydate, reason}, "feevouchers" {voucherid, studentid, companyid, date,
 * months, oldbalance, latefees, totalamt, concessionamt, netfees, receiptamt, balanceamt}, "buses".
 * Dates come unpadded (yyyy-M-d) or padded; they are stored padded. "All" as class or section means any.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static schoolserver.SchoolServer.Db.obj;
import static schoolserver.SchoolServer.Db.str;

public class AttendanceFeeRoutes {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");

    public static void register(SchoolServer s) {
        SchoolServer.Db db = s.db;

        s.route("attandancetakeclasswise.php", r -> {
            String cid = r.p("companyid");
            if (r.method.equals("POST")) {
                JsonObject in;
                try {
                    in = JsonParser.parseString(r.p("returnresponse", "")).getAsJsonObject();
                } catch (RuntimeException e) {
                    return SchoolServer.fail();
                }
                LocalDate d = day(str(in, "date"));
                if (cid == null || d == null || !in.has("changelist")) return SchoolServer.fail();
                List<JsonObject> changes = new ArrayList<>();
                for (JsonElement e : in.getAsJsonArray("changelist")) {
                    JsonObject c = e.getAsJsonObject();
                    if (db.find("students", "studentid", str(c, "studentid")) == null
                            || !"PAL".contains(str(c, "value")) || str(c, "value").length() != 1) return SchoolServer.fail();
                    changes.add(c);
                }
                for (JsonObject c : changes) {
                    JsonObject rec = record(db, str(c, "studentid"), cid, d);
                    if (rec == null) db.table("attendance").add(rec = obj("studentid", str(c, "studentid"),
                            "companyid", cid, "entrydate", d.toString()));
                    rec.addProperty("attendancevalue", str(c, "value"));
                    rec.addProperty("remarks", str(c, "value").equals("L") && str(c, "reason") != null ? str(c, "reason") : "");
                }
                return SchoolServer.ok();
            }
            LocalDate d = day(r.p("date"));
            JsonObject session = db.find("sessions", "companyid", cid);
            if (d == null || session == null || r.p("class") == null || r.p("section") == null) return SchoolServer.fail();
            JsonArray list = new JsonArray();
            for (JsonObject st : students(db, r.p("class"), r.p("section"))) {
                JsonObject rec = record(db, str(st, "studentid"), cid, d);
                JsonArray recs = new JsonArray();
                if (rec != null) recs.add(rec.deepCopy());
                list.add(obj("rollno", list.size() + 1, "studentid", str(st, "studentid"), "studentname", str(st, "name"),
                        "studentrecord", recs));
            }
            return obj("success", 1, "company", obj("session", str(session, "session")), "attendancelist", list);
        });

        s.route("attendancereport.php", r -> {
            String cid = r.p("companyid"), type = r.p("reporttype", "");
            if (cid == null || r.p("class") == null || r.p("section") == null) return SchoolServer.fail();
            List<JsonObject> students = students(db, r.p("class"), r.p("section"));
            if (type.equals("datewise")) {
                LocalDate d = day(r.p("date"));
                if (d == null) return SchoolServer.fail();
                JsonArray list = new JsonArray();
                for (JsonObject st : students) {
                    JsonObject rec = record(db, str(st, "studentid"), cid, d), row = StudentTeacherRoutes.studentJson(st);
                    row.addProperty("notificationflag", rec != null && "P".equals(str(rec, "attendancevalue")) ? 1 : 0);
                    row.addProperty("attendancevalue", rec == null ? "N" : str(rec, "attendancevalue"));
                    list.add(row);
                }
                return obj("success", 1, "list", list);
            }
            if (!type.equals("monthwise")) return SchoolServer.fail();
            int month;
            try {
                month = Integer.parseInt(r.p("month", ""));
            } catch (NumberFormatException e) {
                return SchoolServer.fail();
            }
            JsonArray list = new JsonArray(), holidays = new JsonArray();
            boolean any = false;
            for (JsonObject st : students) {
                JsonArray recs = new JsonArray();
                for (JsonObject a : db.where("attendance", "studentid", str(st, "studentid")))
                    if (cid.equals(str(a, "companyid")) && inMonth(a, month))
                        recs.add(obj("entrydate", str(a, "entrydate"), "attendancevalue", str(a, "attendancevalue"),
                                "remarks", str(a, "remarks")));
                any |= recs.size() > 0;
                list.add(obj("studentid", str(st, "studentid"), "studentname", str(st, "name"), "studentrecord", sorted(recs)));
            }
            for (JsonObject h : db.where("holidays", "companyid", cid))
                if (inMonth(h, month)) holidays.add(obj("entrydate", str(h, "entrydate"), "reason", str(h, "reason")));
            return obj("success", 1, "attendancelist", any ? list : new JsonArray(), "holidayslist", sorted(holidays));
        });

        s.route("feecollectionapi.php", r -> {
            String cid = r.p("companyid"), cls = r.p("classname", "NA"), sec = r.p("section", "NA");
            String from = r.p("startdate", "NA"), to = r.p("enddate", "NA");
            LocalDate start = from.equals("NA") ? LocalDate.MIN : day(from), end = to.equals("NA") ? LocalDate.MAX : day(to);
            if (cid == null || start == null || end == null) return SchoolServer.fail();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject v : db.where("feevouchers", "companyid", cid)) {
                JsonObject st = db.find("students", "studentid", str(v, "studentid"));
                LocalDate d = day(str(v, "date"));
                if (st != null && d != null && !d.isBefore(start) && !d.isAfter(end)
                        && matches(cls.equals("NA") ? "All" : cls, str(st, "class"))
                        && matches(sec.equals("NA") ? "All" : sec, str(st, "section")))
                    total = total.add(new BigDecimal(str(v, "receiptamt")));
            }
            return obj("success", 1, "totalfees", total.toPlainString());
        });

        s.route("feesvoucherapi.php", r -> {
            String cid = r.p("companyid"), id = r.p("studentid");
            if (cid == null || db.find("students", "studentid", id) == null) return SchoolServer.fail();
            JsonArray list = new JsonArray();
            for (JsonObject v : db.where("feevouchers", "studentid", id))
                if (cid.equals(str(v, "companyid"))) list.add(v.deepCopy());
            return obj("success", 1, "list", sorted(list, "date"));
        });

        s.route("getholidaysapi.php", r -> {
            if (db.find("sessions", "companyid", r.p("companyid")) == null) return SchoolServer.fail();
            JsonArray list = new JsonArray();
            for (JsonObject h : db.where("holidays", "companyid", r.p("companyid")))
                list.add(obj("entrydate", str(h, "entrydate"), "reason", str(h, "reason")));
            return obj("success", 1, "list", sorted(list));
        });

        s.route("holidaycreatedeleteapi.php", r -> {
            String cid = r.p("companyid"), action = r.p("action", ""), reason = r.p("reason", "").trim();
            LocalDate d = day(r.p("date"));
            if (d == null || db.find("sessions", "companyid", cid) == null) return SchoolServer.fail();
            JsonObject found = null;
            for (JsonObject h : db.where("holidays", "companyid", cid))
                if (d.toString().equals(str(h, "entrydate"))) found = h;
            if (action.equals("create") && found == null && !reason.isEmpty())
                db.table("holidays").add(obj("companyid", cid, "entrydate", d.toString(), "reason", reason));
            else if (action.equals("delete") && found != null)
                db.table("holidays").remove(found);
            else return SchoolServer.fail();
            return SchoolServer.ok();
        });

        s.route("getbusesinfoapi.php", r -> {
            if (db.find("sessions", "companyid", r.p("companyid")) == null) return SchoolServer.fail();
            JsonArray list = new JsonArray();
            for (JsonObject b : db.table("buses")) {
                JsonObject o = b.deepCopy();
                o.addProperty("busid", Integer.valueOf(str(b, "busid")));
                list.add(o);
            }
            return obj("success", 1, "list", list);
        });
    }

    /** yyyy-M-d, padded or not; null when it isn't a date. */
    static LocalDate day(String s) {
        try {
            return s == null ? null : LocalDate.parse(s.trim(), DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean matches(String wanted, String value) {
        return wanted.equals("All") || wanted.equals(value);
    }

    static List<JsonObject> students(SchoolServer.Db db, String cls, String sec) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : db.table("students"))
            if (matches(cls, str(st, "class")) && matches(sec, str(st, "section"))) out.add(st);
        return out;
    }

    static JsonObject record(SchoolServer.Db db, String studentid, String cid, LocalDate d) {
        for (JsonObject a : db.where("attendance", "studentid", studentid))
            if (cid.equals(str(a, "companyid")) && d.toString().equals(str(a, "entrydate"))) return a;
        return null;
    }

    static boolean inMonth(JsonObject row, int month) {
        LocalDate d = day(str(row, "entrydate"));
        return d != null && d.getMonthValue() == month;
    }

    static JsonArray sorted(JsonArray a) { return sorted(a, "entrydate"); }

    static JsonArray sorted(JsonArray a, String field) {
        List<JsonElement> l = new ArrayList<>();
        a.forEach(l::add);
        l.sort((x, y) -> String.valueOf(day(str(x.getAsJsonObject(), field))).compareTo(String.valueOf(day(str(y.getAsJsonObject(), field)))));
        JsonArray out = new JsonArray();
        l.forEach(out::add);
        return out;
    }
}
