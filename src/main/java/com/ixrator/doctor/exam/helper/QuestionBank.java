/*
 * Builds the fixed catalogue of exam papers as lists of name_moedl entries and groups those lists
 * under named TmsModel categories. Each entry holds a title, a text file name and an integer.
 * Every getter builds a new list on each call, so changing a result does not affect later calls.
 * getExamCategories and getMedicalSubjectCategories assemble their categories by calling the
 * per-subject getters.
 */
package com.ixrator.doctor.exam.helper;

import com.ixrator.doctor.exam.entity.TmsModel;
import com.ixrator.doctor.exam.entity.name_moedl;

import java.util.ArrayList;

public class QuestionBank {

    /**
     * The integers here run from 4 to 11. Across all ten paper getters they cover 1 to 51, with
     * each value used exactly once. Titles and file names repeat from list to list, so only the
     * integer tells two papers apart.
     */
    public static ArrayList<name_moedl> getCaseAnalysisPapers() {
        ArrayList<name_moedl> caseAnalysis = new ArrayList<>();
        caseAnalysis.add(new name_moedl("试卷一", "试卷一.txt",4));
        caseAnalysis.add(new name_moedl("试卷二", "试卷二.txt",5));
        caseAnalysis.add(new name_moedl("试卷三", "试卷三.txt",6));
        caseAnalysis.add(new name_moedl("试卷四", "试卷四.txt",7));
        caseAnalysis.add(new name_moedl("试卷五", "试卷五.txt",8));
        caseAnalysis.add(new name_moedl("试卷六", "试卷六.txt",9));
        caseAnalysis.add(new name_moedl("试卷七", "试卷七.txt",10));
        caseAnalysis.add(new name_moedl("试卷八", "试卷八.txt",11));
        return caseAnalysis;
    }

    /**
     * Seven papers with integers 12 to 18, continuing right after the case-analysis range.
     */
    public static ArrayList<name_moedl> getMedicalHistoryPapers() {
        ArrayList<name_moedl> medicalHistory = new ArrayList<>();
        medicalHistory.add(new name_moedl("试卷一", "试卷一.txt",12));
        medicalHistory.add(new name_moedl("试卷二", "试卷二.txt",13));
        medicalHistory.add(new name_moedl("试卷三", "试卷三.txt",14));
        medicalHistory.add(new name_moedl("试卷四", "试卷四.txt",15));
        medicalHistory.add(new name_moedl("试卷五", "试卷五.txt",16));
        medicalHistory.add(new name_moedl("试卷六", "试卷六.txt",17));
        medicalHistory.add(new name_moedl("试卷七", "试卷七.txt",18));
        return medicalHistory;
    }

    /**
     * Two papers with integers 20 and 21; 19 belongs to getProfessionalQualityPapers.
     */
    public static ArrayList<name_moedl> getAuxiliaryExamPapers() {
        ArrayList<name_moedl> auxiliaryExam = new ArrayList<>();
        auxiliaryExam.add(new name_moedl("试卷一", "试卷一.txt",20));
        auxiliaryExam.add(new name_moedl("试卷二", "试卷二.txt",21));
        return auxiliaryExam;
    }

    /**
     * Six categories in a fixed insertion order. Their papers' integers climb from 1 to 21 in that
     * same order, with no gaps or overlaps.
     */
    public static ArrayList<TmsModel> getExamCategories() {
        ArrayList<TmsModel> examCategories = new ArrayList<>();
        examCategories.add(new TmsModel("体格检查", getPhysicalExamPapers()));
        examCategories.add(new TmsModel("基本操作", getBasicOperationPapers()));
        examCategories.add(new TmsModel("病例分析", getCaseAnalysisPapers()));
        examCategories.add(new TmsModel("病史采集", getMedicalHistoryPapers()));

        examCategories.add(new TmsModel("职业素质", getProfessionalQualityPapers()));
        examCategories.add(new TmsModel("辅助检查", getAuxiliaryExamPapers()));
        return examCategories;
    }



    /**
     * A single paper with integer 3, between the physical-exam papers (1, 2) and the case-analysis
     * papers (4 to 11).
     */
    public static ArrayList<name_moedl> getBasicOperationPapers() {
        ArrayList<name_moedl> basicOperation = new ArrayList<>();
        basicOperation.add(new name_moedl("试卷一", "试卷一.txt",3));
        return basicOperation;


    }


    /**
     * Eight papers with integers 38 to 45.
     */
    public static ArrayList<name_moedl> getBasicMedicinePapers() {
        ArrayList<name_moedl> basicMedicine = new ArrayList<>();
        basicMedicine.add(new name_moedl("试卷一", "试卷一.txt",38));
        basicMedicine.add(new name_moedl("试卷二", "试卷二.txt",39));
        basicMedicine.add(new name_moedl("试卷三", "试卷三.txt",40));
        basicMedicine.add(new name_moedl("试卷四", "试卷四.txt",41));
        basicMedicine.add(new name_moedl("试卷五", "试卷五.txt",42));
        basicMedicine.add(new name_moedl("试卷六", "试卷六.txt",43));
        basicMedicine.add(new name_moedl("试卷七", "试卷七.txt",44));
        basicMedicine.add(new name_moedl("试卷八", "试卷八.txt",45));
        return basicMedicine;
    }


    /**
     * Eight papers with integers 22 to 29, the first range used by getMedicalSubjectCategories.
     */
    public static ArrayList<name_moedl> getClinicalMedicinePapers() {
        ArrayList<name_moedl>  clinicalMedicine= new ArrayList<>();
        clinicalMedicine.add(new name_moedl("试卷一", "试卷一.txt",22));
        clinicalMedicine.add(new name_moedl("试卷二", "试卷二.txt",23));
        clinicalMedicine.add(new name_moedl("试卷三", "试卷三.txt",24));
        clinicalMedicine.add(new name_moedl("试卷四", "试卷四.txt",25));
        clinicalMedicine.add(new name_moedl("试卷五", "试卷五.txt",26));
        clinicalMedicine.add(new name_moedl("试卷六", "试卷六.txt",27));
        clinicalMedicine.add(new name_moedl("试卷七", "试卷七.txt",28));
        clinicalMedicine.add(new name_moedl("试卷八", "试卷八.txt",29));
        return clinicalMedicine;
    }

    /**
     * Eight papers with integers 30 to 37.
     */
    public static ArrayList<name_moedl> getHumanitiesPapers() {
        ArrayList<name_moedl>  humanities= new ArrayList<>();
        humanities.add(new name_moedl("试卷一", "试卷一.txt",30));
        humanities.add(new name_moedl("试卷二", "试卷二.txt",31));
        humanities.add(new name_moedl("试卷三", "试卷三.txt",32));
        humanities.add(new name_moedl("试卷四", "试卷四.txt",33));
        humanities.add(new name_moedl("试卷五", "试卷五.txt",34));
        humanities.add(new name_moedl("试卷六", "试卷六.txt",35));
        humanities.add(new name_moedl("试卷七", "试卷七.txt",36));
        humanities.add(new name_moedl("试卷八", "试卷八.txt",37));
        return humanities;
    }

    /**
     * Two papers with integers 1 and 2, the lowest values in the catalogue.
     */
    public static ArrayList<name_moedl> getPhysicalExamPapers() {
        ArrayList<name_moedl>  physicalExam= new ArrayList<>();
        physicalExam.add(new name_moedl("试卷一", "试卷一.txt",1));
        physicalExam.add(new name_moedl("试卷二", "试卷二.txt",2));
        return physicalExam;
    }

    /**
     * Six papers with integers 46 to 51, the highest values in the catalogue.
     */
    public static ArrayList<name_moedl> getPreventivePapers() {
        ArrayList<name_moedl>  physicalExam= new ArrayList<>();
        physicalExam.add(new name_moedl("试卷一", "试卷一.txt",46));
        physicalExam.add(new name_moedl("试卷二", "试卷二.txt",47));
        physicalExam.add(new name_moedl("试卷三", "试卷三.txt",48));
        physicalExam.add(new name_moedl("试卷四", "试卷四.txt",49));
        physicalExam.add(new name_moedl("试卷五", "试卷五.txt",50));
        physicalExam.add(new name_moedl("试卷六", "试卷六.txt",51));
        return physicalExam;
    }

    /**
     * Four categories whose papers continue the numbering after getExamCategories, climbing from
     * 22 to 51 in insertion order.
     */
    public static ArrayList<TmsModel> getMedicalSubjectCategories() {
        ArrayList<TmsModel> examCategories = new ArrayList<>();
        examCategories.add(new TmsModel("临床医学", getClinicalMedicinePapers()));
        examCategories.add(new TmsModel("人文医学", getHumanitiesPapers()));
        examCategories.add(new TmsModel("基础医学", getBasicMedicinePapers()));
        examCategories.add(new TmsModel("预防医学", getPreventivePapers()));

        return examCategories;
    }

    /**
     * A single paper with integer 19, between medical history (12 to 18) and auxiliary exam (20,
     * 21).
     */
    public static ArrayList<name_moedl> getProfessionalQualityPapers() {
        ArrayList<name_moedl> professionalQuality = new ArrayList<>();
        professionalQuality.add(new name_moedl("试卷一", "试卷一.txt",19));
        return professionalQuality;
    }

}
