// A replacement for the clinic backend, written from what the app sends and reads.
// Follow-up plans and their alerts, visit results with their pictures, visit feedback and the
// system messages a doctor sends to a patient's app.
package clinicserver;

import clinicserver.ClinicServer.Reply;
import clinicserver.ClinicServer.Req;
import clinicserver.ClinicServer.Upload;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static clinicserver.Store.get;
import static clinicserver.Store.row;

public class VisitEndpoints {
    /** Months of the frequency codes "1".."6" (alert_frequency_value). */
    static final int[] MONTHS = {1, 2, 3, 6, 9, 12};
    /** Category codes "1".."3" (visitType) as the app's clinicItem_option names them. */
    static final String[] TYPES = {"", "治疗", "复诊", "初诊"};

    static void register(ClinicServer s) {
        s.on("/doc01/get_flup_alert_list", VisitEndpoints::flupList);
        s.on("/doc01/del_flupalert_plan", VisitEndpoints::deletePlan);
        s.on("/doc01/dispose_flup_alert", VisitEndpoints::dispose);
        s.on("/doc01/get_systemalert", VisitEndpoints::systemAlert);
        s.on("/doc01/send_systemalert", VisitEndpoints::sendSystemAlert);
        s.on("/doc03/get_pat_fluplist", VisitEndpoints::patientPlans);
        s.on("/doc01/add_flupalert_plan", VisitEndpoints::savePlan);
        s.on("/doc01/upd_flupalert_plan", VisitEndpoints::savePlan);
        s.on("/doc03/modify_docpat_with_patid", VisitEndpoints::patientPhone);
        s.on("/doc01/add_visit", VisitEndpoints::addVisit);
        s.on("/doc01/modify_visit", VisitEndpoints::modifyVisit);
        s.on("/doc01/get_visit_pic", VisitEndpoints::visitPictures);
        s.on("/doc01/get_visit_detail", VisitEndpoints::visitDetail);
        s.on("/doc03/get_pat_visitlist", VisitEndpoints::patientVisits);
        s.on("/doc01/del_visit", VisitEndpoints::deleteVisit);
        s.on("/visit_return_list", VisitEndpoints::feedbackTemplates);
        s.on("/doc01/update_visit_return", VisitEndpoints::feedback);
    }

    /** A follow-up row (DC01, DC04, DC08; DC02 reads the content from COLUMN13). */
    public static Map<String, String> flupRow(Store st, Map<String, String> f) {
        Map<String, String> p = st.find("patients", "id", get(f, "patientId"), "doctorId", get(f, "doctorId"));
        return row(1, f.get("sn"), 3, f.get("patientId"), 4, p == null ? f.get("patientName") : p.get("name"),
                5, p == null ? f.get("mobile") : p.get("mobile"), 6, f.get("illness"), 7, f.get("freq"),
                8, f.get("alertDate"), 9, get(f, "itemId").isEmpty() ? "0" : f.get("itemId"), 10, f.get("itemName"),
                11, f.get("status"), 13, f.get("content"), 14, get(p, "code"), 15, f.get("content"));
    }

    /** FLUP_CALLBACK_LIST (DC01 POST, DC04 GET): the doctor's alert plans by alert date. */
    static Reply flupList(Req r) {
        List<Map<String, String>> plans = new ArrayList<>(r.store.where("flups", "doctorId", r.userId()));
        plans.sort(Comparator.comparing(f -> get(f, "alertDate")));
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> f : plans) {
            out.add(flupRow(r.store, f));
        }
        return Reply.ok().set("data", out).set("appComment", out.isEmpty() ? get(r.store.app(), "flupComment") : "");
    }

    static Map<String, String> plan(Req r) {
        return r.store.find("flups", "sn", r.p("planSn"), "doctorId", r.userId());
    }

    /** DELETE_VISIT_WARN (DC01, DC02): planSn. */
    static Reply deletePlan(Req r) {
        Map<String, String> f = plan(r);
        if (f == null) {
            return Reply.ng("NG", "no such plan");
        }
        r.store.table("flups").remove(f);
        return Reply.ok();
    }

    /** FLUP_DISPOSE_ALERT (DC04): closes this alert cycle; the next alert comes one frequency later. */
    static Reply dispose(Req r) {
        Map<String, String> f = plan(r);
        if (f == null) {
            return Reply.ng("NG", "no such plan");
        }
        int months = MONTHS[Integer.parseInt(get(f, "freq")) - 1];
        f.put("alertDate", LocalDate.parse(get(f, "alertDate")).plusMonths(months).toString());
        f.put("contactStatus", r.p("contackStatus"));
        return Reply.ok();
    }

    /** GET_SYSTEM_ALERT (DC08): the suggested message for the patient with this mobile. */
    static Reply systemAlert(Req r) {
        Map<String, String> p = r.store.find("patients", "doctorId", r.userId(), "mobile", r.p("patientMobile"));
        String doctor = r.p("doctorName").isEmpty() ? get(r.user, "name") : r.p("doctorName");
        return Reply.ok().set("appComment", get(p, "name") + "您好，" + doctor + "医生提醒您于" + r.p("alertDate")
                + "前来复诊。");
    }

    /** SEND_SYSTEM_ALERT (DC08): the message goes to the message list of the patient with this code. */
    static Reply sendSystemAlert(Req r) {
        if (r.p("patientCd").isEmpty() || r.store.find("patients", "code", r.p("patientCd")) == null) {
            return Reply.ng("NG", "no such patient");
        }
        r.store.insert("patientMessages", "patientCd", r.p("patientCd"), "doctorId", r.userId(), "type", "alert",
                "content", r.p("appComment"), "time", Store.now());
        return Reply.ok();
    }

    /** GET_VISIT_LIST (DC02): one patient's plans. */
    static Reply patientPlans(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> f : r.store.where("flups", "doctorId", r.userId(), "patientId", r.p("patientId"))) {
            out.add(flupRow(r.store, f));
        }
        return Reply.ok().set("data", out);
    }

    /** ADD_NEW_VISIT_WARN and EDIT_VISIT_WARN (DC03); the edit names its plan by planSn. */
    static Reply savePlan(Req r) {
        Store st = r.store;
        Map<String, String> f;
        if (r.path.endsWith("upd_flupalert_plan")) {
            f = plan(r);
            if (f == null) {
                return Reply.ng("NG", "no such plan");
            }
        } else {
            Map<String, String> p = st.find("patients", "id", r.p("patientId"), "doctorId", r.userId());
            if (p == null) {
                p = st.find("patients", "mobile", r.p("mobile"), "doctorId", r.userId());
            }
            if (p == null) {
                return Reply.ng("NG", "no such patient");
            }
            f = st.insert("flups", "sn", st.newId(), "doctorId", r.userId(), "patientId", get(p, "id"),
                    "patientName", get(p, "name"), "mobile", get(p, "mobile"));
        }
        Map<String, String> item = st.find("visitItems", "id", r.p("visitItemId"));
        f.put("illness", r.p("illness"));
        f.put("freq", r.p("alertFreq"));
        f.put("alertDate", r.p("alertDate"));
        f.put("itemId", r.p("visitItemId"));
        f.put("itemName", get(item, "name"));
        f.put("status", r.p("planStatus"));
        f.put("content", r.p("visitItemContent"));
        return Reply.ok();
    }

    /**
     * UPDATE_DOC_PATIENT_RELATION (DC06): gives the patient the typed mobile; a booking's patient
     * without a record gets one. patientId "0" when another patient of the doctor has that mobile.
     */
    static Reply patientPhone(Req r) {
        Store st = r.store;
        Map<String, String> p = st.find("patients", "id", r.p("patientId"), "doctorId", r.userId());
        Map<String, String> other = st.find("patients", "mobile", r.p("mobile"), "doctorId", r.userId());
        if (other != null && other != p) {
            return Reply.ok().set("patientId", "0");
        }
        if (p == null) {
            p = st.insert("patients", "id", st.newId(), "doctorId", r.userId(), "code", "", "name", r.p("patientTitle"),
                    "remark", "", "status", "3", "fan", "0", "share", "0", "avatar", "/images/patientDefault.png",
                    "black", "0");
        }
        p.put("mobile", r.p("mobile"));
        Map<String, String> b = st.find("bookings", "sn", r.p("bookSn"), "doctorId", r.userId());
        if (b != null) {
            b.put("patientId", get(p, "id"));
            b.put("mobile", r.p("mobile"));
        }
        return Reply.ok().set("patientId", get(p, "id"));
    }

    /** A visit-result row (DC05, DD07, DB05, data[0] of the detail). */
    public static Map<String, String> visitRow(Store st, Map<String, String> v) {
        Map<String, String> job = st.find("jobs", "id", get(v, "jobId"), "userId", get(v, "doctorId"));
        Map<String, String> p = st.find("patients", "id", get(v, "patientId"), "doctorId", get(v, "doctorId"));
        String type = get(v, "type");
        return row(1, v.get("sn"), 2, v.get("date"), 3, type, 4, type.matches("[123]") ? TYPES[Integer.parseInt(type)] : "",
                5, get(v, "itemId").isEmpty() ? "0" : v.get("itemId"), 6, v.get("itemName"), 7, v.get("illness"),
                8, v.get("remark"), 9, v.get("feedback"), 10, "0", 11, v.get("jobId"), 12, get(job, "orgName"),
                13, p == null ? v.get("patientName") : p.get("name"), 14, job == null ? "1" : "0", 15, v.get("content"));
    }

    /** The form fields a new or changed visit result carries. */
    static void putVisit(Req r, Map<String, String> v) {
        Map<String, String> item = r.store.find("visitItems", "id", r.p("visitItemId"));
        v.put("date", r.p("visitDate"));
        v.put("type", r.p("visitType"));
        v.put("itemId", r.p("visitItemId"));
        v.put("itemName", get(item, "name"));
        v.put("jobId", r.p("jobId"));
        v.put("content", r.p("visitItemContent"));
        v.put("patientName", r.p("patientName"));
    }

    /**
     * Stores the uploaded pictures of a visit; a picture whose name is already one of this visit's
     * stored names is the same picture sent again. Returns uploaded name -> stored name.
     */
    static Map<String, String> savePictures(Req r, String visitSn) {
        Map<String, String> names = new LinkedHashMap<>();
        for (Upload u : r.files) {
            String path = "/upload/visit/" + u.name;
            if (r.store.find("visitPics", "visitSn", visitSn, "path", path) != null) {
                names.put(u.name, u.name);
                continue;
            }
            String stored = r.store.saveFile("visit", u.name, u.bytes);
            r.store.insert("visitPics", "visitSn", visitSn, "path", "/upload/visit/" + stored);
            names.put(u.name, stored);
        }
        return names;
    }

    static String patientCode(Store st, Map<String, String> v) {
        String code = get(st.find("patients", "id", get(v, "patientId"), "doctorId", get(v, "doctorId")), "code");
        return code.isEmpty() ? "0" : code;
    }

    /** BOOK_ADD_CLINIC_RESULT (DB01, multipart): a new visit result of a patient, with its pictures. */
    static Reply addVisit(Req r) {
        Store st = r.store;
        Map<String, String> v = st.insert("visits", "sn", st.newId(), "doctorId", r.userId(), "patientId", r.p("patientId"),
                "mobile", r.p("mobile"), "bookSn", r.p("bookSn"), "illness", "", "remark", "", "feedback", "");
        putVisit(r, v);
        Map<String, String> b = st.find("bookings", "sn", r.p("bookSn"), "doctorId", r.userId());
        if (b != null) {
            b.put("clinicSn", v.get("sn"));
        }
        List<Map<String, String>> imgs = new ArrayList<>();
        for (Map.Entry<String, String> e : savePictures(r, v.get("sn")).entrySet()) {
            Map<String, String> one = new LinkedHashMap<>();
            one.put(e.getKey(), e.getValue());
            imgs.add(one);
        }
        return Reply.ok().set("visitSn", v.get("sn")).set("patientCd", patientCode(st, v)).set("arrImgs", imgs);
    }

    static Map<String, String> visit(Req r) {
        return r.store.find("visits", "sn", r.p("visitSn"), "doctorId", r.userId());
    }

    /**
     * UPDATE_CLINIC_RESULT (DB04, multipart): the changed fields; the pictures sent are the visit's
     * pictures from now on: the ones sent again stay, new ones are added, the others are dropped.
     */
    static Reply modifyVisit(Req r) {
        Map<String, String> v = visit(r);
        if (v == null) {
            return Reply.ng("NG", "no such visit").set("arrImgs", new ArrayList<>());
        }
        putVisit(r, v);
        Map<String, String> names = savePictures(r, v.get("sn"));
        for (Map<String, String> p : r.store.where("visitPics", "visitSn", v.get("sn"))) {
            if (!names.containsValue(p.get("path").substring("/upload/visit/".length()))) {
                r.store.table("visitPics").remove(p);
                r.store.files.remove(p.get("path"));
            }
        }
        List<Map<String, String>> imgs = new ArrayList<>();
        for (Map.Entry<String, String> e : names.entrySet()) {
            imgs.add(row(1, e.getKey(), 2, e.getValue()));
        }
        return Reply.ok().set("patientCd", patientCode(r.store, v)).set("arrImgs", imgs);
    }

    static List<Map<String, String>> pictureRows(Store st, String visitSn) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : st.where("visitPics", "visitSn", visitSn)) {
            out.add(row(1, visitSn, 3, p.get("path")));
        }
        return out;
    }

    /** GET_VISIT_PIC (DB05): the pictures of a visit. */
    static Reply visitPictures(Req r) {
        Map<String, String> v = visit(r);
        return Reply.ok().set("data", v == null ? new ArrayList<>() : pictureRows(r.store, v.get("sn")));
    }

    /** GET_CLINIC_RESULT_DETAIL (DB04): the visit and its pictures. */
    static Reply visitDetail(Req r) {
        Map<String, String> v = visit(r);
        if (v == null) {
            return Reply.ng("NG", "no such visit").set("data", new ArrayList<>()).set("visitPicList", new ArrayList<>());
        }
        List<Map<String, String>> data = new ArrayList<>();
        data.add(visitRow(r.store, v));
        return Reply.ok().set("data", data).set("visitPicList", pictureRows(r.store, v.get("sn")));
    }

    /** GET_CLINIC_LIST (DC05, DD07): a patient's visit results, newest first. */
    static Reply patientVisits(Req r) {
        List<Map<String, String>> visits = new ArrayList<>(r.store.where("visits", "doctorId", r.userId(),
                "patientId", r.p("patientId")));
        visits.sort(Comparator.comparing((Map<String, String> v) -> get(v, "date")).reversed());
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> v : visits) {
            out.add(visitRow(r.store, v));
        }
        return Reply.ok().set("data", out);
    }

    /** DELETE_CLINIC_RESULT (DC05, DD07): the visit, its pictures and its mark on the booking. */
    static Reply deleteVisit(Req r) {
        Store st = r.store;
        Map<String, String> v = visit(r);
        if (v == null) {
            return Reply.ng("NG", "no such visit");
        }
        st.table("visits").remove(v);
        for (Map<String, String> p : st.where("visitPics", "visitSn", v.get("sn"))) {
            st.table("visitPics").remove(p);
            st.files.remove(p.get("path"));
        }
        for (Map<String, String> b : st.where("bookings", "clinicSn", v.get("sn"))) {
            b.put("clinicSn", "");
        }
        return Reply.ok();
    }

    /** GET_VISIT_RETURN_LIST (DB03): an empty first row (the spinner's placeholder), then the templates. */
    static Reply feedbackTemplates(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        out.add(row(1, "0"));
        for (Map<String, String> t : r.store.table("visitReturns")) {
            out.add(row(1, t.get("id"), 2, t.get("label"), 3, t.get("text")));
        }
        return Reply.ok().set("data", out);
    }

    /** UPDATE_FEEDBACK (DB03): the visit keeps the feedback and the patient's app receives it. */
    static Reply feedback(Req r) {
        Map<String, String> v = visit(r);
        if (v == null) {
            return Reply.ng("NG", "no such visit");
        }
        v.put("feedback", r.p("visitReturn"));
        r.store.insert("patientMessages", "patientCd", r.p("patientCd"), "doctorId", r.userId(), "type", "feedback",
                "content", r.p("visitReturn"), "time", Store.now());
        return Reply.ok();
    }
}
