/*
 * Data shapes for ad settings, for questions and wrong answers stored through LitePal, and for the
 * chapter and news lists.
 */
package com.ixrator.doctor.exam.entity

import org.litepal.crud.LitePalSupport

class AdConfigModel {
    var code = 0
    var msg: String? = null
    var obj: Map<String, String>? = null
}

class QuestionInfo : LitePalSupport() {
    var id: Long = 0
    var questionType = 0
    var content: String = ""
    var answers: String? = null
    var textAnalysis: String = ""
    /**
     * Ties a question to a paper; ChapterAdapter passes this id, taken from name_moedl.id, in its
     * query text.
     */
    var jsonbasemodel_id = 0
    var options: MutableList<String>? = null
}

class WrongModel : LitePalSupport() {
    var id: Long = 0
    var questiontype = 0
    var questioninfo_id: Long = 0
    var jsonbasemodel_id = 0
    var selectcheck: String? = null
    var selecttype = 0
    var isfar = 0
}

class TmsModel(val name: String, val papers: ArrayList<name_moedl>)

class name_moedl(val name: String, val fileName: String, val id: Int)

/**
 * pic is a path that HomeAdapter appends to ApiConfig.newsUrl.
 */
class KaosModel(val title: String, val pic: String, val desc: String, val intenturl: String)
