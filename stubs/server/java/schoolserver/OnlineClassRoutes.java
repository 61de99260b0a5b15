/*
 * Backend stand-in (see SchoolServer): the paths of online classes, their videos and docs,
 * live classes and home banners of a session (companyid), posted by staff accounts. Tables:
 * "onlineclasses" {classesid, companyid, accountid, subject, classesfor, visible, posteddate},
 * "liveclasses" {classesid, companyid, accountid, subject, classid (the meet link), attachment
 * (a recording link or ""), classesfor, visible, posteddate, starttime, endtime (epoch ms)},
 * "onlineclassdocs" {docsid, classesid, accountid, type videolink|doclink|file, title, attachment,
 * visible, posteddate, commentstatus}, "banners" {bannerid, companyid, accountid, heading,
 * attachment, description, visible, datexpiry, postdate, classesfor}. classesfor is kept as the
 * JSON text the app sends, since the app reads it back as a string.
 * Also "oembed": a stand-in for YouTube's oEmbed service (a title for a well-formed video link),
 * which OnlineClassActivity reaches through the setting youtube.oembed.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static schoolserver.SchoolServer.Db.obj;
import static schoolserver.SchoolServer.Db.str;
import static schoolserver.SchoolServer.blank;
import static schoolserver.SchoolServer.now;

public class OnlineClassRoutes {
    public static void register(SchoolServer s) {
        SchoolServer.Db db = s.db;

        s.route("onlineclass/classes.php", r -> {
            String work = r.p("work", ""), me = r.p("accountid");
            switch (work) {
                case "getclass":
                    return list(db, r, "onlineclasses", "list", null);
                case "getliveclass":
                    return list(db, r, "liveclasses", "list", null);
                case "getvideolink":
                    return list(db, r, "onlineclassdocs", "videolist", "videolink");
                case "getfile":
                    return list(db, r, "onlineclassdocs", "docslist", "file");
                case "insertclass": {
                    if (blank(r.p("subject")) || !classesfor(r.p("classesfor")) || account(db, me) == null) break;
                    db.table("onlineclasses").add(obj("classesid", id(db, "onlineclasses"), "companyid", intOrText(r.p("companyid")),
                            "accountid", me, "subject", r.p("subject"), "classesfor", r.p("classesfor"),
                            "visible", flag(r.p("visible")), "posteddate", now()));
                    return SchoolServer.ok();
                }
                case "insertliveclass": {
                    long start, end;
                    try { start = Long.parseLong(r.p("starttime")); end = Long.parseLong(r.p("endtime")); }
                    catch (RuntimeException e) { break; }
                    if (blank(r.p("subject")) || !r.p("meetlink", "").contains("http") || end < start
                            || !classesfor(r.p("classesfor")) || account(db, me) == null) break;
                    db.table("liveclasses").add(obj("classesid", id(db, "liveclasses"), "companyid", intOrText(r.p("companyid")),
                            "accountid", me, "subject", r.p("subject"), "classid", r.p("meetlink"), "attachment", "",
                            "classesfor", r.p("classesfor"), "visible", flag(r.p("visible")), "posteddate", now(),
                            "starttime", start, "endtime", end));
                    return SchoolServer.ok();
                }
                case "makevisible":
                    return set(db, me, "onlineclasses", "classesid", r.p("classid"), "visible", r.p("visible"));
                case "makelivevisible":
                    return set(db, me, "liveclasses", "classesid", r.p("classid"), "visible", r.p("visible"));
                case "visibledocs":
                    return set(db, me, "onlineclassdocs", "docsid", r.p("docsid"), "visible", r.p("visible"));
                case "updatecommentstatus":
                    return set(db, me, "onlineclassdocs", "docsid", r.p("docsid"), "commentstatus", r.p("commentstatus"));
                case "deleteclass":
                    if (delete(db, me, "onlineclasses", "classesid", r.p("classid")) == null) break;
                    db.table("onlineclassdocs").removeAll(db.where("onlineclassdocs", "classesid", r.p("classid")));
                    return SchoolServer.ok();
                case "deleteliveclass":
                    return delete(db, me, "liveclasses", "classesid", r.p("classid")) == null ? SchoolServer.fail() : SchoolServer.ok();
                case "deletedocs":
                    return delete(db, me, "onlineclassdocs", "docsid", r.p("docsid")) == null ? SchoolServer.fail() : SchoolServer.ok();
                case "insertdocs": {
                    JsonObject cls = db.find("onlineclasses", "classesid", r.p("classid"));
                    String type = r.p("type", ""), title = r.p("title"), attachment = r.p("attachment");
                    if (cls == null || !canEdit(db, me, cls) || blank(title)) break;
                    if (type.equals("file")) {
                        SchoolServer.Upload u = r.file("attachment");
                        if (u == null) break;
                        attachment = r.save(u);
                    } else if (blank(attachment) || !(type.equals("doclink") || type.equals("videolink") && attachment.contains("v="))) break;
                    db.table("onlineclassdocs").add(obj("docsid", id(db, "onlineclassdocs"), "classesid", intOrText(r.p("classid")),
                            "accountid", me, "type", type, "title", title, "attachment", attachment,
                            "visible", flag(r.p("visible")), "posteddate", now(), "commentstatus", flag(r.p("commentstatus", "0"))));
                    return type.equals("file") ? obj("success", 1, "itemid", intOrText(r.p("itemid"))) : SchoolServer.ok();
                }
            }
            return SchoolServer.fail();
        });

        s.route("onlineclass/banner.php", r -> {
            String me = r.p("accountid");
            switch (r.p("work", "")) {
                case "getbanner":
                    return list(db, r, "banners", "list", null);
                case "insertbanner": {
                    SchoolServer.Upload u = r.file("attachment");
                    String date = day(r.p("expirydate"));
                    if (u == null || date == null || blank(r.p("heading")) || blank(r.p("description"))
                            || !classesfor(r.p("classesfor")) || account(db, me) == null) break;
                    // The app doubles each ' for the SQL insert; stored text has it single again.
                    db.table("banners").add(obj("bannerid", id(db, "banners"), "companyid", intOrText(r.p("companyid")),
                            "accountid", me, "heading", r.p("heading").replace("''", "'"), "attachment", r.save(u),
                            "description", r.p("description").replace("''", "'"), "visible", flag(r.p("visible")),
                            "datexpiry", date, "postdate", now(), "classesfor", r.p("classesfor")));
                    return SchoolServer.ok();
                }
                case "makevisible":
                    return set(db, me, "banners", "bannerid", r.p("bannerid"), "visible", r.p("visible"));
                case "deletebanner":
                    return delete(db, me, "banners", "bannerid", r.p("bannerid")) == null ? SchoolServer.fail() : SchoolServer.ok();
            }
            return SchoolServer.fail();
        });

        // YouTube's oEmbed answers a title for a video link and "Not Found" for anything else.
        s.route("oembed", r -> {
            String url = r.p("url", "");
            if (!url.matches("https://www\\.youtube\\.com/watch\\?v=[A-Za-z0-9_-]{11}")) return "Not Found";
            return obj("title", "YouTube video " + url.substring(url.length() - 11), "type", "video",
                    "provider_name", "YouTube");
        });
    }

    /**
     * One page (newest first) of a table's rows for the asking account: an admin account sees every
     * row of the session, any other account its own rows; docs are those of one class, of one kind.
     */
    static JsonObject list(SchoolServer.Db db, SchoolServer.Req r, String table, String key, String kind) {
        JsonObject acc = account(db, r.p("accountid"));
        if (acc == null) return SchoolServer.fail();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : db.table(table)) {
            boolean keep = kind != null
                    ? String.valueOf(r.p("classesid")).equals(str(o, "classesid"))
                        && (kind.equals("videolink") ? "videolink".equals(str(o, "type")) : !"videolink".equals(str(o, "type")))
                    : String.valueOf(r.p("companyid")).equals(str(o, "companyid"))
                        && ("admin".equals(str(acc, "accounttype")) || str(acc, "accountid").equals(str(o, "accountid")));
            if (keep) rows.add(o);
        }
        Collections.reverse(rows);
        List<JsonObject> page = SchoolServer.page(rows, r.p("page", "0"));
        if (page == null) return SchoolServer.fail();
        JsonArray out = new JsonArray();
        for (JsonObject o : page) out.add(view(db, o, table));
        return obj("success", 1, key, out);
    }

    /** A stored row as the app reads it: poster's name and photo, "new" flag, comment count. */
    static JsonObject view(SchoolServer.Db db, JsonObject o, String table) {
        JsonObject v = o.deepCopy();
        JsonObject acc = account(db, str(o, "accountid"));
        if (table.equals("onlineclasses") || table.equals("liveclasses")) {
            v.addProperty("accountname", acc == null ? "" : str(acc, "accountname"));
            v.addProperty("photo", acc == null ? "" : str(acc, "photo"));
        }
        if (table.equals("onlineclasses")) {
            Date posted = parse(str(o, "posteddate"));
            v.addProperty("nayabatch", posted != null && System.currentTimeMillis() - posted.getTime() < 7L * 86400000 ? 1 : 0);
        }
        if (table.equals("onlineclassdocs")) v.addProperty("countcomment", AnnouncementRoutes.count(db, "video", str(o, "docsid")));
        return v;
    }

    /** Sets field to "0"/"1" on the row whose key is id, if the asking account may change it. */
    static JsonObject set(SchoolServer.Db db, String me, String table, String key, String id, String field, String value) {
        JsonObject o = db.find(table, key, id);
        if (o == null || !canEdit(db, me, o) || !("0".equals(value) || "1".equals(value))) return SchoolServer.fail();
        o.addProperty(field, flag(value));
        return SchoolServer.ok();
    }

    static JsonObject delete(SchoolServer.Db db, String me, String table, String key, String id) {
        JsonObject o = db.find(table, key, id);
        if (o == null || !canEdit(db, me, o)) return null;
        db.table(table).remove(o);
        return o;
    }

    /** The poster of a row, or an admin account. */
    static boolean canEdit(SchoolServer.Db db, String me, JsonObject row) {
        JsonObject acc = account(db, me);
        return acc != null && ("admin".equals(str(acc, "accounttype")) || me.equals(str(row, "accountid")));
    }

    static JsonObject account(SchoolServer.Db db, String accountid) {
        return db.find("accounts", "accountid", accountid);
    }

    /** A non-empty JSON array of {class, section:[…]} with at least one section each. */
    static boolean classesfor(String json) {
        try {
            JsonArray a = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement e : a)
                if (blank(str(e.getAsJsonObject(), "class")) || e.getAsJsonObject().getAsJsonArray("section").size() == 0) return false;
            return a.size() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** "yyyy-M-d" (padded or not) as "yyyy-MM-dd", or null. */
    static String day(String d) {
        if (d == null || !d.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return null;
        String[] p = d.split("-");
        return String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    static Date parse(String date) {
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date); } catch (Exception e) { return null; }
    }

    static int id(SchoolServer.Db db, String table) { return Integer.parseInt(db.nextId(table)); }

    static int flag(String v) { return "1".equals(v) ? 1 : 0; }

    /** A number sent as text as an int, or the text itself when it is not one. */
    static Object intOrText(String v) {
        try { return Integer.parseInt(v); } catch (RuntimeException e) { return v; }
    }
}
