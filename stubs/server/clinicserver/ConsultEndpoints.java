// A replacement for the clinic backend, written from what the app sends and reads.
// Consultations: the doctor's conversations with patients (messages of type "1" text, "2" picture,
// "3" voice; sender "1" doctor, "2" patient; read state of the patient's messages) and the one
// workplace authorised for consultation messages.
package clinicserver;

import clinicserver.ClinicServer.Reply;
import clinicserver.ClinicServer.Req;
import clinicserver.ClinicServer.Upload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static clinicserver.Store.get;
import static clinicserver.Store.row;

public class ConsultEndpoints {
    static void register(ClinicServer s) {
        s.on("/doc04/get_consulation_list", ConsultEndpoints::consultList);
        s.on("/get_remind_count", ConsultEndpoints::remindCount);
        s.on("/doc04/del_consultion_detail", ConsultEndpoints::deleteConsult);
        s.on("/doc04/get_consulation_detail", ConsultEndpoints::consultDetail);
        s.on("/doc04/add_consult_detail", ConsultEndpoints::addReply);
        s.on("/doc04/get_msgauthorizelist", ConsultEndpoints::authorityList);
        s.on("/doc04/set_msgauthorize", ConsultEndpoints::setAuthority);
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

    /** DELETE_CHAT_ITEM (DE01): patientCd, consultionSn; the conversation and its messages go. */
    static Reply deleteConsult(Req r) {
        Map<String, String> c = r.store.find("consults", "doctorId", r.userId(), "sn", r.p("consultionSn"),
                "patientCd", r.p("patientCd"));
        if (c == null) {
            return Reply.ng("NG", "咨询不存在").set("data", new ArrayList<>());
        }
        c.put("deleted", "1");
        r.store.table("messages").removeAll(r.store.where("messages", "consultSn", get(c, "sn")));
        return Reply.ok().set("data", new ArrayList<>());
    }

    /** CONSULT_DETAI_LIST (DE02, ?patientCd=): the messages oldest first; the patient's are now read. */
    static Reply consultDetail(Req r) {
        Store st = r.store;
        List<Map<String, String>> out = new ArrayList<>();
        Map<String, String> c = st.find("consults", "doctorId", r.userId(), "patientCd", r.p("patientCd"));
        if (c != null && !"1".equals(c.get("deleted"))) {
            for (Map<String, String> m : st.where("messages", "consultSn", get(c, "sn"))) {
                if ("2".equals(m.get("sender"))) {
                    m.put("read", "1");
                }
                out.add(row(1, m.get("id"), 3, c.get("patientCd"), 5, m.get("sender"), 7, c.get("avatar"),
                        9, get(r.user, "photo"), 10, m.get("type"), 11, m.get("content"), 12, m.get("time"),
                        14, m.get("length")));
            }
        }
        return Reply.ok().set("data", out);
    }

    /**
     * CONSULT_ADD_REPLY (DE02): patientCd, messageType, message (text) or file0 (picture, voice with
     * voiceTime). A deleted or new conversation with one of the doctor's patients is opened again.
     */
    static Reply addReply(Req r) {
        Store st = r.store;
        String type = r.p("messageType");
        Map<String, String> c = st.find("consults", "doctorId", r.userId(), "patientCd", r.p("patientCd"));
        Map<String, String> p = st.find("patients", "doctorId", r.userId(), "code", r.p("patientCd"));
        if (c == null && (p == null || r.p("patientCd").isEmpty())) {
            return Reply.ng("NG", "患者不存在").set("arrImgs", new ArrayList<>());
        }
        String content = r.p("message").trim();
        List<Map<String, String>> imgs = new ArrayList<>();
        if (!"1".equals(type)) {
            if (r.files.isEmpty()) {
                return Reply.ng("NG", "没有文件").set("arrImgs", imgs);
            }
            Upload f = r.files.get(0);
            String name = st.saveFile("consult", f.name, f.bytes);
            content = "/upload/consult/" + name;
            imgs.add(Collections.singletonMap(f.name, name));
        } else if (content.isEmpty()) {
            return Reply.ng("NG", "内容为空").set("arrImgs", imgs);
        }
        if (c == null) {
            c = st.insert("consults", "sn", st.newId(), "doctorId", r.userId(), "patientCd", r.p("patientCd"),
                    "patientName", get(p, "name"), "avatar", get(p, "avatar"), "mobile", get(p, "mobile"));
        }
        c.put("deleted", "0");
        st.insert("messages", "id", st.newId(), "consultSn", get(c, "sn"), "sender", "1", "type", type,
                "content", content, "time", Store.now(), "length", "3".equals(type) ? r.p("voiceTime") : "",
                "read", "1");
        return Reply.ok().set("arrImgs", imgs);
    }

    /** GET_AUTHORITY_LIST (DE04): the doctor's workplaces, COLUMN4 "1" for the authorised one. */
    static Reply authorityList(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> job : r.store.where("jobs", "userId", r.userId())) {
            out.add(row(1, job.get("id"), 2, job.get("orgName"),
                    4, get(job, "id").equals(get(r.user, "msgAuthJobId")) ? "1" : "0"));
        }
        return Reply.ok().set("data", out);
    }

    /** POST_SET_AUTHORITY (DE04, sent as GET): jobId of one of the doctor's workplaces, or "" for none. */
    static Reply setAuthority(Req r) {
        String jobId = r.p("jobId");
        if (!jobId.isEmpty() && r.store.find("jobs", "userId", r.userId(), "id", jobId) == null) {
            return Reply.ng("NG", "工作地点不存在");
        }
        r.user.put("msgAuthJobId", jobId);
        return Reply.ok();
    }
}
