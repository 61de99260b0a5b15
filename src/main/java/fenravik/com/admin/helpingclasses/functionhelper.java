/*
 * Static helpers for an Android admin app. They build the server's API URLs, reformat server
 * timestamps, fill class and section spinners, and convert class/section selections to and from
 * JSON. They also pick, download and open files, scale and encode images, and launch WhatsApp, the
 * dialer and YouTube links. Each URL getter combines the domain, server name and current session
 * from variableinfo with its own arguments, stores the result in its static field and returns it.
 * Timestamp helpers parse the server form "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") and return null
 * or a fallback when parsing fails. downloadAndOpenFile and openFile share the public Downloads
 * folder: a file already there is opened directly, otherwise it is downloaded first.
 */
package fenravik.com.admin.helpingclasses;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;

import fenravik.com.admin.MainActivity;
import fenravik.com.admin.data.PermittedClass;
import fenravik.com.admin.data.PermittedSection;

/**
 * All members are static and the class holds no per-instance state, so every method can be called
 * without creating an object.
 */
public class functionhelper {
    /**
     * Each field holds only the last URL built by its getter and is overwritten on every call, so
     * reading a field tells you nothing beyond that last call.
     */
    private static String permittedclassesurl = "",studentsurl="",deleteurl="",attendanceclasswiseurl="",loginurl="",
            getteacherurl="",uploadpicurl="",feedbackurl="",createeventurl="",createalbumurl="",uploadphotourl="",albumsurl="",
            eventsurl="",bannerurl="",onlineclassurl="",messageseeurl="",commenturl="",createmsgurl="",quizurl="";
    /**
     * These two formatters use the device's default locale and time zone, and SimpleDateFormat
     * instances are not thread-safe, so these shared ones should be used from one thread at a
     * time.
     */
    public static SimpleDateFormat mformatshortdate=new SimpleDateFormat("dd MMM");
    public static SimpleDateFormat mformattime=new SimpleDateFormat("hh:mm a");

    /**
     * Unlike the other builders, this one takes its prefix from the static variableinfo.domain
     * rather than getdomain(mcontext); teacherid and page are appended unencoded.
     */
    public static String getQuizUrl(Context mcontext, String teacherid,int page) {
        quizurl=variableinfo.domain+"quizteacherseeapi.php/?servername="+variableinfo.getsServerName(mcontext)+"&page="+page+
                "&teacherid="+teacherid+"&companyid="+variableinfo.getCurrsession(mcontext);
        return quizurl;
    }

    /**
     * The endpoints that take no query values beyond the server name (create message, comment,
     * uploads, album, event, login, attendance, delete) all follow this pattern, so any further
     * data must go in the request body or be appended by the caller.
     */
    public static String getCreatemsgurl(Context mcontext) {
        createmsgurl=variableinfo.getdomain(mcontext)+"createmessageapi.php/?servername="+variableinfo.getsServerName(mcontext);
        return createmsgurl;
    }

    public static String getCommenturl(Context mcontext) {
        commenturl=variableinfo.getdomain(mcontext)+"comment/comment.php/?servername="+variableinfo.getsServerName(mcontext);
        return commenturl;
    }

    /**
     * The returned string ends at "&accountid=" with no value, so whatever the caller appends
     * directly after it becomes the account id parameter.
     */
    public static String getmessageseeurl(Context mcontext) {
        messageseeurl=variableinfo.getdomain(mcontext)+"messageseeapi.php/?servername="+variableinfo.getsServerName(mcontext)+"&accountid="
        ;
        return messageseeurl;
    }

    /**
     * work, accountid and page are concatenated as given; they must already be URL-safe, since
     * only getstudentsurl applies Uri.encode.
     */
    public static String getOnlineclassurl(Context mcontext, String accountid, String work,int page) {
        onlineclassurl=variableinfo.getdomain(mcontext)+"onlineclass/classes.php/?servername="+variableinfo.getsServerName(mcontext)+"&work="+work+
                "&accountid="+accountid+"&companyid="+variableinfo.getCurrsession(mcontext)+"&page="+page;
        return onlineclassurl;
    }

    public static String getbannerurl(Context mcontext, String accountid, String work,int page) {
        bannerurl=variableinfo.getdomain(mcontext)+"onlineclass/banner.php/?servername="+variableinfo.getsServerName(mcontext)+"&work="+work+
                "&accountid="+accountid+"&companyid="+variableinfo.getCurrsession(mcontext)+"&page="+page;
        return bannerurl;
    }

    public static String getalbumsurl(Context mcontext,int page) {
        albumsurl=variableinfo.getdomain(mcontext)+"albumsapi.php/?servername="+variableinfo.getsServerName(mcontext)+"&companyid="+variableinfo.getCurrsession(mcontext)+"&page="+page;
        return albumsurl;
    }

    public static String geteventsurl(Context mcontext,int page) {
        eventsurl=variableinfo.getdomain(mcontext)+"eventsapi.php/?servername="+variableinfo.getsServerName(mcontext)+"&companyid="+variableinfo.getCurrsession(mcontext)+"&page="+page;
        return eventsurl;
    }

    public static String getfeedbackurl(Context mcontext, String accountid,int page) {
        feedbackurl=variableinfo.getdomain(mcontext)+"getfeedbackapi.php/?servername="+variableinfo.getsServerName(mcontext)+"&companyid="+variableinfo.getCurrsession(mcontext)+"&accountid="+accountid+"&page="+page;
        return feedbackurl;
    }

    public static String getuploadphotosurl(Context mcontext) {
        uploadphotourl=variableinfo.getdomain(mcontext)+"uploadphotosapi.php/?servername="+variableinfo.getsServerName(mcontext);
        return uploadphotourl;
    }

    public static String getcreatealbumurl(Context mcontext) {
        createalbumurl=variableinfo.getdomain(mcontext)+"createalbumapi.php/?servername="+variableinfo.getsServerName(mcontext);
        return createalbumurl;
    }

    public static String getcreateeventurl(Context mcontext) {
        createeventurl=variableinfo.getdomain(mcontext)+"createeventapi.php/?servername="+variableinfo.getsServerName(mcontext);
        return createeventurl;
    }

    public static String getUploadpicurl(Context mcontext) {
        uploadpicurl=variableinfo.getdomain(mcontext)+"uploadprofilepicapi.php/?servername="+variableinfo.getsServerName(mcontext);
        return uploadpicurl;
    }

    public static String getpermittedclasses(Context mcontext, String accountid) {
        permittedclassesurl=variableinfo.getdomain(mcontext)+"allclasssection.php/?servername="+variableinfo.getsServerName(mcontext)+"&accountid="+accountid+"&companyid="+variableinfo.getCurrsession(mcontext);
        return permittedclassesurl;
    }

    /**
     * The result ends at "&companyid=" with no value, so text appended to it supplies that
     * parameter.
     */
    public static String getteacherurl(Context mcontext) {
        getteacherurl=variableinfo.getdomain(mcontext)+"getteacherapi.php/?servername="+variableinfo.getsServerName(mcontext)+"&companyid="
        ;
        return getteacherurl;
    }

    public static String getLoginurl(Context mcontext) {
        loginurl=variableinfo.getdomain(mcontext)+"loginapi.php/?servername="+variableinfo.getsServerName(mcontext);
        return loginurl;
    }

    /**
     * Class and section are passed through Uri.encode because they can contain spaces or symbols;
     * for example a class "Class 1" becomes "Class%201". The account id and session are not
     * encoded.
     */
    public static String getstudentsurl(Context mcontext, String thisclass, String thissection,String accountid) {
        studentsurl=variableinfo.getdomain(mcontext)+"getstudentsapi.php/?servername="+variableinfo.getsServerName(mcontext)+"&class="+Uri.encode(thisclass)+"&section="+Uri.encode(thissection)+"&accountid="+accountid+"&companyid="+variableinfo.getCurrsession(mcontext);
        return studentsurl;
    }

    public static String getattendanceclasswiseurl(Context mcontext) {
        attendanceclasswiseurl=variableinfo.getdomain(mcontext)+"attandancetakeclasswise.php/?servername="+variableinfo.getsServerName(mcontext);
        return attendanceclasswiseurl;
    }

    public static String getdeleteurl(Context mcontext) {
        deleteurl=variableinfo.getdomain(mcontext)+"deleteapi.php/?servername="+variableinfo.getsServerName(mcontext);
        return deleteurl;
    }


    /**
     * Builds an ACTION_GET_CONTENT picker for Office documents, plain text, PDF, images and video.
     */
    public static Intent getfilechooserIntent()
    {
        Intent intent=new Intent( Intent.ACTION_GET_CONTENT);
        // The wildcard type lets the picker accept several kinds, and EXTRA_MIME_TYPES below then
        // narrows the choice to the listed types.
        intent.setType("*/*");
        String[] mimeTypes = {"application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                "application/vnd.ms-powerpoint","application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
                "application/vnd.ms-excel","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                "text/plain",
                "application/pdf","image/*","video/*"};

        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        // CATEGORY_OPENABLE limits results to URIs that can be opened as a stream, which
        // getfileinfo's later query relies on.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent.createChooser(intent, "Choose a file");
        return intent;
    }


    /**
     * Returns a two-element array: index 0 is the display name and index 1 is the size in bytes as
     * a decimal string, both read from the first row the content resolver returns for the URI.
     */
    public static String[] getfileinfo(Context mcontext, Uri furi)
    {
        Cursor returnCursor =
                mcontext.getContentResolver().query(furi, null, null, null, null);

        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        // Only the first row is read; the name and size columns are looked up before moving so
        // their indexes are valid for that row.
        returnCursor.moveToFirst();

        String[] resultset=new String[2];
        resultset[0]=returnCursor.getString(nameIndex);
        resultset[1]=Long.toString(returnCursor.getLong(sizeIndex));
        returnCursor.close();

        return resultset;
    }

    /**
     * Uses the system display density and truncates toward zero; for example 10 dp at density 2.75
     * gives 27.5, returned as 27.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The inverse of dpToPx, also truncated, so a round trip can lose up to one unit: 27 px at
     * density 2.75 gives 9.8, returned as 9 dp.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the existing task and starts MainActivity as its
     * only activity; NEW_TASK also lets a non-activity context start it.
     */
    public static void restartApp(Context mcontext) {
        Intent i = new Intent(mcontext, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mcontext.startActivity(i);
    }

    /**
     * Turns a server timestamp into relative wording through PrettyTime, measured from the current
     * moment; a string that does not match the pattern returns null.
     */
    public static String DateToTime(String pdate)
    {
        PrettyTime p = new PrettyTime();
        String serialDate = null;
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = sdf.parse(pdate);
            serialDate = p.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return serialDate;
    }


    /**
     * Returns "Y" while the timestamp is at most two hours old (7,200,000 ms) and "N" after that.
     * For example, a post made three hours ago gives a difference of 10,800,000, which is over the
     * limit, so the result is "N".
     */
    public static String candelete(String pdate)
    {
        String response="Y";
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = sdf.parse(pdate);
            Calendar cal=Calendar.getInstance();
            long difference=cal.getTimeInMillis()-date.getTime();
            // A timestamp in the future gives a negative difference and stays "Y"; an unparseable
            // string also keeps the default "Y" because the exception is caught before the check.
            if(difference>7200000)
            {
                response="N";
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return response;
    }


    /**
     * Fills a spinner with "Select Class" at position 0 and "All" at position 1, followed by each
     * class name in array order. Callers that read the selection by position must allow for these
     * two fixed entries.
     */
    public static void setclassspinner(Context mcontext,Spinner tempspinner,JSONArray classesarray)
    {
        List<String> mlist=new ArrayList<>();
        mlist.add("Select Class");
        mlist.add("All");
        JSONObject tempobj;
        // An element without a "class" string is skipped through the caught exception, so the list
        // can be shorter than the array.
        for(int i=0;i<classesarray.length();i++)
        {
            try {
                tempobj=classesarray.getJSONObject(i);
                mlist.add(tempobj.getString("class"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        tempspinner.setAdapter(new ArrayAdapter<String>(mcontext,android.R.layout.simple_spinner_dropdown_item,mlist));
    }

    /**
     * Fills a section spinner for the chosen class, with the same two leading entries as
     * setclassspinner. Choosing "All" lists every section letter found in any class.
     */
    public static void setsectionspinner(Context mcontext,String selectedclass,JSONArray classesarray,Spinner tempspinner)
    {
        JSONObject tmpobj;
        JSONArray sectionsarray;
        List<String> mlist=new ArrayList<>();
        mlist.add("Select Section");
        mlist.add("All");

        // For "All", the whole JSON array is turned into text and searched for each quoted capital
        // letter A to Z (char codes 65 to 90). A letter found anywhere is added once, in
        // alphabetical order. Only single-letter uppercase names are found; a class value that is
        // itself one capital letter would also match.
        if(selectedclass.equals("All"))
        {
            for(int letter=0;letter<26;letter++)
            {
                String main_data=classesarray.toString();
                String search_temp="\""+((char)(letter+65))+"\"";
                // For example, if the text contains "\"B\"", the search string is three characters
                // long and substring(1,2) extracts just B.
                if(main_data.contains(search_temp))
                {
                    mlist.add(search_temp.substring(1,2));
                }
            }

        }
        else {
            // Every class entry whose name matches contributes all of its sections in stored
            // order, so duplicate class entries add their sections twice.
            for (int i = 0; i < classesarray.length(); i++) {
                try {
                    if (classesarray.getJSONObject(i).getString("class").equals(selectedclass)) {
                        sectionsarray = classesarray.getJSONObject(i).getJSONArray("section");
                        for (int k = 0; k < sectionsarray.length(); k++) {
                            mlist.add(sectionsarray.getString(k));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        tempspinner.setAdapter(new ArrayAdapter<String>(mcontext,android.R.layout.simple_spinner_dropdown_item,mlist));
    }


    /**
     * Formats the time part in 12-hour form; for example a time of 14:30:00 becomes "02:30 PM",
     * with the AM/PM text in the default locale. An unparseable input returns null.
     */
    public static String FormatchangeDatetotime(String pdate)
    {
        SimpleDateFormat mformat=new SimpleDateFormat("hh:mm a");
        String serialDate = null;
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = sdf.parse(pdate);
            serialDate = mformat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return serialDate;
    }

    /**
     * The pattern "d MMM" prints the day without a leading zero, unlike the shared
     * mformatshortdate, which uses "dd MMM". Returns null if parsing fails.
     */
    public static String FormatchangeDate(String pdate)
    {
        SimpleDateFormat mformat=new SimpleDateFormat("d MMM");
        String serialDate = null;
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = sdf.parse(pdate);
            serialDate = mformat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return serialDate;
    }

    /**
     * Returns the full weekday name in the default locale, or null on a parse failure.
     */
    public static String FormatchangeDay(String pdate)
    {
        SimpleDateFormat mformat=new SimpleDateFormat("EEEE");
        String serialDate = null;
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = sdf.parse(pdate);
            serialDate = mformat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return serialDate;
    }

    /**
     * Gives the long date form (full month name, day without padding, four-digit year) from a full
     * timestamp. FormatchangeDate3 produces the same output from a date-only string.
     */
    public static String FormatchangeDate2(String pdate)
    {
        SimpleDateFormat mformat=new SimpleDateFormat("MMMM d, yyyy");
        String serialDate = null;
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = sdf.parse(pdate);
            serialDate = mformat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return serialDate;
    }
    /**
     * Expects only "yyyy-MM-dd"; SimpleDateFormat parses leniently from the start, so a full
     * timestamp would also parse here, with its time part ignored.
     */
    public static String FormatchangeDate3(String pdate)
    {
        SimpleDateFormat mformat=new SimpleDateFormat("MMMM d, yyyy");
        String serialDate = null;
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = sdf.parse(pdate);
            serialDate = mformat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return serialDate;
    }
    /**
     * Converts a "yyyy-MM-dd" string to a calendar-widget day. If parsing fails, the epoch day
     * parsed first is kept and returned, so the result is never null.
     */
    public static CalendarDay datetocalendarday(String pdate)
    {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate tempdate=LocalDate.parse("1970-01-01",formatter);

        try {
            tempdate=LocalDate.parse(pdate, formatter);
        } catch (DateTimeParseException e) {
            e.printStackTrace();
        }

        return CalendarDay.from(tempdate);
    }
    /**
     * Returns only the day-of-month number without padding, such as "5" or "23", or null on a
     * parse failure.
     */
    public static String FormatchangeDateOnly(String pdate)
    {
        SimpleDateFormat mformat=new SimpleDateFormat("d");
        String serialDate = null;
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = sdf.parse(pdate);
            serialDate = mformat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return serialDate;
    }

    /**
     * Vibrates once for 150 ms. API 26 and later use a VibrationEffect at the default amplitude,
     * and older versions use the duration-only overload.
     */
    public static void vibrate(Context mcontext)
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            ((Vibrator)mcontext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate( VibrationEffect.createOneShot(150,VibrationEffect.DEFAULT_AMPLITUDE) );
        else
            ((Vibrator)mcontext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150);
    }


    /**
     * Compresses to JPEG at quality 50 and Base64-encodes the bytes. Base64.DEFAULT inserts line
     * breaks into long output, so the receiver must accept wrapped Base64.
     */
    public static String convertImagetoString(Bitmap thisimage)
    {
        ByteArrayOutputStream ostream=new ByteArrayOutputStream();
        thisimage.compress(Bitmap.CompressFormat.JPEG, 50,ostream );
        byte[] bytes = ostream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Scales so the longer side equals maxsize while keeping the aspect ratio, and may enlarge a
     * bitmap smaller than maxsize. For example, 4000x3000 with maxsize 800 gives a ratio of 1.333
     * and a result of 800x600, while 3000x4000 gives 600x800.
     */
    public static Bitmap getsmallbitmap(Bitmap bm,int maxsize)
    {
        float ratio=((float) bm.getWidth())/bm.getHeight();

        int height_tmp, width_tmp;

        // A square image has a ratio of exactly 1.0, so it takes the else branch and becomes
        // maxsize by maxsize.
        if(ratio>1.0f)
        {
            width_tmp=maxsize;
            height_tmp=(int)(width_tmp/ratio);
        }
        else {
            height_tmp=maxsize;
            width_tmp=(int)(height_tmp*ratio);
        }


        return Bitmap.createScaledBitmap(bm, width_tmp, height_tmp, true);
    }

    public static void failedtoast(Context mcontext)
    {
        Toast.makeText(mcontext,"Failed: Try Again",Toast.LENGTH_SHORT).show();
    }

    public static void successtoast(Context mcontext)
    {
        Toast.makeText(mcontext,"Success",Toast.LENGTH_SHORT).show();
    }

    public static void accessdeniedtoast(Context mcontext)
    {
        Toast.makeText(mcontext,"Access Denied",Toast.LENGTH_SHORT).show();
    }

    /**
     * The window token can come from any view attached to the window, so any such view closes the
     * keyboard for that window.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network the manager returns null, which gives false.
     */
    public static boolean checkinternet(Context mcontext)
    {
        ConnectivityManager conMgr = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetwork = conMgr.getActiveNetworkInfo();

        return (mNetwork != null && mNetwork.isConnected());
    }

    /**
     * Opens a file from the public Downloads folder through a FileProvider URI and picks a MIME
     * type from the file name. The authority is the package name plus ".fileprovider", which has
     * to match the provider the app declares.
     */
    private static void openFile(Context context, String filename) {
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
            Uri path = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Checks use contains, not endsWith, and run in this order, so the first matching
            // extension anywhere in the name wins. For example, "notes.docx.pdf" matches ".doc"
            // first and is opened as Word; ".docx" is already matched by ".doc".
            if (filename.contains(".doc") || filename.contains(".docx")) {
                intent.setDataAndType(path, "application/msword");
            } else if (filename.contains(".pdf")) {
                intent.setDataAndType(path, "application/pdf");
            } else if (filename.contains(".ppt") || filename.contains(".pptx")) {
                intent.setDataAndType(path, "application/vnd.ms-powerpoint");
            } else if (filename.contains(".xls") || filename.contains(".xlsx")) {
                intent.setDataAndType(path, "application/vnd.ms-excel");
            } else if (filename.contains(".zip")) {
                intent.setDataAndType(path, "application/zip");
            } else if (filename.contains(".rar")) {
                intent.setDataAndType(path, "application/x-rar-compressed");
            } else if (filename.contains(".rtf")) {
                intent.setDataAndType(path, "application/rtf");
            } else if (filename.contains(".wav") || filename.contains(".mp3")) {
                intent.setDataAndType(path, "audio/x-wav");
            } else if (filename.contains(".gif")) {
                intent.setDataAndType(path, "image/gif");
            } else if (filename.contains(".jpg") || filename.contains(".jpeg") || filename.contains(".png")) {
                intent.setDataAndType(path, "image/jpeg");
            } else if (filename.contains(".txt")) {
                intent.setDataAndType(path, "text/plain");
            } else if (filename.contains(".3gp") || filename.contains(".mpg") || filename.contains(".mpeg") || filename.contains(".mpe") || filename.contains(".mp4") || filename.contains(".avi")) {
                intent.setDataAndType(path, "video/*");
            } else {
                intent.setDataAndType(path, "*/*");
            }

            // The read grant lets the receiving app open the content URI, and NO_HISTORY keeps the
            // viewer out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Takes the file name from the text after the last "/" of the URL; for example
     * ".../files/report.pdf" gives "report.pdf". A query string after the name would remain part
     * of it.
     */
    public static void downloadAndOpenFile(final Context context, String url) {
        final String filename = url.substring(url.lastIndexOf("/") + 1);

        // Check if the file exists in the Downloads folder
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
        // Existence is checked by name only, so a different file already saved under the same name
        // in Downloads is opened instead of downloading.
        if (file.exists()) {
            // The file exists, so open it
            openFile(context, filename);
        } else {
            // Touching outside the dialog does not dismiss it; it is closed in the receiver when
            // this download's completion broadcast arrives.
            final ProgressDialog pd = new ProgressDialog(context);
            pd.setMessage("Downloading...");
            pd.setCanceledOnTouchOutside(false);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setTitle(filename)
                    .setDescription("Downloading")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

            final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The receiver is registered before enqueue() so a fast completion cannot be missed.
            // It ignores other downloads and is removed once this download completes.
            final long[] enqueuedId = new long[1];
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    // Completion broadcasts for other downloads are ignored, so the dialog and
                    // receiver stay in place until this download finishes.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != enqueuedId[0])
                        return;
                    // Dismiss the progress dialog
                    pd.cancel();

                    // The receiver is removed on the first matching broadcast, so it runs at most
                    // once per call.
                    ctx.unregisterReceiver(this);
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                    Cursor c = dm.query(query);
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        // The file is opened only on STATUS_SUCCESSFUL; on any other status the
                        // dialog has already closed and nothing else happens.
                        if (c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                            // Open the file
                            openFile(ctx, filename);
                        }
                    }
                    c.close();
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // The id goes into a one-element array because the anonymous receiver can read only
            // effectively final locals. Until this line runs, the slot holds 0.
            enqueuedId[0] = dm.enqueue(request);

            // Show the progress dialog
            pd.show();
        }
    }


    /**
     * Opens a WhatsApp chat through the public send link with an empty text parameter.
     */
    public static void whatsappmessage(Context mcontext,String phonenumber)
    {
        String number=phonenumber;
        // Only a number exactly 10 characters long gets the "+91" prefix; numbers of any other
        // length, including ones that already carry a code, are used unchanged.
        if(number.length()==10)
            number="+91"+number;
        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone="+number+"&text=");
        Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, uri);
        mcontext.startActivity(whatsappIntent);
    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    public static void phonecall(Context mcontext,String cellnumber)
    {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+cellnumber));
        // If no app can handle the dial intent, the method returns without doing anything.
        if(intent.resolveActivity(mcontext.getPackageManager()) != null){
            mcontext.startActivity(intent);
        }
    }

    /**
     * Builds the medium-size thumbnail image address for the video id taken from a watch link.
     */
    public static String getvideothumblainurl(String videourl)
    {
        // split() takes a regex. "h?v=" means an optional 'h' followed by "v=", so in
        // "watch?v=ID&t=10" it matches the "v=". Element 1 is then "ID&t=10", and the part
        // before the first "&" is the id. Element 1 does not exist if there is no "v=", and the
        // indexing throws.
        return "https://img.youtube.com/vi/"+videourl.split("h?v=")[1].split("&")[0]+"/mqdefault.jpg";
    }

    /**
     * Expects {"permittedclass":[{"class":..., "section":[...]}]}. Each section starts unchecked
     * and each class gets a new single-element int array holding 0.
     */
    public static ArrayList<PermittedClass> parsePermittedClasses(JSONObject jsonObject) {
        ArrayList<PermittedClass> permittedClassList = new ArrayList<>();

        try {
            JSONArray permittedClassArray = jsonObject.getJSONArray("permittedclass");

            for (int i = 0; i < permittedClassArray.length(); i++) {
                JSONObject permittedClassObject = permittedClassArray.getJSONObject(i);
                String className = permittedClassObject.getString("class");

                JSONArray sectionArray = permittedClassObject.getJSONArray("section");
                ArrayList<PermittedSection> permittedSectionList = new ArrayList<>();

                for (int j = 0; j < sectionArray.length(); j++) {
                    String sectionName = sectionArray.getString(j);
                    PermittedSection permittedSection = new PermittedSection(sectionName,false);
                    permittedSectionList.add(permittedSection);
                }

                PermittedClass permittedClass = new PermittedClass(className,new int[]{0}, permittedSectionList);
                permittedClassList.add(permittedClass);
            }
        } catch (JSONException e) {
            // Classes parsed before a JSON error stay in the returned list, so a malformed entry
            // truncates the result rather than emptying it.
            e.printStackTrace();
        }

        return permittedClassList;
    }


    /**
     * Performs the reverse of parsePermittedClasses, keeping only checked sections. For example,
     * class "5" with A checked and B unchecked becomes {"class":"5","section":["A"]}.
     */
    public static JSONArray createSelectedClassesJSON(ArrayList<PermittedClass> permittedClassList) {
        JSONArray selectedClassesArray = new JSONArray();
        try {
            for(int i=0;i<permittedClassList.size();i++)
            {
                JSONObject mclassobject=new JSONObject();
                mclassobject.put("class",permittedClassList.get(i).getClassname());
                JSONArray tmpsectionarray=new JSONArray();
                boolean validsection=false;
                ArrayList<PermittedSection> msectionList1=permittedClassList.get(i).getMsectionList();
                for (int j = 0; j < msectionList1.size(); j++) {
                    if (msectionList1.get(j).isChecked()) {
                        tmpsectionarray.put(msectionList1.get(j).getSectionname());
                        validsection=true;
                    }
                }
                mclassobject.put("section",tmpsectionarray);
                // A class with no checked section is left out completely, so an empty selection
                // gives an empty array.
                if(validsection==true)
                    selectedClassesArray.put(mclassobject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return selectedClassesArray;
    }


    /**
     * Renders the JSON stored for a post as readable text. For example,
     * [{"class":"5","section":["A","B"]}] becomes "Posted for:  [5->A,B]", with two spaces because
     * the prefix ends in a space and each class starts with one.
     */
    public static String getclassesforstring(String classessection)
    {
        StringBuilder classesstring=new StringBuilder();

        classesstring.append("Posted for: ");
        try {
            JSONArray classesarray=new JSONArray(classessection);
            for(int i=0;i<classesarray.length();i++)
            {
                JSONObject tempobj=classesarray.getJSONObject(i);
                classesstring.append(" [");
                classesstring.append(tempobj.getString("class"));
                classesstring.append("->");

                JSONArray tmpsectionarray=tempobj.getJSONArray("section");
                for(int j=0;j<tmpsectionarray.length();j++)
                {
                    classesstring.append(tmpsectionarray.getString(j));
                    // A comma goes between sections but not after the last one, and a class with
                    // an empty section list prints as "[5->]".
                    if(j!=(tmpsectionarray.length()-1))
                        classesstring.append(",");
                }

                classesstring.append("]");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return classesstring.toString();
    }

    /**
     * Hands the link to whatever app handles ACTION_VIEW for it.
     */
    public static void openlink(final String link, Context thiscontext)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        thiscontext.startActivity(intent);
    }

    public static String checkyoutubeurl(String youtubeurl)
    {
        // A link with nothing after its marker falls through to the last case.
        if(youtubeurl.contains("youtube.com/watch") && youtubeurl.split("h?v=").length>1)
        {
            // The same regex split is used here. Only the text between the first and second "v="
            // matches is kept, up to its first "&" or "?" parameter.
            youtubeurl="https://www.youtube.com/watch?v="+youtubeurl.split("h?v=")[1].split("[&?]")[0].trim();
        }
        else if(youtubeurl.contains("youtu.be/") && youtubeurl.split("u.be/").length>1)
        {
            // "u.be/" is a regex, so the '.' matches any character. What follows the match, up to
            // its first "&" or "?" parameter, is taken as the video id.
            youtubeurl="https://www.youtube.com/watch?v="+youtubeurl.split("u.be/")[1].split("[&?]")[0].trim();
        }
        else
            youtubeurl="https://www.youtube.com/watch?v="+youtubeurl;

        return youtubeurl;
    }

}
