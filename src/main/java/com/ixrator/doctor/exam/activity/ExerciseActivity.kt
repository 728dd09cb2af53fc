/*
 * Runs a practice session that shows one question at a time. Questions are chosen by a LitePal
 * where clause taken from the intent, loaded asynchronously, and shown through the option list
 * adapter. Each answer is stored in a WrongModel row keyed by question id. The position field
 * indexes questionList and drives renderQuestion, which fills in the HTML content, the correct
 * answer and the analysis, and keeps them hidden until the reveal control is tapped. Next grades
 * the current selection, saves the row and advances through showNextQuestion, closing the screen
 * after the last question; Previous only steps back. The favorite button flips isfar on that same
 * WrongModel row, so grading and favoriting share one record per question.
 */
package com.ixrator.doctor.exam.activity

import android.annotation.SuppressLint
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrator.doctor.exam.R
import com.ixrator.doctor.exam.ViewIds
import com.ixrator.doctor.exam.adapter.OptionAdapter
import com.ixrator.doctor.exam.ad.BaseAdActivity
import com.ixrator.doctor.exam.entity.QuestionInfo
import com.ixrator.doctor.exam.entity.WrongModel
import com.ixrator.doctor.exam.helper.HtmlImageGetter
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.litepal.LitePal
import org.litepal.crud.callback.FindMultiCallback

class ExerciseActivity : BaseAdActivity(), View.OnTouchListener {

    /**
     * Assigned only in the load callback in initView. Every handler indexes it with position, and
     * an empty result closes the activity before anything is rendered.
     */
    private lateinit var questionList: ArrayList<QuestionInfo>
    /**
     * Zero-based index of the question on screen. The counter shows position + 1, so index 4 of 20
     * questions reads 5/20.
     */
    private var position = 0
    private lateinit var favoriteButton: QMUIAlphaImageButton
    /**
     * Starts empty and is attached to rv_option further down in initView. renderQuestion swaps in
     * each question's options and select mode.
     */
    private var optionAdapter = OptionAdapter(arrayListOf())

    override val layoutId: Int
        get() = R.layout.activity_exercise

    @SuppressLint("SetTextI18n")
    override fun initView() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle(intent.getStringExtra("title"))
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener { this.finish() }
        // The icon reflects the isfar flag of the question's WrongModel row, and tapping calls
        // toggleFavorite.
        favoriteButton = findViewById<QMUITopBarLayout>(ViewIds.topBar).addRightImageButton(R.mipmap.sc_u, R.id.qmui_dialog_edit_right_icon)
        favoriteButton.setOnClickListener { toggleFavorite() }

        // The extra is used verbatim as the LitePal where clause. Passing true to findAsync asks
        // for associated records to be loaded eagerly.
        val queryStr = intent.getStringExtra("querystr")
        intent.getIntExtra("jsonbasemodel_id", 0)
        showLoading("数据加载中")
        LitePal.where(queryStr).findAsync(QuestionInfo::class.java, true).listen(object : FindMultiCallback<QuestionInfo> {
            override fun onFinish(list: List<QuestionInfo>) {
                questionList = list as ArrayList<QuestionInfo>
                // With no matching questions the screen shows a toast and closes, so no later code
                // can index an empty list.
                if (questionList.isEmpty()) {
                    dismissLoading()
                    Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show()
                    finish()
                    return
                }
                // The icon and page are set up for position 0 before the adapter receives that
                // question's options and select mode.
                updateFavoriteIcon()
                renderQuestion()
                optionAdapter.setNewInstance(questionList[position].options)
                optionAdapter.setSelectMode(questionList[position].questionType)
                dismissLoading()
            }
        })
        findViewById<QMUIAlphaTextView>(ViewIds.tv_idle).setOnClickListener(NoOpClickListener)
        // Lets the free-text input scroll inside the page's scroll view; see onTouch.
        findViewById<EditText>(ViewIds.etinput).setOnTouchListener(this)

        // Stepping back only re-renders; nothing is graded or saved. At the first question the
        // position stays at 0.
        findViewById<QMUIAlphaTextView>(ViewIds.tv_prev).setOnClickListener {
            if (position != 0) {
                position -= 1
                renderQuestion()
            } else {
                position = 0
            }
            updateFavoriteIcon()
        }

        findViewById<QMUIAlphaTextView>(ViewIds.tv_next).setOnClickListener {
            // An ad is requested on every Next tap, before grading.
            showFullScreenAd()
            // The when branch fills model, selectCheck and selectType. Single choice and other
            // types fall through to the shared save below, while multiple choice saves and returns
            // on its own.
            var model: WrongModel?
            var selectCheck = ""
            var selectType = 3
            when (questionList[position].questionType) {
                1 -> {
                    model = LitePal.where("questioninfo_id =?",  "${questionList[position].id}").findFirst(WrongModel::class.java)
                    if (model == null) {
                        model = WrongModel()
                    }
                    // Single choice turns the selected index into a letter and compares it with
                    // the stored answer string. For example, index 2 gives C, so an answer of C
                    // scores 1 and anything else scores 2.
                    selectCheck = letterForOption(optionAdapter.selectedPosition)
                    val answer = letterForOption(optionAdapter.selectedPosition)
                    selectType = if (!TextUtils.equals(answer, questionList[position].answers)) {
                        2
                    } else {
                        1
                    }
                }
                2 -> {
                    // If the adapter has no selection list, nothing is saved and the page just
                    // advances.
                    val selectedList = optionAdapter.selectedPositions ?: run {
                        showNextQuestion()
                        return@setOnClickListener
                    }
                    // Sorting first makes the joined letters independent of tap order. Taps on 3
                    // then 0 become A,D, which scores 1 only if answers is exactly A,D.
                    selectedList.sortWith(PositionComparator)
                    var answerText = ""
                    for (optionIndex in selectedList) {
                        answerText = if (answerText == "") {
                            letterForOption(optionIndex)
                        } else {
                            "$answerText,${letterForOption(optionIndex)}"
                        }
                    }
                    questionList[position].save()
                    model = LitePal.where("questioninfo_id =?",  "${questionList[position].id}").findFirst(WrongModel::class.java)
                    if (model == null) {
                        model = WrongModel()
                    }
                    model.questiontype = questionList[position].questionType
                    model.questioninfo_id = questionList[position].id
                    model.jsonbasemodel_id = intent.getIntExtra("jsonbasemodel_id", 0)
                    model.selectcheck = answerText
                    model.selecttype = if (TextUtils.equals(answerText, questionList[position].answers)) {
                        1
                    } else {
                        2
                    }
                    model.save()
                    showNextQuestion()
                    return@setOnClickListener
                }
                else -> {
                    model = LitePal.where("questioninfo_id =?",  "${questionList[position].id}").findFirst(WrongModel::class.java)
                    if (model == null) {
                        model = WrongModel()
                    }
                    // Other types keep selectType 3 and store the letter for the adapter's single
                    // selection, or an empty string for an index outside 0 to 5.
                    selectCheck = letterForOption(optionAdapter.selectedPosition)
                }
            }
            // Shared save for single choice and other types. The row is keyed by question id and
            // tagged with the jsonbasemodel_id extra, which is 0 if absent.
            model!!.questiontype = questionList[position].questionType
            model!!.questioninfo_id = questionList[position].id
            model!!.jsonbasemodel_id = intent.getIntExtra("jsonbasemodel_id", 0)
            model!!.selecttype = selectType
            model!!.selectcheck = selectCheck
            model!!.save()
            showNextQuestion()
        }

        // Reveal handler: shows the answer block and fills in the user's answer text from the
        // current selection, without saving anything.
        findViewById<QMUIAlphaTextView>(ViewIds.tvjx).setOnClickListener {
            applyAnswerVisibility(true)
            var answerText = ""
            when (questionList[position].questionType) {
                1 -> answerText = letterForOption(optionAdapter.selectedPosition)
                2 -> {
                    if (optionAdapter.selectedPositions != null) {
                        val selectedList = optionAdapter.selectedPositions
                        if (selectedList != null) {
                            selectedList.sortWith(OptionComparator)
                            for (optionIndex in selectedList) {
                                answerText = if (answerText == "") {
                                    letterForOption(optionIndex)
                                } else {
                                    "$answerText,${letterForOption(optionIndex)}"
                                }
                            }
                        }
                    }
                }
                else -> {
                    // Non-choice questions show only the analysis, so the two answer lines that
                    // applyAnswerVisibility just turned on are hidden again.
                    findViewById<TextView>(ViewIds.tv_srda).visibility = View.GONE
                    findViewById<TextView>(ViewIds.tv_zqda).visibility = View.GONE
                }
            }
            findViewById<TextView>(ViewIds.tv_srda).text = "您的答案是：" + answerText
        }

        findViewById<ImageView>(ViewIds.iv_jx).setOnClickListener { applyAnswerVisibility(true) }
        // One column, so options are stacked in a single list.
        findViewById<RecyclerView>(ViewIds.rv_option).layoutManager = GridLayoutManager(activity, 1)
        findViewById<RecyclerView>(ViewIds.rv_option).adapter = optionAdapter
        optionAdapter.setOnItemClickListener(object : com.chad.library.adapter.base.listener.OnItemClickListener {
            override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, itemPosition: Int) {
                // Selection state lives in the adapter; Next and the reveal handler read it back
                // from there.
                optionAdapter.toggleSelection(itemPosition)
            }
        })
        showInterstitialAd()
        showBannerAd(findViewById<FrameLayout>(ViewIds.fl_banner))
    }

    /**
     * Tells whether the text overflows its box: difference is the laid-out text height minus the
     * visible content height. Text 500px high in a 300px box gives a difference of 200 and returns
     * true. Shorter text gives a difference of zero or less, which returns false at scrollY 0.
     */
    private fun isEditTextScrollable(editText: EditText): Boolean {
        val scrollY = editText.scrollY
        val difference = editText.layout.height - (editText.height - editText.compoundPaddingTop - editText.compoundPaddingBottom)
        return !(difference == 0 || (scrollY <= 0 && scrollY >= difference - 1))
    }

    /**
     * Parses the HTML in legacy mode, loading images through HtmlImageGetter into the given view.
     * It then adds a LinkClickSpan over every URLSpan range so that links take its styling.
     */
    private fun formatHtml(value: String, textView: TextView): CharSequence {
        val htmlText = HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY, HtmlImageGetter(activity, textView), null)
        val spannableBuilder = SpannableStringBuilder(htmlText)
        val urlSpans = spannableBuilder.getSpans(0, htmlText.length, URLSpan::class.java)
        for (span in urlSpans) {
            replaceUrlSpan(spannableBuilder, span)
        }
        return spannableBuilder
    }

    /**
     * Maps a zero-based option index to its letter; any index outside 0 to 5 yields an empty
     * string.
     */
    private fun letterForOption(index: Int): String = when (index) {
        0 -> "A"
        1 -> "B"
        2 -> "C"
        3 -> "D"
        4 -> "E"
        5 -> "F"
        else -> ""
    }

    /**
     * Reads the question's row by id. No row shows sc_u, isfar 1 shows icon_sc, and any other
     * value shows sc_u. The isfar values set on this loaded copy are not saved by this method.
     */
    private fun updateFavoriteIcon() {
        val model = LitePal.where("questioninfo_id = ?",  "${questionList[position].id}").findFirst(WrongModel::class.java)
        val iconRes = when {
            model == null -> R.mipmap.sc_u
            model.isfar == 1 -> {
                model.isfar = 0
                R.mipmap.icon_sc
            }
            else -> {
                model.isfar = 1
                R.mipmap.sc_u
            }
        }
        favoriteButton.setImageResource(iconRes)
    }

    /**
     * Label shown for the question type: types 1 and 2 have their own labels, and every other type
     * shares the third.
     */
    private fun getQuestionTypeName(type: Int): String = when (type) {
        1 -> "单选题"
        2 -> "多选题"
        else -> "综合题"
    }

    /**
     * Copies the URLSpan's start, end and flags so the new span covers exactly the same text. The
     * URLSpan itself is left in place.
     */
    private fun replaceUrlSpan(builder: SpannableStringBuilder, span: URLSpan) {
        val start = builder.getSpanStart(span)
        val end = builder.getSpanEnd(span)
        val flags = builder.getSpanFlags(span)
        builder.setSpan(LinkClickSpan(), start, end, flags)
    }

    /**
     * Moves on once the question on screen has been graded.
     */
    private fun showNextQuestion() {
        // On the last index the screen closes with a toast instead of advancing, so position never
        // passes questionList.size - 1.
        if (position == questionList.size - 1) {
            Toast.makeText(activity, "已经最后一题", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        position += 1
        // Icon first, then page, in the same order as the first load.
        updateFavoriteIcon()
        renderQuestion()
    }

    /**
     * Redraws the page for position: counter, input mode, options, scroll reset and the hidden
     * answer block, then the content, correct answer and analysis text.
     */
    @SuppressLint("SetTextI18n")
    private fun renderQuestion() {
        findViewById<TextView>(ViewIds.tv_num).text = "${position + 1}/${questionList.size}"
        optionAdapter.setSelectMode(questionList[position].questionType)
        // Null options mark a free-text question, so the input box replaces the option list.
        if (questionList[position].options == null) {
            findViewById<EditText>(ViewIds.etinput).visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.rv_option).visibility = View.GONE
        } else {
            findViewById<EditText>(ViewIds.etinput).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.rv_option).visibility = View.VISIBLE
        }
        optionAdapter.setList(questionList[position].options)
        // Each question starts at the top of the page.
        findViewById<NestedScrollView>(ViewIds.scroll_content).scrollTo(0, 0)
        // The answer block is hidden on every render, so it must be revealed again for each
        // question.
        applyAnswerVisibility(false)
        val question = questionList[position]
        // strip the trailing script block, if any, from the HTML before rendering
        findViewById<TextView>(ViewIds.tv_centext).text = formatHtml(if (question.content.contains("(function(){")) {
            // Everything from the first marker to the end is cut, so 'Q<p>x</p>(function(){...'
            // becomes 'Q<p>x</p>'.
            question.content.replace(question.content.substring(question.content.indexOf("(function(){", 0)), "")
        } else {
            question.content
        }, findViewById(ViewIds.tv_centext))
        findViewById<TextView>(ViewIds.tv_zqda).text = "正确答案是：" + question.answers
        // The analysis text gets the same cut as the content.
        findViewById<TextView>(ViewIds.tv_jx).text = formatHtml(if (question.textAnalysis.contains("(function(){")) {
            question.textAnalysis.replace(question.textAnalysis.substring(question.textAnalysis.indexOf("(function(){", 0)), "")
        } else {
            question.textAnalysis
        }, findViewById(ViewIds.tv_jx))
        findViewById<TextView>(ViewIds.tv_texttype).text = getQuestionTypeName(questionList[position].questionType)
    }

    /**
     * A question with no row gets a new one with isfar 1 and selecttype 3, the value Next stores
     * for non-choice questions. An existing row flips isfar between 0 and 1. The icon follows each
     * change, and the row is saved in every branch.
     */
    private fun toggleFavorite() {
        var wrongModel = LitePal.where("questioninfo_id = ?",  "${questionList[position].id}").findFirst(WrongModel::class.java)
        if (wrongModel == null) {
            favoriteButton.setImageResource(R.mipmap.icon_sc)
            wrongModel = WrongModel().apply {
                isfar = 1
                questiontype = questionList[position].questionType
                questioninfo_id = questionList[position].id
                jsonbasemodel_id = intent.getIntExtra("jsonbasemodel_id", 0)
                selecttype = 3
            }
        } else {
            if (wrongModel.isfar == 1) {
                wrongModel.isfar = 0
                favoriteButton.setImageResource(R.mipmap.sc_u)
            } else {
                wrongModel.isfar = 1
                favoriteButton.setImageResource(R.mipmap.icon_sc)
            }
        }
        wrongModel.save()
    }

    /**
     * true hides the reveal text and icon and shows the correct answer, the analysis and the
     * user's answer; false does the reverse.
     */
    private fun applyAnswerVisibility(showAnswer: Boolean) {
        findViewById<QMUIAlphaTextView>(ViewIds.tvjx).visibility = if (showAnswer) View.GONE else View.VISIBLE
        findViewById<ImageView>(ViewIds.iv_jx).visibility = if (showAnswer) View.GONE else View.VISIBLE
        findViewById<TextView>(ViewIds.tv_zqda).visibility = if (showAnswer) View.VISIBLE else View.GONE
        findViewById<TextView>(ViewIds.tv_jx).visibility = if (showAnswer) View.VISIBLE else View.GONE
        findViewById<TextView>(ViewIds.tv_srda).visibility = if (showAnswer) View.VISIBLE else View.GONE
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        // Only the input box is handled. While it can scroll, the parent is asked not to
        // intercept, so a drag scrolls the text; on ACTION_UP that request is released.
        if (view != null && view.getId() == R.id.etinput) {
            if (isEditTextScrollable(findViewById(ViewIds.etinput))) {
                view.getParent().requestDisallowInterceptTouchEvent(true)
                if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        // Returning false leaves the event to the view's own handling.
        return false
    }

}
