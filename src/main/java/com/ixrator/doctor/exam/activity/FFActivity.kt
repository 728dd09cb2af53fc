/*
 * Reviews stored wrong-answer records one question at a time. initView loads WrongModel rows into
 * listdata using the intent's "querystr" as a LitePal condition. loadQuestion then fetches the
 * QuestionInfo for the row at position and renders its content, options and analysis. The previous
 * and next buttons move position and reload; for single and multiple choice, next first writes the
 * current selection back to a WrongModel row for that question. formatHtmlContent turns HTML into
 * spans, and onTouch lets the free-text input scroll inside the outer scroll view.
 */
package com.ixrator.doctor.exam.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager

import com.ixrator.doctor.exam.R
import com.ixrator.doctor.exam.ViewIds
import com.ixrator.doctor.exam.adapter.OptionAdapter
import com.ixrator.doctor.exam.base.BaseActivity
import com.ixrator.doctor.exam.entity.QuestionInfo
import com.ixrator.doctor.exam.entity.WrongModel
import com.ixrator.doctor.exam.helper.HtmlImageGetter
import com.chad.library.adapter.base.listener.OnItemClickListener

import kotlinx.android.synthetic.main.activity_ffactivity.*

import org.litepal.LitePal

class FFActivity : BaseActivity(),View.OnTouchListener {
    /**
     * Index into listdata; the buttons keep it within 0 until listdata.size - 1.
     */
    private var position = 0
    private val optionAdapter = OptionAdapter(arrayListOf())

    /**
     * Replaced on every loadQuestion; the button handlers read its questionType and id.
     */
    private var currentQuestion = QuestionInfo()
    /**
     * Assigned in initView before the first loadQuestion call.
     */
    private lateinit var listdata: ArrayList<WrongModel>

    override val layoutId: Int
        get() = R.layout.activity_ffactivity

    @SuppressLint("SetTextI18n")
    override fun initView() {
        val title = intent.getStringExtra("title")
        topBar.setTitle(title)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val querystr = intent.getStringExtra("querystr")

        // The intent string is used directly as the where condition, and find(..., true) loads
        // associated records eagerly.
        listdata = LitePal.where(querystr).find(WrongModel::class.java,true) as ArrayList<WrongModel>
        // finish() does not stop initView, so listeners are still set and loadQuestion runs; its
        // own empty check returns early.
        if (listdata.size==0){
            Toast.makeText(activity,"暂无数据",Toast.LENGTH_SHORT).show()
            finish()
        }
        etinput.setOnTouchListener (this)
        tvSy.setOnClickListener {
            // On the first question the click has no effect.
            if (position != 0) {
                position--
                loadQuestion()
            } else {
                position = 0
            }
        }

        tvXy.setOnClickListener {
                // Question types other than 1 and 2 save nothing here and only advance.
                when (currentQuestion.questionType) {
                    1 -> {
                        // 单选题逻辑
                        val selectedOption = optionAdapter.getSelectedPosition()
                        // The index becomes a letter, for example 2 gives "C"; any index outside
                        // 0..5 gives "".
                        val optionLetter = optionLetter(selectedOption)
                        currentQuestion.save()

                        // Updates the first WrongModel already linked to this question id, or
                        // creates one, so repeated answers reuse that row.
                        val wrongModel = LitePal.where("questioninfo_id =?","${currentQuestion.id}").findFirst(WrongModel::class.java)?:WrongModel()
                        wrongModel.questiontype = currentQuestion.questionType
                        wrongModel.questioninfo_id =  currentQuestion.id
                        wrongModel.selectcheck = optionLetter
                        wrongModel.save()
                    }
                    2 -> {
                        // 多选题逻辑
                        val selectedPositions = optionAdapter.getSelectedPositions()
                        selectedPositions?.let {
                            val selectedPositions = optionAdapter.getSelectedPositions()
                            // Sorts in place so the letters follow option order, not click order:
                            // clicking 3 then 0 gives [0, 3], which becomes "A,D".
                            selectedPositions!!.sortWith(Comparator { a, b -> a - b }) // 升序排序

                            // Joins the letters with commas and no leading comma: [0, 2, 4] gives
                            // "A,C,E".
                            var multiChoiceAnswer = ""
                            for (i in selectedPositions) {
                                val optionLetter = optionLetter(i)
                                if (multiChoiceAnswer == "") {
                                    multiChoiceAnswer = optionLetter
                                } else {
                                    multiChoiceAnswer += ",$optionLetter"
                                }
                            }

                            // Looked up the same way as the single-choice row, but only
                            // selectcheck is written here.
                            val wrongModel = LitePal.where("questioninfo_id =?","${currentQuestion.id}").findFirst(WrongModel::class.java)?:WrongModel()
                            wrongModel.selectcheck = multiChoiceAnswer
                            wrongModel.save()
                        }
                    }
                }
            // On the last index the screen closes with a toast instead of advancing.
            if (position != listdata.size - 1) {
                position++
                loadQuestion()
            } else {
                Toast.makeText(activity, "已经最后一题", Toast.LENGTH_SHORT).show()
                finish()
            }

        }
        tvjx.setOnClickListener {
            // Reveals the answer and analysis views before the user's answer text is filled in.
            updateAnswerVisibility(true)
            // Despite its name, this holds the user's selected letters, built the same way as in
            // the next button, and is shown as the user's answer.
            val correctAnswer = when (currentQuestion.questionType) {
                1 -> {
                    // 单选题逻辑
                    val selectedOption = optionAdapter.getSelectedPosition()
                    optionLetter(selectedOption)
                }
                2 -> {
                    // 多选题逻辑
                    val selectedPositions = optionAdapter.getSelectedPositions()
                    selectedPositions?.let {
                        val selectedPositions = optionAdapter.getSelectedPositions()
                        selectedPositions!!.sortWith(Comparator { a, b -> a - b }) // 升序排序

                        var multiChoiceAnswer = ""
                        for (i in selectedPositions) {
                            val optionLetter = optionLetter(i)
                            if (multiChoiceAnswer == "") {
                                multiChoiceAnswer = optionLetter
                            } else {
                                multiChoiceAnswer += ",$optionLetter"
                            }
                        }
                        multiChoiceAnswer
                    } ?: ""
                }
                else -> {
                    // 直接作答题目处理
                    tv_srda.visibility = View.GONE
                    tv_zqda.visibility = View.GONE
                    ""
                }
            }
            tv_srda.text = "您的答案是：" + correctAnswer
        }

        // Shows the analysis without recomputing tv_srda, which keeps its last text.
        iv_jx.setOnClickListener {
            updateAnswerVisibility(true)
        }
        // A grid with one column lists the options vertically.
        rv_option.layoutManager = GridLayoutManager(activity, 1)
        rv_option.adapter = optionAdapter
        // The lambda's position is the tapped item index, not the field; each tap toggles that
        // option.
        optionAdapter.setOnItemClickListener(OnItemClickListener { _, _, position ->
            optionAdapter.toggleSelection(position)

        })


        //加载数据
        loadQuestion()
    }

    /**
     * With true, both analysis triggers are hidden and the correct answer, analysis and user's
     * answer are shown; with false, the reverse.
     */
    private fun updateAnswerVisibility(visible: Boolean) {
        // 隐藏或显示分析按钮
        tvjx.visibility = if (visible) View.GONE else View.VISIBLE
        iv_jx.visibility = if (visible) View.GONE else View.VISIBLE

        // 根据是否显示分析调整其他视图的可见性
        tv_zqda.visibility = if (visible) View.VISIBLE else View.GONE
        tv_jx.visibility = if (visible) View.VISIBLE else View.GONE
        tv_srda.visibility = if (!visible) View.GONE else View.VISIBLE
    }

    /**
     * 数组转ABCD
     */
    private fun optionLetter(index: Int): String {
        // Only the first six option indices have letters.
        return when (index) {
            0 -> "A"
            1 -> "B"
            2 -> "C"
            3 -> "D"
            4 -> "E"
            5 -> "F"
            else -> ""
        }
    }

    /**
     * Replaces link styling with green, non-underlined text; onClick is empty, so tapping a link
     * does nothing.
     */
    class PlainLinkSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            // 在这里可以进行点击事件的处理
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false // 去除下划线
            ds.color = Color.parseColor("#00ce88")
        }
    }

    private fun loadQuestion() {

        // Guards the call from initView, which still runs after finish() when nothing was found.
        if (listdata.size==0){
            finish()
            return
        }

        // Fetches the question whose id matches the record's questioninfo_id, loading its
        // associations too.
        val questionInfo = LitePal.where("id = ?", listdata[position].questioninfo_id.let { it.toString() }).findFirst(QuestionInfo::class.java,true)
        currentQuestion = questionInfo
        optionAdapter.setSelectMode(questionInfo.questionType)
        optionAdapter.setNewInstance( questionInfo.options)
        // Shows a one-based counter: position 0 of 5 records gives "1/5".
        tv_num.text = "${position + 1}/${listdata.size}"
        // 显示当前题目信息
        optionAdapter.setSelectMode(currentQuestion.questionType)
        // A question without options is answered as free text, so the input replaces the option
        // list.
        if (currentQuestion.options == null){
            etinput.visibility = View.VISIBLE
            rv_option.visibility =View.GONE
        }else{
            etinput.visibility = View.GONE
            rv_option.visibility =View.VISIBLE
        }


        optionAdapter.setList(currentQuestion.options)

        //滚动到顶端
        val scrollView = findViewById<NestedScrollView>(ViewIds.scrollView)
        scrollView.scrollTo(0, 0)
        // 设置初始状态
        updateAnswerVisibility(false)
        // 显示题目内容
        val content = if (questionInfo.content.contains("(function(){")) questionInfo.content.replace(
            questionInfo.content.substring(questionInfo.content.indexOf("(function(){")),
            ""
        ) else questionInfo.content

        // Everything from the first "(function(){" to the end is dropped before rendering; for
        // example, "<p>Q</p>(function(){...})" renders as "Q".
        tv_centext.text = formatHtmlContent(content,tv_centext)
        tv_zqda.text = "正确答案是：${questionInfo.answers}"


        // 加载解析
        tv_jx.text  = if (questionInfo.textAnalysis.contains("(function(){")) {
                formatHtmlContent(questionInfo.textAnalysis.replace(
                    questionInfo.textAnalysis.substring(questionInfo.textAnalysis.indexOf("(function(){")),
                    ""
                ),tv_jx)
        } else {
            formatHtmlContent(questionInfo.textAnalysis,tv_jx)
        }



        // Any type other than 1 or 2 is labelled as a comprehensive question.
        val typeName= getQuestionTypeName(currentQuestion.questionType)
        tv_texttype.text = typeName
    }

    private fun replaceLinkSpan(
        builder: SpannableStringBuilder,
        span: URLSpan
    ) {
        // The new span reuses the URL span's range and flags; the URLSpan itself is left in the
        // builder.
        val start = builder.getSpanStart(span)
        val end = builder.getSpanEnd(span)
        val flags = builder.getSpanFlags(span)
        val clickableSpan: ClickableSpan = PlainLinkSpan()
        builder.setSpan(clickableSpan, start, end, flags)
    }
    private fun formatHtmlContent(htmlContent: String,txt:TextView): CharSequence {
        // Legacy mode parsing, with images loaded by HtmlImageGetter for the given TextView.
        val spanned = HtmlCompat.fromHtml(htmlContent, HtmlCompat.FROM_HTML_MODE_LEGACY, HtmlImageGetter(activity,txt),null)
        val builder = SpannableStringBuilder(spanned)

        // Every URLSpan across the whole text is covered by a PlainLinkSpan.
        val urls = builder.getSpans(0, spanned.length, URLSpan::class.java)
        for (span in urls) {
            replaceLinkSpan(builder, span)
        }
        return builder
    }
    private fun getQuestionTypeName(questionType: Int): String {
        return when (questionType) {
            1 -> "单选题"
            2 -> "多选题"
            else -> "综合题"
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only touches on the free-text input are handled.
        if (v != null && v.id == R.id.etinput) {
            val editText = etinput
            if (isEditTextScrollable(editText)) {
                // While the input can scroll, the parent stops intercepting so the drag scrolls
                // the text; ACTION_UP hands control back. Returning false lets the EditText
                // process the event normally.
                v.parent.requestDisallowInterceptTouchEvent(true)
                if (event?.action == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        return false
    }
    private fun isEditTextScrollable(editText: EditText): Boolean {
        val scrollY = editText.scrollY
        // The scroll range is the text layout height minus the visible content height: a 600 px
        // layout in a 400 px view with 20 px top and bottom padding gives 600 - 360 = 240, so
        // scrollY 0 counts as scrollable because 0 < 239.
        val scrollRange = editText.layout.height - (editText.height - editText.compoundPaddingTop - editText.compoundPaddingBottom)
        return scrollRange != 0 && (scrollY > 0 || scrollY < scrollRange - 1)
    }
}
