/*
 * Drives the question-bank screens end to end under Robolectric, using the local server and the
 * bundled question database. It checks catalogue browsing, answering, grading, favourites and the
 * review lists. Each test opens a screen through an intent that carries a where-clause extra, acts
 * through the helpers at the bottom (pick, next, settle), then reads the saved WrongModel rows
 * back through LitePal. Setup turns ads off and opens the database before any screen runs, and
 * most clicks are followed by settle because their results are posted to the main looper. Paper 1
 * holds three questions: single choice, multiple choice, then a comprehensive one.
 */
package com.ixrator.doctor.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrator.doctor.exam.activity.ExerciseActivity;
import com.ixrator.doctor.exam.activity.FFActivity;
import com.ixrator.doctor.exam.activity.MainActivity;
import com.ixrator.doctor.exam.ad.AdConfig;
import com.ixrator.doctor.exam.ad.BaseAdActivity;
import com.ixrator.doctor.exam.entity.QuestionInfo;
import com.ixrator.doctor.exam.entity.TmsModel;
import com.ixrator.doctor.exam.entity.WrongModel;
import com.ixrator.doctor.exam.fragment.QuestionBankFragment;
import com.ixrator.doctor.exam.helper.DatabaseCopier;
import com.ixrator.doctor.exam.helper.HtmlImageGetter;
import com.ixrator.doctor.exam.helper.QuestionBank;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest {
    /**
     * Started fresh before each test and stopped after it, so it is kept as a field for tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Ads stay off here so no splash, banner or interstitial enters these flows; the ad paths
        // are exercised in StartAndAdsTest.
        AdConfig.adsDisabled = true;
        // A static field, so a value left by an earlier test would otherwise carry over into this
        // one.
        BaseAdActivity.currentActivityName = null;
        server = TestSupport.startServer();
        // Opens the question database once and closes the handle at once, so every screen and
        // LitePal query below finds the questions in place.
        new DatabaseCopier().openDatabase(RuntimeEnvironment.getApplication()).close();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The left top-bar label switches between two category lists, and clicking a row expands its
     * papers. Switching lists collapses any open row, and a second click on an expanded row folds
     * it again. Clicking a paper starts ExerciseActivity with that paper's title, where-clause and
     * id.
     */
    @Test
    public void bankSwitchesCatalogueExpandsCategoryAndOpensPaper() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bank = fragment(main, QuestionBankFragment.class);
        TextView mode = bank.findViewById(R.id.top_bar_left_text);
        RecyclerView rows = bank.findViewById(R.id.recycler_zx);
        assertEquals("实践技能", mode.getText().toString());
        assertEquals(names(QuestionBank.getExamCategories()), rowNames(rows));
        rows.getChildAt(0).performClick();
        settle();
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ll_papers).getVisibility());
        mode.performClick();
        settle();
        assertEquals("综合笔试", mode.getText().toString());
        assertEquals(names(QuestionBank.getMedicalSubjectCategories()), rowNames(rows));
        // After the switch, row 0 belongs to the other list, so it shows collapsed.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.ll_papers).getVisibility());
        mode.performClick();
        settle();
        assertEquals("实践技能", mode.getText().toString());
        assertEquals(names(QuestionBank.getExamCategories()), rowNames(rows));

        // The second row is clicked twice, opening then closing it, before a third click opens it
        // for the paper lookup.
        rows.getChildAt(1).performClick();
        settle();
        rows.getChildAt(1).performClick();
        settle();
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.ll_papers).getVisibility());
        rows.getChildAt(1).performClick();
        settle();
        // Papers are child views of ll_papers; the first paper of row 1 maps to paper id 3, as the
        // intent extras below show.
        TextView paper = (TextView) ((ViewGroup) rows.getChildAt(1).findViewById(R.id.ll_papers)).getChildAt(0);
        assertEquals("试卷一", paper.getText().toString());
        paper.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("试卷一", open.getStringExtra("title"));
        assertEquals("jsonbasemodel_id = 3", open.getStringExtra("querystr"));
        assertEquals(3, open.getIntExtra("jsonbasemodel_id", 0));
        // The captured intent is fed to a real ExerciseActivity, whose first question text names
        // set 3, matching the id in the extras.
        ExerciseActivity exercise = Robolectric.buildActivity(ExerciseActivity.class, open).setup().get();
        TestSupport.waitFor(() -> text(exercise, R.id.tv_num).equals("1/3"));
        assertEquals("试卷一", ((QMUITopBarLayout) exercise.findViewById(R.id.topBar)).getTitleView().getText().toString());
        assertTrue(text(exercise, R.id.tv_centext).startsWith("第3套第1题"));
    }

    /**
     * Answers all three questions of paper 1 and checks each saved row. A right answer gives
     * selecttype 1 with its letters, a partial multiple-choice answer gives 2 with the picked
     * letters, and the comprehensive question gives 3 with an empty string. A second pass over the
     * same paper rewrites those rows, since row() allows at most one per question.
     */
    @Test
    public void practiceGradesAndSavesEachAnswerForTheQuestionOnScreen() {
        List<QuestionInfo> qs = questions(1);
        // Option indexes of the correct letters, e.g. "B,D" gives {1, 3}.
        int[] right = letters(qs.get(0).getAnswers());
        int[] multi = letters(qs.get(1).getAnswers());
        ExerciseActivity a = open(1);
        assertEquals("单选题", text(a, R.id.tv_texttype));
        // No script body may appear in the rendered question text.
        assertFalse(text(a, R.id.tv_centext).contains("(function(){"));
        // Question images become ImageSpans backed by HtmlImageGetter.ImageDrawable; bounds reach
        // width 40 only after the image finishes loading, hence the wait.
        ImageSpan image = ((Spanned) ((TextView) a.findViewById(R.id.tv_centext)).getText()).getSpans(0, 999, ImageSpan.class)[0];
        assertTrue(image.getDrawable() instanceof HtmlImageGetter.ImageDrawable);
        TestSupport.waitFor(() -> image.getDrawable().getBounds().width() == 40);

        pick(a, right[0]);
        // Opening the explanation fills in the user's answer, the correct answer and the analysis.
        a.findViewById(R.id.tvjx).performClick();
        assertEquals("您的答案是：" + qs.get(0).getAnswers(), text(a, R.id.tv_srda));
        assertEquals("正确答案是：" + qs.get(0).getAnswers(), text(a, R.id.tv_zqda));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_jx).getVisibility());
        assertTrue(text(a, R.id.tv_jx).startsWith("正确答案为" + qs.get(0).getAnswers()));
        next(a);
        assertRow(qs.get(0), 1, qs.get(0).getAnswers());
        assertEquals("2/3", text(a, R.id.tv_num));
        assertEquals("多选题", text(a, R.id.tv_texttype));
        // On the next question the correct-answer line is hidden again until asked for.
        assertEquals(View.GONE, a.findViewById(R.id.tv_zqda).getVisibility());
        // Only the first correct letter is picked, so the answer counts as wrong and only that
        // letter is saved, e.g. answer "A,C" saves "A".
        pick(a, multi[0]);
        next(a);
        assertRow(qs.get(1), 2, qs.get(1).getAnswers().substring(0, 1));
        assertEquals("综合题", text(a, R.id.tv_texttype));
        // Comprehensive questions replace the option list with a free-text input.
        assertEquals(View.VISIBLE, a.findViewById(R.id.etinput).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rv_option).getVisibility());
        // For this type the explanation shows the analysis alone, without the two answer lines.
        a.findViewById(R.id.tvjx).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.tv_zqda).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_srda).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_jx).getVisibility());
        next(a);
        // Nothing was typed, so the row holds type 3 and an empty string; this was the last
        // question, so next closes the screen.
        assertRow(qs.get(2), 3, "");
        assertTrue(a.isFinishing());

        ExerciseActivity again = open(1);
        // (right+1)%4 is always a wrong option among four, e.g. right index 3 (D) gives 0 (A).
        pick(again, (right[0] + 1) % 4);
        next(again);
        // Both correct letters are picked in reverse order, which still makes the answer right.
        pick(again, multi[1], multi[0]);
        next(again);
        // The same rows flip: question 1 is now wrong with the single letter, question 2 now
        // right.
        assertRow(qs.get(0), 2, String.valueOf((char) ('A' + (right[0] + 1) % 4)));
        assertRow(qs.get(1), 1, qs.get(1).getAnswers());
    }

    /**
     * Saves one wrong answer and one favourite on paper 1, then opens the wrong-answer and
     * favourites lists from the fourth home tab; each list holds exactly that one question.
     */
    @Test
    public void reviewShowsWrongAnswersAndFavourites() {
        ExerciseActivity a = open(1);
        pick(a, (letters(questions(1).get(0).getAnswers())[0] + 1) % 4);
        next(a);
        // The screen is on question 2 by now, so that is the one favourited.
        a.findViewById(R.id.qmui_dialog_edit_right_icon).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((QMUITabSegment) main.findViewById(R.id.tabSegment)).selectTab(3);
        settle();
        main.findViewById(R.id.qib_wrong).performClick();
        Activity wrong = TestSupport.follow(main);
        assertEquals("错题集", wrong.getIntent().getStringExtra("title"));
        // The wrong list filters on selecttype 2; the favourites list filters on isfar 1.
        assertEquals("selecttype = 2", wrong.getIntent().getStringExtra("querystr"));
        assertEquals("1/1", text(wrong, R.id.tv_num));
        assertTrue(text(wrong, R.id.tv_centext).startsWith("第1套第1题"));
        main.findViewById(R.id.qib_favorite).performClick();
        Activity favourites = TestSupport.follow(main);
        assertEquals("我的收藏", ((QMUITopBarLayout) favourites.findViewById(R.id.topBar)).getTitleView().getText().toString());
        assertEquals("isfar = 1", favourites.getIntent().getStringExtra("querystr"));
        assertEquals("1/1", text(favourites, R.id.tv_num));
        assertTrue(text(favourites, R.id.tv_centext).startsWith("第1套第2题"));
    }

    /**
     * For single choice, clicking options 0 then 2 leaves only 2 selected, and "C" is saved. For
     * multiple choice, clicks 3, 0, 4, 2, 4 toggle option 4 on and off, leaving {0, 2, 3}. That
     * answer is shown and saved as "A,C,D", in letter order rather than click order.
     */
    @Test
    public void singleSelectionKeepsOnePickMultipleTogglesAndOrdersLetters() {
        ExerciseActivity a = open(1);
        pick(a, 0, 2);
        assertEquals(List.of(2), selectedRows(a));
        next(a);
        assertEquals("C", row(questions(1).get(0)).getSelectcheck());
        pick(a, 3, 0, 4, 2, 4);
        assertEquals(List.of(0, 2, 3), selectedRows(a));
        a.findViewById(R.id.tvjx).performClick();
        assertEquals("您的答案是：A,C,D", text(a, R.id.tv_srda));
        next(a);
        assertEquals("A,C,D", row(questions(1).get(1)).getSelectcheck());
    }

    /**
     * The favourite icon flips between sc_u and icon_sc. The first favourite writes a row with
     * isfar 1, selecttype 3 and the paper id, and unfavouriting sets isfar back to 0 but keeps the
     * row. A later correct answer raises selecttype to 1 while isfar stays 1.
     */
    @Test
    public void favouriteTogglesIconAndRowAndSurvivesGrading() {
        QuestionInfo q = questions(1).get(0);
        ExerciseActivity a = open(1);
        assertEquals(R.mipmap.sc_u, favouriteIcon(a));
        a.findViewById(R.id.qmui_dialog_edit_right_icon).performClick();
        assertEquals(R.mipmap.icon_sc, favouriteIcon(a));
        assertEquals(1, row(q).getIsfar());
        assertEquals(3, row(q).getSelecttype());
        assertEquals(1, row(q).getJsonbasemodel_id());
        a.findViewById(R.id.qmui_dialog_edit_right_icon).performClick();
        assertEquals(R.mipmap.sc_u, favouriteIcon(a));
        assertEquals(0, row(q).getIsfar());
        a.findViewById(R.id.qmui_dialog_edit_right_icon).performClick();
        pick(a, letters(q.getAnswers())[0]);
        next(a);
        // Question 2 is not a favourite, so the icon resets on moving forward; prev shows the
        // filled icon again for question 1.
        assertEquals(R.mipmap.sc_u, favouriteIcon(a));
        a.findViewById(R.id.tv_prev).performClick();
        assertEquals(R.mipmap.icon_sc, favouriteIcon(a));
        assertEquals(1, row(q).getIsfar());
        assertEquals(1, row(q).getSelecttype());
    }

    /**
     * Prev on the first question stays put. Next with nothing picked on a single-choice question
     * saves a wrong row with "", while on a multiple-choice question it saves no row at all. Next
     * past the last question shows a toast and finishes.
     */
    @Test
    public void firstAndLastQuestionEdgesAndEmptyMultipleChoice() {
        List<QuestionInfo> qs = questions(1);
        ExerciseActivity a = open(1);
        a.findViewById(R.id.tv_prev).performClick();
        assertEquals("1/3", text(a, R.id.tv_num));
        assertTrue(text(a, R.id.tv_centext).startsWith("第1套第1题"));
        next(a);
        assertEquals(2, row(qs.get(0)).getSelecttype());
        assertEquals("", row(qs.get(0)).getSelectcheck());
        next(a);
        assertEquals("3/3", text(a, R.id.tv_num));
        assertNull(row(qs.get(1)));
        a.findViewById(R.id.tv_prev).performClick();
        assertEquals("2/3", text(a, R.id.tv_num));
        // Back on question 2, two nexts reach question 3 and then go past the end.
        next(a);
        next(a);
        assertEquals("已经最后一题", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /**
     * A correct answer leaves no selecttype 2 rows, so FFActivity opened for the wrong list toasts
     * and finishes. Paper id 0 matches no questions, and ExerciseActivity finishes only after its
     * load completes, hence the wait.
     */
    @Test
    public void emptyListsSayNoDataAndClose() {
        ExerciseActivity a = open(1);
        pick(a, letters(questions(1).get(0).getAnswers())[0]);
        next(a);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.qib_wrong).performClick();
        Activity wrong = TestSupport.follow(main);
        assertTrue(wrong instanceof FFActivity);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertTrue(wrong.isFinishing());

        // Clears the earlier toast so the assertion below can only see the empty paper's toast.
        ShadowToast.reset();
        Intent none = new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class).putExtra("querystr", "jsonbasemodel_id = 0");
        ExerciseActivity empty = Robolectric.buildActivity(ExerciseActivity.class, none).setup().get();
        TestSupport.waitFor(empty::isFinishing);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The first question's content is replaced by two images and no script, and both spans must
     * finish loading.
     */
    @Test
    public void questionWithoutScriptShowsEveryImage() {
        plainWithTwoImages(questions(1).get(0));
        ExerciseActivity a = open(1);
        assertTrue(text(a, R.id.tv_centext).startsWith("两图"));
        ImageSpan[] images = ((Spanned) ((TextView) a.findViewById(R.id.tv_centext)).getText()).getSpans(0, 999, ImageSpan.class);
        assertEquals(2, images.length);
        TestSupport.waitFor(() -> images[0].getDrawable().getBounds().width() == 40 && images[1].getDrawable().getBounds().width() == 40);
    }

    /**
     * Two wrong rows are written by hand, question 2 first, and FFActivity shows them in that
     * order. Each answer is saved when tvXy is clicked, including the last one, right before the
     * screen finishes.
     */
    @Test
    public void reviewSavesEveryAnswerIncludingTheLast() {
        List<QuestionInfo> qs = questions(1);
        plainWithTwoImages(qs.get(1));
        for (QuestionInfo q : List.of(qs.get(1), qs.get(0))) {
            WrongModel w = new WrongModel();
            w.setQuestioninfo_id(q.getId());
            w.setQuestiontype(q.getQuestionType());
            w.setSelecttype(2);
            w.save();
        }
        Intent review = new Intent(RuntimeEnvironment.getApplication(), FFActivity.class).putExtra("querystr", "selecttype = 2");
        FFActivity ff = Robolectric.buildActivity(FFActivity.class, review).setup().get();
        settle();
        assertTrue(text(ff, R.id.tv_centext).startsWith("两图"));
        // C is picked then A, and the saved value comes out sorted as "A,C".
        pick(ff, 2, 0);
        ff.findViewById(R.id.tvXy).performClick();
        settle();
        assertEquals("A,C", row(qs.get(1)).getSelectcheck());
        assertEquals("2/2", text(ff, R.id.tv_num));
        pick(ff, 1);
        ff.findViewById(R.id.tvXy).performClick();
        assertEquals("B", row(qs.get(0)).getSelectcheck());
        assertEquals("已经最后一题", ShadowToast.getTextOfLatestToast());
        assertTrue(ff.isFinishing());
    }

    /**
     * Overwrites and saves the question's content so later screens load this HTML; the same asset
     * twice yields two separate spans.
     */
    private static void plainWithTwoImages(QuestionInfo q) {
        q.setContent("<p>两图</p><img src=\"file:///android_asset/q1.png\"><img src=\"file:///android_asset/q1.png\">");
        q.save();
    }

    /**
     * Sends the same extras the catalogue sends, waits until the counter starts with "1/", then
     * settles any remaining posted work.
     */
    private static ExerciseActivity open(int paper) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class)
                .putExtra("title", "试卷").putExtra("querystr", "jsonbasemodel_id = " + paper).putExtra("jsonbasemodel_id", paper);
        ExerciseActivity a = Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> text(a, R.id.tv_num).startsWith("1/"));
        settle();
        return a;
    }

    /**
     * Advances the main looper's clock by 100 ms, running posted work and short delays due in that
     * window.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Clicks options by adapter position and settles after each, so each selection change lands
     * before the next click; findViewHolderForAdapterPosition returns null for an unbound
     * position.
     */
    private static void pick(Activity a, int... options) {
        RecyclerView rv = a.findViewById(R.id.rv_option);
        for (int i : options) {
            rv.findViewHolderForAdapterPosition(i).itemView.performClick();
            settle();
        }
    }

    private static void next(Activity a) {
        a.findViewById(R.id.tv_next).performClick();
        settle();
    }

    /**
     * Adapter positions whose item view is selected, in ascending order; every position must be
     * bound.
     */
    private static List<Integer> selectedRows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_option);
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (rv.findViewHolderForAdapterPosition(i).itemView.isSelected()) {
                out.add(i);
            }
        }
        return out;
    }

    /**
     * Commas are dropped and each letter becomes its offset from 'A', e.g. "A,C,D" gives {0, 2,
     * 3}.
     */
    private static int[] letters(String answers) {
        return answers.replace(",", "").chars().map(c -> c - 'A').toArray();
    }

    /**
     * The true flag makes LitePal load associated models eagerly; the tests rely on this list's
     * order matching the on-screen order.
     */
    private static List<QuestionInfo> questions(int paper) {
        return LitePal.where("jsonbasemodel_id = ?", String.valueOf(paper)).find(QuestionInfo.class, true);
    }

    /**
     * Fails on a duplicate row for one question and returns null when none exists.
     */
    private static WrongModel row(QuestionInfo q) {
        List<WrongModel> rows = LitePal.where("questioninfo_id = ?", String.valueOf(q.getId())).find(WrongModel.class, false);
        assertTrue(rows.size() <= 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Also checks that the row copies the question's type and paper id.
     */
    private static void assertRow(QuestionInfo q, int selecttype, String selectcheck) {
        WrongModel row = row(q);
        assertNotNull("no row for question " + q.getId(), row);
        assertEquals(selecttype, row.getSelecttype());
        assertEquals(selectcheck, row.getSelectcheck());
        assertEquals(q.getQuestionType(), row.getQuestiontype());
        assertEquals(q.getJsonbasemodel_id(), row.getJsonbasemodel_id());
    }

    /**
     * Robolectric records which resource a drawable was created from, so the icon can be compared
     * by id.
     */
    private static int favouriteIcon(Activity a) {
        return shadowOf(((ImageButton) a.findViewById(R.id.qmui_dialog_edit_right_icon)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the view of the first attached fragment of the given type, failing the test if there
     * is none.
     */
    private static View fragment(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type);
    }

    private static List<String> names(List<TmsModel> categories) {
        List<String> out = new ArrayList<>();
        categories.forEach(c -> out.add(c.getName()));
        return out;
    }

    /**
     * Only children currently laid out are read, so this equals the full list only while every row
     * fits on screen.
     */
    private static List<String> rowNames(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }
}
