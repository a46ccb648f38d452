// A replacement for the clinic backend, written from what the app sends and reads.
// Patients, follow-up alerts and consultations.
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
        s.on("/doc01/get_flup_alert_list", PatientEndpoints::flupList);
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
}
