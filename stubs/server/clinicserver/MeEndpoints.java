// A replacement for the clinic backend, written from what the app sends and reads.
// "Me": profile texts, password, workplaces with their notice and weekly hours, recognition
// between doctors, publications and recommendations.
package clinicserver;

import clinicserver.ClinicServer.Reply;
import clinicserver.ClinicServer.Req;
import clinicserver.ClinicServer.Upload;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static clinicserver.Store.get;
import static clinicserver.Store.row;

public class MeEndpoints {
    /** Clinic types by code "0".."3", the order DF1302 relies on. */
    static final String[] TYPES = {"不开诊", "普通", "专家", "特需"};
    static final String[] DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    static void register(ClinicServer s) {
        s.on("/doc05/set_doctor_info", MeEndpoints::setDoctorInfo);
        s.on("/doc05/modify_password", MeEndpoints::changePassword);
        s.on("/get_my_org_list", r -> Reply.ok().set("data", workplaces(r)));
        s.on("/doc05/del_org", MeEndpoints::deleteOrg);
        s.on("/doc05/add_org", MeEndpoints::addOrg);
        s.on("/doc05/modify_org", MeEndpoints::modifyOrg);
        s.on("/doc05/modify_jobtips", MeEndpoints::jobTips);
        s.on("/doc05/get_org_visittime", MeEndpoints::visitTimes);
        s.on("/doc05/set_visittime", MeEndpoints::setVisitTime);
        s.on("/doc05/get_approveforme_list", MeEndpoints::approvedMe);
        s.on("/doc05/get_approveforothers_list", r -> Reply.ok().set("data", approvedByMe(r)));
        s.on("/doc05/search_approveforme", MeEndpoints::searchPeers);
        s.on("/doc05/request_approve", MeEndpoints::requestApprove);
        s.on("/doc05/modify_approvestatus", MeEndpoints::modifyApprove);
        s.on("/doc05/get_publication_list", MeEndpoints::publications);
        s.on("/doc05/del_publication", MeEndpoints::deletePublication);
        s.on("/doc05/add_publication", MeEndpoints::savePublication);
        s.on("/doc05/upd_publication", MeEndpoints::savePublication);
        s.on("/doc05/my_recommend_list", MeEndpoints::recommends);
        s.on("/doc05/upd_recommendstatus", MeEndpoints::acceptRecommend);
    }

    /** SET_DOCOR_INFO (DF08): one of title, special, introduce. */
    static Reply setDoctorInfo(Req r) {
        String[][] fields = {{"title", "title"}, {"special", "special"}, {"introduce", "intro"}};
        for (String[] f : fields) {
            if (r.has(f[0])) {
                r.user.put(f[1], r.p(f[0]));
            }
        }
        return Reply.ok();
    }

    /** CHANGE_PASSWORD (DF09, AF05): the old password must match. */
    static Reply changePassword(Req r) {
        if (!get(r.user, "password").equals(r.p("oldPassword"))) {
            return Reply.ng("NG", "原密码错误");
        }
        r.user.put("password", r.p("newPassword"));
        return Reply.ok();
    }

    /** The doctor's workplace rows: AccountEndpoints' job row, COLUMN6 phone (DR04), COLUMN10 notice. */
    static List<Map<String, String>> workplaces(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> job : r.store.where("jobs", "userId", r.userId())) {
            Map<String, String> row = AccountEndpoints.jobRow(r.store, job);
            row.put("COLUMN6", get(job, "tel"));
            row.put("COLUMN10", get(job, "tips"));
            out.add(row);
        }
        return out;
    }

    /** The reply of a workplace change: HospitalResponse with the whole new orgLst. */
    static Reply orgReply(Req r) {
        return Reply.ok().set("orgLst", workplaces(r));
    }

    static Map<String, String> myJob(Req r) {
        return r.store.find("jobs", "id", r.p("jobId"), "userId", r.userId());
    }

    /** DELECT_ORG (DF07): jobId. */
    static Reply deleteOrg(Req r) {
        Map<String, String> job = myJob(r);
        if (job != null) {
            r.store.table("jobs").remove(job);
            r.store.table("visittimes").removeAll(r.store.where("visittimes", "jobId", get(job, "id")));
            updateWorktime(r);
        }
        return orgReply(r);
    }

    /** The org a DR04 form names: orgId "0" is a new org (orgName, province, cityId, tel). */
    static String orgId(Req r) {
        if (!"0".equals(r.p("orgId"))) {
            return r.p("orgId");
        }
        String id = r.store.newId();
        r.store.insert("orgs", "id", id, "name", r.p("orgName"), "shortName", r.p("orgName"), "province",
                r.p("province"), "city", r.p("cityId"), "address", "", "tel", r.p("tel"), "image", "/images/orgDefault.png");
        return id;
    }

    /** ADD_ORG (DR04): a new workplace waits for verification ("1"). */
    static Reply addOrg(Req r) {
        r.store.insert("jobs", "id", r.store.newId(), "userId", r.userId(), "orgId", orgId(r), "orgName",
                r.p("orgName"), "tel", r.p("tel"), "verifyStatus", "1");
        return orgReply(r);
    }

    /** MODIFY_ORG (DR04): jobId, orgId, orgName, tel. */
    static Reply modifyOrg(Req r) {
        Map<String, String> job = myJob(r);
        if (job == null) {
            return Reply.ng("NG", "工作地点不存在").set("orgLst", workplaces(r));
        }
        job.put("orgId", orgId(r));
        job.put("orgName", r.p("orgName"));
        job.put("tel", r.p("tel"));
        return orgReply(r);
    }

    /** UPDATE_JOB_NOTICE (DF0601): jobId, tips. */
    static Reply jobTips(Req r) {
        Map<String, String> job = myJob(r);
        if (job != null) {
            job.put("tips", r.p("tips"));
        }
        return orgReply(r);
    }

    static String type(String code) {
        int i = code.isEmpty() ? 0 : Integer.parseInt(code);
        return TYPES[i];
    }

    /** GET_ORG_VISITTIME (DF1301): one row a weekday, and the types in code order. */
    static Reply visitTimes(Req r) {
        List<Map<String, String>> days = new ArrayList<>();
        for (int d = 1; d <= 7; d++) {
            Map<String, String> v = r.store.find("visittimes", "jobId", r.p("jobId"), "weekday", String.valueOf(d));
            days.add(row(1, d, 2, DAYS[d - 1], 3, "上午", 5, type(get(v, "amType")), 6, "下午",
                    8, type(get(v, "pmType"))));
        }
        List<Map<String, String>> types = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            types.add(row(1, i, 2, TYPES[i]));
        }
        return Reply.ok().set("data", days).set("jobType", types);
    }

    /** SET_VISITTIME (DF1302): jobId, weekday, amType, pmType; the profile's summary follows. */
    static Reply setVisitTime(Req r) {
        if (myJob(r) == null) {
            return Reply.ng("NG", "工作地点不存在");
        }
        Map<String, String> v = r.store.find("visittimes", "jobId", r.p("jobId"), "weekday", r.p("weekday"));
        if (v == null) {
            v = r.store.insert("visittimes", "jobId", r.p("jobId"), "weekday", r.p("weekday"));
        }
        v.put("amType", r.p("amType").isEmpty() ? "0" : r.p("amType"));
        v.put("pmType", r.p("pmType").isEmpty() ? "0" : r.p("pmType"));
        updateWorktime(r);
        return Reply.ok();
    }

    /** The profile's work-time summary (READ_INFORMATION COLUMN7): the days open at any workplace. */
    static void updateWorktime(Req r) {
        List<String> open = new ArrayList<>();
        for (int d = 1; d <= 7; d++) {
            for (Map<String, String> job : r.store.where("jobs", "userId", r.userId())) {
                Map<String, String> v = r.store.find("visittimes", "jobId", get(job, "id"), "weekday", String.valueOf(d));
                if (!type(get(v, "amType")).equals(TYPES[0]) || !type(get(v, "pmType")).equals(TYPES[0])) {
                    open.add(DAYS[d - 1]);
                    break;
                }
            }
        }
        r.user.put("worktime", String.join("、", open));
    }

    /** A peer row (DF12, DF14, DF19, DF20): COLUMN1 id, 2 name, 3 workplace, 4 and 7 photo, 5 status. */
    static Map<String, String> peerRow(Store st, String doctorId, String status) {
        Map<String, String> u = st.find("users", "id", doctorId);
        List<Map<String, String>> jobs = st.where("jobs", "userId", doctorId);
        return row(1, doctorId, 2, get(u, "name"), 3, jobs.isEmpty() ? "" : get(jobs.get(0), "orgName"),
                4, get(u, "photo"), 5, status, 7, get(u, "photo"));
    }

    /** GET_APPROVEFORME_LIST (DF14; DF12 with approverFlg=1: recognised only): the peers I asked. */
    static Reply approvedMe(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> a : r.store.where("approvals", "requesterId", r.userId())) {
            String status = get(a, "status");
            if (status.equals("2") || status.equals("1") && !r.p("approverFlg").equals("1")) {
                out.add(peerRow(r.store, get(a, "approverId"), status));
            }
        }
        return Reply.ok().set("data", out);
    }

    /** GET_APPROVEFORME_FOR_OTHER_LIST (DF19): the peers who asked me, with the request's status. */
    static List<Map<String, String>> approvedByMe(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> a : r.store.where("approvals", "approverId", r.userId())) {
            out.add(peerRow(r.store, get(a, "requesterId"), get(a, "status")));
        }
        return out;
    }

    /** SEARCH_APPROVEFORME (DF20): other doctors whose name holds searchName. */
    static Reply searchPeers(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> u : r.store.where("users", "role", "1")) {
            if (!get(u, "id").equals(r.userId()) && get(u, "name").contains(r.p("searchName").trim())) {
                out.add(peerRow(r.store, get(u, "id"), ""));
            }
        }
        return Reply.ok().set("data", out);
    }

    /** REQUEST_APPROVE (DF20): approveId is the doctor asked; a pending or granted request stays. */
    static Reply requestApprove(Req r) {
        if (r.store.find("users", "id", r.p("approveId"), "role", "1") == null) {
            return Reply.ng("NG", "该医生不存在");
        }
        Map<String, String> a = r.store.find("approvals", "requesterId", r.userId(), "approverId", r.p("approveId"));
        if (a == null) {
            r.store.insert("approvals", "id", r.store.newId(), "requesterId", r.userId(), "approverId",
                    r.p("approveId"), "status", "1");
        } else if (get(a, "status").equals("3")) {
            a.put("status", "1");
        } else {
            return Reply.ng("EXISTED", "已经申请过该同行的认可");
        }
        return Reply.ok();
    }

    /** MODIFY_APPROVESTATUS (DF19): status is the row's current one; 1 agrees, 2 cancels, 3 restores. */
    static Reply modifyApprove(Req r) {
        Map<String, String> a = r.store.find("approvals", "requesterId", r.p("approvedId"), "approverId", r.userId());
        if (a == null) {
            return Reply.ng("NG", "该请求不存在");
        }
        a.put("status", r.p("status").equals("2") ? "3" : "2");
        return Reply.ok().set("approveList", approvedByMe(r));
    }

    /** GET_MY_PUBLISH_LIST (DF15): newest first; image paths without the leading "/". */
    static Reply publications(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : r.store.where("publications", "doctorId", r.userId())) {
            out.add(0, row(1, p.get("sn"), 2, p.get("time"), 3, p.get("content"), 4, p.get("image"),
                    5, p.get("sn"), 6, p.get("title")));
        }
        return Reply.ok().set("data", out);
    }

    /** DELETE_DOC_PUBLISH (DF15): pubSn. */
    static Reply deletePublication(Req r) {
        r.store.table("publications").removeAll(r.store.where("publications", "sn", r.p("pubSn"), "doctorId", r.userId()));
        return Reply.ok();
    }

    /** ADD_PUBLISH (DF16) and UPDATE_PUBLISH (DF17, with pubSn): title, content and file0 (none: no photo). */
    static Reply savePublication(Req r) {
        Map<String, String> p = r.has("pubSn")
                ? r.store.find("publications", "sn", r.p("pubSn"), "doctorId", r.userId())
                : r.store.insert("publications", "sn", r.store.newId(), "doctorId", r.userId());
        if (p == null) {
            return Reply.ng("NG", "该发布不存在").set("arrImgs", new ArrayList<>());
        }
        p.put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        p.put("title", r.p("pubTitle"));
        p.put("content", r.p("pubContent"));
        p.put("image", "");
        List<Map<String, String>> imgs = new ArrayList<>();
        for (Upload f : r.files) {
            String name = r.store.saveFile("pub", f.name, f.bytes);
            p.put("image", "upload/pub/" + name);
            imgs.add(Collections.singletonMap(f.name, name));
        }
        return Reply.ok().set("arrImgs", imgs);
    }

    /**
     * GET_MY_RECOMMEND_LIST (DF26): the doctors who named me (recommendApplies, AccountEndpoints); COLUMN1 name,
     * 2 doctor id, 3 photo, 4 hospital, 5 "1" accepted.
     */
    static Reply recommends(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> rec : r.store.where("recommendApplies", "recommendId", r.userId())) {
            Map<String, String> peer = peerRow(r.store, get(rec, "userId"), "");
            out.add(row(1, peer.get("COLUMN2"), 2, get(rec, "userId"), 3, peer.get("COLUMN4"),
                    4, peer.get("COLUMN3"), 5, get(rec, "accepted")));
        }
        return Reply.ok().set("data", out);
    }

    /** POST_UPDATE_RECOMMEND_STATUS (DF26): doctorId, status (none: "1"); accepting verifies one waiting. */
    static Reply acceptRecommend(Req r) {
        Map<String, String> rec = r.store.find("recommendApplies", "recommendId", r.userId(), "userId", r.p("doctorId"));
        if (rec == null) {
            return Reply.ng("NG", "该医生未推荐您");
        }
        String status = r.p("status").isEmpty() ? "1" : r.p("status");
        rec.put("accepted", status);
        Map<String, String> doctor = r.store.find("users", "id", r.p("doctorId"));
        if (status.equals("1") && get(doctor, "verifyStatus").equals("5")) {
            doctor.put("verifyStatus", "2");
        }
        return Reply.ok();
    }
}
