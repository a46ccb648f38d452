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
        s.on("/doc04/get_consulation_list", PatientEndpoints::consultList);
        s.on("/get_remind_count", PatientEndpoints::remindCount);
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
}
