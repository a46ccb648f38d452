// A replacement for the clinic backend, written from what the app sends and reads.
// Accounts: login, doctor info, login-elsewhere check, version check, head picture upload.
package clinicserver;

import clinicserver.ClinicServer.Reply;
import clinicserver.ClinicServer.Req;
import clinicserver.ClinicServer.Upload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static clinicserver.Store.get;
import static clinicserver.Store.row;

public class AccountEndpoints {
    static void register(ClinicServer s) {
        s.open("/doctorlogin", AccountEndpoints::login);
        s.on("/doc05/get_doctor_info", AccountEndpoints::doctorInfo);
        s.open("/check_login_status", AccountEndpoints::loginStatus);
        s.open("/check_app_version", AccountEndpoints::checkVersion);
        s.on("/doc05/upload_headpic", AccountEndpoints::uploadHeadPic);
    }

    /** ENTRY (DR01): username = mobile, password, devType, devSn. */
    static Reply login(Req r) {
        Map<String, String> user = r.store.find("users", "mobile", r.p("username"));
        if (user == null) {
            return Reply.ng("NOT_EXIST", "该手机号未注册");
        }
        if (!get(user, "password").equals(r.p("password"))) {
            return Reply.ng("NG", "密码错误");
        }
        return loginReply(r.store, user, r.p("devType"), r.p("devSn"));
    }

    /** The reply of every call that logs a user in: a new token plus the lists the app keeps. */
    public static Reply loginReply(Store st, Map<String, String> user, String devType, String devSn) {
        user.put("lastDevType", devType);
        user.put("lastDevSn", devSn);
        user.put("loginTime", Store.now());
        List<Map<String, String>> items = new ArrayList<>();
        for (Map<String, String> i : st.table("visitItems")) {
            items.add(row(1, i.get("category"), 2, i.get("id"), 3, i.get("name"), 5, i.get("remark")));
        }
        List<Map<String, String>> returns = new ArrayList<>();
        for (Map<String, String> v : st.table("visitReturns")) {
            returns.add(row(1, v.get("id"), 2, v.get("label"), 3, v.get("text")));
        }
        return Reply.ok()
                .set("tokenId", st.newToken(get(user, "id")))
                .set("role", get(user, "role"))
                .set("idUrl", get(user, "idUrl"))
                .set("orgLst", orgList(st, user))
                .set("visitItemLst", items)
                .set("visitReturnLst", returns);
    }

    /** The user's workplaces: a doctor's jobs, an assistant's organisations. */
    public static List<Map<String, String>> orgList(Store st, Map<String, String> user) {
        List<Map<String, String>> out = new ArrayList<>();
        if ("2".equals(get(user, "role"))) {
            for (Map<String, String> a : st.where("assorgs", "userId", get(user, "id"))) {
                Map<String, String> org = st.find("orgs", "id", get(a, "orgId"));
                out.add(row(1, get(org, "id"), 2, get(org, "shortName"), 3, get(org, "id"), 9, get(org, "name")));
            }
        } else {
            for (Map<String, String> job : st.where("jobs", "userId", get(user, "id"))) {
                out.add(jobRow(st, job));
            }
        }
        return out;
    }

    /** A workplace row: COLUMN1 job id, COLUMN2 name, COLUMN3 org id, ..., COLUMN9 full name. */
    public static Map<String, String> jobRow(Store st, Map<String, String> job) {
        Map<String, String> org = st.find("orgs", "id", get(job, "orgId"));
        return row(1, job.get("id"), 2, job.get("orgName"), 3, job.get("orgId"), 4, get(org, "address"),
                5, job.get("tel"), 6, get(org, "shortName"), 7, get(org, "city"), 8, job.get("verifyStatus"),
                9, get(org, "name"));
    }

    /** READ_INFORMATION (DR01, DR05, DR07, DF01, DF02, DF12): DoctorInfoResponse. */
    static Reply doctorInfo(Req r) {
        Store st = r.store;
        Map<String, String> u = r.user;
        List<Map<String, String>> jobs = st.where("jobs", "userId", r.userId());
        List<String> labels = new ArrayList<>();
        for (String id : get(u, "specials").split(",")) {
            Map<String, String> l = st.find("labels", "id", id.trim());
            if (l != null) {
                labels.add(get(l, "name"));
            }
        }
        Map<String, String> data = row(1, u.get("id"), 2, u.get("name"), 3, u.get("photo"), 4, u.get("title"),
                5, u.get("special"), 6, u.get("intro"), 7, u.get("worktime"), 8, u.get("verifyStatus"),
                9, u.get("roleName"), 10, u.get("recommendName"));
        return Reply.ok()
                .set("data", data)
                .set("orgCnt", jobs.size())
                .set("specialLabel", String.join(" ", labels))
                .set("firstOrgName", jobs.isEmpty() ? "" : get(jobs.get(0), "orgName"))
                .set("serviceNumber", st.where("patients", "doctorId", r.userId()).size());
    }

    /** GET_USER_LOGIN_STATUS (A01): EXISTED when the mobile last logged in from another device. */
    static Reply loginStatus(Req r) {
        Map<String, String> u = r.store.find("users", "mobile", r.p("mobile"));
        if (u != null && u.containsKey("lastDevSn") && !get(u, "lastDevSn").equals(r.p("devSn"))) {
            return Reply.ng("EXISTED", "").set("loginTime", get(u, "loginTime")).set("devType", get(u, "lastDevType"));
        }
        return Reply.ok();
    }

    /** GET_CHECK_VERSION (A01): retVer = newest version; mustUpdFlg "1" below the minimum. */
    static Reply checkVersion(Req r) {
        Map<String, String> app = r.store.app();
        boolean old = !r.p("version").isEmpty() && compare(r.p("version"), get(app, "minVersion")) < 0;
        Reply reply = new Reply();
        return reply.set("retVer", get(app, "latestVersion")).set("mustUpdFlg", old ? "1" : "0");
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0,
                    i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** UPLOAD_HEADPIC (DF01, DF02): uploadType "1" sets file0 as the photo, "2" resets it. */
    static Reply uploadHeadPic(Req r) {
        List<Map<String, String>> imgs = new ArrayList<>();
        if ("2".equals(r.p("uploadType"))) {
            r.user.put("photo", get(r.store.app(), "doctorDefaultPhoto"));
        } else {
            for (Upload f : r.files) {
                String name = r.store.saveFile("head", f.name, f.bytes);
                r.user.put("photo", "/upload/head/" + name);
                imgs.add(Collections.singletonMap(f.name, name));
            }
        }
        return Reply.ok().set("arrImgs", imgs);
    }
}
