/*
 * Backend stand-in (see SchoolServer): the paths of students, teachers, their permissions
 * and the classes an account may see. Tables: "classes" {class, section:[…]}, "permittedclasses"
 * {accountid, class, section} (one row per granted section), "students", "accounts".
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static schoolserver.SchoolServer.Db.obj;
import static schoolserver.SchoolServer.Db.str;
import static schoolserver.SchoolServer.blank;

public class StudentTeacherRoutes {
    /** permtype of changepermissionapi.php → the accounts field it sets. */
    static final Map<String, String> PERMFIELDS = new LinkedHashMap<>();
    static {
        for (String p : new String[]{"notice", "gallery", "events", "homework", "quiz", "sms", "onlineclass", "contactno"})
            PERMFIELDS.put(p, p + "permission");
        PERMFIELDS.put("teacherstatus", "teacherstatus");
    }

    public static void register(SchoolServer s) {
        SchoolServer.Db db = s.db;

        s.route("allclasssection.php", r -> obj("allclass", allclass(db),
                "permittedclass", permitted(db, r.p("accountid"))));

        s.route("getstudentsapi.php", r -> {
            JsonObject acc = db.find("accounts", "accountid", r.p("accountid"));
            String cls = r.p("class"), sec = r.p("section");
            if (acc == null || cls == null || sec == null) return SchoolServer.fail();
            JsonArray allowed = permitted(db, str(acc, "accountid"));
            if (!"All".equals(cls) && !has(allowed, cls, "All".equals(sec) ? null : sec))
                return SchoolServer.fail();   // a class or section this account may not see
            JsonArray out = new JsonArray();
            for (JsonObject st : db.table("students"))
                if (("All".equals(cls) || cls.equals(str(st, "class"))) && ("All".equals(sec) || sec.equals(str(st, "section")))
                        && has(allowed, str(st, "class"), str(st, "section")))
                    out.add(studentJson(st));
            return obj("success", 1, "students", out);
        });

        s.route("getteacherapi.php", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : db.table("accounts"))
                out.add(obj("accountid", str(a, "accountid"), "accountname", str(a, "accountname"),
                        "mobile", str(a, "mobile"), "photo", str(a, "photo"), "birthday", str(a, "birthday"),
                        "anniversary", str(a, "anniversary"), "address1", str(a, "address1"), "city", str(a, "city"),
                        "state", str(a, "state"), "notificationflag", blank(str(a, "token")) ? 0 : 1));
            return obj("success", 1, "teachers", out);
        });

        s.route("teacherpermissionapi.php", r -> {
            JsonObject a = db.find("accounts", "accountid", r.p("accountid"));
            if (a == null) return SchoolServer.fail();
            JsonObject perms = new JsonObject();
            for (String f : PERMFIELDS.values())
                perms.addProperty(f, str(a, f) != null ? str(a, f) : f.equals("teacherstatus") ? "Y" : "N");
            perms.addProperty("accounttype", "admin".equals(str(a, "accounttype")) ? "Y" : "N");
            return obj("success", 1, "permissions", perms);
        });

        s.route("changepermissionapi.php", r -> {
            JsonObject a = db.find("accounts", "accountid", r.p("accountid"));
            String type = r.p("permtype", ""), value = r.p("permvalue");
            if (a == null || value == null) return SchoolServer.fail();
            if (type.equals("classcontrol")) {
                JsonArray grant;
                try {
                    grant = value.equals("all") ? allclass(db) : JsonParser.parseString(value).getAsJsonArray();
                } catch (RuntimeException e) {
                    return SchoolServer.fail();
                }
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement c : grant)
                    for (JsonElement sec : c.getAsJsonObject().getAsJsonArray("section"))
                        rows.add(obj("accountid", str(a, "accountid"), "class", str(c.getAsJsonObject(), "class"), "section", sec.getAsString()));
                db.table("permittedclasses").removeIf(p -> str(a, "accountid").equals(str(p, "accountid")));
                db.table("permittedclasses").addAll(rows);
                return SchoolServer.ok();
            }
            if (!value.equals("Y") && !value.equals("N")) return SchoolServer.fail();
            if (type.equals("makeadmin")) a.addProperty("accounttype", value.equals("Y") ? "admin" : "teacher");
            else if (PERMFIELDS.containsKey(type)) a.addProperty(PERMFIELDS.get(type), value);
            else return SchoolServer.fail();
            return SchoolServer.ok();
        });
    }

    /**
     * addupdatestudent.php for the activitytypes of the permissions screen (changestatus,
     * photopermission, resetpassword); AccountRoutes owns the route and hands these on. A reset password
     * becomes the student's id. Returns null for an activitytype that isn't one of these.
     */
    public static JsonObject updateStudent(SchoolServer s, SchoolServer.Req r) {
        String type = r.p("activitytype", ""), value = r.p("status");
        String field = type.equals("changestatus") ? "status" : type.equals("photopermission") ? "photopermission"
                : type.equals("resetpassword") ? "password" : null;
        if (field == null) return null;
        JsonObject st = s.db.find("students", "studentid", r.p("studentid"));
        if (st == null || !("Y".equals(value) || "N".equals(value))) return SchoolServer.fail();
        st.addProperty(field, field.equals("password") ? str(st, "studentid") : value);
        return SchoolServer.ok();
    }

    /** A stored student as the app's Student reads it (numbers as numbers, status "Active"/"Inactive"). */
    public static JsonObject studentJson(JsonObject st) {
        return obj("studentid", Integer.valueOf(str(st, "studentid")), "name", str(st, "name"),
                "contactno", str(st, "contactno"), "photo", str(st, "photo"),
                "notificationflag", "1".equals(str(st, "notificationflag")) ? 1 : 0,
                "photopermission", "Y".equals(str(st, "photopermission")) ? 1 : 0,
                "status", "Y".equals(str(st, "status")) ? "Active" : "Inactive");
    }

    static JsonArray allclass(SchoolServer.Db db) {
        JsonArray a = new JsonArray();
        for (JsonObject c : db.table("classes")) a.add(c.deepCopy());
        return a;
    }

    /** The classes and sections granted to an account (every one to an admin), in the order of the classes table. */
    static JsonArray permitted(SchoolServer.Db db, String accountid) {
        JsonObject acc = db.find("accounts", "accountid", accountid);
        if (acc != null && "admin".equals(str(acc, "accounttype"))) return allclass(db);
        JsonArray out = new JsonArray();
        for (JsonObject c : db.table("classes")) {
            JsonArray secs = new JsonArray();
            for (JsonElement sec : c.getAsJsonArray("section"))
                for (JsonObject p : db.where("permittedclasses", "accountid", accountid))
                    if (str(c, "class").equals(str(p, "class")) && sec.getAsString().equals(str(p, "section"))) secs.add(sec);
            if (secs.size() > 0) out.add(obj("class", str(c, "class"), "section", secs));
        }
        return out;
    }

    /** Whether the list holds that class with that section (any section when sec is null). */
    static boolean has(JsonArray classes, String cls, String sec) {
        for (JsonElement c : classes)
            if (cls != null && cls.equals(str(c.getAsJsonObject(), "class")))
                for (JsonElement x : c.getAsJsonObject().getAsJsonArray("section"))
                    if (sec == null || sec.equals(x.getAsString())) return true;
        return false;
    }
}
