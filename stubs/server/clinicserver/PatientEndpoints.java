// A replacement for the clinic backend, written from what the app sends and reads.
// Patients, follow-up alerts and consultations: the patient list, the patient card, labels, the blacklist.
package clinicserver;

import clinicserver.ClinicServer.Reply;
import clinicserver.ClinicServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static clinicserver.Store.get;
import static clinicserver.Store.row;

public class PatientEndpoints {
    static void register(ClinicServer s) {
        s.on("/doc03/get_patient_list_member", PatientEndpoints::patientList);
        s.on("/doc04/get_consulation_list", PatientEndpoints::consultList);
        s.on("/get_remind_count", PatientEndpoints::remindCount);
        s.on("/doc03/get_patientinfo_by_patid", PatientEndpoints::patientInfo);
        s.on("/doc03/add_my_patient", PatientEndpoints::addPatient);
        s.on("/doc03/modify_my_patient", PatientEndpoints::modifyPatient);
        s.on("/doc03/upd_docpat_status", PatientEndpoints::follow);
        s.on("/doc03/upd_docpat_showhistory", PatientEndpoints::share);
        s.on("/doc03/upd_blackList_status", PatientEndpoints::blackList);
        s.on("/doc03/find_black_list", PatientEndpoints::blackListed);
        s.on("/doc03/find_my_patienttaggroup", r -> Reply.ok().set("data", tagRows(r.store, r.userId())));
        s.on("/doc03/add_patienttaggroup", PatientEndpoints::addTag);
        s.on("/doc03/upd_patienttaggroup", PatientEndpoints::renameTag);
        s.on("/doc03/del_patienttaggroup", PatientEndpoints::deleteTag);
        s.on("/doc03/get_patientmembergroup", PatientEndpoints::tagMembers);
        s.on("/doc03/edit_patientmembergroup", PatientEndpoints::setTagMembers);
        s.on("/doc03/find_my_patvisitlist", PatientEndpoints::visitItems);
        s.on("/doc03/get_patienttaginfo", PatientEndpoints::patientTags);
        s.on("/doc03/add_patienttag_rtnlist", PatientEndpoints::addPatientTag);
        s.on("/doc03/edit_patienttaginfo", PatientEndpoints::setPatientTags);
    }

    /** The doctor's patients, blacklisted ones left out. */
    public static List<Map<String, String>> patients(Store st, String doctorId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : st.where("patients", "doctorId", doctorId)) {
            if (!"4".equals(p.get("black"))) {
                out.add(p);
            }
        }
        return out;
    }

    /** A patient row (DD01, DD02, DD03). */
    public static Map<String, String> patientRow(Map<String, String> p) {
        return row(1, p.get("id"), 4, p.get("mobile"), 5, p.get("code"), 6, p.get("share"), 10, p.get("fan"),
                11, p.get("remark"), 12, p.get("name"), 13, p.get("status"), 14, p.get("avatar"));
    }

    /**
     * PATIENT_GET_PATIENT_LIST_MEMBER (DD01 with ?tab=, DD02 with a form tab): tab "2" the patients
     * with tag tagCd, tab "3" those with a visit of item visitItemId; searchPatientName matches name
     * or mobile.
     */
    static Reply patientList(Req r) {
        Store st = r.store;
        String search = r.p("searchPatientName").trim();
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : patients(st, r.userId())) {
            String id = get(p, "id");
            if (r.p("tab").equals("2") && st.find("patientTags", "patientId", id, "tagCd", r.p("tagCd")) == null) {
                continue;
            }
            if (r.p("tab").equals("3") && st.find("visits", "patientId", id, "itemId", r.p("visitItemId")) == null) {
                continue;
            }
            if (!search.isEmpty() && !get(p, "name").contains(search) && !get(p, "mobile").contains(search)) {
                continue;
            }
            out.add(patientRow(p));
        }
        return Reply.ok().set("doctorStatus", get(r.user, "verifyStatus")).set("data", out);
    }

    /** CONSULT_REPLY_LIST (DE01): one row per conversation, newest message first. */
    static Reply consultList(Req r) {
        Store st = r.store;
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : st.where("consults", "doctorId", r.userId())) {
            if ("1".equals(c.get("deleted"))) {
                continue;
            }
            List<Map<String, String>> msgs = st.where("messages", "consultSn", get(c, "sn"));
            Map<String, String> last = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
            int unread = st.where("messages", "consultSn", get(c, "sn"), "sender", "2", "read", "0").size();
            Map<String, String> p = st.find("patients", "doctorId", r.userId(), "code", get(c, "patientCd"));
            String name = p == null ? get(c, "patientName") : get(p, "name");
            out.add(row(1, c.get("sn"), 3, c.get("patientCd"), 4, name,
                    5, "2".equals(get(last, "sender")) ? name : get(r.user, "name"), 6, get(p, "id"),
                    7, c.get("avatar"), 8, get(last, "type"), 9, "1".equals(get(last, "type")) ? get(last, "content") : "",
                    12, get(last, "time"), 13, unread, 14, "9".equals(get(p, "status")) ? "9" : "0",
                    15, "9".equals(get(p, "fan")) ? "9" : "0", 16, p == null ? c.get("mobile") : p.get("mobile")));
        }
        out.sort(Comparator.comparing((Map<String, String> m) -> m.get("COLUMN12")).reversed());
        return Reply.ok().set("data", out);
    }

    /** GET_UNREAD_COUNT (doctor tab host): data.COLUMN1 = unread patient messages. */
    static Reply remindCount(Req r) {
        int unread = 0;
        for (Map<String, String> c : r.store.where("consults", "doctorId", r.userId())) {
            if (!"1".equals(c.get("deleted"))) {
                unread += r.store.where("messages", "consultSn", get(c, "sn"), "sender", "2", "read", "0").size();
            }
        }
        return Reply.ok().set("data", row(1, unread));
    }

    /** The doctor's patient with this id, blacklisted or not; null when there is none. */
    static Map<String, String> patient(Req r, String id) {
        return r.store.find("patients", "id", id, "doctorId", r.userId());
    }

    /** Another of the doctor's patients has this mobile. */
    static boolean mobileTaken(Req r, String mobile, String exceptId) {
        for (Map<String, String> p : r.store.where("patients", "doctorId", r.userId(), "mobile", mobile)) {
            if (!mobile.isEmpty() && !get(p, "id").equals(exceptId)) {
                return true;
            }
        }
        return false;
    }

    /** GET_PATIENT_INFO_BY_ID (DD03 opened with TRANSFER_PATIENT_ID): data holds the one patient row. */
    static Reply patientInfo(Req r) {
        Map<String, String> p = patient(r, r.p("patientId"));
        List<Map<String, String>> out = new ArrayList<>();
        if (p != null) {
            out.add(patientRow(p));
        }
        return Reply.ok().set("data", out);
    }

    /** PATIENT_ADD (DD04): a new, not yet registered patient; patientId "0" when the mobile is taken. */
    static Reply addPatient(Req r) {
        if (mobileTaken(r, r.p("mobile"), "")) {
            return Reply.ok().set("patientId", "0");
        }
        String id = r.store.newId();
        r.store.insert("patients", "id", id, "doctorId", r.userId(), "code", "", "name", r.p("patientTitle"),
                "mobile", r.p("mobile"), "remark", r.p("remark1"), "status", "1".equals(r.p("focusStatus")) ? "9" : "3",
                "fan", "0", "share", "0", "avatar", "/images/patientDefault.png", "black", "0");
        return Reply.ok().set("patientId", id);
    }

    /** PATIENT_MODIFY (DD04): the fields sent replace the stored ones; patientId "0" when the mobile is taken. */
    static Reply modifyPatient(Req r) {
        Map<String, String> p = patient(r, r.p("patientId"));
        if (p == null) {
            return Reply.ng("NG", "no such patient");
        }
        if (mobileTaken(r, r.p("mobile"), get(p, "id"))) {
            return Reply.ok().set("patientId", "0");
        }
        String[][] fields = {{"patientTitle", "name"}, {"mobile", "mobile"}, {"remark1", "remark"}};
        for (String[] f : fields) {
            if (r.has(f[0])) {
                p.put(f[1], r.p(f[0]));
            }
        }
        return Reply.ok().set("patientId", p.get("id"));
    }

    /** Sets a field of the doctor's patient patientId to the request's status. */
    static Reply setStatus(Req r, String field) {
        Map<String, String> p = patient(r, r.p("patientId"));
        if (p == null) {
            return Reply.ng("NG", "no such patient");
        }
        p.put(field, r.p("status"));
        return Reply.ok();
    }

    /** UPDATE_DOC_PAT_COUPLE_STATUS (DD03): status "9" follows, "3" stops following; the reply echoes it. */
    static Reply follow(Req r) {
        return setStatus(r, "status").set("status", r.p("status"));
    }

    /** UPDATE_CASE_SHARE (DD03): status "1" shares the case history, "0" stops. */
    static Reply share(Req r) {
        return setStatus(r, "share");
    }

    /** UPDATE_BLACK_LIST_STATUS: blackListFlg "4" (DD03) blacklists, no flag (DD05) restores. */
    static Reply blackList(Req r) {
        Map<String, String> p = patient(r, r.p("patientId"));
        if (p == null) {
            return Reply.ng("NG", "no such patient");
        }
        p.put("black", r.has("blackListFlg") ? r.p("blackListFlg") : "0");
        p.put("blackDate", Store.now());
        return Reply.ok();
    }

    /** GET_BLACK_LIST_PATIENT (DD05): blacklisted patients whose name or mobile holds searchPatientName. */
    static Reply blackListed(Req r) {
        String search = r.p("searchPatientName").trim();
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : r.store.where("patients", "doctorId", r.userId(), "black", "4")) {
            if (get(p, "name").contains(search) || get(p, "mobile").contains(search)) {
                out.add(row(1, p.get("id"), 3, p.get("avatar"), 4, p.get("mobile"), 5, p.get("name"), 8, p.get("blackDate")));
            }
        }
        return Reply.ok().set("data", out);
    }

    /** The doctor's labels: COLUMN1 tagCd, COLUMN2 name, COLUMN3 the number of listed patients with it. */
    static List<Map<String, String>> tagRows(Store st, String doctorId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> t : st.where("tags", "doctorId", doctorId)) {
            int n = 0;
            for (Map<String, String> p : patients(st, doctorId)) {
                n += st.find("patientTags", "patientId", get(p, "id"), "tagCd", get(t, "cd")) == null ? 0 : 1;
            }
            out.add(row(1, t.get("cd"), 2, t.get("name"), 3, n));
        }
        return out;
    }

    /** ADD_DOC_PATIENT_LABEL (DD08): a new label; tagList is the new label list. */
    static Reply addTag(Req r) {
        r.store.insert("tags", "cd", r.store.newId(), "doctorId", r.userId(), "name", r.p("tagName"));
        return Reply.ok().set("tagList", tagRows(r.store, r.userId()));
    }

    /** EDIT_TAG (DD08): renames label tagCd. */
    static Reply renameTag(Req r) {
        Map<String, String> t = r.store.find("tags", "cd", r.p("tagCd"), "doctorId", r.userId());
        if (t != null) {
            t.put("name", r.p("tagName"));
        }
        return Reply.ok().set("tagList", tagRows(r.store, r.userId()));
    }

    /** DEL_DOC_PATIENT_LABEL (DD08): removes label tagCd and its memberships. */
    static Reply deleteTag(Req r) {
        Map<String, String> t = r.store.find("tags", "cd", r.p("tagCd"), "doctorId", r.userId());
        if (t != null) {
            r.store.table("tags").remove(t);
            r.store.table("patientTags").removeAll(r.store.where("patientTags", "tagCd", r.p("tagCd")));
        }
        return Reply.ok().set("tagList", tagRows(r.store, r.userId()));
    }

    /** GET_PATIENT_LIST_WITH_TAG (DD09): every listed patient, COLUMN3 "1" when a member of tagCd. */
    static Reply tagMembers(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : patients(r.store, r.userId())) {
            boolean member = r.store.find("patientTags", "patientId", get(p, "id"), "tagCd", r.p("tagCd")) != null;
            out.add(row(1, p.get("id"), 2, p.get("name"), 3, member ? "1" : "0"));
        }
        return Reply.ok().set("data", out);
    }

    /** EDIT_PATIENT_LIST_WITH_TAG (DD09): the listed patients in strPatientId become the label's members. */
    static Reply setTagMembers(Req r) {
        if (r.store.find("tags", "cd", r.p("tagCd"), "doctorId", r.userId()) == null) {
            return Reply.ng("NG", "no such label");
        }
        List<String> ids = java.util.Arrays.asList(r.p("strPatientId").split(","));
        for (Map<String, String> p : patients(r.store, r.userId())) {
            setMember(r.store, get(p, "id"), r.p("tagCd"), ids.contains(get(p, "id")));
        }
        return Reply.ok();
    }

    static void setMember(Store st, String patientId, String tagCd, boolean member) {
        Map<String, String> m = st.find("patientTags", "patientId", patientId, "tagCd", tagCd);
        if (member && m == null) {
            st.insert("patientTags", "patientId", patientId, "tagCd", tagCd);
        } else if (!member && m != null) {
            st.table("patientTags").remove(m);
        }
    }

    /** GET_PATIENT_LIST_BY_CLINIC_TAG (DD10): every clinic item with the number of listed patients seen for it. */
    static Reply visitItems(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> i : r.store.table("visitItems")) {
            int n = 0;
            for (Map<String, String> p : patients(r.store, r.userId())) {
                n += r.store.find("visits", "patientId", get(p, "id"), "itemId", get(i, "id")) == null ? 0 : 1;
            }
            out.add(row(1, i.get("id"), 2, i.get("name"), 3, n));
        }
        return Reply.ok().set("data", out);
    }

    /** The doctor's labels with COLUMN3 "1" for those the patient has. */
    static List<Map<String, String>> patientTagRows(Req r, String patientId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> t : r.store.where("tags", "doctorId", r.userId())) {
            boolean has = r.store.find("patientTags", "patientId", patientId, "tagCd", get(t, "cd")) != null;
            out.add(row(1, t.get("cd"), 2, t.get("name"), 3, has ? "1" : "0"));
        }
        return out;
    }

    /** GET_PATIENT_TAG_INFO (DD03, DD11): data as patientTagRows, patTagInfo the names of the patient's labels. */
    static Reply patientTags(Req r) {
        List<Map<String, String>> rows = patientTagRows(r, r.p("patientId"));
        StringBuilder names = new StringBuilder();
        for (Map<String, String> t : rows) {
            if ("1".equals(t.get("COLUMN3"))) {
                names.append(t.get("COLUMN2")).append(' ');
            }
        }
        return Reply.ok().set("data", rows).set("patTagInfo", names.toString().trim());
    }

    /** ADD_PATIENT_RETURN_TAG (DD11): a new label that the patient has; tagList as patientTagRows. */
    static Reply addPatientTag(Req r) {
        if (patient(r, r.p("patientId")) == null) {
            return Reply.ng("NG", "no such patient");
        }
        String cd = r.store.newId();
        r.store.insert("tags", "cd", cd, "doctorId", r.userId(), "name", r.p("tagName"));
        setMember(r.store, r.p("patientId"), cd, true);
        return Reply.ok().set("tagList", patientTagRows(r, r.p("patientId")));
    }

    /** EDIT_PATIENT_TAG_GROUP (DD11): the patient has exactly the labels in strTagCd. */
    static Reply setPatientTags(Req r) {
        if (patient(r, r.p("patientId")) == null) {
            return Reply.ng("NG", "no such patient");
        }
        List<String> cds = java.util.Arrays.asList(r.p("strTagCd").split(","));
        for (Map<String, String> t : r.store.where("tags", "doctorId", r.userId())) {
            setMember(r.store, r.p("patientId"), get(t, "cd"), cds.contains(get(t, "cd")));
        }
        return Reply.ok();
    }
}
