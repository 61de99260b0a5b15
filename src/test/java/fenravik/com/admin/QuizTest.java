/*
 * Drives the quiz screens under Robolectric: the list, creating quizzes and questions, adding to
 * an existing quiz, answering a quiz and paging the list. Each test checks both the views and the
 * rows in SchoolServer's db. Every test calls login first, which sets the db field that quiz() and
 * the direct table queries use. Server replies arrive asynchronously, so each step that depends on
 * one polls with waitFor inside assertTrue before asserting. The static helpers lay the window out
 * at a fixed 480-pixel width, so RecyclerView rows and ViewPager pages exist as child views before
 * they are looked up.
 */
package fenravik.com.admin;

import static fenravik.com.admin.TestSupport.type;
import static fenravik.com.admin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Quizzes, through the app's screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Null until login runs, so quiz() and every db query in a test must come after login.
     */
    private SchoolServer.Db db;

    private void login(String user, String pass) throws Exception {
        TestSupport.behindGate(user, pass);   // the licence gate; the tiles' screens start behind it
        // Taken from TestSupport.server() only after the login steps, so it is the database the
        // logged-in screens talk to.
        db = TestSupport.server().db;
    }

    /** The Quiz tile's Intent; waits for the first page. */
    private QuizSeeActivity quizzes(int rows) {
        // Uses the same Intent as the Quiz tile, and setup() takes the activity through create,
        // start and resume, which sends the request for page 0.
        QuizSeeActivity a = Robolectric.buildActivity(QuizSeeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuizSeeActivity.class)).setup().get();
        // Done means exactly rows items and the shared static load-more bar not showing.
        // assertTrue fails the test if waitFor returns false, for example when the list holds more
        // or fewer quizzes than expected.
        assertTrue(waitFor(() -> list(a).getAdapter().getItemCount() == rows
                && QuizSeeActivity.loadMoreProgressBar.getVisibility() != View.VISIBLE));
        return a;
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.quizseerview);
    }

    /** Lays the screen out (as a frame would) and gives the row view at pos. */
    static View row(RecyclerView rv, int pos) {
        // findViewHolderForAdapterPosition only finds holders that a layout has bound, so the root
        // is laid out first. A position that is not on screen after layout gives a null holder,
        // and this line then throws.
        layout(rv.getRootView());
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static void layout(View root) {
        // The default 2400-pixel height is tall enough for the rows these tests expect;
        // listPagesUntilAnEmptyPage passes 600 instead, so rows must be scrolled into view.
        layout(root, 2400);
    }

    static void layout(View root, int height) {
        // EXACTLY specs force a 480 by height size whatever the content asks for, and layout then
        // places the root at the origin with that size, so child positions become real numbers.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, height);
    }

    static String text(View v, int id) {
        // The id must name a TextView under v; any other view type throws ClassCastException.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Text of the most recent toast. Polling tests use "X".equals(toast()) so that no toast
        // yet, or an older one, just keeps waiting.
        return ShadowToast.getTextOfLatestToast();
    }

    private JsonObject quiz(String id) {
        // Matches quizid as a string; null when no such quiz exists, which is how the delete test
        // checks removal.
        return db.find("quizzes", "quizid", id);
    }

    /** From the list's create button to the quiz editor of a new quiz of the given type. */
    private QuizCreateActivity newQuiz(QuizSeeActivity see, int typeBtn, String subject) {
        see.findViewById(R.id.createbtn).performClick();
        // The list starts the editor for a result; request code 1 is the code whose OK result
        // later makes the list reload (see createsMcqQuizAddsQuestionsAndMakesItVisible).
        ShadowActivity.IntentForResult started = shadowOf(see).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        // Robolectric records started activities without running them, so the editor is built by
        // hand from the recorded Intent.
        QuizCreateActivity c = Robolectric.buildActivity(QuizCreateActivity.class, started.intent).setup().get();
        c.findViewById(typeBtn).performClick();
        // The class chooser only appears after the type button is tapped and the classes have
        // loaded.
        assertTrue(waitFor(() -> c.findViewById(R.id.quizclasschooser).getVisibility() == View.VISIBLE));
        Spinner classes = c.findViewById(R.id.quizclassspinner);
        // Position 2 must be class "5", because the create test expects class "5" on the saved
        // quiz; position 1 is "All".
        assertEquals("5", classes.getAdapter().getItem(2));
        classes.setSelection(2);
        type(c, R.id.quizsubject, subject);
        c.findViewById(R.id.createquiznextbutton).performClick();
        // The type screen hides once the server has created the quiz, and the quiz ID label is
        // filled in at that point.
        assertTrue(waitFor(() -> c.findViewById(R.id.mcqtfscreen).getVisibility() == View.GONE));
        return c;
    }

    /**
     * options may be empty, as for true/false quizzes. answer is a spinner position: 0 leaves the
     * answer unselected, and 1 to 4 pick an option, so 3 is stored as correctoption "3".
     */
    private static void addQuestion(QuizCreateActivity c, String q, int answer, String... options) {
        type(c, R.id.createquizquestion, q);
        // k indexes the four option field ids, so more than four options throws
        // ArrayIndexOutOfBoundsException.
        for (int k = 0; k < options.length; k++)
            type(c, new int[]{R.id.createquizoption1, R.id.createquizoption2, R.id.createquizoption3, R.id.createquizoption4}[k], options[k]);
        ((Spinner) c.findViewById(R.id.answerspinner)).setSelection(answer);
        c.findViewById(R.id.addquizquesbtn).performClick();
    }

    @Test
    public void listShowsOwnQuizzesOfTheSessionAndOpensOne() throws Exception {
        // teacher1 should see only their own quizzes from the current session.
        login("teacher1", "teacherpass");
        QuizSeeActivity a = quizzes(2);   // 302 and 301; not admin's 303 nor the old session's 201
        assertEquals("Quiz", text(a.getWindow().getDecorView(), R.id.toolbarname));
        View first = row(list(a), 0);
        assertEquals("History: True False", text(first, R.id.quizseeheading));
        // Two spaces separate the id from the visibility, and the 0 visibility of 302 shows as
        // "Invisible".
        assertEquals("Quiz ID: 302  Visibility: Invisible", text(first, R.id.quizseepostedby));
        assertEquals("Class:6", text(first, R.id.quizseeclasssec));
        assertEquals("Science: Multiple Choice Questions", text(row(list(a), 1), R.id.quizseeheading));
        // posted days ago: a teacher may no longer delete it
        assertEquals(View.GONE, first.findViewById(R.id.deletebtn).getVisibility());
        // A row tap starts the question screen with quizid as an int extra and the quiz type as a
        // string.
        first.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(QuizquesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(302, open.getExtras().getInt("quizid"));
        assertEquals("TF", open.getStringExtra("quiztype"));
    }

    @Test
    public void adminDeletesAQuizWithItsQuestions() throws Exception {
        // admin1 sees all three quizzes of the session, its own 303 included, and each of them has
        // a visible delete button.
        login("admin1", "adminpass");
        QuizSeeActivity a = quizzes(3);
        View del = row(list(a), 2).findViewById(R.id.deletebtn);   // Science, 301, the oldest
        assertEquals(View.VISIBLE, del.getVisibility());
        // Delete opens a confirmation overlay. Cancel only hides it, which is why quiz 301 must
        // still exist afterwards.
        del.performClick();
        View screen = a.findViewById(R.id.deletescreen);
        assertEquals(View.VISIBLE, screen.getVisibility());
        screen.findViewById(R.id.deletecancelbtn).performClick();
        assertEquals(View.GONE, screen.getVisibility());
        assertNotNull(quiz("301"));
        del.performClick();
        screen.findViewById(R.id.deleteokbtn).performClick();
        // After OK, the row goes away only once the server has replied, so the count is polled.
        assertTrue(waitFor(() -> list(a).getAdapter().getItemCount() == 2));
        assertEquals("Success", toast());
        assertNull(quiz("301"));
        // Deleting a quiz also removes its questions, while quiz 302 stays.
        assertTrue(db.where("quizquestions", "quizid", "301").isEmpty());
        assertNotNull(quiz("302"));
    }

    @Test
    public void createsMcqQuizAddsQuestionsAndMakesItVisible() throws Exception {
        login("teacher1", "teacherpass");
        QuizSeeActivity see = quizzes(2);
        QuizCreateActivity c = newQuiz(see, R.id.createmcqbtn, "Geography");
        // The label reads "Quiz ID:" followed by the id with no space, so stripping the prefix
        // leaves only the id.
        String id = text(c.getWindow().getDecorView(), R.id.createquizid).replace("Quiz ID:", "");
        JsonObject q = quiz(id);
        assertEquals("MCQ", SchoolServer.Db.str(q, "type"));
        assertEquals("5", SchoolServer.Db.str(q, "class"));
        // teacherid comes from the session, so a quiz made as teacher1 is stored with teacherid
        // "2".
        assertEquals("2", SchoolServer.Db.str(q, "teacherid"));
        // RESULT_OK is set as soon as the quiz exists, so the list reloads even if no question is
        // ever added.
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

        // Answer position 3 picks the third option, Ganga, and is saved as correctoption "3" next
        // to option3 "Ganga".
        addQuestion(c, "Longest river of India?", 3, "Godavari", "Narmada", "Ganga", "Krishna");
        // After a save, the counter moves to the next question number and the option fields are
        // cleared for it.
        assertTrue(waitFor(() -> text(c.getWindow().getDecorView(), R.id.createquizquescount).equals("Question No.2")));
        assertEquals("", text(c.getWindow().getDecorView(), R.id.createquizoption1));
        List<JsonObject> qs = db.where("quizquestions", "quizid", id);
        assertEquals(1, qs.size());
        assertEquals("Ganga", SchoolServer.Db.str(qs.get(0), "option3"));
        assertEquals("3", SchoolServer.Db.str(qs.get(0), "correctoption"));

        // Making the quiz visible sets its visibility to "1" in the database.
        c.findViewById(R.id.quizvisiblebtn).performClick();
        assertTrue(waitFor(() -> "Quiz is now visible to students".equals(toast())));
        assertEquals("1", SchoolServer.Db.str(quiz(id), "visibility"));

        // back on the list: the create result reloads page 0 with the new quiz on top
        shadowOf(see).receiveResult(new Intent(see, QuizCreateActivity.class), Activity.RESULT_OK, new Intent());
        assertTrue(waitFor(() -> list(see).getAdapter().getItemCount() == 3));
        View top = row(list(see), 0);
        assertEquals("Quiz ID: " + id + "  Visibility: Visible", text(top, R.id.quizseepostedby));
        assertEquals(View.VISIBLE, top.findViewById(R.id.deletebtn).getVisibility());   // posted just now
    }

    @Test
    public void createsTrueFalseQuiz() throws Exception {
        login("teacher1", "teacherpass");
        // With the TF button the options panel stays hidden.
        QuizCreateActivity c = newQuiz(quizzes(2), R.id.createtfbtn, "Civics");
        assertEquals(View.GONE, c.findViewById(R.id.createquizoptions).getVisibility());
        // No options are typed. Position 1 means True, stored as correctoption "1", and option1 is
        // stored empty.
        addQuestion(c, "Parliament makes laws.", 1);
        assertTrue(waitFor(() -> "Success".equals(toast())));
        String id = text(c.getWindow().getDecorView(), R.id.createquizid).replace("Quiz ID:", "");
        assertEquals("TF", SchoolServer.Db.str(quiz(id), "type"));
        JsonObject ques = db.where("quizquestions", "quizid", id).get(0);
        assertEquals("1", SchoolServer.Db.str(ques, "correctoption"));
        assertEquals("", SchoolServer.Db.str(ques, "option1"));
    }

    @Test
    public void createRefusesIncompleteInput() throws Exception {
        login("teacher1", "teacherpass");
        QuizSeeActivity see = quizzes(2);
        see.findViewById(R.id.createbtn).performClick();
        QuizCreateActivity c = Robolectric.buildActivity(QuizCreateActivity.class,
                shadowOf(see).getNextStartedActivityForResult().intent).setup().get();
        c.findViewById(R.id.createmcqbtn).performClick();
        assertTrue(waitFor(() -> c.findViewById(R.id.quizclasschooser).getVisibility() == View.VISIBLE));
        // Next with no class and no subject is refused on the class first.
        c.findViewById(R.id.createquiznextbutton).performClick();
        assertEquals("Error: Class not selected", toast());
        ((Spinner) c.findViewById(R.id.quizclassspinner)).setSelection(1);   // "All"
        c.findViewById(R.id.createquiznextbutton).performClick();
        // With "All" chosen, the subject is checked next.
        assertEquals("Error: Subject Empty", toast());
        // The count taken before lets the wait prove that exactly one quiz was added.
        int before = db.table("quizzes").size();
        type(c, R.id.quizsubject, "English");
        c.findViewById(R.id.createquiznextbutton).performClick();
        assertTrue(waitFor(() -> db.table("quizzes").size() == before + 1
                && !text(c.getWindow().getDecorView(), R.id.createquizid).isEmpty()));

        // A blank option is refused even though an answer is selected.
        addQuestion(c, "Plural of mouse?", 2, "mouses", "mice", "", "meese");
        assertEquals("Error: Fill all the options", toast());
        // With every option filled, answer position 0 still counts as unselected.
        addQuestion(c, "Plural of mouse?", 0, "mouses", "mice", "mices", "meese");
        assertEquals("Error: Answer not selected", toast());
        // Making the quiz visible is refused while the fields hold a question that has not been
        // added.
        c.findViewById(R.id.quizvisiblebtn).performClick();
        assertEquals("Error: Add current question before making quiz visible", toast());
        // None of the refused attempts saved a question.
        assertEquals(0, db.where("quizquestions", "quizid", text(c.getWindow().getDecorView(), R.id.createquizid)
                .replace("Quiz ID:", "")).size());
    }

    @Test
    public void addsQuestionsToAnExistingQuizOfOwnOnly() throws Exception {
        login("teacher1", "teacherpass");
        QuizSeeActivity see = quizzes(2);
        see.findViewById(R.id.createbtn).performClick();
        QuizCreateActivity c = Robolectric.buildActivity(QuizCreateActivity.class,
                shadowOf(see).getNextStartedActivityForResult().intent).setup().get();
        c.findViewById(R.id.addtoexisting).performClick();
        assertEquals(View.VISIBLE, c.findViewById(R.id.enterquizidbox).getVisibility());
        // An empty quiz id is refused without asking the server.
        c.findViewById(R.id.quizidfindnextbtn).performClick();
        assertEquals("Error: Quiz ID not entered", toast());
        type(c, R.id.enterquizid, "303");   // the admin's
        c.findViewById(R.id.quizidfindnextbtn).performClick();
        // Another teacher's quiz is refused; the check is on who created it.
        assertTrue(waitFor(() -> "Error: Quiz not created by you".equals(toast())));
        type(c, R.id.enterquizid, "999");
        c.findViewById(R.id.quizidfindnextbtn).performClick();
        assertTrue(waitFor(() -> "Error: Quiz not found".equals(toast())));
        // After these failures the type screen stays, so a new id can be entered.
        assertEquals(View.VISIBLE, c.findViewById(R.id.mcqtfscreen).getVisibility());

        type(c, R.id.enterquizid, "301");   // own MCQ quiz with 3 questions
        c.findViewById(R.id.quizidfindnextbtn).performClick();
        assertTrue(waitFor(() -> c.findViewById(R.id.mcqtfscreen).getVisibility() == View.GONE));
        View v = c.getWindow().getDecorView();
        assertEquals("Quiz ID:301", text(v, R.id.createquizid));
        // The counter continues after quiz 301's three questions, so the next one is number 4.
        assertEquals("Question No.4", text(v, R.id.createquizquescount));
        addQuestion(c, "Red planet?", 4, "Venus", "Jupiter", "Saturn", "Mars");
        assertTrue(waitFor(() -> db.where("quizquestions", "quizid", "301").size() == 4
                && "Question No.5".equals(text(v, R.id.createquizquescount))));
    }

    @Test
    public void answersQuestionsOnceWithScore() throws Exception {
        login("teacher1", "teacherpass");
        QuizSeeActivity see = quizzes(2);
        row(list(see), 1).performClick();   // Science, MCQ 301
        // Built from the Intent recorded for the row tap, so it receives quizid 301 and type MCQ.
        QuizquesActivity q = Robolectric.buildActivity(QuizquesActivity.class, shadowOf(see).getNextStartedActivity()).setup().get();
        View v = q.getWindow().getDecorView();
        // "1/3" shows that all three questions have loaded and the first is showing.
        assertTrue(waitFor(() -> text(v, R.id.quescount).equals("1/3")));
        ViewPager pager = q.findViewById(R.id.quizquespager);
        View p0 = page(pager, 0);
        assertEquals("Which planet is closest to the Sun?", text(p0, R.id.quesview));
        p0.findViewById(R.id.option1view).performClick();   // wrong: Venus
        // A wrong pick marks that option red and the correct option green; getCreatedFromResId
        // shows which drawable each background came from.
        assertEquals(R.drawable.quizoptionbackred, shadowOf(p0.findViewById(R.id.option1back).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.quizoptionbackgreen, shadowOf(p0.findViewById(R.id.option2back).getBackground()).getCreatedFromResId());
        assertEquals("0", text(v, R.id.quizscore));
        // A second pick on an answered question is refused, and the score stays at 0.
        p0.findViewById(R.id.option2view).performClick();
        assertEquals("Already answered", toast());
        assertEquals("0", text(v, R.id.quizscore));

        // Next moves to page 2 of 3, and Previous is shown from the second page on.
        q.findViewById(R.id.nextview).performClick();
        assertEquals("2/3", text(v, R.id.quescount));
        assertEquals(View.VISIBLE, q.findViewById(R.id.previousview).getVisibility());
        page(pager, 1).findViewById(R.id.option3view).performClick();   // right: 100 C
        assertEquals("Correct", toast());
        assertEquals("1", text(v, R.id.quizscore));
        // On the last page Next becomes Done, and a tap on Done finishes the activity.
        q.findViewById(R.id.nextview).performClick();
        assertEquals("Done", text(v, R.id.nextview));
        q.findViewById(R.id.nextview).performClick();
        assertTrue(q.isFinishing());
    }

    @Test
    public void trueFalseQuizShowsTwoOptionsAndEmptyQuizSaysSo() throws Exception {
        login("teacher1", "teacherpass");
        // Integer.valueOf makes this an int extra, matching the getInt read that the list test
        // checks.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), QuizquesActivity.class)
                .putExtra("quizid", Integer.valueOf(302)).putExtra("quiztype", "TF");
        QuizquesActivity q = Robolectric.buildActivity(QuizquesActivity.class, i).setup().get();
        assertTrue(waitFor(() -> text(q.getWindow().getDecorView(), R.id.quescount).equals("1/2")));
        View p0 = page(q.findViewById(R.id.quizquespager), 0);
        // A true/false page shows True as option 1 and hides the third and fourth options.
        assertEquals("True", text(p0, R.id.option1view));
        assertEquals(View.GONE, p0.findViewById(R.id.option3back).getVisibility());
        p0.findViewById(R.id.option1view).performClick();
        // True is the right answer to quiz 302's first question, so the score goes to 1.
        assertEquals("1", text(q.getWindow().getDecorView(), R.id.quizscore));

        // Quiz 310 is added straight to the table with no questions.
        db.table("quizzes").add(SchoolServer.Db.obj("quizid", "310", "teacherid", "2", "type", "MCQ"));
        QuizquesActivity empty = Robolectric.buildActivity(QuizquesActivity.class,
                new Intent(i).putExtra("quizid", Integer.valueOf(310)).putExtra("quiztype", "MCQ")).setup().get();
        assertTrue(waitFor(() -> "Error: Quiz is empty".equals(toast())));
        assertEquals("0/0", text(empty.getWindow().getDecorView(), R.id.quescount));
        // An empty quiz only shows the toast and stays open, with a 0/0 counter.
        assertFalse(empty.isFinishing());
    }

    @Test
    public void listPagesUntilAnEmptyPage() throws Exception {
        login("teacher1", "teacherpass");
        // Adds twelve own quizzes, 400 to 411, with distinct dateposted values, so teacher1 has 14
        // in all; page 0 shows 10 of them.
        for (int k = 0; k < 12; k++)
            db.table("quizzes").add(SchoolServer.Db.obj("quizid", String.valueOf(400 + k), "teacherid", "2",
                    "class", "5", "type", "MCQ", "subject", "Quiz " + k, "visibility", "0", "companyid", "2",
                    "dateposted", String.format("2026-12-%02d 09:00:00", k + 1)));
        QuizSeeActivity a = quizzes(10);
        RecyclerView rv = list(a);
        View root = rv.getRootView();
        layout(root, 600);   // a screen that shows some rows: more load as the list is scrolled
        assertEquals(10, rv.getAdapter().getItemCount());
        // Scrolling to the last loaded row fetches the next page, which holds the remaining 4, so
        // the list grows 10 + 4 = 14.
        rv.scrollToPosition(9);
        layout(root, 600);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 14
                && QuizSeeActivity.loadMoreProgressBar.getVisibility() != View.VISIBLE));
        // Scrolling to row 13 asks for page 2, which comes back empty and marks the end of the
        // list.
        rv.scrollToPosition(13);
        layout(root, 600);
        assertTrue(waitFor(() -> QuizSeeActivity.loadMoreProgressBar.getVisibility() != View.VISIBLE));   // page 2: empty, the last
        // Quiz 499 would show up if the list asked for another page, so it shows whether paging
        // has stopped.
        db.table("quizzes").add(SchoolServer.Db.obj("quizid", "499", "teacherid", "2", "class", "5", "type", "TF",
                "subject", "Late", "visibility", "0", "companyid", "2", "dateposted", "2026-01-01 09:00:00"));
        // Scrolling up and back down fires the scroll listener again without moving the list for
        // good.
        rv.scrollBy(0, -40);
        rv.scrollBy(0, 40);
        assertEquals(View.INVISIBLE, QuizSeeActivity.loadMoreProgressBar.getVisibility());   // no further request
        // A final wait gives any request that was sent time to answer before the count is checked.
        waitFor(() -> true);
        assertEquals(14, rv.getAdapter().getItemCount());
    }

    /** The ViewPager's page view at pos (pages sit one pager width apart). */
    static View page(ViewPager pager, int pos) {
        // Pages exist as children only after layout, and ViewPager keeps only pages near the
        // current one.
        layout(pager.getRootView());
        // Child order need not follow page order, so each page is found by its left edge: page pos
        // starts at pos pager widths.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pos * pager.getWidth()) return pager.getChildAt(i);
        // Reached when page pos is not among the laid-out children, for example a page too far
        // from the current one.
        throw new AssertionError("no page " + pos);
    }
}
